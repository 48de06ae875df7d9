/*
 * Stands in for the host (the diagram editor): the message recorder of a model. It replays its
 * tape onto the model, keeps the current tape index and its mode (1 record, 2 replay,
 * 3 highlight), and tells the comments and descriptions of the recorded messages.
 * Der Nachrichtenrekorder: Abspielen, aktueller Index, Modus, Kommentare.
 */
package seeme.controller.messagerecording;

import seeme.model.structure.Model;

public class MessageRecorder {

	public static final int MODUS_RECORD = 1;
	public static final int MODUS_REPLAY = 2;
	public static final int MODUS_HIGHLIGHT = 3;

	private final Model model;
	private final RecordedMessages tape;
	private int currentIndex = -1;
	private int modus = MODUS_RECORD;

	public MessageRecorder(Model model, RecordedMessages tape) {
		this.model = model;
		this.tape = tape;
	}

	public RecordedMessages getTape() {
		return tape;
	}

	public int getLastIndex() {
		return tape.getLastIndex();
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	/** Rebuilds the model from empty by replaying messages 0..index. Baut das Modell neu auf. */
	public void playTapeToIndex(int index) {
		model.getElements().clear();
		for (int i = 0; i <= index; i++)
			tape.get(i).replay(model.getElements());
	}

	public int getModus() {
		return modus;
	}

	public void switchToRecordMode() {
		modus = MODUS_RECORD;
	}

	public void switchToReplayMode() {
		modus = MODUS_REPLAY;
	}

	public void switchToHighlightMode() {
		modus = MODUS_HIGHLIGHT;
	}

	/** The stand-in has no view to highlight in. Ohne Ansicht nichts hervorzuheben. */
	public void highlightMessageEffectAtIndex(int index) {
	}

	public String getCommentsInMakro(int index) {
		return tape.get(index).getCommentsInMakro();
	}

	public String getDescriptionOfMessageAtIndex(int index) {
		return tape.get(index).getDescription();
	}

	/** A text comment's text as "Kommentar: " + text; "" for any other message. */
	public String getActualComments(int index) {
		return tape.isIndexOfTextCommentMessage(index) ? tape.get(index).getDescription() : "";
	}
}
