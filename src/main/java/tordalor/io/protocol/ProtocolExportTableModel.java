/*
 * Builds a three-column table of recorded messages to export: a snapshot checkbox, the message
 * text and its tape index. The constructor scans the tape once to collect the qualifying indices,
 * then fills one row per index. Afterwards only the checkbox column can be edited, and each edit
 * is stored in place and reported to listeners.
 */
package tordalor.io.protocol;

import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

import seeme.controller.messagerecording.MessageRecorder;
import seeme.gui.SeeMeResourceGrabber;
import seeme.model.structure.Model;

public class ProtocolExportTableModel extends AbstractTableModel {

    private static final Logger LOGGER = Logger.getLogger(ProtocolExportTableModel.class);

    static final long serialVersionUID = 0;

    private static final String[] COLUMN_NAMES = { "Snapshot", "Message", "Index" };

    private static final Class<?>[] COLUMN_TYPES = { Boolean.class, String.class, Integer.class };

    private Object[][] data;

    //
    // CONSTRUCTOR
    //
    public ProtocolExportTableModel(Model model) {
	MessageRecorder mrec = model.getMessageRecorder();

	// Die Indizes der zu betrachteten Nachrichten (häufig ganze sinnvolle
	// Makros)
	List<Integer> indizes = new Vector<Integer>();
	final int lastIndex = model.getTape().getLastIndex();
	// The bound is inclusive, so the last index is checked too. A macro qualifies only if its
	// comments are non-empty, while a text comment always qualifies.
	for (int i = 0; i <= lastIndex; i++) {
	    if (mrec.getTape().isIndexOfMakroMessage(i)
		    && (!mrec.getCommentsInMakro(i).equals("")))
		indizes.add(i);
	    else if (mrec.getTape().isIndexOfTextCommentMessage(i))
		indizes.add(i);
	}

	// alles initialisieren
	data = new Object[indizes.size()][COLUMN_NAMES.length];

	for (int i = 0; i < indizes.size(); i++) {
	    int j = indizes.get(i);
	    // Every row starts out selected for the snapshot.
	    data[i][0] = true;
	    if (mrec.getTape().isIndexOfMakroMessage(j)
		    && (!mrec.getCommentsInMakro(j).equals("")))
		data[i][1] = "MAKRO: " + mrec.getCommentsInMakro(j);
	    else if (mrec.getTape().isIndexOfTextCommentMessage(j))
		data[i][1] = mrec.getDescriptionOfMessageAtIndex(j);
	    else {
		// The same tests selected j during the scan, so this branch runs only if their answers
		// have changed since; the row then shows the error text.
		LOGGER.warn("Fehler!");
		data[i][1] = SeeMeResourceGrabber.getText("error") + "!!!";
	    }
	    // Keeps the tape position: if only indices 3 and 7 qualified, rows 0 and 1 hold 3 and 7.
	    data[i][2] = j;
	}
    }

    @Override
    public int getColumnCount() {
	return COLUMN_NAMES.length;
    }

    @Override
    public int getRowCount() {
	return data.length;
    }

    @Override
    public String getColumnName(int col) {
	return COLUMN_NAMES[col];
    }

    @Override
    public Object getValueAt(int row, int col) {
	return data[row][col];
    }

    @Override
    public Class<?> getColumnClass(int c) {
	return COLUMN_TYPES[c];
    }

    @Override
    public boolean isCellEditable(int row, int col) {
	// Only the snapshot checkbox can be edited; message and index are read-only.
	return col == 0;
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
	data[row][col] = value;
	fireTableCellUpdated(row, col);
    }
}
