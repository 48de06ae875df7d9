/*
 * Stands in for the host (the diagram editor): a small window with a title and a progress bar that
 * advances by steps in percent. Ein kleines Fenster mit Fortschrittsbalken.
 */
package seeme.canvas.editor;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;

public class ProgressiveWindow extends JWindow {
	static final long serialVersionUID = 0L;

	private final JProgressBar progressBar = new JProgressBar(0, 100);

	private ProgressiveWindow(Frame owner, String title) {
		super(owner);
		JPanel panel = new JPanel(new BorderLayout(4, 4));
		panel.setBorder(BorderFactory.createEtchedBorder());
		panel.add(new JLabel(title), BorderLayout.NORTH);
		panel.add(progressBar, BorderLayout.CENTER);
		getContentPane().add(panel);
		pack();
		setLocationRelativeTo(owner);
	}

	public static ProgressiveWindow createProgressiveWindow(Frame owner, String title) {
		return new ProgressiveWindow(owner, title);
	}

	/** Advances the bar by percent, up to 100. Schritt in Prozent. */
	public void setProgressStep(float percent) {
		progressBar.setValue(progressBar.getValue() + Math.round(percent));
	}
}
