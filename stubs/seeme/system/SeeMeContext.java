/*
 * Stands in for the host (the diagram editor): the editor's settings, export and profile managers,
 * main view and plug-in manager. Einstellungen, Export, Profile, Ansicht und Plug-ins des Editors.
 */
package seeme.system;

import seeme.io.export.ExportManager;
import seeme.plugin.PlugInManager;

public class SeeMeContext {

	/** The working directory is the one the editor was started in. Arbeitsverzeichnis. */
	public static class SeeMeSettings {
		public String getWorkingDir() {
			return System.getProperty("user.dir");
		}
	}

	public static class ProfileManager {
		public String getExportProfile() {
			return "default";
		}
	}

	/** The main view shows the model unscaled. Hauptansicht in Originalgröße. */
	public static class MainView {
		public double getZoom() {
			return 1.0;
		}
	}

	private final SeeMeSettings settings = new SeeMeSettings();
	private final ExportManager exportManager = new ExportManager();
	private final ProfileManager profileManager = new ProfileManager();
	private final MainView mainView = new MainView();
	private final PlugInManager plugInManager = new PlugInManager();

	public SeeMeSettings getSeeMeSettings() {
		return settings;
	}

	public ExportManager getExportManager() {
		return exportManager;
	}

	public ProfileManager getProfileManager() {
		return profileManager;
	}

	public MainView getMainView() {
		return mainView;
	}

	public PlugInManager getPlugInManager() {
		return plugInManager;
	}
}
