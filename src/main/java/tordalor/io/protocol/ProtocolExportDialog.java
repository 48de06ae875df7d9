/*
 * Builds a modal dialog in which the user picks recorded messages of a model, enters header and
 * footnote text, chooses a title mode and three file paths, and then writes an HTML protocol page
 * with one picture per chosen message. The constructor restores an eight-slot entry vector from
 * the model, builds the table and fields, and wires the buttons. The export button runs export(),
 * which checks that the three files can be opened. startExport() then replays the recorder tape to
 * each chosen index to render pictures (makeImages) and collects comment text (importComments). It
 * restores the recorder and lets createHTML merge the page template with blocks taken from the
 * format template. saveEntries writes the dialog state back to the model on close and after a
 * successful export.
 */
package tordalor.io.protocol;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.BadLocationException;

import org.apache.log4j.Logger;

import plugins.ProtocolExport;

import seeme.canvas.editor.ProgressiveWindow;
import seeme.controller.messagerecording.MessageRecorder;
import seeme.controller.messagerecording.RecordedMessages;
import seeme.gui.SeeMeMessage;
import seeme.gui.SeeMeResourceGrabber;
import seeme.io.SeeMeFileFilter;
import seeme.io.SeeMeURL;
import seeme.io.export.ExportException;
import seeme.io.export.ExportOptionsBean;
import seeme.io.export.IExportOptions;
import seeme.io.file.FileSystemRepository;
import seeme.model.structure.Model;
import seeme.swing.SwingTools;
import seeme.system.SeeMeContextFactory;
import seeme.utils.Toolbox;

/**
 * Dieser Dialog erlaubt den Export eines Protokolls mit verschiedenen
 * Optionen:
 *   1 - Liste der exportierten Bilder
 *   2 - Protokolltitel
 *   3 - Kopf- und Fußnoten
 *   4 - Optional: anderes Template
 *   
 * */

public class ProtocolExportDialog extends JDialog {
	
	private static final Logger        LOGGER = Logger.getLogger(ProtocolExportDialog.class);
	
	static final long serialVersionUID = 0L;

	private final static String HEAD_START = "*HEAD*START*";
	private final static String HEAD_END = "*HEAD*END*";
	private final static String SEEME_PROTOCOL_TITLE = "*SEEME_PROTOCOL_TITLE*";
	private final static String SEEME_PROTOCOL_FOOTNOTE = "*SEEME_PROTOCOL_FOOTNOTE*";
	private final static String SEEME_PROTOCOL_HEAD = "*SEEME_PROTOCOL_HEAD*";
	private final static String SEEME_PROTOCOL_IMAGE_X = "*SEEME_PROTOCOL_IMAGE_X*";
	private final static String SEEME_PROTOCOL_IMAGE_FINAL = "*SEEME_PROTOCOL_IMAGE_FINAL*";
	private final static String TITLE = "*TITLE*";
	private final static String HEAD = "*HEAD*";
	private final static String FOOTNOTE = "*FOOTNOTE*";
	private final static String TITLE_START = "*TITLE*START*";
	private final static String TITLE_END = "*TITLE*END*";
	private final static String COMMENT_X = "*COMMENT_X*";
	private final static String IMAGE_X = "*IMAGE_X*";
	private final static String IMAGE_X_START = "*IMAGE_X*START*";
	private final static String IMAGE_X_END = "*IMAGE_X*END*";
	private final static String IMAGE_FINAL = "*IMAGE_FINAL*";
	private final static String IMAGE_FINAL_START = "*IMAGE_FINAL*START*";
	private final static String IMAGE_FINAL_END = "*IMAGE_FINAL*END*";
	private final static String FOOTNOTE_START = "*FOOTNOTE*START*";
	private final static String FOOTNOTE_END = "*FOOTNOTE*END*";

	
	/**
	 * Set once by the static initializer below, either to a file in the resources folder of the
	 * SeeMe directory or to a relative path; the reset buttons and the constructor fall back to
	 * these.
	 */
	public static String FORMATFILE_DEFAULT;
	public static String HTMLFILE_DEFAULT;
	public static DateFormat DATE_FORMATTER;
	
	/**
	 * Title mode keys, stored as strings in slot 3 of the entry vector: "0" no title, "1" the
	 * frozen standard title, "2" the user's own title text.
	 */
	private static final String TITLE_NONE     = "0";
	private static final String TITLE_STANDARD = "1";
	private static final String TITLE_OWN      = "2";
	
	/**
	 * Slot layout as written by saveEntries: 0 description, 1 footnote, 2 own title text, 3 title
	 * mode key, 4 directory, 5 file name, 6 HTML template path, 7 format template path.
	 */
	private Vector<String> entryVector;
	private final TableModel tableModel;
	/**
	 * Tape indices of the messages to export; importComments walks the tape upward and matches
	 * these in list order, so it needs them ascending.
	 */
	private Vector<Integer> index;
	private final MessageRecorder mrec;
	private String description;
	private String footnote;
	private String ownTitle;
	/**
	 * One HTML comment string per entry of index, in the same order; its size also numbers the
	 * pictures that createHTML links.
	 */
	private Vector<String> comments;
	/**
	 * Directory part of the export target, kept ending in a separator so that actualFilePath +
	 * actualFileName forms the full path.
	 */
	private String actualFileName;
	private String actualFilePath;
	private String actualFileName_default;
	private String actualFilePath_default;
	private String formatfile;
	private String htmlfile;
	private JTextArea jt_description;
	private JTextArea jt_footnote;
	private JTextField jt_title_std;
	private JTextField jt_title_own;
	private JTextField jt_exportTo;
	private JTextField jt_htmlTemplate;
	private JTextField jt_format;
	
	static {
		// When the SeeMe directory is known, both default templates live in its resources folder
		// and are copied from the classpath only if the file is not there yet, so later runs reuse
		// the file on disk.
		if (Toolbox.getSeeMeDir() != null) {
			FORMATFILE_DEFAULT = Toolbox.getSeeMeDir().getAbsolutePath()
					+ File.separator + "resources" + File.separator
					+ "protocol_format_default.html";
			File f = new File(FORMATFILE_DEFAULT);
			if (!f.exists()) {
				copy(
						ProtocolExportDialog.class
								.getResource("/resources/protocol_format_default.html"),
						f);
			}

			HTMLFILE_DEFAULT = Toolbox.getSeeMeDir().getAbsolutePath()
					+ File.separator + "resources" + File.separator
					+ "protocol_html_default.html";
			f = new File(HTMLFILE_DEFAULT);
			if (!f.exists()) {
				copy(
						ProtocolExportDialog.class
								.getResource("/resources/protocol_html_default.html"),
						f);
			}
		} else {
			// Without a SeeMe directory the defaults are relative paths, resolved against the
			// process working directory, and no copy is made.
			LOGGER.warn("SeeMeDir == null -> keine sinnvollen Pfade für html-Dokumente.");
			FORMATFILE_DEFAULT = "resources" + File.separator
					+ "protocol_format_default.html";
			HTMLFILE_DEFAULT = "resources" + File.separator
					+ "protocol_html_default.html";
		}

		// Pattern day.month.year - hour:minute, used only for the standard title text.
		DATE_FORMATTER = new SimpleDateFormat("dd.MM.yyyy - HH:mm");

	}
	
    /**
     * copy a resource to a file on the file system
     */
    private static void copy(URL from, File to){
		// Copies in chunks of up to 1024 bytes, each written at the running position pos;
		// transferFrom returns 0 once the source stream is exhausted, which ends the loop.
		// transferred starts at 1024 only so the loop body runs at least once. Both channels are
		// closed in any case; an IOException is only logged, so the target file may be left missing
		// or partly written while class initialization goes on.
		try (ReadableByteChannel src_channel = Channels
					.newChannel(from.openStream());
			FileChannel dst_channel = new FileOutputStream(
					to).getChannel()) {

			long transferred = 1024;
			long pos = 0;
			while (transferred > 0) {
				transferred = dst_channel.transferFrom(src_channel, pos, 1024);
				pos += transferred;
			}
		} catch (IOException e) {
			LOGGER.warn(e,e);			
		}
    }
    
	/**
	 * Set by export() from the title mode and written wherever a format line equals TITLE; empty
	 * for the "no title" mode.
	 */
	private String protocolTitleString = "";
	/**
	 * Starts as the standard-title mode; the constructor overwrites it from slot 3 and the radio
	 * buttons change it.
	 */
	private String protocolTitle_key = TITLE_STANDARD;
	private final Model model;
	
	/**
	 * Konstruktor 
	 */
	
	public ProtocolExportDialog(JFrame parent, Model model) {
		// The third argument makes the dialog modal, so the parent frame is blocked until it is
		// closed or disposed.
		super(parent, SeeMeResourceGrabber.getText(ProtocolExport.class, "Protocol_window_name"), true);
		this.model = model;
		
		this.setSize(700, 600);
		// A null reference component centers the dialog on the screen.
		this.setLocationRelativeTo(null);
		
/** Voreinstellungen im Dialog werden geladen */
		
		entryVector = model.getExportEntries();
		// Slots 0-7 are read, so a saved vector must hold at least eight elements. The null checks
		// that follow matter when no vector was saved and the fields are still null.
		if (entryVector != null) {
			description      = entryVector.get(0).toString();
			footnote         = entryVector.get(1).toString();
			ownTitle         = entryVector.get(2).toString();
			protocolTitle_key = entryVector.get(3).toString();
			actualFilePath   = entryVector.get(4).toString();
			actualFileName   = entryVector.get(5).toString();
			htmlfile         = entryVector.get(6).toString();
			formatfile       = entryVector.get(7).toString();
		}
		if (description    == null)
			description      = "";
		if (footnote       == null)
			footnote         = "";
		if (ownTitle       == null)
			ownTitle         = "";
		// An empty or missing mode key falls back to the standard title.
		if (protocolTitle_key == null || protocolTitle_key.equals(""))
			protocolTitle_key = TITLE_STANDARD;
		// Example: native name "Net" and working dir "/work" give the defaults "Net.html" and
		// "/work/"; the separator is appended so plain concatenation yields "/work/Net.html".
		actualFileName_default = model.getNativeName() + ".html";
		actualFilePath_default = SeeMeContextFactory.getContext().getSeeMeSettings().getWorkingDir();
		if (!actualFilePath_default.endsWith(File.separator))
			actualFilePath_default = actualFilePath_default + File.separator;
		if (actualFileName == null || actualFileName.equals(""))
			actualFileName = actualFileName_default;
		if (actualFilePath == null || actualFilePath.equals(""))
			actualFilePath = actualFilePath_default;
		if (htmlfile       == null || htmlfile.equals(""))
			htmlfile = HTMLFILE_DEFAULT;
		if (formatfile     == null || formatfile.equals(""))
			formatfile = FORMATFILE_DEFAULT;
		
		mrec = model.getMessageRecorder();
		RecordedMessages tape = mrec.getTape();
		index = new Vector<Integer>();
		// Column 0 holds the Boolean check mark, column 1 the text and column 2 the Integer tape
		// index, which export() reads back; the index column is centered.
		tableModel = new ProtocolExportTableModel(model);
		JTable table = new JTable();
		table.setModel(tableModel);
		TableColumnModel colmodel = table.getColumnModel();
		colmodel.getColumn(0).setPreferredWidth(60);
		colmodel.getColumn(1).setPreferredWidth(400);
		colmodel.getColumn(2).setPreferredWidth(40);
		TableColumn indexcol = colmodel.getColumn(2);
		DefaultTableCellRenderer renderer_index = new DefaultTableCellRenderer();
		renderer_index.setHorizontalAlignment(SwingConstants.CENTER);
		indexcol.setCellRenderer(renderer_index);
		
		// Collects tape indices of macro messages that carry a non-empty comment and of text
		// comment messages. export() rebuilds index from the checked table rows, so this list is
		// replaced before any export runs.
		int lastIndex = tape.getLastIndex();
		for (int i = 0; i <= lastIndex; i++) {
			if (mrec.getTape().isIndexOfMakroMessage(i)
					&& !((mrec.getCommentsInMakro(i)).equals(""))) 
				index.add(i);
			else if (mrec.getTape().isIndexOfTextCommentMessage(i)) 
				index.add(i);
		}
		
		/* Schaltfläche: Export starten */
		final JButton jb_export = new JButton();
		jb_export.setToolTipText(SeeMeResourceGrabber.getText(ProtocolExport.class, "Protocol_export"));
		jb_export.setRolloverEnabled(true);
		jb_export.setBorderPainted(false);
		jb_export.addMouseListener(new SwingTools.MouseOverBorder());
		jb_export.setIcon(SeeMeResourceGrabber.getAnyIcon(ProtocolExport.class, "Protocol_export.gif"));
		jb_export.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				export();
			}
		});
		
		/* Schaltfläche: Alles auswählen */
		final JButton jb_checkAll = new JButton();
		jb_checkAll.setToolTipText(SeeMeResourceGrabber.getText(ProtocolExport.class, "Protocol_checkall"));
		jb_checkAll.setRolloverEnabled(true);
		jb_checkAll.setBorderPainted(false);
		jb_checkAll.addMouseListener(new SwingTools.MouseOverBorder());
		jb_checkAll.setIcon(SeeMeResourceGrabber.getAnyIcon(ProtocolExport.class, "checkall.gif"));
		jb_checkAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Setting column 0 of every row through the table model lets the JTable repaint
				// the check boxes.
				for (int i = 0; i < tableModel.getRowCount(); i++)
					tableModel.setValueAt(Boolean.TRUE, i, 0);
			}
		});
		
		/* Schaltfläche: Alles abwählen */
		final JButton jb_uncheckAll = new JButton();
		jb_uncheckAll.setToolTipText(SeeMeResourceGrabber.getText(ProtocolExport.class, "Protocol_checknone"));
		jb_uncheckAll.setRolloverEnabled(true);
		jb_uncheckAll.setBorderPainted(false);
		jb_uncheckAll.addMouseListener(new SwingTools.MouseOverBorder());
		jb_uncheckAll.setIcon(SeeMeResourceGrabber.getAnyIcon(ProtocolExport.class, "checknone.gif"));
		jb_uncheckAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				for (int i = 0; i < tableModel.getRowCount(); i++)
					tableModel.setValueAt(Boolean.FALSE, i, 0);
			}
		});
		
		/* Schaltflächen */
		final JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 8, 2));
		buttonPanel.add(jb_export);
		buttonPanel.add(jb_checkAll);
		buttonPanel.add(jb_uncheckAll);
		
		/* Tabelle */
		final JScrollPane scrollpane = new JScrollPane(table);
		final JPanel tablePanel = new JPanel();
		tablePanel.setLayout(new BorderLayout());
		tablePanel.add(scrollpane, BorderLayout.CENTER);
		
		/* Textfeld: Beschreibung Headzeile */
		final JLabel jl_description = new JLabel(SeeMeResourceGrabber.getText(ProtocolExport.class, "Protocol_description_o") + ":");
		jt_description = new JTextArea(4, 50);
		jt_description.setText(description);
		jt_description.setLineWrap(true);
		
		/* Textfeld: Beschreibung Fußzeile */
		final JLabel jl_footnote = new JLabel(SeeMeResourceGrabber.getText(ProtocolExport.class, "Protocol_description_u") + ":");
		jt_footnote = new JTextArea(4, 50);
		jt_footnote.setText(footnote);
		jt_footnote.setLineWrap(true);
		
		/* Optionen: Protokolltitel sind */
		final JLabel jl_title = new JLabel(SeeMeResourceGrabber.getText(ProtocolExport.class, "Protocol_button_title") + ":");
		// The date is taken once when the dialog opens, so the standard title keeps that time even
		// if the export happens much later.
		final String date = DATE_FORMATTER.format(new Date());
		jt_title_std = new JTextField(SeeMeResourceGrabber.getText(ProtocolExport.class, "Protocol_title") + " - " + date);
		jt_title_std.setEditable(false);
		jt_title_own = new JTextField();				
		// Without a saved own title, the own field starts with the same text as the standard
		// title.
		if (ownTitle.equals(""))
			jt_title_own.setText(SeeMeResourceGrabber.getText(ProtocolExport.class, "Protocol_title") + " - " + date);			
		else
			jt_title_own.setText(ownTitle);
		jt_title_own.setEditable(false);
		
		JRadioButton jr_title_std = new JRadioButton(SeeMeResourceGrabber.getText(ProtocolExport.class, "Protocol_button_standard"));
		// The radio handlers only set the mode key and whether the own field is editable; the
		// title text itself is read from the fields in export().
		jr_title_std.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				jt_title_own.setEditable(false);
				protocolTitle_key = TITLE_STANDARD;
			}
		});
		JRadioButton jr_title_own = new JRadioButton(SeeMeResourceGrabber.getText(ProtocolExport.class, "Protocol_button_own"));
		// Focuses the own field and selects its whole text so typing replaces it. The copy into
		// ownTitle is later used by saveEntries only as an empty or non-empty flag.
		jr_title_own.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				jt_title_own.setEditable(true);
				jt_title_own.setCaretPosition(jt_title_own.getDocument().getLength());
				jt_title_own.grabFocus();
				jt_title_own.setSelectionStart(0);
				jt_title_own.setSelectionEnd(jt_title_own.getDocument().getLength());
				jt_title_own.revalidate();
				ownTitle = jt_title_own.getText();
				protocolTitle_key = TITLE_OWN;
			}
		});
		JRadioButton jr_title_none = new JRadioButton(SeeMeResourceGrabber.getText(ProtocolExport.class, "Protocol_button_none"));
		jr_title_none.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				jt_title_own.setEditable(false);
				protocolTitle_key = TITLE_NONE;
			}
		});
		// The group keeps exactly one of the three modes selected.
		final ButtonGroup group = new ButtonGroup();
		group.add(jr_title_none);
		group.add(jr_title_own); 
		group.add(jr_title_std); 
		// doClick fires the listeners above, so the mode key and field editability end up as after
		// a user click. A key other than "0", "1" or "2" selects no button, and export() then
		// treats it like "no title".
		if (TITLE_STANDARD.equals(protocolTitle_key))
		jr_title_std.doClick();
		else if (TITLE_OWN.equals(protocolTitle_key)) {
			jr_title_own.doClick();
			ownTitle = jt_title_own.getText();
		} else if (TITLE_NONE.equals(protocolTitle_key))
			jr_title_none.doClick();
			
		/*------------------------------------------------------------------------------------------*/
		JLabel jl_exportTo = new JLabel(SeeMeResourceGrabber.getText(ProtocolExport.class, "Protocol_export_to") + ":");
		final JLabel jl_htmlTemplate = new JLabel(SeeMeResourceGrabber.getText(ProtocolExport.class, "Protocol_html_default") + ":");
		final JLabel jl_format = new JLabel(SeeMeResourceGrabber.getText(ProtocolExport.class, "Protocol_format_default") + ":");
		
		/* Dateinamen anfordern */
		JButton jb_exportTo_choose = createJButton();
		jb_exportTo_choose.setText(SeeMeResourceGrabber.getText(ProtocolExport.class, "Protocol_choose"));
		jb_exportTo_choose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// choose_file changes actualFilePath and actualFileName only when the user
				// approves, and only then is the field updated.
				if (choose_file())
					jt_exportTo.setText(actualFilePath + actualFileName);
			}
		});
		
		/* Dateinamen zurücksetzen */
		JButton jb_exportTo_reset = createJButton();
		jb_exportTo_reset.setText(SeeMeResourceGrabber.getText(ProtocolExport.class, "Protocol_name_reset"));
		jb_exportTo_reset.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Restores the defaults computed in the constructor, not the values restored from
				// the model.
				actualFileName = actualFileName_default;
				actualFilePath = actualFilePath_default;
				jt_exportTo.setText(actualFilePath + actualFileName);
			}
		});
		
		/* Default-HTML-Template wählen */
		JButton jb_htmlTemplate_choose = createJButton();
		jb_htmlTemplate_choose.setText(SeeMeResourceGrabber.getText(ProtocolExport.class, "Protocol_choose"));
		jb_htmlTemplate_choose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				 if (choose_html_default()) {
					 jt_htmlTemplate.setText(htmlfile);
				 }
			}
		});
		
		/* Default-HTML-Template zurücksetzen */
		JButton jb_htmlTemplate_reset = createJButton();
		jb_htmlTemplate_reset.setText(SeeMeResourceGrabber.getText(ProtocolExport.class, "Protocol_name_reset"));
		jb_htmlTemplate_reset.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				htmlfile = HTMLFILE_DEFAULT;
				jt_htmlTemplate.setText(htmlfile);
			}
		});
		
		/* Format-Template wählen */
		JButton jb_format_choose = createJButton();
		jb_format_choose.setText(SeeMeResourceGrabber.getText(ProtocolExport.class, "Protocol_choose"));
		jb_format_choose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (choose_format()) {
					jt_format.setText(formatfile);
				}
			}
		});
		
		/* Format-Template zurücksetzen */
		JButton jb_format_reset = createJButton();
		jb_format_reset.setText(SeeMeResourceGrabber.getText(ProtocolExport.class, "Protocol_name_reset"));
		jb_format_reset.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				formatfile = FORMATFILE_DEFAULT;
				jt_format.setText(formatfile);
			}
		});
	
		/*------------------------------------------------------------------------------------------*/	
		
		jt_exportTo = new JTextField(actualFilePath + actualFileName, 50);
		jt_exportTo.setEditable(true);
		jt_htmlTemplate = new JTextField( htmlfile, 50);
		jt_htmlTemplate.setEditable(true);
		jt_format = new JTextField( formatfile, 50);
		jt_format.setEditable(true);
		
		/*------------------------------------------------------------------------------------------*/	
		
		JPanel exportPanel = new JPanel(new GridBagLayout());
		// Grid rows: 0 buttons, 1 table (the only row with vertical weight, so it takes spare
		// height), 2 description, 3 footnote, 4-6 title options with the label spanning three
		// rows, 7-9 the file rows with the text field over columns 1-2 and the choose and reset
		// buttons in columns 3 and 4.
		GridBagConstraints c = new GridBagConstraints(); //reused
		c.gridx = 0; c.gridy = 0; c.gridwidth = GridBagConstraints.REMAINDER; c.gridheight = 1;
		c.fill = GridBagConstraints.HORIZONTAL; c.weightx = 1.0; c.weighty = 0;
		exportPanel.add(buttonPanel, c);
		
		c = new GridBagConstraints();
		c.gridx = 0; c.gridy = 1; c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.BOTH; c.weightx = 1.0; c.weighty = 1.0;
		exportPanel.add(tablePanel, c);
		
		c = new GridBagConstraints();
		c.gridx = 0; c.gridy = 2; c.fill = GridBagConstraints.BOTH; c.anchor = GridBagConstraints.EAST;
		exportPanel.add(jl_description, c);
		c = new GridBagConstraints();
		c.gridx = 1; c.gridy = 2; c.gridwidth = GridBagConstraints.REMAINDER; c.fill = GridBagConstraints.BOTH;
		exportPanel.add(new JScrollPane(jt_description), c);
		
		c = new GridBagConstraints();
		c.gridx = 0; c.gridy = 3; c.fill = GridBagConstraints.BOTH; c.anchor = GridBagConstraints.EAST;
		exportPanel.add(jl_footnote, c);
		c = new GridBagConstraints();
		c.gridx = 1; c.gridy = 3; c.gridwidth = GridBagConstraints.REMAINDER; c.fill = GridBagConstraints.BOTH;
		exportPanel.add(new JScrollPane(jt_footnote), c);
		
		c = new GridBagConstraints();
		c.gridx = 0; c.gridy = 4; c.gridheight = 3; c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.EAST;
		exportPanel.add(jl_title, c);
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST; c.fill = GridBagConstraints.HORIZONTAL; c.gridx = 1; c.gridy = 4;
		exportPanel.add(jr_title_std, c);
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST; c.fill = GridBagConstraints.HORIZONTAL; c.gridx = 2; c.gridy = 4; c.gridwidth = GridBagConstraints.REMAINDER;
		exportPanel.add(jt_title_std, c);
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST; c.fill = GridBagConstraints.HORIZONTAL; c.gridx = 1; c.gridy = 5;
		exportPanel.add(jr_title_own, c);
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST; c.fill = GridBagConstraints.HORIZONTAL; c.gridx = 2; c.gridy = 5; c.gridwidth = GridBagConstraints.REMAINDER;
		exportPanel.add(jt_title_own, c);
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST; c.fill = GridBagConstraints.HORIZONTAL; c.gridx = 1; c.gridy = 6;
		exportPanel.add(jr_title_none, c);
		
		/*------------------------------------------------------------------------------------------*/

		c = new GridBagConstraints();
		c.gridx = 0; c.gridy = 7; c.anchor = GridBagConstraints.EAST; c.fill = GridBagConstraints.BOTH;
		exportPanel.add(jl_exportTo, c);
		c = new GridBagConstraints();
		c.gridx = 1; c.gridy = 7; c.anchor = GridBagConstraints.EAST; c.fill = GridBagConstraints.BOTH;
		c.gridwidth = 2; c.weightx = 2;
		exportPanel.add(jt_exportTo, c);
		c = new GridBagConstraints();
		c.gridx = 3; c.gridy = 7; c.anchor = GridBagConstraints.EAST; c.fill = GridBagConstraints.BOTH;
		c.gridwidth = 1; c.gridheight = 1; 
		exportPanel.add(jb_exportTo_choose, c);
		c = new GridBagConstraints();
		c.gridx = 4; c.gridy = 7; c.anchor = GridBagConstraints.EAST; c.fill = GridBagConstraints.BOTH;
		c.gridwidth = 1; c.gridheight = 1; 
		exportPanel.add(jb_exportTo_reset, c);
		
		c = new GridBagConstraints();
		c.gridx = 0; c.gridy = 8; c.anchor = GridBagConstraints.EAST; c.fill = GridBagConstraints.BOTH;
		exportPanel.add(jl_htmlTemplate, c);
		c = new GridBagConstraints();
		c.gridx = 1; c.gridy = 8; c.anchor = GridBagConstraints.EAST; c.fill = GridBagConstraints.BOTH;
		c.gridwidth = 2; c.weightx = 2;
		exportPanel.add(jt_htmlTemplate, c);
		c = new GridBagConstraints();
		c.gridx = 3; c.gridy = 8; c.anchor = GridBagConstraints.EAST; c.fill = GridBagConstraints.BOTH;
		c.gridwidth = 1; c.gridheight = 1;
		exportPanel.add(jb_htmlTemplate_choose, c);
		c = new GridBagConstraints();
		c.gridx = 4; c.gridy = 8; c.anchor = GridBagConstraints.EAST; c.fill = GridBagConstraints.BOTH;
		c.gridwidth = 1; c.gridheight = 1;
		exportPanel.add(jb_htmlTemplate_reset, c);
		
		c = new GridBagConstraints();
		c.gridx = 0; c.gridy = 9; c.anchor = GridBagConstraints.EAST; c.fill = GridBagConstraints.BOTH;
		exportPanel.add(jl_format, c);
		c = new GridBagConstraints();
		c.gridx = 1; c.gridy = 9; c.anchor = GridBagConstraints.EAST; c.fill = GridBagConstraints.BOTH;
		c.gridwidth = 2; c.weightx = 2;
		exportPanel.add(jt_format, c);
		c = new GridBagConstraints();
		c.gridx = 3; c.gridy = 9; c.anchor = GridBagConstraints.EAST; c.fill = GridBagConstraints.BOTH;
		c.gridwidth = 1; c.gridheight = 1; 
		exportPanel.add(jb_format_choose, c);
		c = new GridBagConstraints();
		c.gridx = 4; c.gridy = 9; c.anchor = GridBagConstraints.EAST; c.fill = GridBagConstraints.BOTH;
		c.gridwidth = 1; c.gridheight = 1; 
		exportPanel.add(jb_format_reset, c);

		/*------------------------------------------------------------------------------------------*/	
		
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				saveEntries();
			}
		});
		getContentPane().add(exportPanel);
	}
	
	/**
	 * Plain buttons for the file rows: rollover feedback and the hover border, but unlike the icon
	 * buttons the border stays painted.
	 */
	private JButton createJButton() {
		JButton button = new JButton();
		button.setRolloverEnabled(true);
		button.addMouseListener(new SwingTools.MouseOverBorder());
		return button;
	}
	
	void saveEntries() {
		// Builds a fresh vector each time, so the model receives a new object rather than a
		// modified one.
		entryVector = new Vector<String>();
		entryVector.add(jt_description.getText());
		entryVector.add(jt_footnote.getText());
		// Slot 2 stays empty while ownTitle is empty; otherwise it receives the current text
		// of the own field, not the value copied at the radio click.
		if (ownTitle.equals(""))
			entryVector.add("");
		else entryVector.add(jt_title_own.getText());
		entryVector.add(protocolTitle_key);			
		String exportPath = jt_exportTo.getText();
		// Splits the field text at the last separator, e.g. "/work/p.html" gives "/work/" and
		// "p.html"; text without a separator gives an empty directory and the whole text as name.
		// This also updates the backing fields.
		actualFilePath = exportPath.substring(0, exportPath.lastIndexOf(File.separator)+1);
		actualFileName= exportPath.substring(exportPath.lastIndexOf(File.separator)+1);
		entryVector.add(actualFilePath);
		entryVector.add(actualFileName);
		entryVector.add(jt_htmlTemplate.getText());
		entryVector.add(jt_format.getText());
		
		// The constructor reads this vector back through getExportEntries the next time the dialog
		// is built for this model.
		model.setExportEntries(entryVector);
	}
	
	boolean choose_file() {
		
		// The chooser opens at the current target path.
		JFileChooser filechooser = new JFileChooser(actualFilePath + actualFileName);
		filechooser.setDialogTitle(
			SeeMeResourceGrabber.getText(
				ProtocolExport.class,"Protocol_search_headline"));
		
		int option =
			filechooser.showDialog(
					this, 
					SeeMeResourceGrabber.getText(
							ProtocolExport.class,"Protocol_search_button"));
									
		// The directory is the absolute path with the file name cut off its end, e.g.
		// "/work/p.htm" minus "p.htm" gives "/work/".
		if (option == JFileChooser.APPROVE_OPTION) {
			actualFileName = filechooser.getSelectedFile().getName();
			String absolutePath = filechooser.getSelectedFile().getAbsolutePath();
			// Verzeichnis = absoluter Pfad ohne den Dateinamen am Ende
			actualFilePath = absolutePath.substring(0, absolutePath.length() - actualFileName.length());
			// Forces a ".html" ending: the first test is true unless ".html" ends the name, the
			// second catches names without any dot. Examples: "p" becomes "p.html", "p.htm" loses
			// its last extension and becomes "p.html", "p.html" stays as is. The match is
			// case-sensitive, so "P.HTML" becomes "P.html".
			if (!actualFileName.endsWith(".html")
					|| (actualFileName.lastIndexOf(".") == -1)) {
				if (actualFileName.lastIndexOf(".") != -1) {
					actualFileName = actualFileName.substring(0, actualFileName
							.lastIndexOf("."));
				}
				actualFileName = actualFileName + ".html";
			}
			// Keeps the invariant that the directory ends with a separator.
			if (!actualFilePath.substring(actualFilePath.length() - 1).equals(
					File.separator))
				actualFilePath = actualFilePath + File.separator;
			return true;
		} else
			return false;
	}
	
	/**
	 * Aufrufen des FileChoosers für das Default-HTML-Template
	 */
	
	boolean choose_html_default() {
							
		// The chooser opens at the current HTML template; on approval its absolute path replaces
		// htmlfile, and the return value tells the caller whether to refresh the field.
		JFileChooser filechooser = new JFileChooser(htmlfile);
		filechooser.setDialogTitle(
			SeeMeResourceGrabber.getText(
				ProtocolExport.class,"Protocol_search_html_default")); 
		int option =
			filechooser.showDialog(
					this, 
					SeeMeResourceGrabber.getText(
							ProtocolExport.class,"Protocol_search_button"));
									
		if (option == JFileChooser.APPROVE_OPTION) {
			htmlfile = filechooser.getSelectedFile().getAbsolutePath();
			return true;
		} else
			return false;
	}
	
	/**
	 * Aufrufen des FileChoosers für Export-Formatvorlage
	 */
	
	boolean choose_format() {
							
		// Same flow as choose_html_default, but for the format template stored in formatfile.
		JFileChooser filechooser = new JFileChooser(formatfile);
		filechooser.setDialogTitle(
			SeeMeResourceGrabber.getText(
				ProtocolExport.class,"Protocol_search_html_default"));
		int option =
			filechooser.showDialog(
					this, 
					SeeMeResourceGrabber.getText(
							ProtocolExport.class,"Protocol_search_button"));
									
		if (option == JFileChooser.APPROVE_OPTION) {
			formatfile = filechooser.getSelectedFile().getAbsolutePath();
			return true;
		} else
			return false;
	}
	
	/**Export - Modus ermitteln und folgende Schritte einleiten:  
	 * Bilder erzeugen.
	 * Kommentartexte importieren
	 * Generierung des HTML-Dokuments 
	 * @throws IOException
	 * @throws ExportException
	 */
	
	private void startExport() throws ExportException, IOException {
		// The order matters: the recorder must be in replay mode before makeImages plays the tape
		// to each index. Its index and mode are saved first so they can be restored afterwards,
		// and the page is written only after the recorder is back in its old state. The restore
		// steps also run when makeImages fails; its exception then propagates after them.
		LOGGER.debug("startExport - ENTERING");
		//ermittle aktuellen Index und aktuellen Modus
		int currentIndex = mrec.getCurrentIndex();
		int currentModus = mrec.getModus();
		
		comments = new Vector<String>();
		
		//Befindet sich der Rekorder nicht im Wiedergabe-Modus (2) -> wechseln
		if (currentModus != 2)
			mrec.switchToReplayMode();
		
		// Pictures are always rendered with the "gif" exporter at the main view's current zoom;
		// createHTML maps this same ID to the file extension it links.
		ExportOptionsBean options = new ExportOptionsBean();
		
		options.setExportProfile(SeeMeContextFactory.getContext()
				.getProfileManager().getExportProfile());
		options.setExporterID("gif");
		options.setExportZoom(SeeMeContextFactory.getContext().getMainView()
				.getZoom());

		try {
			//Erzeuge Bilder für alle selektierten Indizes
			makeImages(options);
			//Importiere ausgegebenen Kommentartext
			importComments();
		} finally {
			// Plays the tape back to where the user was before the export.
			mrec.playTapeToIndex(currentIndex);
			mrec.setCurrentIndex(currentIndex);
		
			// 1 = Aufnahme, 2 = Wiedergabe, 3 = Hervorhebung
			switch(currentModus) {
			case 1: 
				mrec.switchToRecordMode(); 
				break;
			case 2: 
				mrec.switchToReplayMode(); 
				break;
			case 3: 
				mrec.switchToHighlightMode();
				mrec.highlightMessageEffectAtIndex(currentIndex);
				break;
			default: 
				throw new IllegalStateException("MessageRekorder war in einem ungültigen Zustand.");
			}
		}
		// description and footnote here are the "<br>"-joined strings that readDescriptions built
		// just before.
		createHTML(description, footnote, options);	
	}
	
	/**
	 * Kommentare werden von Message-Recorder importiert
	 */
	private void importComments() {
		// Walks the tape from 0 up to the last selected index and gathers every comment on the
		// way. When i reaches the next selected index (ende), the trailing "<br><br>" (8 chars) is
		// cut and the text is stored as the next element, so each element also holds the comments
		// between the previous selection and this one. Example: index [2,5] and text comments at
		// 1, 2, 4 and 5 give "c1<br><br>c2" and "c4<br><br>c5". index must be non-empty, which
		// export() ensures before startExport runs.
		int k = 0;
		int ende = index.get(0);
		String comment = "";
		for (int i = 0; i <= index.get(index.size() - 1); i++) {
			if (mrec.getTape().isIndexOfMakroMessage(i)) {
				String remainder = mrec.getCommentsInMakro(i);
				int pos = -1;
				// Splits a macro's comment text at each "*": the character just before the star is
				// dropped, as are the star and the character after it. So "x * y" yields
				// "x<br><br>y<br><br>". A macro comment with no "*" adds nothing, because pos
				// stays -1 and the remainder is not appended.
				while (remainder.indexOf("*") != -1) {
					pos = remainder.indexOf("*");
					String piece = remainder.substring(0, pos - 1);
					remainder = remainder.substring(pos + 2, remainder.length());
					comment = comment + piece + "<br><br>";
				}
				if (pos != -1)
					comment = comment + remainder + "<br><br>";
			} else if (mrec.getTape().isIndexOfTextCommentMessage(i)) {
				String text = mrec.getActualComments(i);
				// Removes every "Kommentar: " prefix from the text comment before joining.
				text = text.replaceAll("Kommentar: ", "");
				comment = comment + text + "<br><br>";
			}
			// Resetting comment after each match starts the next selected message's text afresh.
			if (i == ende) {
				comment = comment.substring(0, comment.length() - 8);
				comments.insertElementAt(comment, k);
				k++;
				if (k < index.size())
					ende = index.get(k);
				comment = "";
			}
		}
	}
	
	/**
	 * Erzeugt die Grafiken für alle selektierten Indizes
	 * @throws ExportException 
	 * @throws IOException 
	 */
	
	private void makeImages(IExportOptions options) throws ExportException, IOException {
		// Picture base name: the target name with ".html" removed plus ".pic", e.g. "/work/p.html"
		// gives "/work/p.pic". Picture i becomes "/work/p.pic" + i, and createHTML links the same
		// names with "." and the extension appended.
		String pictureBase = actualFilePath + actualFileName.replaceAll(".html", "") + ".pic";
		ProgressiveWindow progressiveWindow =
			ProgressiveWindow.createProgressiveWindow(
					((ProtocolExport) SeeMeContextFactory.getContext()
							.getPlugInManager()
							.getPlugIn(ProtocolExport.class)).getPlugInHost()
							.getMainWindow(), SeeMeResourceGrabber
							.getText("action.SaveNow"));
		progressiveWindow.setVisible(true);
		try {
			// Picture i (1-based) shows the model after replaying the tape to the i-th selected
			// index.
			for (int i = 1; i <= index.size(); i++) {
				mrec.playTapeToIndex(index.get(i - 1));
				mrec.setCurrentIndex(index.get(i - 1));
				String thispath = pictureBase + i; 

				SeeMeURL seeMeUrl = SeeMeURL.newInstance(thispath,
						FileSystemRepository.ID);

				SeeMeContextFactory.getContext().getExportManager().export(model, 
						seeMeUrl, options);
				progressiveWindow.setProgressStep(20f);
			}
			// One extra picture of the fully replayed tape is numbered index.size()+1; createHTML
			// links it where the format line IMAGE_FINAL appears.
			mrec.playTapeToIndex(mrec.getLastIndex());
			mrec.setCurrentIndex(mrec.getLastIndex());
			String thispath = pictureBase + (index.size()+1);
			SeeMeURL seeMeUrl = SeeMeURL.newInstance(thispath,
					FileSystemRepository.ID);

			SeeMeContextFactory.getContext().getExportManager().export(model, 
					seeMeUrl, options);
		} finally {
			progressiveWindow.setVisible(false);
		}
	}
	
	/**
	 *Es wird die Vorbereitung der Dokumentenerzeugung aufgerufen 
	 *und geprüft ob Fehler aufgetreten sind. 
	 */
	protected void export() {
		// Rebuilds the selection from the checked rows, taking each row's tape index from column
		// 2, so the constructor's list is discarded here.
		index = new Vector<Integer>();
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			if (((Boolean) tableModel.getValueAt(i, 0)).booleanValue())
				index.add((Integer) tableModel.getValueAt(i, 2));
		}
		readDescriptions();

		//Abfragen und setzen, unter welchem Titel das Protokoll gespeichert werden soll 
		if (TITLE_OWN.equals(protocolTitle_key))
			protocolTitleString = jt_title_own.getText();
		else if (TITLE_STANDARD.equals(protocolTitle_key))
			protocolTitleString = jt_title_std.getText();
		else
			protocolTitleString = "";
		
		// Same split as in saveEntries, so edits typed into the field take effect without the
		// chooser.
		String exportPath = jt_exportTo.getText();
		actualFilePath = exportPath.substring(0, exportPath.lastIndexOf(File.separator)+1);
		actualFileName= exportPath.substring(exportPath.lastIndexOf(File.separator)+1);
		String thispath = actualFilePath + actualFileName; 
		formatfile = jt_format.getText();
		htmlfile = jt_htmlTemplate.getText();
		// Nested checks in order: the output file is opened for writing (a FileWriter creates it
		// or truncates it to empty), then the HTML template and the format template are opened for
		// reading. Each failure shows its own message and selects the text of the offending field,
		// and the output file stays truncated if a later check fails. With no row checked, nothing
		// is exported and the dialog stays open without a message.
		try {
			BufferedWriter outfile_p = new BufferedWriter(new FileWriter(thispath));
			outfile_p.close();
			try	{
				BufferedReader infile_d = new BufferedReader(new FileReader(htmlfile));
				infile_d.close();
				try	{
					BufferedReader infile_t = new BufferedReader(new FileReader(formatfile));
					infile_t.close();
				if (!index.isEmpty())
					try {
						startExport();
					} catch (IOException e) {
						// Writing the pictures failed, not reading the format template.
						LOGGER.warn(e,e);
						SeeMeMessage.displayError(SeeMeResourceGrabber.getText(
								ProtocolExport.class,"Protocol_error"));
					}
				} catch (IOException e)	{
					LOGGER.warn(e,e);
					SeeMeMessage.displayError(SeeMeResourceGrabber.getText(
							ProtocolExport.class,"Protocol_format_error"));
					jt_format.setCaretPosition(jt_format.getDocument().getLength());
					jt_format.grabFocus();	
					jt_format.setSelectionStart(0);
					jt_format.setSelectionEnd(jt_format.getDocument().getLength());
					jt_format.revalidate();					
				} 
			} catch (IOException e ) {
				LOGGER.warn(e,e);
				SeeMeMessage.displayError(SeeMeResourceGrabber.getText(
						ProtocolExport.class,"Protocol_html_error"));
				jt_htmlTemplate.setCaretPosition(
						jt_htmlTemplate.getDocument().getLength());
				jt_htmlTemplate.grabFocus();
				jt_htmlTemplate.setSelectionStart(0);
				jt_htmlTemplate.setSelectionEnd(jt_htmlTemplate.getDocument().getLength());
				jt_htmlTemplate.revalidate();
			}
			
		} catch (IOException e)	{
			LOGGER.warn(e,e);
			SeeMeMessage.displayError(SeeMeResourceGrabber.getText(
					ProtocolExport.class,"Protocol_file_error"));
			jt_exportTo.setCaretPosition(jt_exportTo.getDocument().getLength());
			jt_exportTo.grabFocus();
			jt_exportTo.setSelectionStart(0);
			jt_exportTo.setSelectionEnd(jt_exportTo.getDocument().getLength());
			jt_exportTo.revalidate();
		} catch (ExportException e) {
			LOGGER.warn(e,e);
			SeeMeMessage.displayError(SeeMeResourceGrabber.getText(
					ProtocolExport.class,"Protocol_file_error"));
			jt_exportTo.setCaretPosition(jt_exportTo.getDocument().getLength());
			jt_exportTo.grabFocus();
			jt_exportTo.setSelectionStart(0);
			jt_exportTo.setSelectionEnd(jt_exportTo.getDocument().getLength());
			jt_exportTo.revalidate();
		}
	}
	
	/**
	 * Die Zeilen der Textfelder werden ausgelesen und durch
	 * HTML-Zeilenumbrüche verbunden
	 */
	private void readDescriptions()	{
		// Joins the lines of each text area with "<br>". JTextArea counts lines by newline, not by
		// soft wrap, and each piece keeps its own line break, so "a\nb" becomes "a\n<br>b". The
		// text is inserted into the page as typed, without escaping. An empty area has one empty
		// line and yields "", which makes createHTML skip the header or footnote block.
		description = "";
		footnote = "";
		int startOfLine = 0,
		    endOfLine = 0;
		try	{
			for (int i = 0; i < jt_description.getLineCount(); i++) {
				startOfLine = jt_description.getLineStartOffset(i);
				endOfLine = jt_description.getLineEndOffset(i);
				description = description + jt_description.getText(
						startOfLine,
						endOfLine - startOfLine
				);
				if (i < jt_description.getLineCount()-1) description = description + "<br>";
			}
			
			for (int j = 0; j < jt_footnote.getLineCount(); j++) {
				startOfLine = jt_footnote.getLineStartOffset(j);
				endOfLine = jt_footnote.getLineEndOffset(j);
				footnote = footnote
						+ jt_footnote.getText(
								startOfLine,
								endOfLine - startOfLine
						);
				if (j<jt_footnote.getLineCount()-1) footnote = footnote + "<br>";
			}
		} catch	 (BadLocationException e) {
			e.printStackTrace();											
		}
	}
       
	/**
	 * Die erstellte HTML-Seite wird unter gegebenem Dateinamen in dem gewünschten 
	 * Pfad oder im Default-Pfad bereit gestellt.
	 * @param description_o
	 * @param description_u
	 * @param options
	 * @throws ExportException 
	 */
	private void createHTML(String description_o, String description_u, 
			IExportOptions options) throws ExportException
	{
		//Auswahl des Image-Formats für das Protokoll.
		String type = options.getExporterID();
		// Only "jpeg2", "gif" and "png" map to an extension; any other exporter ID aborts with
		// ExportException before any file is opened.
		String postfix;
		if ("jpeg2".equals(type)) {
			postfix = SeeMeFileFilter.JPG.getExtension();
		} else if ("gif".equals(type)) {
			postfix = SeeMeFileFilter.GIF.getExtension();
		} else if ("png".equals(type)) {
			postfix = SeeMeFileFilter.PNG.getExtension();
		} else {
			throw new ExportException("ungültiges Format.");
		}
		
		// The same path that export() checked; FileWriter below overwrites it.
		String thispath = actualFilePath + actualFileName;
		// Becomes true once any template line contains "<title>" in any case, and stays true; it
		// only affects title placeholders that come after that line.
		boolean title = false;
		String t_in = "";
		String d_in = "";
		// All three are closed in any case, so a failure while writing leaves no open handle.
		try	(BufferedReader infile_t = new BufferedReader(new FileReader(formatfile));
			BufferedReader infile_d = new BufferedReader(new FileReader(htmlfile));
			BufferedWriter outfile_p = new BufferedWriter(new FileWriter(thispath))) {
			// Marks the start of the format template so each placeholder can reset() and rescan
			// from the top. Reading past 65535 characters invalidates the mark, so a longer format
			// template makes reset() throw IOException.
			infile_t.mark(65535);
			// Each page-template line is tested for the placeholders in fixed order (title, head,
			// image block, final image, footnote), and only the first match is handled. The
			// matching line itself, including any other text on it, is not copied. Lines without a
			// placeholder are copied verbatim.
			while ((d_in = infile_d.readLine()) != null) {
				if (d_in.toUpperCase().indexOf("<TITLE>") >= 0)
					title = true;
				// Skips to the TITLE_START line, which must exist, or readLine returns null and
				// contains throws NullPointerException. If no title tag came earlier, a localized
				// <title> element is written first. The block up to TITLE_END is then copied, with
				// lines equal to TITLE replaced by protocolTitleString.
				if (d_in.indexOf(SEEME_PROTOCOL_TITLE) >= 0)	{
					infile_t.reset();
					while (!(t_in = infile_t.readLine()).contains(TITLE_START));
					if (!title)	{
						outfile_p.write("<title>" +
								 SeeMeResourceGrabber.getText(
										 ProtocolExport.class,"Protocol_title") + "</title>");
						outfile_p.newLine();
					}
					while (!(t_in = infile_t.readLine()).contains(TITLE_END)) {
						if (t_in.equals(TITLE)) 
							outfile_p.write(protocolTitleString);
						else outfile_p.write(t_in);
						outfile_p.newLine();
					}
				} else if (d_in.indexOf(SEEME_PROTOCOL_HEAD) >= 0) {
					// With an empty description the whole header block is left out, not just its
					// text.
					if (description_o != null && !description_o.equals(""))	{				
						infile_t.reset();
						while (!(t_in = infile_t.readLine()).contains(HEAD_START));
						while (!(t_in = infile_t.readLine()).contains(HEAD_END)) {
							if (t_in.equals(HEAD)) 
								outfile_p.write(description_o);
							else outfile_p.write(t_in);
							outfile_p.newLine();
						}
					}
				} else if (d_in.indexOf(SEEME_PROTOCOL_IMAGE_X) >= 0) {
					// The image block is written once per comment: picture i+1 is paired with
					// comments[i]. Example: "p.html", two comments and "gif" give src "p.pic1.gif"
					// and "p.pic2.gif". The links are relative, matching the pictures written next
					// to the page in the same directory.
					for (int i = 0; i <= comments.size()- 1; i++) {
						infile_t.reset();
						while (!(t_in = infile_t.readLine()).contains(IMAGE_X_START));
						while (!(t_in = infile_t.readLine()).contains(IMAGE_X_END)) {
							if (t_in.equals(IMAGE_X))
								outfile_p.write("<img src="
										+ "\"" + actualFileName.replaceAll(".html", "") + ".pic" + (i + 1) + "."
										+ postfix + "\">");
							else if (t_in.equals(COMMENT_X)) 
								outfile_p.write(comments.get(i));
							else 
								outfile_p.write(t_in);
							outfile_p.newLine();
						}
					}
				} else if (d_in.indexOf(SEEME_PROTOCOL_IMAGE_FINAL) >= 0) {
					// The final picture number comments.size()+1 matches makeImages'
					// index.size()+1 because importComments stores one comment per ascending
					// selected index.
					infile_t.reset();
					while (!(t_in = infile_t.readLine()).contains(IMAGE_FINAL_START));
					while (!(t_in = infile_t.readLine()).contains(IMAGE_FINAL_END)) {
						if (t_in.equals(IMAGE_FINAL))
							outfile_p.write("<img src=" + "\""
									+ this.actualFileName.replaceAll(".html", "") + ".pic" + (comments.size() + 1)
									+ "."+postfix+"\">");
						else outfile_p.write(t_in);
						outfile_p.newLine();
					}
				} else if (d_in.indexOf(SEEME_PROTOCOL_FOOTNOTE) >= 0) {
					// As for the header, an empty footnote drops the entire footnote block.
					if (description_u != null && !description_u.equals(""))	{				
						infile_t.reset();
						while (!(t_in = infile_t.readLine()).contains(FOOTNOTE_START));
						while (!(t_in = infile_t.readLine()).contains(FOOTNOTE_END)) {
							if (t_in.equals(FOOTNOTE))	
								outfile_p.write(description_u);
							else outfile_p.write(t_in);
							outfile_p.newLine();
						}
					}
				} else {
					outfile_p.write(d_in);
					outfile_p.newLine();
				}
			}
			// The state is saved and the dialog closed only after the page was fully written. On
			// IOException the error is shown and the dialog stays open for another try.
			outfile_p.close();
			infile_d.close();
			infile_t.close();
			// dispose() does not fire windowClosing, so the entries must be saved here explicitly.
			saveEntries();
			this.dispose();
		} catch (IOException iox) {
			LOGGER.error(iox, iox);
			SeeMeMessage.displayError(SeeMeResourceGrabber.getText(
					ProtocolExport.class,"Protocol_error"));
		}
	}
}
