/*
 * Stands in for the host (the diagram editor): message boxes. Meldungsfenster.
 */
package seeme.gui;

import javax.swing.JOptionPane;

public class SeeMeMessage {

	public static void displayError(String text) {
		JOptionPane.showMessageDialog(null, text, SeeMeResourceGrabber.getText("error"),
				JOptionPane.ERROR_MESSAGE);
	}
}
