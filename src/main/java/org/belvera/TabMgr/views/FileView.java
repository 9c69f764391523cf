/*
 * A Swing panel for filing tablature files picked from disk, working alongside a TabView editor.
 * Once setDbOpen(true) has set a starting path and registered with the application's watcher, Next
 * calls doLoadFile: it picks a file, builds a Tab reader chosen by the file's extension, shows the
 * tags it read and pushes the file's date, extension and type key into tabView. The edit buttons
 * change the case of, or copy into tabView, the text selected in whichever field last had focus.
 * Find looks up the database record of a file already renamed, and doRenameFile moves the current
 * file into the folder for its selected type. The fields curFN, tab and curExt carry this state
 * between those steps.
 */
package org.belvera.TabMgr.views;

import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

import org.belvera.Common;
import org.belvera.TabMgr.Constant;
import org.belvera.TabMgr.TabMgr;
import org.belvera.TabMgr.classes.GuitarPro;
import org.belvera.TabMgr.classes.PowerTab;
import org.belvera.TabMgr.classes.Tab;
import org.belvera.TabMgr.classes.TablEdit;
import org.belvera.TabMgr.classes.TextTab;
import org.belvera.TabMgr.panels.AddPanel;
import org.belvera.util.DefaultFormBuilder;
import org.belvera.util.SqlUtil;
import org.belvera.util.chooser.GuitarProFilter;
import org.belvera.util.chooser.PowerTabFilter;
import org.belvera.util.chooser.TabFilter;
import org.belvera.util.chooser.TefFilter;
import org.belvera.util.chooser.TextTabFilter;
import org.belvera.util.models.DbkListComboModel;

public class FileView extends JPanel implements Observer, FocusListener, ActionListener, Constant {
	private TabMgr app;
	private SqlUtil sql;
	private AddPanel addPanel;
	private TabView tabView;
	/**
	 * Sent in slots 4 and 5 of the array notifyWatcher builds.
	 */
	private Object dest, tfDest;

	private JTextField newFN;
	/**
	 * After a successful rename, curFN holds the folder instead of the file, so the next chooser
	 * opens there.
	 */
	private File curFN, curFldr;            //Name/Folder of open tab
	private String curExt;                    //Extension of open tab

	private String preFix = "ENT";    //Statement Prefix for messages
	public DbkListComboModel cboTypeModel = new DbkListComboModel();
	public Tab tab;                    //Tab object open
	/**
	 * Captured each time a field gains focus.
	 */
	private String tfOldValue;        //Original text

	/**
	 * Target of the case and copy buttons; set only by focusGained.
	 */
	public JTextComponent curTextObj;    //Current focused text object

	public boolean dbOpen = false;                //Is DB open
	public boolean tabActive = false;            //Is Tablature Tab active
	/**
	 * Tracks whether the tag fields are visible, so displayFields can skip redundant work; starts
	 * true because the fields are built visible.
	 */
	private boolean dispFields = true;
	/**
	 * Number of other entries left in the folder of the last loaded file, shown in the status bar.
	 */
	private int toGo = 0;
	/**
	 * Kept as a field so the deferred Runnable in actionPerformed can read the selected text.
	 */
	private String hlStr = "";

	private JTextField tfSongNew;
	private JTextField tfArtistNew;
	private JTextField tfCreatorNew;

	private JTextField tfComposerNew;
	private JTextField tfArrangerNew;
	private JTextField tfTranscriberNew;
	private JTextField tfSourceNew;
	private JTextField tfCopyRightNew;

	private JTextArea txtCommentsNew;

	private JComboBox cboType;

	private JButton btnUpper;
	private JButton btnProper;
	private JButton btnLower;
	private JButton btnCopy;
	private JButton btnNext;
	private JButton btnFind;

	public FileView(Object parent, SqlUtil sql, TabView tabView, Object addPanel) {
		app = (TabMgr) parent;
		this.sql = sql;
		this.tabView = tabView;
		this.addPanel = (AddPanel) addPanel;
		initComponents();
		setStatus(false);
		// The panel starts disabled with the empty combo model until setDbOpen opens the database.
		tabPanelActive(tabActive);
	}

	private void initComponents() {

		// panel
		setLayout(new BorderLayout());
		JComponent panel = buildEditor(new JPanel());
		// scrollPane
		JScrollPane scr = new JScrollPane(panel);
		scr.setBorder(new EmptyBorder(0, 0, 0, 0));
		add(scr, BorderLayout.CENTER);
	}

	private JComponent buildEditor(JPanel panel) {
		// Twelve columns, so colSpan 12 makes a component fill a whole row.
		FormLayout layout = new FormLayout(
			"min,1dlu,min,1dlu,min,1dlu,min,1dlu,min,1dlu,min,fill:default:grow",
			"");
		DefaultFormBuilder builder = new DefaultFormBuilder(panel, layout);
		builder.setListeners(this, this, null, null);

		builder.setDefaultDialogBorder();
		builder.setLineGapSize(Sizes.DLUY1);
		int colSpan = 12;
		int leftColSpan = 11;

		// Song
		builder.append(tfSongNew = createTextField("", false, true), colSpan);
		builder.append(new JLabel(), leftColSpan); // skip

		// Artist
		builder.append(tfArtistNew = createTextField("", false, true), colSpan);

		// Creator
		builder.append(tfCreatorNew = createTextField("", false, true), colSpan);
		builder.append(new JLabel(), colSpan); // skip
		builder.append(new JLabel(), colSpan); // skip
		builder.append(new JLabel(), colSpan); // skip
		builder.append(new JLabel(), colSpan); // skip
		// Composer
		builder.append(tfComposerNew = createTextField("", false, true), colSpan);

		// Arranger
		builder.append(tfArrangerNew = createTextField("", false, true), colSpan);

		// Transcriber
		builder.append(tfTranscriberNew = createTextField("", false, true), colSpan);

		// Source of tab
		builder.append(tfSourceNew = createTextField("", false, true), colSpan);

		// Copyright info
		builder.append(tfCopyRightNew = createTextField("", false, true), colSpan);

		// Comments
		builder.setLineGapSize(Sizes.DLUY3);
		layout.appendRow(new RowSpec("fill:default:grow"));
		builder.append(builder.createTextArea(txtCommentsNew = new JTextArea(), 3), colSpan);
		txtCommentsNew.setFont(new Font("DialogInput", Font.PLAIN, 12));

		// Tab Button bar
		builder.append("Type", cboType = new JComboBox(), 7);
		builder.append(btnFind = builder.createNarrowButton("Find", "Find tablature in datanbase"));
		builder.append(new JLabel()); // skip
		builder.append(btnUpper = builder.createNarrowButton("ABC", "Convert to upper case"));
		builder.append(btnProper = builder.createNarrowButton("Abc", "Convert to proper case"));
		builder.append(btnLower = builder.createNarrowButton("abc", "Convert to lower case"));
		builder.append(btnCopy = builder.createNarrowButton("Copy", "Copy highlight to tablature"));
		builder.append(btnNext = builder.createNarrowButton("Next", "Load next file"));
		// Makes rows 1, 3, 5 up to 15 share one height.
		layout.setRowGroups(new int[][]{{1, 3, 5, 7, 9, 11, 13, 15}});
		return builder.getPanel();
	}

	private JTextField createTextField(String text, boolean center, boolean enabled) {
		JTextField tf = new JTextField(text);
		if (center) {
			tf.setHorizontalAlignment(JTextField.CENTER);
		}
		// Fields are enabled by default, so only the false case needs a call.
		if (enabled == false) {
			tf.setEnabled(enabled);
		}
		tf.addFocusListener(this);
		return tf;
	}

	public void actionPerformed(ActionEvent e) {
		int beg, end;
		Object srce = e.getSource();

		if (srce == btnNext) {
			// Next and Find do nothing while tabView holds unsaved changes, so loading never
			// overwrites an edit.
			if (tabView.hasChanged()) {
				return;
			}
			doLoadFile();
		} else if (srce == btnFind) {
			if (tabView.hasChanged()) {
				return;
			}
			doFindTab();
			btnFind.setEnabled(false);
		} else { // Catch any Edit bar actions
			// Reads the selection of the last focused field, so that field must have had focus
			// once before an edit button is used.
			beg = curTextObj.getSelectionStart();
			end = curTextObj.getSelectionEnd();

			try {
				// An empty selection gives "", which triggers the warning below.
				hlStr = curTextObj.getText(beg, end - beg);

				if (hlStr.equals("")) {
					Common.showWarning(preFix, "001 - There is nothing to copy!!\n", "Copy Text Warning", null);
					return;
				}
				if (srce == btnCopy) { // Copy highlighted string
					tabView.curTextField.requestFocus();
					// The text is set after pending events, including the focus change just
					// requested, have been handled.
					javax.swing.SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							tabView.curTextField.setText(hlStr);
						}
					});
					return;
				} else {
					if (srce == btnUpper) {
						hlStr = hlStr.toUpperCase();
					} else if (srce == btnProper) {
						hlStr = Common.proper(hlStr);
					} else if (srce == btnLower) {
						hlStr = hlStr.toLowerCase();
					}

					// Replaces the selection and then selects the same range again, so another
					// case button can act on the same text.
					curTextObj.replaceSelection(hlStr);
					curTextObj.requestFocus();
					curTextObj.setSelectionStart(beg);
					curTextObj.setSelectionEnd(end);
				}
			} catch (Exception ex) {
				System.out.println("Error getting Highlight");
				System.out.println(ex.getMessage());
				ex.printStackTrace();
			}
		}
	}

	public void focusLost(FocusEvent evt) {
	}

	public void focusGained(FocusEvent evt) {
		Object srce = evt.getSource();

		// Only one field is highlighted at a time: the previous field goes back to the normal
		// colour before the new one is marked.
		if (curTextObj != null) {
			curTextObj.setBackground(app.normField);
		}

		//Handle the various text fields
		if (srce instanceof JTextField) {
			JTextField tf = (JTextField) srce;
			tfOldValue = tf.getText();

			curTextObj = tf;
			tf.setSelectionStart(0);
			// Selecting the whole text of a focused text field lets a case button act on all of it
			// without a manual selection.
			tf.setSelectionEnd(tf.getText().length());
		} else if (srce == txtCommentsNew) {
			tfOldValue = txtCommentsNew.getText();
			curTextObj = (JTextArea) srce;
		}
		curTextObj.setBackground(app.currField);
	}

	/** Open a file */
	private void doLoadFile() {
		File file, lastFN = curFN;
		FileFilter[] filters = {new GuitarProFilter(), new PowerTabFilter(), new TefFilter(), new TextTabFilter(), new TabFilter()};

		// The chooser starts at curFN, which setDbOpen sets and which becomes the folder after a
		// rename, so curFN must not be null here.
		if ((file = Common.fileChooser(this, "Select File", curFN.toString(), "", "Select", filters)) != null) {
			curFN = file;
			curFldr = file.getParentFile();
			long modL = file.lastModified();
			String modS = Common.getCurrDateString(new java.util.Date(modL), "yyyy-MM-dd");
			// The extension comes from the lower-cased name, so for example "Song-3.GP4" gives
			// ".gp4".
			String tmp = curFN.getName().toLowerCase();
			boolean allFields = true;
			curExt = getExtension(tmp);

			//Setup (some) initial info for each kind of file
			if (curExt.equals(".tef")) {
				// Each branch selects the application combo entry with its own key;
				// tabView.curType reads that key back below.
				app.cboTypeModel.setSelectedItem(new Integer(2));
				tab = new TablEdit(curFN);
				printInfo(tab, allFields);
			} else if (curExt.equals(".gp3") || curExt.equals(".gp4") || curExt.equals(".gtp")) {
				app.cboTypeModel.setSelectedItem(new Integer(3));
				tab = new GuitarPro(curFN);
				printInfo(tab, allFields);
			} else if (curExt.equals(".ptb")) {
				app.cboTypeModel.setSelectedItem(new Integer(4));
				tab = new PowerTab(curFN);
				printInfo(tab, allFields);

			} else if (curExt.equals(".txt") || curExt.equals(".tab")) {
				app.cboTypeModel.setSelectedItem(new Integer(5));
				tab = new TextTab(curFN);
				// A text tab with an empty first tag shows only the comments area, and focus goes
				// there.
				if (tab.tStr[0].equals("")) {
					allFields = false;
				}
				printInfo(tab, allFields);

			} else if (curExt.equals(".crd")) {
				app.cboTypeModel.setSelectedItem(new Integer(6));
				tab = new TextTab(curFN);
				if (tab.tStr[0].equals("")) {
					allFields = false;
				}
				printInfo(tab, allFields);

			} else {
				Common.showWarning("ENT", "010 - The file selected is not a recognized format !!\n", "Select File Error", null);
				// The refused file is not loaded, so a later save renames the file loaded before.
				curFN = lastFN;
				return;
			}
			displayFields(allFields);
			btnUpper.setEnabled(true);
			btnProper.setEnabled(true);
			btnLower.setEnabled(true);
			btnCopy.setEnabled(true);
			btnFind.setEnabled(true);
			if (allFields == false) {
				txtCommentsNew.requestFocus();
			}

			// Passes -1 where doFindTab passes a record id from the database.
			tabView.update(new Integer(-1), sql, app, true);
			tabView.tfDateAdded.setText(modS);
			tabView.curExt = curExt;
			tabView.curType = app.cboTypeModel.getDbKey(cboType.getSelectedIndex());
			// For example, a folder of 5 entries gives "To Go: 4", counting the file just loaded
			// as one of them.
			toGo = file.getParentFile().list().length - 1;
			addPanel.setStatusBar(" " + curFN.toString(), " To Go: " + toGo);
		}
	}

	private void doFindTab() {
		// A renamed file is expected to look like "Name-<number>.<ext>", so "Blues-2.gp4" gives
		// suffix 2 and extension ".gp4".
		String name = curFN.getName();
		int beg = name.lastIndexOf('-');
		int end = name.lastIndexOf('.');
		int suffix = 0;
		if (beg != -1 && end != -1) {
			// If the last '-' comes after the last '.', substring throws, and the catch shows the
			// same warning.
			String tmp = name.substring(beg + 1, end);
			try {
				suffix = Integer.parseInt(tmp);
			} catch (Exception e) {
				Common.showWarning(preFix, "011 - Not a valid renamed file\n", "Find Tab Warning", null);
				return;
			}
		} else {
			Common.showWarning(preFix, "011 - Not a valid renamed file\n", "Find Tab Warning", null);
			return;
		}

		String ext = getExtension(curFN.toString());
		String query = "SELECT tabID FROM Tabs, Songs " +
			"WHERE Tabs.songID = Songs.songID " +
			"AND Tabs.tabsuffix = ? " +
			"and Tabs.tabext = ? " +
			"AND Songs.name  = ?";

		try {
			PreparedStatement ps = sql.getConnection().prepareStatement(query);
			ps.setInt(1, suffix);
			ps.setString(2, ext);
			// The song field is trimmed so stray spaces do not stop a match; only the first
			// matching row is used.
			ps.setString(3, tfSongNew.getText().trim());

			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				tabView.doBuildName = false;
				tabView.update(new Integer(rs.getInt(1)), sql, app, true);
				tabView.requestFocusLater(tabView.tfSong);
			} else {
				Common.showWarning(preFix, "011 - Tab not found in database.\n", "Find Not Found Warning", null);
			}
			rs.close();
			ps.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("Song Save error: " + e.toString());
		}
	}

	/** Get file extension */
	private String getExtension(String fn) {
		int pos;

		// Returns everything from the last dot, dot included, for example ".tab" for "x.tab", or
		// "" when there is no dot.
		if ((pos = fn.lastIndexOf('.')) == -1) {
			return "";
		} else {
			return fn.substring(pos, fn.length());
		}
	}

	/**
	 * The Tab's tStr entries map to fields by position; when allFields is false only the comments
	 * are filled and the caret goes back to the top.
	 */
	private void printInfo(Tab t, boolean allFields) {

		if (allFields) {
			tfSongNew.setText(t.tStr[0]);
			tfCreatorNew.setText(t.tStr[1]);
			tfArtistNew.setText(t.tStr[2]);
			tfComposerNew.setText(t.tStr[3]);
			tfArrangerNew.setText(t.tStr[4]);
			tfTranscriberNew.setText(t.tStr[5]);
			tfSourceNew.setText(t.tStr[6]);
			tfCopyRightNew.setText(t.tStr[8]);
			txtCommentsNew.setText(t.tStr[9]);
			tfSongNew.requestFocus();
		} else {
			txtCommentsNew.setText(t.tStr[9]);
			txtCommentsNew.setCaretPosition(0);
		}
	}

	private void displayFields(boolean allFields) {
		if (allFields == dispFields) {
			return;
		}

		tfSongNew.setVisible(allFields);
		tfCreatorNew.setVisible(allFields);
		tfArtistNew.setVisible(allFields);
		tfComposerNew.setVisible(allFields);
		tfArrangerNew.setVisible(allFields);
		tfTranscriberNew.setVisible(allFields);
		tfSourceNew.setVisible(allFields);
		tfCopyRightNew.setVisible(allFields);

		dispFields = allFields;
	}

	public boolean doRenameFile(String name) {
		// Returns true, meaning nothing to rename, when there is no current file or curFN is
		// already the folder after an earlier rename; a repeated call is therefore harmless.
		if (curFN != null) {
			if (curFN.isDirectory()) {
				return true;
			}

			String res = renameFile(name);
			// An empty string from renameFile means success; any other text is the error shown to
			// the user.
			if (!res.equals("")) {
				Common.showWarning(preFix, "011 - There was a problem re-naming:" + "\n" + "  File:  " + curFN.getName() + "  Error: " + res, "Re-Name File Error", null);
				return false;
			}
		}
		btnFind.setEnabled(false);
		return true;
	}


	private String renameFile(String name) {
		String newPath, rename;

		// The target folder is looked up by the type key of the selected combo entry. Backslashes
		// become slashes, so "C:\Tabs\GP" plus name gives "C:/Tabs/GP/name".
		newPath = (String) app.getProgramInfo('F', app.cboTypeModel.getDbKey(cboType.getSelectedIndex()));
		newPath = newPath.replace('\\', '/') + "/" + name;
		File newFN = new File(newPath);

		rename = app.renameFile(curFN, newFN);

		if (rename.equals("")) {
			addPanel.setStatusBar(" " + newFN.toString(), " To Go: " + toGo);
			curFN = curFN.getParentFile();
		}
		return rename;
	}

	/** Enable or disable the display fields */
	private void setStatus(boolean active) {
		tfSongNew.setEnabled(active);
		tfArtistNew.setEnabled(active);
		tfCreatorNew.setEnabled(active);
		tfComposerNew.setEnabled(active);
		tfArrangerNew.setEnabled(active);
		tfTranscriberNew.setEnabled(active);
		tfSourceNew.setEnabled(active);
		tfCopyRightNew.setEnabled(active);
		txtCommentsNew.setEnabled(active);
		btnNext.setEnabled(active);

		// The edit and Find buttons are only forced off here; when the database opens they stay
		// off until doLoadFile enables them.
		if (!dbOpen) {
			btnUpper.setEnabled(false);
			btnProper.setEnabled(false);
			btnLower.setEnabled(false);
			btnCopy.setEnabled(false);
			btnFind.setEnabled(false);
		}
	}

	public void tabPanelActive(boolean active) {
		tabActive = active;
		// The combo shows database types only when the tablature tab is active and the database is
		// open; otherwise it uses the local empty model.
		if (tabActive && dbOpen) {    //Switch to db list model
			cboType.setModel(app.cboTypeModel);
		} else {    //Use empty list
			cboType.setModel(cboTypeModel);
		}
	}

	public void setDbOpen(boolean open) {
		dbOpen = open;
		// The combo model is refreshed before setStatus so both follow the new dbOpen value.
		tabPanelActive(tabActive);
		setStatus(dbOpen);
		if (dbOpen) {
			tabView.fileView = this;
			String fn = app.getPrefs().getProperty("NewFiles");
			// The "NewFiles" preference is matched without regard to case; a value starting with
			// folderBase or "newtabs" is taken as relative and gets installDir prepended.
			if (fn.toLowerCase().startsWith(app.folderBase.toLowerCase()) || fn.toLowerCase().startsWith("newtabs")) {
				fn = app.installDir + fn;
			}
			curFN = new File(fn);
			app.getWatcher().addObserver(this);
		} else {
			app.getWatcher().deleteObserver(this);
			curFN = null;
		}
	}

	private void notifyWatcher(String type, String text) {
		// Slot 2 names the sender, so update can ignore this panel's own messages; slot 3 holds
		// the operation code and slot 5 the target field.
		Object[] obj = new Object[9];

		obj[0] = new Integer(-1);
		obj[1] = new Integer(-1);
		obj[2] = this;    //Me
		obj[3] = type;    //Type of operations
		obj[4] = dest;
		obj[5] = tfDest;
		obj[6] = text;
		obj[7] = new Integer(app.cboTypeModel.getDbKey(cboType.getSelectedIndex()));
		obj[8] = curExt;

		app.getWatcher().setData(obj);
	}

	public void update(Observable o, Object obj) {
		Object arg[];

		arg = (Object[]) obj;

		if (arg[2] == this) {  //I changed it
			return;
		}

		// Nothing is answered until a file has been loaded into tab.
		if (tab == null) {
			return;
		}

		// For "FGE" or "FGW" requests the text field sent in slot 5 receives tStr[10] or tStr[11]
		// of the loaded tab; other codes are ignored.
		if (((String) arg[3]).equals("FGE")) {
			((javax.swing.JTextField) arg[5]).setText(tab.tStr[10]);
		} else if (((String) arg[3]).equals("FGW")) {
			((javax.swing.JTextField) arg[5]).setText(tab.tStr[11]);
		}
	}
}
