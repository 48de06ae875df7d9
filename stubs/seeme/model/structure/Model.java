/*
 * Stands in for the host (the diagram editor): a diagram model, its elements as the message
 * recorder's replay builds them, the recorder with its tape, the name of the tape file and the
 * export entries a plug-in keeps with the model.
 * Ein Diagramm-Modell: Elemente, Nachrichtenrekorder, Name und Export-Einträge.
 */
package seeme.model.structure;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import seeme.controller.messagerecording.MessageRecorder;
import seeme.controller.messagerecording.RecordedMessages;

public class Model {

	private final String nativeName;
	private final List<String> elements = new ArrayList<String>();
	private final MessageRecorder messageRecorder;
	/** null until a plug-in sets them. Bis zum ersten Speichern null. */
	private Vector<String> exportEntries;

	public Model(String nativeName, RecordedMessages tape) {
		this.nativeName = nativeName;
		this.messageRecorder = new MessageRecorder(this, tape);
	}

	/** The names of the diagram's elements, in the order they were added. */
	public List<String> getElements() {
		return elements;
	}

	public MessageRecorder getMessageRecorder() {
		return messageRecorder;
	}

	public RecordedMessages getTape() {
		return messageRecorder.getTape();
	}

	/** The tape file's name without its ending. Dateiname ohne Endung. */
	public String getNativeName() {
		return nativeName;
	}

	public Vector<String> getExportEntries() {
		return exportEntries;
	}

	public void setExportEntries(Vector<String> exportEntries) {
		this.exportEntries = exportEntries;
	}
}
