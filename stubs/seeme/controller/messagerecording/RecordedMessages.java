/*
 * Stands in for the host (the diagram editor): the message recorder's tape. Each message adds an
 * element, is a text comment, or is a macro bundling elements and comments.
 * Das Band des Nachrichtenrekorders: Element-, Kommentar- und Makro-Nachrichten.
 */
package seeme.controller.messagerecording;

import java.util.ArrayList;
import java.util.List;

public class RecordedMessages {

	/** One recorded message. Eine aufgezeichnete Nachricht. */
	public static class Message {
		private final String element;
		private final String comment;
		private final List<Message> makro;

		private Message(String element, String comment, List<Message> makro) {
			this.element = element;
			this.comment = comment;
			this.makro = makro;
		}

		public static Message element(String name) {
			return new Message(name, null, null);
		}

		public static Message comment(String text) {
			return new Message(null, text, null);
		}

		public static Message makro(List<Message> parts) {
			return new Message(null, null, new ArrayList<Message>(parts));
		}

		/** Replays the message onto the model's elements. Spielt die Nachricht ab. */
		void replay(List<String> elements) {
			if (element != null)
				elements.add(element);
			else if (makro != null)
				for (Message part : makro)
					part.replay(elements);
		}

		boolean isMakro() {
			return makro != null;
		}

		boolean isTextComment() {
			return comment != null;
		}

		/** The macro's comments, each followed by " * "; "" without any. */
		String getCommentsInMakro() {
			StringBuilder comments = new StringBuilder();
			if (makro != null)
				for (Message part : makro)
					if (part.isTextComment())
						comments.append(part.comment).append(" * ");
			return comments.toString();
		}

		String getDescription() {
			if (element != null)
				return "Element: " + element;
			if (comment != null)
				return "Kommentar: " + comment;
			return "Makro";
		}
	}

	private final List<Message> messages = new ArrayList<Message>();

	public void add(Message message) {
		messages.add(message);
	}

	Message get(int index) {
		return messages.get(index);
	}

	/** -1 for an empty tape. Bei leerem Band -1. */
	public int getLastIndex() {
		return messages.size() - 1;
	}

	public boolean isIndexOfMakroMessage(int index) {
		return messages.get(index).isMakro();
	}

	public boolean isIndexOfTextCommentMessage(int index) {
		return messages.get(index).isTextComment();
	}
}
