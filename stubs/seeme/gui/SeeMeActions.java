/*
 * Stands in for the host (the diagram editor): the editor's actions, kept by name. An action takes
 * its text from its owner's text bundle under that name; menu items refer to it by name.
 * Die Aktionen des Editors, nach Namen abgelegt.
 */
package seeme.gui;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class SeeMeActions {

	private static final Map<String, Action> ACTIONS = new HashMap<String, Action>();

	public static void createAction(String name, Class<?> owner, Action action) {
		action.putValue(Action.NAME, SeeMeResourceGrabber.getText(owner, name));
		ACTIONS.put(name, action);
	}

	public static Action getAction(String name) {
		return ACTIONS.get(name);
	}

	public static JMenuItem addMenuItem(JMenu menu, String name) {
		return menu.add(new JMenuItem(getAction(name)));
	}
}
