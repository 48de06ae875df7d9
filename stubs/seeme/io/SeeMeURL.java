/*
 * Stands in for the host (the diagram editor): the address of a file in one of the editor's
 * repositories; the stand-in knows only the file system. Adresse einer Datei im Dateisystem.
 */
package seeme.io;

public class SeeMeURL {

	private final String path;

	private SeeMeURL(String path) {
		this.path = path;
	}

	public static SeeMeURL newInstance(String path, String repositoryId) {
		return new SeeMeURL(path);
	}

	public String getPath() {
		return path;
	}
}
