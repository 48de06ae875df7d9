/*
 * Tests the plug-in's jobs as the example host joins it: loaded through the host's plug-in manager,
 * the dialog opened from the plug-in menu on the sample tape, and driven as a user would.
 * Testet die Aufgaben des Plug-ins über den Beispiel-Editor.
 */
package tordalor.io.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import example.ExampleHost;
import plugins.ProtocolExport;
import seeme.controller.messagerecording.MessageRecorder;
import seeme.gui.SeeMeActions;
import seeme.model.structure.Model;
import seeme.plugin.PlugInHost;
import seeme.system.SeeMeContextFactory;

/**
 * Most tests open the dialog through openOn, drive it from the test thread by handing each Swing
 * step to the event thread, and poll for windows that clicks open later; the model field links
 * openOn to the checks made after an export or a reopen.
 */
public class ProtocolExportTest {

	/**
	 * JUnit gives each test a fresh folder and deletes it afterwards, so export targets and
	 * pictures never collide between tests.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Set by openOn so that a test can check the recorder and export entries after the dialog is
	 * gone, or reopen the dialog on the same model.
	 */
	private Model model;

	// --- helpers: the Swing side of a user ---

	private static <T> T onEdt(Callable<T> call) throws Exception {
		// The lambda can only write to an effectively final local, so the result travels out
		// through this reference.
		AtomicReference<T> result = new AtomicReference<T>();
		// invokeAndWait blocks until the call has run on the event thread; called from the event
		// thread itself it throws an Error, so only the test thread may use this helper.
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				// Runnable cannot throw checked exceptions, so they are wrapped; invokeAndWait
				// then rethrows the failure to the test as an InvocationTargetException.
				throw new IllegalStateException(e);
			}
		});
		return result.get();
	}

	/**
	 * Depth first, each match before its children, so list positions follow the layout order;
	 * field and button indices depend on this order.
	 */
	private static <T extends Component> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(find((Container) c, type));
		}
		return found;
	}

	/**
	 * Polls 200 times at 50 ms, about ten seconds, because windows opened through clickLater
	 * appear only after the event thread gets to the click.
	 */
	private static <T extends Window> T waitFor(Class<T> type, Class<? extends Component> holding) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing() && !find(w, holding).isEmpty())
					return type.cast(w);
			Thread.sleep(50);
		}
		throw new AssertionError("no window with " + holding.getSimpleName());
	}

	/**
	 * Queued instead of run with invokeAndWait because a click that opens a window may not return
	 * until that window closes, which would block the test thread that has to drive it.
	 */
	private static void clickLater(AbstractButton button) {
		SwingUtilities.invokeLater(button::doClick);
	}

	/** Starts the example host on the model and opens the dialog from its plug-in menu. */
	private ProtocolExportDialog openOn(Model model) throws Exception {
		this.model = model;
		// Item 0 is the plug-in's menu item; the dialog counts as found once a showing window
		// holds a JTable.
		clickLater(onEdt(() -> ExampleHost.start(model)).getPlugInMenu().getItem(0));
		return waitFor(ProtocolExportDialog.class, JTable.class);
	}

	private ProtocolExportDialog openOnSample() throws Exception {
		// Resolved against the working directory, so tests must run from the project root.
		return openOn(ExampleHost.readModel(Paths.get("stubs/sample.tape")));
	}

	/**
	 * The indices count text fields in find's depth-first order, so a change in the dialog's
	 * layout shifts them.
	 */
	private static JTextField field(ProtocolExportDialog d, int i) {
		// 0 standard title, 1 own title, 2 target, 3 HTML template, 4 format template
		return find(d, JTextField.class).get(i);
	}

	/**
	 * Matching the tooltip as well finds buttons without text; nth picks among equal buttons in
	 * layout order, such as the two "Zurücksetzen" buttons, and a missing one ends in
	 * IndexOutOfBoundsException.
	 */
	private static AbstractButton button(ProtocolExportDialog d, String text, int nth) {
		List<AbstractButton> matching = new ArrayList<AbstractButton>();
		for (AbstractButton b : find(d, AbstractButton.class))
			if (text.equals(b.getText()) || text.equals(b.getToolTipText()))
				matching.add(b);
		return matching.get(nth);
	}

	private static void close(ProtocolExportDialog d) throws Exception {
		onEdt(() -> {
			// A closing event goes through the dialog's own close handling, as the close box
			// would; closingSavesEntriesThatComeBack depends on that handling running.
			d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
			return null;
		});
	}

	/** Clicks export and returns the error message shown, or null once the dialog closed. */
	private static String export(ProtocolExportDialog d) throws Exception {
		clickLater(button(d, "Protokoll exportieren", 0));
		// Up to 400 polls at 50 ms, about twenty seconds, for either an error box or the dialog
		// closing.
		for (int i = 0; i < 400; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && !find(w, JOptionPane.class).isEmpty()) {
					// The box is disposed on the event thread so that the dialog can go on and a
					// later export in the same test can open a new box.
					String message = (String) find(w, JOptionPane.class).get(0).getMessage();
					onEdt(() -> {
						w.dispose();
						return null;
					});
					return message;
				}
			// Checked after the error box, so a shown error is reported before the closed dialog
			// is taken as success.
			if (!d.isShowing())
				return null;
			Thread.sleep(50);
		}
		throw new AssertionError("export did not end");
	}

	private void setText(JTextField field, String text) throws Exception {
		onEdt(() -> {
			field.setText(text);
			return null;
		});
	}

	// --- jobs ---

	@Test
	public void loadsPlugInWithMenuItemAndInfo() throws Exception {
		// a host without a plug-in menu gets the action and no menu item
		onEdt(() -> SeeMeContextFactory.getContext().getPlugInManager().loadPlugIn(ExampleHost.PLUGIN_ID,
				new PlugInHost(new JFrame(), null, null)));
		// A host with a null plug-in menu still gets the action registered under its name.
		assertNotNull(SeeMeActions.getAction(ProtocolExport.ACTIONNAME_PROTOCOL));
		JMenu plugInMenu = onEdt(() -> ExampleHost.start(ExampleHost.readModel(Paths.get("stubs/sample.tape")))).getPlugInMenu();
		assertEquals("Protokoll exportieren...", plugInMenu.getItem(0).getText());
		String info = SeeMeContextFactory.getContext().getPlugInManager().getPlugInInfo(ProtocolExport.class);
		// The info text begins with the authors, then the description.
		assertTrue(info.startsWith("XY, ZW, (QR): Ermöglicht Export"));
	}

	@Test
	public void opensOnTheTapeWithDefaults() throws Exception {
		ProtocolExportDialog d = openOnSample();
		JTable table = find(d, JTable.class).get(0);
		assertEquals(3, table.getRowCount());
		// A text comment is listed as "Kommentar: " followed by its text, as getActualComments
		// gives it.
		assertEquals("Kommentar: Der Kunde wird angelegt", table.getValueAt(0, 1));
		// A macro row shows "MAKRO: " and the macro's comments, each followed by " * ".
		assertEquals("MAKRO: Bestellung aufgenommen * Noch offen * ", table.getValueAt(1, 1));
		assertEquals(2, table.getValueAt(1, 2));
		// the macro without comments (4) is left out, the last message (5) is listed
		assertEquals(5, table.getValueAt(2, 2));
		for (int row = 0; row < 3; row++)
			assertEquals(true, table.getValueAt(row, 0));
		// The default target is the working directory plus the model's name, here "sample" from
		// "sample.tape", plus ".html".
		assertEquals(System.getProperty("user.dir") + File.separator + "sample.html", field(d, 2).getText());
		assertTrue(new File(field(d, 3).getText()).isFile());
		assertTrue(new File(field(d, 4).getText()).isFile());
		assertTrue(field(d, 0).getText().startsWith("Protokoll - "));
		close(d);
	}

	@Test
	public void checksAllNoneAndSingleRows() throws Exception {
		ProtocolExportDialog d = openOnSample();
		JTable table = find(d, JTable.class).get(0);
		onEdt(() -> {
			// These clicks open no window, so they can run directly inside onEdt.
			button(d, "Keine auswählen", 0).doClick();
			table.setValueAt(true, 1, 0);
			return null;
		});
		assertEquals(false, table.getValueAt(0, 0));
		assertEquals(true, table.getValueAt(1, 0));
		onEdt(() -> {
			button(d, "Alle auswählen", 0).doClick();
			return null;
		});
		assertEquals(true, table.getValueAt(0, 0));
		close(d);
	}

	@Test
	public void choosesAndResetsPaths() throws Exception {
		ProtocolExportDialog d = openOnSample();
		String defaultTarget = field(d, 2).getText();
		String defaultHtml = field(d, 3).getText();
		// Moves the template away from its default so that resetting has something to restore.
		setText(field(d, 3), "/elsewhere.html");
		clickLater(button(d, "Wählen...", 0));
		JDialog chooserDialog = waitFor(JDialog.class, JFileChooser.class);
		File chosen = new File(temp.getRoot(), "p.htm");
		onEdt(() -> {
			JFileChooser chooser = find(chooserDialog, JFileChooser.class).get(0);
			chooser.setSelectedFile(chosen);
			chooser.approveSelection();
			return null;
		});
		// Runs only after the events queued by approveSelection, so the field has its new text
		// before it is read.
		onEdt(() -> null);
		// the chooser forces a ".html" ending
		assertEquals(new File(temp.getRoot(), "p.html").getPath(), field(d, 2).getText());
		onEdt(() -> {
			// The first button resets the target, the second the HTML template.
			button(d, "Zurücksetzen", 0).doClick();
			button(d, "Zurücksetzen", 1).doClick();
			return null;
		});
		assertEquals(defaultTarget, field(d, 2).getText());
		assertEquals(defaultHtml, field(d, 3).getText());
		close(d);
	}

	@Test
	public void exportsPageAndPicturesAndPutsRecorderBack() throws Exception {
		ProtocolExportDialog d = openOnSample();
		File target = new File(temp.getRoot(), "sample.html");
		setText(field(d, 2), target.getPath());
		onEdt(() -> {
			// Unchecks the comment row, yet its text still appears in the first picture's
			// paragraph below.
			find(d, JTable.class).get(0).setValueAt(false, 0, 0);
			find(d, JTextArea.class).get(0).setText("Kopf");
			button(d, "Eigener", 0).doClick();
			field(d, 1).setText("Mein Titel");
			return null;
		});
		// Null means the dialog closed with no error box.
		assertNull(export(d));
		String page = new String(Files.readAllBytes(target.toPath()), "UTF-8");
		assertTrue(page.contains("<h1>\nMein Titel\n</h1>"));
		assertTrue(page.contains("<p>\nKopf\n</p>"));
		// comments up to each checked message, the text comment before the macro included
		assertTrue(page.contains("<img src=\"sample.pic1.gif\">\n<p>\n"
				+ "Der Kunde wird angelegt<br><br>Bestellung aufgenommen<br><br>Noch offen<br><br>\n"));
		assertTrue(page.contains("<img src=\"sample.pic2.gif\">\n<p>\nFertig\n"));
		assertTrue(page.contains("<img src=\"sample.pic3.gif\">"));
		// an empty footnote drops its block
		assertFalse(page.contains("<small>"));
		for (int n = 1; n <= 3; n++)
			assertTrue(new File(temp.getRoot(), "sample.pic" + n + ".gif").isFile());
		MessageRecorder mrec = model.getMessageRecorder();
		// Mode 1, index 5 and four elements: the recorder is back in record mode at the tape's
		// end.
		assertEquals(1, mrec.getModus());
		assertEquals(5, mrec.getCurrentIndex());
		assertEquals(4, model.getElements().size());
		assertEquals("Mein Titel", model.getExportEntries().get(2));
	}

	@Test
	public void exportWithoutTitleKeepsHighlightModeAndPosition() throws Exception {
		Model sample = ExampleHost.readModel(Paths.get("stubs/sample.tape"));
		MessageRecorder mrec = sample.getMessageRecorder();
		// Highlight mode at index 2 is set before opening, so the export has to restore a mode and
		// position other than the defaults.
		mrec.switchToHighlightMode();
		mrec.setCurrentIndex(2);
		ProtocolExportDialog d = openOn(sample);
		File target = new File(temp.getRoot(), "t.html");
		setText(field(d, 2), target.getPath());
		onEdt(() -> {
			button(d, "Keiner", 0).doClick();
			find(d, JTextArea.class).get(1).setText("Fuss");
			return null;
		});
		assertNull(export(d));
		String page = new String(Files.readAllBytes(target.toPath()), "UTF-8");
		assertTrue(page.contains("<title>Protokoll</title>\n<h1>\n\n</h1>"));
		assertTrue(page.contains("<small>\nFuss\n</small>"));
		// An empty header leaves no empty paragraph.
		assertFalse(page.contains("<p>\n\n</p>"));
		assertEquals(3, mrec.getModus());
		assertEquals(2, mrec.getCurrentIndex());
		// Two elements: the model stays replayed up to index 2, not to the tape's end.
		assertEquals(2, sample.getElements().size());
	}

	@Test
	public void exportMistakesShowTheirErrorAndSelectTheField() throws Exception {
		ProtocolExportDialog d = openOnSample();
		File target = new File(temp.getRoot(), "x.html");
		String html = field(d, 3).getText();
		setText(field(d, 2), new File(temp.getRoot(), "missing/x.html").getPath());
		assertEquals("In die Zieldatei kann nicht geschrieben werden.", export(d));
		// After the error the offending field's whole text is selected.
		assertEquals(field(d, 2).getText(), onEdt(() -> field(d, 2).getSelectedText()));
		setText(field(d, 2), target.getPath());
		setText(field(d, 3), "/no/such/template.html");
		assertEquals("Die HTML-Vorlage kann nicht gelesen werden.", export(d));
		assertEquals(field(d, 3).getText(), onEdt(() -> field(d, 3).getSelectedText()));
		setText(field(d, 3), html);
		setText(field(d, 4), "/no/such/format.html");
		assertEquals("Die Formatvorlage kann nicht gelesen werden.", export(d));
		assertEquals(field(d, 4).getText(), onEdt(() -> field(d, 4).getSelectedText()));
		// no checked row exports nothing and leaves the dialog open
		setText(field(d, 4), ProtocolExportDialog.FORMATFILE_DEFAULT);
		// Clicked directly on the event thread; the call returns only because no message box opens
		// for an export without checked rows.
		onEdt(() -> {
			button(d, "Keine auswählen", 0).doClick();
			button(d, "Protokoll exportieren", 0).doClick();
			return null;
		});
		assertTrue(d.isShowing());
		// No picture is written when no row is checked.
		assertFalse(new File(temp.getRoot(), "x.pic1.gif").exists());
		close(d);
	}

	@Test
	public void closingSavesEntriesThatComeBack() throws Exception {
		ProtocolExportDialog d = openOnSample();
		String target = new File(temp.getRoot(), "kept.html").getPath();
		setText(field(d, 2), target);
		setText(field(d, 4), "/my/format.html");
		onEdt(() -> {
			find(d, JTextArea.class).get(0).setText("Kopf");
			find(d, JTextArea.class).get(1).setText("Fuss");
			button(d, "Eigener", 0).doClick();
			field(d, 1).setText("Eigen");
			return null;
		});
		close(d);
		// openOn reuses the same model, so the entries saved on closing come back from it.
		ProtocolExportDialog again = openOn(model);
		assertEquals(target, field(again, 2).getText());
		assertEquals("/my/format.html", field(again, 4).getText());
		assertEquals("Kopf", find(again, JTextArea.class).get(0).getText());
		assertEquals("Fuss", find(again, JTextArea.class).get(1).getText());
		assertEquals("Eigen", field(again, 1).getText());
		// The own-title field is editable because the "Eigener" choice comes back as well.
		assertTrue(field(again, 1).isEditable());
		close(again);
	}
}
