/*
 * Stands in for the host (the diagram editor): texts and icons. A plug-in registers its image
 * folder and text bundle under its class; the host's own texts come from seeme/gui/seeme.properties.
 * Texte und Bilder des Editors und seiner Plug-ins.
 */
package seeme.gui;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

public class SeeMeResourceGrabber {

	private static final ResourceBundle HOST_TEXTS = ResourceBundle.getBundle("seeme.gui.seeme");
	private static final Map<Class<?>, String> IMAGE_FOLDERS = new HashMap<Class<?>, String>();
	private static final Map<Class<?>, ResourceBundle> BUNDLES = new HashMap<Class<?>, ResourceBundle>();

	public static void registerResources(Class<?> owner, String imageFolder, ResourceBundle bundle) {
		IMAGE_FOLDERS.put(owner, imageFolder);
		BUNDLES.put(owner, bundle);
	}

	public static String getText(Class<?> owner, String key) {
		return BUNDLES.get(owner).getString(key);
	}

	public static String getText(String key) {
		return HOST_TEXTS.getString(key);
	}

	public static ImageIcon getAnyIcon(Class<?> owner, String name) {
		return new ImageIcon(owner.getResource(IMAGE_FOLDERS.get(owner) + "/" + name));
	}
}
