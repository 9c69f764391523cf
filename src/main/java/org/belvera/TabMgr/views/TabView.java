package org.belvera.TabMgr.views;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

import org.belvera.Common;
import org.belvera.Explorer.ExploreView;
import org.belvera.TabMgr.TabMgr;
import org.belvera.Watcher;
import org.belvera.util.DefaultFormBuilder;
import org.belvera.util.SqlUtil;
import org.belvera.util.models.DbkListComboModel;
import org.belvera.util.models.DbkTableRowData;

/**
 * The editor of one Tabs row: the right-hand side of the Tablatures tab (TabsPanel) and of the
 * Add Tabs tab (AddPanel, beside FileView, whose rows it lines up with so that FileView's Copy
 * lands in the field beside the one it copies from).<br>
 * Song, artist, creator, genre, group and type are chosen on the application's shared combo
 * models. An entry that is not in the database is added inline through DialogViews, whose view
 * reports the new key back through dialogResults (1 song, 2 genre, 3 name, 4 group).<br>
 * A tab is saved, deleted (its file moved to the DeletedFiles folder) and opened in its program,
 * and the watcher is told {4, tabID, sender, "A"|"U"|"D", title, onHold, tabType}.
 */
public class TabView extends JPanel implements ExploreView, ActionListener, FocusListener,
	KeyListener {

	// Combo indices, and the Tabs row position (column - 2) each combo's key is stored in
	private static final int SONG = 0, ARTIST = 1, CREATOR = 2, GENRE = 3, GROUP = 4, TYPE = 5;
	private static final int[] KEY_COL = {0, 4, 1, 3, 2, 8};
	private static final int[] DLG_CODE = {1, 3, 3, 2, 4};
	private static final String[] KEY_NAME =
		{"song", "artist", "creator", "genre", "group", "type"};
	// Row positions of the text fields: added, revised, composer, arranger, transcriber, source,
	// copyright, comments
	private static final int[] TEXT_COL = {11, 12, 13, 15, 17, 19, 20, 21};
	// Types of the 31 Tabs columns after the key, in the order of AutoLoadPanel.addNewTab:
	// I integer, S smallint, B boolean, D date, V varchar
	private static final String ROW_TYPES = "IIIIIISBIVSDDVVVVVVVVVSSSSSSSSV";

	// COMPONENTS
	public JTextField tfSong;
	public JTextField tfDateAdded;
	public JTextComponent curTextField;
	private JComboBox[] combos = new JComboBox[6];
	private JTextField[] tfCombos = new JTextField[6];
	private JTextComponent[] texts;
	private JTextField tfStatus;
	private JTextField tfFile;
	private JCheckBox chkOnHold;
	private JRadioButton[] radLearn = new JRadioButton[3];
	private JButton btnSave;
	private JButton btnDelete;
	private JButton btnOpen;

	// DATA
	public String curExt;
	public int curType = -1;
	public boolean doBuildName = false;
	public FileView fileView;
	protected Watcher watcher;
	private TabMgr app;
	private SqlUtil sql;
	private DbkListComboModel[] models;
	private DbkListComboModel emptyModel = new DbkListComboModel();
	private boolean modelsOn = false;
	private boolean doingNotFound = false;
	private int tabID = -1;
	private int[] keys = {-1, -1, -1, -1, -1, -1};
	private int dlgIndex = SONG;
	private Object[] row;
	private String snapshot;
	private String tfOldValue;


	/**
	 *	Initialize the class instance.
	 */
	public TabView() {
		initComponents();
	}

	/**
	 * Method: initComponents
	 * Description: Create the gui components. The rows, gaps and row group follow FileView's
	 * editor so that both sides of the Add Tabs split line up.
	 */
	private void initComponents() {
		FormLayout layout = new FormLayout(
			"right:pref, 3dlu, 50dlu:grow, 3dlu, right:pref, 3dlu, 50dlu:grow", "");

		JPanel panel = new JPanel();
		DefaultFormBuilder builder = new DefaultFormBuilder(panel, layout);
		builder.setListeners(this, this, this, null);
		builder.setDefaultDialogBorder();
		builder.setLineGapSize(Sizes.DLUY1);

		// Song, (skip), Artist, Creator and four skipped rows on FileView's side
		builder.append("Song", combos[SONG] = builder.createComboBox(true), 5);
		builder.append("Genre", combos[GENRE] = builder.createComboBox(true));
		builder.append("Group", combos[GROUP] = builder.createComboBox(true));
		builder.append("Artist", combos[ARTIST] = builder.createComboBox(true), 5);
		builder.append("Creator", combos[CREATOR] = builder.createComboBox(true), 5);
		builder.append("Type", combos[TYPE] = builder.createComboBox(false));
		builder.append("On Hold", chkOnHold = builder.createCheckBox("", true));

		ButtonGroup grpLearn = new ButtonGroup();
		JPanel pnlLearn = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		pnlLearn.add(radLearn[0] = builder.createRadioButton("Not Learned", true, grpLearn));
		pnlLearn.add(radLearn[1] = builder.createRadioButton("Learning", false, grpLearn));
		pnlLearn.add(radLearn[2] = builder.createRadioButton("Learned", false, grpLearn));
		builder.append("Learn", pnlLearn, 5);

		JTextField tfDateRevised;
		builder.append("Added", tfDateAdded = builder.createTextField("", false, false));
		builder.append("Revised", tfDateRevised = builder.createTextField("", false, false));
		builder.append("Status", tfStatus = builder.createTextField("", true, false));
		builder.append("File", tfFile = builder.createTextField("", false, false));
		tfFile.setEditable(false);

		// Composer, Arranger, Transcriber, Source, Copyright and Comments as on FileView's side
		JTextField tfComposer, tfArranger, tfTranscriber, tfSource, tfCopyright;
		builder.append("Composer", tfComposer = builder.createTextField("", false, false), 5);
		builder.append("Arranger", tfArranger = builder.createTextField("", false, false), 5);
		builder.append("Transcriber",
			tfTranscriber = builder.createTextField("", false, false), 5);
		builder.append("Source", tfSource = builder.createTextField("", false, false), 5);
		builder.append("Copyright", tfCopyright = builder.createTextField("", false, false), 5);

		builder.setLineGapSize(Sizes.DLUY3);
		layout.appendRow(new RowSpec("fill:default:grow"));
		JTextArea txtComments;
		builder.append("Comments",
			builder.createTextArea(txtComments = new JTextArea(), 3), 5);
		txtComments.setFont(new Font("DialogInput", Font.PLAIN, 12));

		builder.append(ButtonBarFactory.buildRightAlignedBar(
			btnSave = builder.createNarrowButton("Save", "Save the tablature"),
			btnDelete = builder.createNarrowButton("Delete", "Delete the tablature"),
			btnOpen = builder.createNarrowButton("Open", "Open the tablature in its program")),
			7);
		layout.setRowGroups(new int[][]{{1, 3, 5, 7, 9, 11, 13, 15}});

		texts = new JTextComponent[]{tfDateAdded, tfDateRevised, tfComposer, tfArranger,
			tfTranscriber, tfSource, tfCopyright, txtComments};

		setStatus(false);
		setLayout(new BorderLayout());
		JScrollPane scr = new JScrollPane(panel);
		scr.setBorder(new EmptyBorder(0, 0, 0, 0));
		add(scr, BorderLayout.CENTER);
	}

	/**
	 * Method: init
	 * Description: The first update brings the database and the application: the combos get
	 * the shared models and their editor fields.
	 */
	private void init(SqlUtil sql, Object parent) {
		this.sql = sql;
		app = (TabMgr)parent;
		models = new DbkListComboModel[]{app.cboSongModel, app.cboArtistModel,
			app.cboSubmitModel, app.cboCategoryModel, app.cboCollectionModel, app.cboTypeModel};

		for (int i = 0; i < combos.length; i++) {
			tfCombos[i] = app.initCombo(combos[i], models[i], true, this, this);
			tfCombos[i].addKeyListener(this);
		}
		tfSong = tfCombos[SONG];
		curTextField = tfSong;
		modelsOn = true;
	}


	// Listener Methods --------------------------------------------
	/**
	 * Method: keyReleased
	 * Description: Restores the previous text of the current field when Escape is released.
	 */
	public void keyReleased(KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_ESCAPE && curTextField != null)
			curTextField.setText(tfOldValue);
	}

	public void keyPressed(KeyEvent e) {}

	public void keyTyped(KeyEvent e) {}

	/**
	 * Method: actionPerformed
	 * Description: The buttons save, delete and open the tab; Enter in a field moves on.
	 */
	public void actionPerformed(ActionEvent evt) {
		if (doingNotFound) return;

		Object srce = evt.getSource();
		if (srce == btnSave)
			update("FT_SAV", sql, app, true);
		else if (srce == btnDelete)
			update("FT_DEL", sql, app, true);
		else if (srce == btnOpen)
			update("FT_OPN", sql, app, true);
		else if (srce instanceof JTextField)
			((JTextField)srce).transferFocus();
	}

	/**
	 * Method: focusGained
	 * Description: Remembers the field FileView's Copy goes to, and its text for Escape.
	 */
	public void focusGained(FocusEvent evt) {
		if (doingNotFound) return;

		Object srce = evt.getSource();
		if (srce instanceof JTextComponent) {
			curTextField = (JTextComponent)srce;
			tfOldValue = curTextField.getText();
			if (srce instanceof JTextField)
				curTextField.selectAll();
		}
	}

	/**
	 * Method: focusLost
	 * Description: A song, name, genre or group typed into a combo that matches no entry is
	 * offered for adding.
	 */
	public void focusLost(FocusEvent evt) {
		if (doingNotFound || evt.isTemporary()) return;

		Object srce = evt.getSource();
		for (int i = 0; i < TYPE; i++) {
			if (srce == tfCombos[i] && combos[i].getSelectedIndex() == -1 &&
				!tfCombos[i].getText().trim().equals("")) {
				doNotFound(i);
				return;
			}
		}
	}

	/**
	 * Method: doNotFound
	 * Description: Asks to add the entry typed into combo i, and adds it through DialogViews,
	 * whose view calls dialogResults with the new key. The flag mutes the listeners until the
	 * queued runnable has finished.
	 */
	private void doNotFound(final int i) {
		doingNotFound = true;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				String text = tfCombos[i].getText().trim();
				int res = Common.getDialogResult("TAB",
					"002 -- The " + KEY_NAME[i] + " entered was not found.\n" +
					"Do you want to add it?\n\n",
					"Not Found Warning", null);

				if (res == JOptionPane.YES_OPTION) {
					syncKeys();
					dlgIndex = i;
					new DialogViews(app, true, DLG_CODE[i], text, "Add " +
						Common.proper(KEY_NAME[i]), TabView.this, sql, false).show();
				}
				doingNotFound = false;
				if (combos[i].getSelectedIndex() == -1)
					tfCombos[i].requestFocus();
			}
		});
	}

	/**
	 * Method: dialogResults
	 * Description: Takes the key of an entry just added inline: code 1 song, 2 genre, 3 name
	 * (for the artist or creator that asked) and 4 group.
	 *
	 * @param code The kind of entry.
	 * @param id The new key.
	 */
	public void dialogResults(int code, int id) {
		keys[code == 1 ? SONG : code == 2 ? GENRE : code == 4 ? GROUP : dlgIndex] = id;
		showKeys();
	}

	public void requestFocusLater(final JTextField tf) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				tf.requestFocus();
			}
		});
	}


	/**
	 * Method: hasChanged
	 * Description: Saves pending edits.
	 *
	 * @return true only if there are edits that could not be saved.
	 */
	public boolean hasChanged() {
		if (snapshot == null || snapshot.equals(values()))
			return false;
		return !save();
	}

	/**
	 * Method: update
	 * Description: An Integer loads that tab (-1 starts a new one for the file FileView
	 * loaded); "FT_SAV", "FT_DEL", "FT_OPN" save, delete and open the tab, "FT_CLR" clears the
	 * view.
	 *
	 * @param userObject The tab ID or command.
	 * @param sql The database interface reference.
	 * @param parent The application.
	 */
	public void update(Object userObject, SqlUtil sql, Object parent, boolean updateView) {
		if (app == null)
			init(sql, parent);

		if (userObject instanceof Integer) {
			int id = ((Integer)userObject).intValue();
			// For a new file FileView has already saved pending edits, and has set the file's type.
			if (id != -1 && hasChanged()) return;

			snapshot = null;
			if (id == -1)
				newRecord();
			else if (!loadRecord(id)) {
				doClear();
				return;
			}
			showKeys();
			setStatus(true);

			// Taken once the caller is done, so the file date and type FileView sets after this
			// call are no edits.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (row != null)
						snapshot = values();
				}
			});
		}
		else if ("FT_SAV".equals(userObject)) {
			if (row != null && save())
				requestFocusLater(tfSong);
		}
		else if ("FT_DEL".equals(userObject))
			doDelete();
		else if ("FT_OPN".equals(userObject))
			doOpen();
		else if ("FT_CLR".equals(userObject))
			doClear();
	}

	/**
	 * Method: newRecord
	 * Description: Defaults of a new tab as AutoLoadPanel.addNewTab sets them, with the default
	 * genre and group, and the type FileView selected.
	 */
	private void newRecord() {
		tabID = -1;
		doBuildName = true;
		try {
			row = makeRow(null);
		}
		catch (SQLException e) {}

		keys[SONG] = -1;
		keys[ARTIST] = 1;
		keys[CREATOR] = 1;
		keys[GENRE] = keyOf(GENRE, app.defGenre);
		keys[GROUP] = keyOf(GROUP, app.defCollection);
		curType = app.cboTypeModel.getDbKey(app.cboTypeModel.getSelectedIndex());
		showRow();
	}

	private int keyOf(int i, String text) {
		models[i].setSelectedItem(text);
		return models[i].getDbKey(models[i].getSelectedIndex());
	}

	/**
	 * Method: loadRecord
	 * Description: Reads the Tabs row of the tab.
	 *
	 * @return false if it could not be read.
	 */
	private boolean loadRecord(int id) {
		try {
			PreparedStatement ps = sql.getConnection().prepareStatement(
				"SELECT * FROM Tabs WHERE tabID = ?");
			ps.setInt(1, id);
			ResultSet rs = ps.executeQuery();
			if (!rs.next())
				return false;
			row = makeRow(rs);
			rs.close();
		}
		catch (Exception e) {
			System.err.println("Tab load data error: " + e.toString());
			return false;
		}

		tabID = id;
		doBuildName = false;
		for (int i = 0; i < combos.length; i++)
			keys[i] = ((Integer)row[KEY_COL[i]]).intValue();
		curType = keys[TYPE];
		curExt = (String)row[9];
		showRow();
		return true;
	}

	/**
	 * Method: makeRow
	 * Description: The Tabs fields after the key, read from rs, or AutoLoadPanel's defaults for
	 * a new tab when rs is null. Dates are kept as yyyy-MM-dd text.
	 */
	private Object[] makeRow(ResultSet rs) throws SQLException {
		Object[] data = new Object[ROW_TYPES.length()];

		for (int i = 0; i < data.length; i++) {
			int col = i + 2;
			switch (ROW_TYPES.charAt(i)) {
				case 'I':
					data[i] = new Integer(rs == null ? 0 : rs.getInt(col));
					break;
				case 'S':
					data[i] = new Short(rs == null ? (short)(i == 22 ? 1 : 0) : rs.getShort(col));
					break;
				case 'B':
					data[i] = new Boolean(rs == null || rs.getBoolean(col));
					break;
				case 'D':
					data[i] = (rs == null) ? null : rs.getString(col);
					break;
				default:
					data[i] = (rs == null || rs.getString(col) == null) ? "" : rs.getString(col);
			}
		}
		return data;
	}

	/**
	 * Method: showRow
	 * Description: Shows the row's fields other than the combos.
	 */
	private void showRow() {
		tfStatus.setText(row[6].toString());
		chkOnHold.setSelected(((Boolean)row[7]).booleanValue());
		radLearn[((Short)row[10]).intValue()].setSelected(true);
		for (int i = 0; i < texts.length; i++)
			texts[i].setText(row[TEXT_COL[i]] == null ? "" : row[TEXT_COL[i]].toString());
		tfFile.setText(tabID == -1 ? "" : fileName(row));
	}

	/**
	 * Method: hostActive
	 * Description: The shared models show this view's choices only while its tab (Add Tabs when
	 * it has a FileView, else Tablatures) is the active one.
	 */
	private boolean hostActive() {
		return app.activeTab == ((fileView != null) ? 1 : 0);
	}

	/**
	 * Method: syncKeys
	 * Description: Reads the keys chosen in the combos.
	 */
	private void syncKeys() {
		if (!modelsOn || !hostActive()) return;

		for (int i = 0; i < combos.length; i++) {
			// Text typed but not yet taken by the combo (the focus has not left it) counts too.
			Object item = combos[i].getSelectedItem();
			if (!tfCombos[i].getText().equals(item == null ? "" : item.toString()))
				combos[i].setSelectedItem(tfCombos[i].getText());
			keys[i] = models[i].getDbKey(combos[i].getSelectedIndex());
		}
		curType = keys[TYPE];
	}

	/**
	 * Method: showKeys
	 * Description: Gives the combos the shared models and selects this view's keys.
	 */
	private void showKeys() {
		if (!hostActive()) return;

		keys[TYPE] = curType;
		for (int i = 0; i < combos.length; i++) {
			if (!modelsOn)
				combos[i].setModel(models[i]);
			models[i].setSelectedItem(new Integer(keys[i]));
		}
		modelsOn = true;
	}

	/**
	 * Method: releaseModels
	 * Description: An inactive view lets go of the shared models.
	 */
	private void releaseModels() {
		for (int i = 0; i < combos.length; i++)
			combos[i].setModel(emptyModel);
		modelsOn = false;
	}

	/**
	 * Method: values
	 * Description: Everything the user can edit, to tell an edit from the loaded row.
	 */
	private String values() {
		syncKeys();
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < TYPE; i++)
			buf.append(keys[i]).append('|');
		buf.append(curType).append('|').append(tfStatus.getText()).append('|')
			.append(chkOnHold.isSelected()).append('|').append(learnStatus());
		for (int i = 0; i < texts.length; i++)
			buf.append('|').append(texts[i].getText());
		return buf.toString();
	}

	private int learnStatus() {
		for (int i = 0; i < radLearn.length; i++)
			if (radLearn[i].isSelected())
				return i;
		return 0;
	}

	/**
	 * Method: save
	 * Description: Saves the tab. A new tab is saved as AutoLoadPanel.addNewTab does it: next
	 * tab ID, built file name, the loaded file renamed into its program's folder, the song's
	 * suffix raised and the file put on the zip list. An edited tab's file is renamed when its
	 * name changes.
	 *
	 * @return true if saved.
	 */
	private boolean save() {
		syncKeys();
		keys[TYPE] = curType;
		for (int i = 0; i < combos.length; i++) {
			if (keys[i] < 1) {
				Common.showWarning("TAB", "001 - Choose the " + KEY_NAME[i] +
					" from the list.\n", "Save Tablature Warning", null);
				return false;
			}
		}

		Object[] data = row.clone();
		for (int i = 0; i < combos.length; i++)
			data[KEY_COL[i]] = new Integer(keys[i]);
		short status = 0;
		try {
			status = Short.parseShort(tfStatus.getText().trim());
		}
		catch (NumberFormatException e) {}
		data[6] = new Short(status);
		data[7] = new Boolean(chkOnHold.isSelected());
		data[9] = curExt;
		data[10] = new Short((short)learnStatus());
		for (int i = 0; i < texts.length; i++) {
			String text = texts[i].getText().trim();
			data[TEXT_COL[i]] = (i < 2 && text.equals("")) ? null : text;
		}

		Object[] song = getSong(keys[SONG]);
		if (song == null) return false;
		String title = (String)song[0];
		boolean newSong = (tabID == -1 || keys[SONG] != ((Integer)row[0]).intValue());
		if (newSong)
			data[5] = song[1];
		String name = fileName(data);

		int result;
		if (tabID == -1) {
			int id = app.getNextTabID();
			if (id == -1) return false;
			if (doBuildName && fileView != null && !fileView.doRenameFile(name))
				return false;

			result = sql.doInsertAllQuery(4, new DbkTableRowData(new Integer(id), data),
				title, false);
			if (result > 0) {
				app.setNextTabID(result);
				app.zipFiles.addElement(new Object[]{new Integer(curType), name});
			}
		}
		else {
			String oldName = fileName(row);
			String oldPath = folder(row) + oldName;
			data[12] = app.sundayString;
			result = sql.doUpdateQuery(4, new DbkTableRowData(new Integer(tabID), data), title);
			if (result > 0) {
				moveFile(oldPath, folder(data) + name);
				app.renameZipFile(((Integer)row[8]).intValue(), oldName, curType, name);
			}
		}
		if (result < 1) return false;

		if (newSong)
			sql.doUpdateQuery(2, new DbkTableRowData(new Integer(keys[SONG]), new Object[]{
				title, new Integer(((Integer)song[1]).intValue() + 1)}), title);

		String type = "U";
		if (tabID == -1) {
			type = "A";
			tabID = result;
			doBuildName = false;
		}
		row = data;
		showRow();
		setStatus(true);
		snapshot = values();
		notifyWatcher(type, title);
		return true;
	}

	/**
	 * Method: getSong
	 * Description: The song's name and next file suffix.
	 */
	private Object[] getSong(int id) {
		try {
			PreparedStatement ps = sql.getConnection().prepareStatement(
				"SELECT * FROM Songs WHERE songID = ?");
			ps.setInt(1, id);
			ResultSet rs = ps.executeQuery();
			if (rs.next())
				return new Object[]{rs.getString(2), new Integer(rs.getInt(3))};
		}
		catch (Exception e) {
			System.err.println("Song load data error: " + e.toString());
		}
		return null;
	}

	/**
	 * Method: fileName
	 * Description: The row's file name: song title and suffix, the extension, and with
	 * UseAltName the artist's name in front.
	 */
	private String fileName(Object[] data) {
		String name = "";
		try {
			PreparedStatement ps = sql.getConnection().prepareStatement(
				"SELECT Songs.name, Names.firstname, Names.lastname FROM Songs, Names " +
				"WHERE Songs.songID = ? AND Names.nameID = ?");
			ps.setInt(1, ((Integer)data[0]).intValue());
			ps.setInt(2, ((Integer)data[4]).intValue());
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				name = app.buildFileName(rs.getString(1), ((Integer)data[5]).intValue()) +
					data[9];
				if (sql.prefs.getProperty("UseAltName").equals("true"))
					name = app.getNameString(
						(rs.getString(2) + " " + rs.getString(3)).trim()) + name;
			}
			rs.close();
		}
		catch (Exception e) {
			System.err.println("Tab file name error: " + e.toString());
		}
		return name;
	}

	/**
	 * Method: folder
	 * Description: The folder of the row's program, with a trailing "/".
	 */
	private String folder(Object[] data) {
		return ((String)app.getProgramInfo('F', ((Integer)data[8]).intValue()))
			.replace('\\', '/') + "/";
	}

	private void moveFile(String oldPath, String newPath) {
		File f = new File(oldPath);
		if (oldPath.equals(newPath) || !f.exists()) return;

		String res = app.renameFile(f, new File(newPath));
		if (!res.equals(""))
			Common.showWarning("TAB", "003 - There was an error moving the file:\n" +
				"   From: " + oldPath + "\n   To  : " + newPath + "\n   Error: " + res + "\n",
				"Move File Error", null);
	}

	/**
	 * Method: doDelete
	 * Description: Deletes the tab and moves its file to the DeletedFiles folder.
	 */
	private void doDelete() {
		if (row == null || tabID == -1) return;

		String title = tfSong.getText();
		int res = Common.getDialogResult("TAB",
			"002 - Delete Tablature [ " + title + " ]\n\n" +
			"This will permanently remove the tablature from the database\n" +
			"and move its file to the deleted files folder.\n\n" +
			"Delete the tablature?", "Delete Tablature Warning", null);
		if (res != JOptionPane.YES_OPTION) return;

		String name = fileName(row);
		String path = folder(row) + name;
		if (sql.doDeleteQuery(4, tabID, title, false) > 0) {
			moveFile(path, app.getFolder("DeletedFiles") + name);
			app.renameZipFile(((Integer)row[8]).intValue(), name, 0, null);
			notifyWatcher("D", title);
			doClear();
		}
	}

	/**
	 * Method: doOpen
	 * Description: Opens the tab's file with its program's command (File > Preferences), the
	 * file put in place of %1.
	 */
	private void doOpen() {
		if (row == null || tabID == -1 || hasChanged()) return;

		String cmd = (String)app.getProgramInfo('P', curType);
		String file = folder(row) + fileName(row);
		if (cmd == null || cmd.trim().equals("")) {
			Common.showWarning("TAB", "004 - No program is set for this type of file.\n" +
				"Set it in File > Preferences.\n", "Open Tablature Warning", null);
			return;
		}

		// The command is split at blanks outside double quotes; %1 becomes the file.
		Vector args = new Vector();
		StringBuffer arg = null;
		boolean quoted = false;
		boolean hasFile = false;
		for (int i = 0; i <= cmd.length(); i++) {
			char c = (i < cmd.length()) ? cmd.charAt(i) : ' ';
			if (c == ' ' && !quoted) {
				if (arg != null) {
					hasFile |= (arg.toString().indexOf("%1") != -1);
					args.addElement(Common.replace(arg.toString(), "%1", file));
					arg = null;
				}
			}
			else {
				if (arg == null) arg = new StringBuffer();
				if (c == '"')
					quoted = !quoted;
				else
					arg.append(c);
			}
		}
		if (!hasFile)
			args.addElement(file);

		try {
			String[] cmdArray = new String[args.size()];
			args.copyInto(cmdArray);
			Runtime.getRuntime().exec(cmdArray);
		}
		catch (Exception e) {
			Common.showWarning("TAB", "004 - The program could not be started:\n   " + cmd +
				"\n", "Open Tablature Warning", e.toString());
		}
	}

	/**
	 * Method: doClear
	 * Description: Clears the view and disables it until a tab is loaded.
	 */
	private void doClear() {
		tabID = -1;
		row = null;
		snapshot = null;
		doBuildName = false;
		for (int i = 0; i < TYPE; i++) {
			keys[i] = -1;
			tfCombos[i].setText("");
		}
		for (int i = 0; i < texts.length; i++)
			texts[i].setText("");
		tfStatus.setText("");
		tfFile.setText("");
		chkOnHold.setSelected(false);
		radLearn[0].setSelected(true);
		setStatus(false);
	}

	/**
	 * Enable or disable all the user interface components
	 *
	 * @param status <CODE> true </CODE> to enable
	 */
	private void setStatus(boolean status) {
		for (int i = 0; i < combos.length; i++)
			combos[i].setEnabled(status);
		for (int i = 0; i < texts.length; i++)
			texts[i].setEnabled(status);
		for (int i = 0; i < radLearn.length; i++)
			radLearn[i].setEnabled(status);
		tfStatus.setEnabled(status);
		tfFile.setEnabled(status);
		chkOnHold.setEnabled(status);
		btnSave.setEnabled(status);
		btnDelete.setEnabled(status && tabID != -1);
		btnOpen.setEnabled(status && tabID != -1);
	}

	private void notifyWatcher(String type, String title) {
		if (watcher == null)
			watcher = app.getWatcher();
		watcher.setData(new Object[]{new Integer(4), new Integer(tabID), this, type, title,
			new Boolean(chkOnHold.isSelected()), new Integer(curType)});
	}

	/**
	 * Method: tabPanelActive
	 * Description: Activating shows this view's choices on the shared models; deactivating
	 * saves pending edits and lets go of the models.
	 *
	 * @param active true, if we are installed now.
	 */
	public void tabPanelActive(boolean active) {
		if (app == null) return;

		if (!active) {
			hasChanged();
			releaseModels();
		}
		else if (row != null)
			showKeys();
	}

	public TabMgr getApp() { return app; }

	public Component getComponent() { return this; }

	public void setWatcher(Watcher watcher) {
		this.watcher = watcher;
	}

	/**
	 * Method: removeWatcher
	 * Description: The explorer drops this view: it lets go of the shared models.
	 */
	public void removeWatcher() {
		if (app != null)
			releaseModels();
	}

	public boolean tableDelete(Object[] userObject) { return true; }

	public void tableUpdate(Object[] userObject) {}
}
