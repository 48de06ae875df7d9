/*
 * Stands in for the host (the diagram editor) and does its part to start the plug-in: reads the
 * tape file named on the command line into a model, leaves the recorder in record mode at the
 * tape's end, opens the main window with a plug-in menu, loads plugins.ProtocolExport through the
 * plug-in manager and shows its authors and description in the window.
 * Tape lines: "element NAME", "comment TEXT", and "macro" ... "end" around element and comment
 * lines that form one macro message.
 * Startet das Plug-in in einem Beispiel-Editor auf einer Banddatei.
 */
package example;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import seeme.controller.messagerecording.MessageRecorder;
import seeme.controller.messagerecording.RecordedMessages;
import seeme.controller.messagerecording.RecordedMessages.Message;
import seeme.model.structure.Model;
import seeme.plugin.PlugInHost;
import seeme.plugin.PlugInManager;
import seeme.plugin.SimplePlugInImpl;
import seeme.system.SeeMeContextFactory;

public class ExampleHost {

	public static final String PLUGIN_ID = "plugins.ProtocolExport";

	public static Model readModel(Path tapeFile) throws IOException {
		RecordedMessages tape = new RecordedMessages();
		List<Message> makro = null;
		for (String line : Files.readAllLines(tapeFile, StandardCharsets.UTF_8)) {
			line = line.trim();
			String text = line.substring(line.indexOf(' ') + 1);
			Message message;
			if (line.isEmpty())
				continue;
			else if (line.equals("macro")) {
				makro = new ArrayList<Message>();
				continue;
			} else if (line.equals("end") && makro != null) {
				tape.add(Message.makro(makro));
				makro = null;
				continue;
			} else if (line.startsWith("element "))
				message = Message.element(text);
			else if (line.startsWith("comment "))
				message = Message.comment(text);
			else
				throw new IOException("unbekannte Zeile im Band: " + line);
			if (makro != null)
				makro.add(message);
			else
				tape.add(message);
		}
		String name = tapeFile.getFileName().toString();
		Model model = new Model(name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name, tape);
		MessageRecorder recorder = model.getMessageRecorder();
		recorder.playTapeToIndex(recorder.getLastIndex());
		recorder.setCurrentIndex(recorder.getLastIndex());
		recorder.switchToRecordMode();
		return model;
	}

	/** Opens the main window on the model and loads the plug-in into it. */
	public static PlugInHost start(Model model) throws ReflectiveOperationException {
		JFrame frame = new JFrame(model.getNativeName());
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		JMenu plugInMenu = new JMenu("Plug-ins");
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(plugInMenu);
		frame.setJMenuBar(menuBar);
		PlugInHost host = new PlugInHost(frame, model, plugInMenu);
		PlugInManager manager = SeeMeContextFactory.getContext().getPlugInManager();
		SimplePlugInImpl plugIn = manager.loadPlugIn(PLUGIN_ID, host);
		frame.getContentPane().add(new JLabel("<html>" + PLUGIN_ID + "<br>"
				+ manager.getPlugInInfo(plugIn.getClass()), SwingConstants.CENTER));
		frame.setSize(500, 300);
		return host;
	}

	public static void main(String[] args) throws Exception {
		final Model model = readModel(Paths.get(args[0]));
		SwingUtilities.invokeAndWait(() -> {
			try {
				start(model).getMainWindow().setVisible(true);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
	}
}
