/*
 * Stands in for the host (the diagram editor): the editor's own folder, from the system property
 * seeme.dir or else ".seeme" in the user's home, made with its "resources" folder when missing.
 * Der Ordner des Editors.
 */
package seeme.utils;

import java.io.File;

public class Toolbox {

	public static File getSeeMeDir() {
		File dir = new File(System.getProperty("seeme.dir",
				System.getProperty("user.home") + File.separator + ".seeme"));
		new File(dir, "resources").mkdirs();
		return dir;
	}
}
