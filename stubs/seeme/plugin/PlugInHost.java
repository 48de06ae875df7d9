/*
 * Stands in for the host (the diagram editor): what a plug-in sees of the host, its main window,
 * the model open in it and the plug-in menu, which may be missing (null).
 * Was ein Plug-in vom Editor sieht: Hauptfenster, aktuelles Modell, Plug-in-Menü.
 */
package seeme.plugin;

import javax.swing.JFrame;
import javax.swing.JMenu;

import seeme.model.structure.Model;

public class PlugInHost {

	/** The model the user works on in the main window. Das aktuelle Modell. */
	public static class CurrentModel {
		private final Model model;

		CurrentModel(Model model) {
			this.model = model;
		}

		public Model getModel() {
			return model;
		}
	}

	private final JFrame mainWindow;
	private final CurrentModel currentModel;
	private final JMenu plugInMenu;

	public PlugInHost(JFrame mainWindow, Model model, JMenu plugInMenu) {
		this.mainWindow = mainWindow;
		this.currentModel = new CurrentModel(model);
		this.plugInMenu = plugInMenu;
	}

	public JFrame getMainWindow() {
		return mainWindow;
	}

	public CurrentModel getCurrentModel() {
		return currentModel;
	}

	public JMenu getPlugInMenu() {
		return plugInMenu;
	}
}
