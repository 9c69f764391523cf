/*
 * A Swing form for picking a song from a combo box and editing its title and read-only suffix,
 * saving through SqlUtil and refreshing the shared song list. When a saved song's title changes,
 * it also renames that song's tab files, their zip entries and their database comments. The parent
 * must call update with "FT_INI" first: that stores sql, parent and app and sets init, and before
 * it actionPerformed does nothing. Later string commands drive clear, delete, save and cancel, and
 * an Integer loads one song row. The listener methods share the flags changed, doingNotFound,
 * stopAction and activeTab, and hasChanged saves pending edits before the view moves to another
 * song.
 */
package org.belvera.TabMgr.views;

import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.Sizes;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

import org.belvera.Common;
import org.belvera.Constant;
import org.belvera.Explorer.ExploreView;
import org.belvera.TabMgr.TabMgr;
import org.belvera.TabMgr.panels.MaintainPanel;
import org.belvera.Watcher;
import org.belvera.util.DefaultFormBuilder;
import org.belvera.util.SqlUtil;
import org.belvera.util.models.DbkListComboModel;
import org.belvera.util.models.DbkTableRowData;

public class SongsView extends JPanel 
	implements ExploreView, ActionListener, FocusListener, KeyListener, Constant, org.belvera.TabMgr.Constant {

	/**
	 * notifyWatcher calls setData on this, so it must be set before a title rename updates any
	 * tab.
	 */
	protected Watcher watcher;
	
    private JTextField tfName;
    /**
     * updateParent reads this with Integer.parseInt, so it has to hold an integer; doClear, a load
     * and the new-name branch of update are the only places that write it.
     */
    private JTextField tfSuffix;

    public JLabel lblSelect;
    /**
     * setViewState swaps its model: the shared app.cboSongModel while both the tab and the panel
     * are active, and the local cboSongModel otherwise.
     */
    public JComboBox cboSelect;
    private JButton btnProper;
	public JButton btnNew;

    public SongsView() {
        initComponents();
    }

    private void initComponents() {
        // Columns are label, gap, a 60dlu field, gap, a wide field of at least 200dlu, gap, and a
        // minimum-width column; a span of 3 stretches the combo and title over the field columns,
        // leaving the last column for New and Abc.
        FormLayout layout = new FormLayout("pref, 3dlu, 60dlu, 2dlu, max(200dlu;min), 2dlu, min", "");
        JPanel panel = new JPanel();
        DefaultFormBuilder builder = new DefaultFormBuilder(panel, layout);
        builder.setListeners(this, this, this, null);
        builder.setDefaultDialogBorder();
        builder.setLineGapSize(Sizes.DLUY1);

        lblSelect = builder.append("Select Song", cboSelect = builder.createComboBox(true), 3);
        builder.append(btnNew = builder.createNarrowButton("New", "Add new song"));
        builder.append("Title", tfName = builder.createTextField("", false, false), 3);
        builder.append(btnProper = builder.createNarrowButton("Abc", "Convert to proper case"));
        builder.append("Suffix", tfSuffix = builder.createTextField("", false, false));
        // The suffix is only shown; it is filled from the database or set to zero, never typed.
        tfSuffix.setEditable(false);
        builder.nextLine();

        //fill in UI
        tfName.setNextFocusableComponent(btnSave);
        // Title, suffix and Abc stay disabled until a song is loaded, New is pressed or a new name
        // is accepted.
        setStatus(false);

        setLayout(new BorderLayout());
        JScrollPane scr = new JScrollPane(panel);
        scr.setBorder(new EmptyBorder(2, 2, 2, 2));
        add(scr, BorderLayout.CENTER);
    }
    
    public void keyReleased(KeyEvent evt) {
        // Escape puts back the text the focused field had when it gained focus, which focusGained
        // stored in tfOldValue.
        if ((evt.getKeyCode() == KeyEvent.VK_ESCAPE) && (curTextField != null)) {
            curTextField.setText(tfOldValue);
        }
    }
    public void keyPressed(KeyEvent e) {}
	public void keyTyped(KeyEvent e) {}

	
    public void actionPerformed(ActionEvent evt) {
        // These guards ignore events until this view is active and initialised, and while a
        // not-found or rename dialog is pending.
        if (!activeTab) {return;}
        if (!init) {return;}
        if (doingNotFound) {return;}

        Object srce = evt.getSource();
        if (srce == cboSelect) {
            // stopAction starts true and every other path resets it at the end, so only the first
            // combo event before any other handled event is swallowed.
            if (stopAction) { //keep from second event
                stopAction = false;
                return;
            } else { //proceed with action
                // A pending edit is saved first; if that save fails the new selection is not
                // enabled for editing.
                if (hasChanged()) {return;}
                setStatus(true);
                requestFocusLater(tfName);
            }
        } else if (srce instanceof JButton) {
            if (srce == btnNew) {
                if (hasChanged()) {return;}
                // -1 marks a new song, so the next updateParent inserts instead of updating.
                songID = -1;
                setStatus(true);
                doClear();
            } else if (srce == btnProper){
            	tfName.setText(Common.proper(tfName.getText()));
            }
            
            // Focus is requested later so it lands after the button's own event handling has
            // finished.
            requestFocusLater(tfName);
            
        }
        else if (srce instanceof JTextField) {
            // Enter in a text field moves focus to its next focusable component, such as the combo
            // editor handing on to tfName after FT_INI.
            Component next = ((JTextField)srce).getNextFocusableComponent();
            if (activeTab && (next != null)) {next.requestFocus();}
        }
        stopAction = false;
    }

    public void focusGained(FocusEvent evt) {
        if (!activeTab) {return;}
        if (doingNotFound) {return;}

        Object srce = evt.getSource();

        // tfCombo is the combo's editor field and is only created when the parent is a
        // MaintainPanel; entering it saves pending edits, then clears the form and disables OK,
        // Cancel and Delete.
        if (srce == tfCombo) {
            if (hasChanged()) {return;}
            doClear();
            setButtons(true);               //disable ok/cancel/delete

            setStatus(false);
        }
        if (srce instanceof JTextField) {
            JTextField tf = (JTextField)evt.getSource();
            // The value at focus time is what Escape restores and what focusLost compares against
            // to detect an edit.
            tfOldValue = tf.getText();
            tf.setSelectionStart(0);
            tf.setSelectionEnd(tf.getText().length());
        }
        curTextField = (JTextComponent)srce;
    }

    public void focusLost(FocusEvent evt) {
        if (!activeTab) {return;}
        if (doingNotFound) {return;}

        Object srce = evt.getSource();

        if (srce == tfCombo) {           //text field

            cboSelect.removeActionListener(this);
            int index = cboSelect.getSelectedIndex();
            // The combo's row index is mapped to the song key through the shared model.
            songID = app.cboSongModel.getDbKey(index);
            cboSelect.addActionListener(this);

            // An index of -1 means the typed text matched no list item; doingNotFound blocks the
            // other handlers until the dialog's deferred code clears it.
            if (index == -1){
                doingNotFound = true;
                String msg = "002 -- The name entered was not found.\n" +
                        "Do you want to enter a new name?\n\n";
                doNotFoundRequest(tfCombo, msg);
                return;
            }
            //update view with db data
            update(new Integer(songID), sql, parent, true);
        } else if (srce == tfName) {
            JTextField tf = (JTextField)srce;
            String newValue = tf.getText();
            tf.setText(newValue);

            // Only a real edit counts. For an ordinary saved song (key above 1), a title that
            // differs from the loaded one needs confirmation; new songs (-1) skip it. Example:
            // song 5 loaded as "Foo", typed "Bar", opens the dialog.
            if (!newValue.equals(tfOldValue)) {
                if ( (songID > 1) && (!newValue.equals(origName))) {
                    doingNotFound = true;
                    String msg = "001 - Changing a song title has major consequences. All tabs\n" +
                            "with this title will need to be changed, zip files (tabs and\n" +
                            "groups) on the server may need to be deleted, and then they must\n" +
                            "be re-zipped and transferred to the server\n\n" +
                            "YES to change, NO to restore original\n";
                    confirmTitleChange(tfName, msg);
                    return;
                }

                // changed lets setButtons enable OK and Cancel, and hasChanged will try to save.
                changed = true;
            }
        }
        setButtons(false);
    }

    /**
     * The focus listener is detached while the modal dialog runs, so the focus moves it causes do
     * not re-enter these handlers. The state changes are posted with invokeLater, so doingNotFound
     * stays set until the queued focus events have passed. YES sets renameFiles for the next
     * successful save; NO puts back the pre-edit title.
     */
    private void confirmTitleChange(JTextField tf, String msg){
        tf.removeFocusListener(this);
        int res =
                Common.getDialogResult("NAM", msg, "Name Not Found Warning", null);

        if (res == JOptionPane.YES_OPTION) {
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        doingNotFound = false;
                        renameFiles = true;
                        changed = true;
                        setButtons(false);
                    }
                });
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        doingNotFound = false;
                        tfName.setText(tfOldValue);
                        tf.requestFocus();
                    }
                });
        }

        tf.addFocusListener(this);
    }

    /**
     * YES treats the typed text as a new title: when the key is -1 the form is cleared, then the
     * text is copied into tfName and marked changed. NO writes the loaded title back into the
     * combo editor.
     */
    private void doNotFoundRequest(JTextField tf, String msg){
        tf.removeFocusListener(this);
        int res = Common.getDialogResult("NAM", msg, "Name Not Found Warning", null);

        if (res == JOptionPane.YES_OPTION) {
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (songID == -1){doClear();}
                        setStatus(true);
                        tfName.setText(tf.getText());
                        doingNotFound = false;
                        tfName.requestFocus();
                        changed = true;
                        setButtons(false);
                    }
                });
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        tf.setText(origName);
                        doingNotFound = false;
                        tf.requestFocus();
                    }
                });
        }
        tf.addFocusListener(this);
    }

    private void requestFocusLater(final JTextField tf) {
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    tf.requestFocus();
                }
            });
    }

    /**
     * Pending edits are saved here; the result is true only when there were edits and the save
     * failed. Because updateParent returns true for song 1, that song's edits just clear the flag
     * after the warning.
     */
    public boolean hasChanged() {
        if (changed) {
            changed = !updateParent();}
        return changed;
    }

    /**
     * An Integer is a song key to load; a String is a command or a new title.
     */
    public void update(Object userObject, SqlUtil sql, Object parent, boolean updateView) {
        if (userObject instanceof Integer) {
            songID = ((Integer)userObject).intValue();
            // For -1 nothing is loaded, but songID still becomes -1, so the next save inserts.
            if (songID == -1){return;}

            setStatus(true);

            //get data
            try{
                // The row is read by position: column 2 is the title and column 3 the integer
                // suffix.
                StringBuffer query = new StringBuffer("SELECT * FROM Songs WHERE songID = ");
                query.append(songID);

                PreparedStatement ps = sql.getConnection().prepareStatement(query.toString());
                ResultSet rs =  ps.executeQuery();
                if (rs.next()) {
                    tfName.setText(rs.getString(2));
                    // origName is the baseline for the rename prompt and the old file name used by
                    // doRenameTabs.
                    origName = tfName.getText();
                    tfSuffix.setText("" + rs.getInt(3));
                }
                rs.close();
                ps.close();

            } catch (Exception e) {
                // Any load failure is only logged, and the form is cleared, leaving no partial
                // data.
                System.err.println("Song load data error: " + e.toString());
                doClear();
            }

        } else if (userObject instanceof String) {      //it's a new name
            if (((String)userObject).equals("FT_CLR")) {        //clear data for new entry
                doClear();
                requestFocusLater(tfName);
            } else if (((String)userObject).equals("FT_DEL")){
                doDelete();
                requestFocusLater(tfCombo);
            } else if (((String)userObject).equals("FT_SAV")) { //save button pushed
                // After a successful save the combo reselects the song, using the new key after an
                // insert.
                changed = !updateParent();
                if (!changed) {setComboItem(songID);}

                requestFocusLater(tfCombo);
            } else if (((String)userObject).equals("FT_CAN")) { //cancel button pushed
                if (changed) {
                    // A result of 1 from the cancel warning aborts the cancel and keeps the edits.
                    if (app.doCancelWarning("NAM") == 1) {return;}
                }
                doClear();
                // Cancel falls back to song 1 and selects it.
                songID = 1;
                setComboItem(songID);

                requestFocusLater(tfCombo);
            } else if (((String)userObject).equals("FT_INI")) {  //initialize
                // This command must come first: every later save, delete and load uses this sql,
                // parent and app.
                this.sql = sql;
                this.parent = parent;

                // A TabView parent makes the view active at once and has no combo editor; a
                // MaintainPanel parent gets tfCombo, wired to pass focus to the title.
                if (this.parent instanceof TabView) {
                    app = ((TabView)this.parent).getApp();
                    activeTab = true;
                    activePanel = true;
                } else {
                    app = ((MaintainPanel)this.parent).getApp();
                    tfCombo = initCombo(cboSelect, app.cboSongModel, false, this, this);
                    tfCombo.setNextFocusableComponent(tfName);
                }
                tfName.setNextFocusableComponent(btnSave);

                init = true;
            } else {
                // Any other string becomes the title of the current entry, with suffix 0; songID
                // is left as it is.
                setStatus(true);
                tfName.setText(userObject.toString());
                tfSuffix.setText("0");
            }
        }
    }


    /**
     * Clearing also drops the pending-save and rename flags; songID is left unchanged.
     */
    private void doClear(){
        tfName.setText("");
        tfSuffix.setText("0");
        renameFiles = false;
        changed = false;
    }

    /**
     * Song 1 is protected, keys above 1 are deleted after confirmation, and -1 (unsaved) does
     * nothing. After a delete the song list is refilled and song 1 is selected.
     */
    private void doDelete(){
        String title = "Delete Name Waring";
        if (songID == 1) {
            app.doSystemRecWarning("deleted");
            return;
        } else if (songID > 1){
            //confirm delete
            String info = tfName.getText();
            int res =
                    Common.getDialogResult("NAM", "002 - Delete Name [ " + info + " ]\n\n" +
                    "This will permanently remove the name from the database.\n" +
                    "If you need it in the future, you must re-add it.\n\n" +
                    "Delete the name?", title, null);

            if (res == JOptionPane.YES_OPTION) {
                //delete name and reset parent data
                res = sql.doDeleteQuery(2, songID, info, false);
                if (res > 0) {
                    app.fillCombo(2, app.cboSongModel);
                    songID = 1;
                    setComboItem(songID);
                }
            }
        }
    }

    public Component getComponent() {
        return this;
    }

    public void removeWatcher() {
	
	}
    
    public void setWatcher(Watcher watcher) {
        this.watcher = watcher;
    }
    
    public boolean tableDelete(Object[] userObject) {
    	// This view has no table, so it accepts every table delete and ignores table updates.
    	return true;
    }

    public void tableUpdate(Object[] userObject) {
    }
    
	/**
	 * Song 1 only shows the warning and returns true, so callers treat it as handled without
	 * writing. Otherwise the row holds the key plus title and suffix. After a write with a
	 * positive result, the shared list is refilled, a TabView parent gets the key, pending file
	 * renames run, and the fields are disabled.
	 */
	public boolean updateParent() {
        if (songID == 1) {
            app.doSystemRecWarning("modified");
            return true;
		} else {
            //establish data
		    int suffix = Integer.parseInt(tfSuffix.getText());
		
		    DbkTableRowData data = new DbkTableRowData(new Integer(songID),
                                                       new Object[]{tfName.getText(),
                                                       new Integer(suffix)});
		
		    int result = 0;
		    // An ID of -1 marks a new song. The key returned by a successful insert becomes
		    // songID, so later saves update that row.
		    if (songID == -1) {
		        result = sql.doInsertQuery(2, data, tfName.getText());
		        if (result > 0) {songID = result;}
		    } else {
		        result = sql.doUpdateQuery(2, data, tfName.getText());
		    }
		
		    if (result > 0) {
		        if (app != null) {
	                app.fillCombo(2, app.cboSongModel);
		        }

                // dialogResults receives the key, which after an insert is the new one.
                if (parent instanceof TabView) {
                    ((TabView)parent).dialogResults(1, songID);
                }
                // Renaming runs after the new title is stored and is cleared afterwards, so a
                // later save does not repeat it.
                if (renameFiles) {
                    doRenameTabs();
                    renameFiles = false;
                }
                setStatus(false);
		    }
		    
		    return (result > 0);
		}
	}

    /**
     * Each tab of this song is read, joined to its artist name and ordered by suffix. Per row, the
     * file is renamed in its type's folder, its zip entry follows, and a note and revision date
     * are written to the row before the watcher is told. tabID, status and nameString are set from
     * each row first, because buildFileName and notifyWatcher read those fields.
     */
    private void doRenameTabs(){
        //get tabs that use the previous title
        StringBuffer query = new StringBuffer("SELECT tabID, tabSuffix, status, tabExt, tabType, ");
        query.append("firstname, lastname FROM Tabs, Songs, Names WHERE Tabs.songID = Songs.songID ");
        query.append("AND Tabs.artistID = Names.nameID ");
        query.append("AND Tabs.songID = ? ORDER BY tabSuffix");

        try{
            PreparedStatement ps = sql.getConnection().prepareStatement(query.toString());
            ps.setInt(1, songID);

            ResultSet rs = ps.executeQuery();
            String local = "";
            while (rs.next()){
                tabID = rs.getInt(1);
                status = rs.getShort(3);
                nameString = rs.getString(6) + " " + rs.getString(7);
                // The folder comes from app.getProgramInfo using the tab type in column 5, plus a
                // slash.
                local = (String) app.getProgramInfo('F', rs.getInt(5)) +"/";

                // oldTef has no extension while newTef already ends with column 4's extension.
                // Example: for suffix 2, the old path is folder + name from origName + extension,
                // and the new path is folder + newTef.
                String oldTef = buildFileName(origName, rs.getInt(2));
                String newTef = buildFileName(tfName.getText(), rs.getInt(2)) + rs.getString(4);

                //rename file
                File f = new File(local + oldTef + rs.getString(4));
                try {
                    boolean ok = true;
                    // A missing file counts as a success, so the zip entry and the database row
                    // are still updated.
                    if (f.exists()) {
                        ok = f.renameTo(new File(local + newTef));
                    }

                    if (!ok) {
                        String msg = "003 - There as an error renaming:\n   From: " +
                                oldTef + ".tef\n" +
                                "   To  : " + newTef + "\n\n";
                        Common.showWarning("SNG", msg,  "Rename TEF Error", msg);
                    }
                    // The zip list follows the renamed file, as a tab saved in the tab view does.
                    if (ok) {app.renameZipFile(rs.getInt(5), oldTef + rs.getString(4), rs.getInt(5), newTef);}
                } catch (Exception ex){
                    System.out.println(ex.getMessage());
                }

                //update comments to reflect change and modify date
                query = new StringBuffer("UPDATE Tabs set comments = ?, daterevised = ? WHERE tabID = ?");
                // The note goes after the tab's own comments, which are kept. The revised date is
                // taken from sundayString.
                String msg = app.sundayString + " - Song title changed from: [ " + tfCombo.getText() + " ]";
                // The current comments are read with a separate statement while the outer result
                // set stays open.
                PreparedStatement ps3 = sql.getConnection().prepareStatement("SELECT comments FROM Tabs WHERE tabID = ?");
                ps3.setInt(1, rs.getInt(1));
                ResultSet rs3 = ps3.executeQuery();
                // With no stored comments, the change note stands alone.
                String comments = rs3.next() ? rs3.getString(1) : null;
                ps3.close();
                if ((comments != null) && !comments.equals("")) {msg = comments + "\n" + msg;}

                PreparedStatement ps2 = sql.getConnection().prepareStatement(query.toString());
                ps2.setString(1, msg);
                // The revised date is parsed from sundayString using the DateFormat preference.
                ps2.setDate(2, Common.getDateObject(app.sundayString, sql.prefs.getProperty("DateFormat")));
                ps2.setInt(3, rs.getInt(1));

                int rows = ps2.executeUpdate();
                ps2.close();

                // If no row was updated the user is warned and the watcher is not notified for
                // that tab.
                if (rows < 1) {
                    msg = "003 - There as an error saving the Tablature record\n" +
                            "   Tef Name: " + newTef + "\n\n" +
                            "Shutdown immediately and restore the database from the\n" +
                            "backup [ TabMgr.bak ]. All changes made during this\n" +
                            "session.will need to be re-entered.";
                    Common.showWarning("SNG", msg,  "Rename TEF Error", msg);
                } else {
                    notifyWatcher("A"); //alert watcher that this tab changed
                }
            }
            ps.close();
        } catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
            // The title is already saved, so the user is told its tabs were not all renamed.
            String msg = "003 - There was an error renaming the tabs of this song:\n   " + e + "\n\n";
            Common.showWarning("SNG", msg, "Rename TEF Error", msg);
        }
    }
	
    /**
     * With UseAltName set to "true", the artist string from the current tab row (nameString) is
     * put in front of the file name, so old and new names share that prefix.
     */
    private String buildFileName(String name, int suffix){
        String tabName = app.buildFileName(name, suffix);
        String nameStr = "";
        if (sql.prefs.getProperty("UseAltName").equals("true")) {
            nameStr = app.getNameString(nameString.trim());
            tabName = nameStr + tabName;
        }
        return tabName;
    }

    /**
     * Title, suffix and Abc are enabled or disabled together; the combo and New are never touched
     * here.
     */
    private void setStatus(boolean status){
        tfName.setEnabled  (status);
        tfSuffix.setEnabled(status);
        btnProper.setEnabled(status);
    }
    
    /**
     * An empty local model shown in the combo while the view is inactive.
     */
    public DbkListComboModel cboSongModel = new DbkListComboModel();
    
    private boolean activeTab   = false;            //activeTab controls all activity
    private boolean activePanel = false;
    
    /**
     * Starts true so the first combo event is ignored.
     */
    private boolean stopAction    = true;
    /**
     * Set while a not-found or rename dialog is pending; the handlers return early until the
     * deferred code clears it.
     */
    private boolean doingNotFound = false;
    /**
     * Set only by confirming a title change, and used by the next successful updateParent.
     */
    private boolean renameFiles   = false;
    private boolean changed       = false;          //fields have changed
    private boolean init          = false;

    private String  origName;
    private String tfOldValue;
    private JTextComponent curTextField;
    private Object  parent;
    private TabMgr app;
    private JTextField tfCombo;
    public JButton        btnSave;
    private SqlUtil sql;

    /**
     * -1 means an unsaved new song, 1 the protected record, and anything above 1 an ordinary song.
     */
    private int songID = -1;

    /**
     * Per-row values from doRenameTabs, sent by notifyWatcher; onHold stays true in this class.
     */
    private int tabID  = -1;
    private boolean onHold = true;
    private short status = 1;
    private String nameString = "";

    public void setViewState(boolean active) {
        activeTab = active;

        // With both active, the shared list is shown and the current song reselected; otherwise
        // pending edits are saved before the local model replaces it.
        if (active && activePanel) {
            cboSelect.setModel(app.cboSongModel);
            setComboItem(songID);
        } else {
            hasChanged();
            cboSelect.setModel(cboSongModel);
        }
    }

    public void tabPanelActive(boolean active) {
        activePanel = active;
        // Deactivating the panel saves pending edits; activating it refreshes the combo only when
        // the tab is also active.
        if (active && activeTab){setViewState(true);}
        else if (! active){hasChanged();}
    }

    private void setComboItem(int id){
        // Listeners are detached so a selection made in code does not run actionPerformed's save
        // and load logic.
        cboSelect.removeActionListener(this);
        tfCombo.removeActionListener(this);

        cboSelect.setSelectedItem(new Integer(id));
        cboSelect.addActionListener(this);
        tfCombo.addActionListener(this);
    }

    /**
     * Only a MaintainPanel parent has these buttons. Force disables all three; otherwise OK and
     * Cancel follow changed, and Delete is enabled only for keys above 1.
     */
    private void setButtons(boolean force){
        if (parent instanceof MaintainPanel){
            MaintainPanel p = (MaintainPanel)parent;
            if (force){
                p.btnOk.setEnabled(false);
                p.btnCancel.setEnabled(false);
                p.btnDelete.setEnabled(false);
            } else {
                p.btnOk.setEnabled(changed);
                p.btnCancel.setEnabled(changed);
                p.btnDelete.setEnabled(songID > 1);
            }
        }
    }

    private void notifyWatcher(String type) {
        // The array holds the number 4, tab key, app, change type, title, hold flag and tab
        // status, in that order.
        Object[] obj = new Object[]{new Integer(4), new Integer(tabID), app,
                                    type, tfName.getText(), new Boolean(onHold), new Integer(status)};
        watcher.setData(obj);
    }
    
    public JTextField initCombo(JComboBox combo, DbkListComboModel model, boolean colored,
                                ActionListener action, FocusListener focus){
    	// The key listener is added so Escape also restores the combo editor's text.
    	JTextField tf = app.initCombo(combo, model, colored, this, this);
        tf.addKeyListener(this);
        return tf; 
    }

}
