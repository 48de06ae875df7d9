/*
 * Stands in for the host (the diagram editor): small Swing helpers. Kleine Swing-Hilfen.
 */
package seeme.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;

public class SwingTools {

	/**
	 * Shows a button's border while the pointer is over it and then puts back what the button had.
	 * Zeigt den Rand eines Knopfes, solange die Maus darüber ist.
	 */
	public static class MouseOverBorder extends MouseAdapter {
		private boolean painted;

		@Override
		public void mouseEntered(MouseEvent e) {
			AbstractButton button = (AbstractButton) e.getSource();
			painted = button.isBorderPainted();
			button.setBorderPainted(true);
		}

		@Override
		public void mouseExited(MouseEvent e) {
			((AbstractButton) e.getSource()).setBorderPainted(painted);
		}
	}
}
