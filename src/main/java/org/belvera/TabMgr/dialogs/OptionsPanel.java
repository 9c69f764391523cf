/*
 * Shows a modal two-tab preferences dialog and copies its settings to and from the shared SqlUtil
 * preferences object and, when the application's database is open, the Servers and Programs
 * tables. actionPerformed sends each event to the button, checkbox or combo handler by the
 * source's type, and the focus listeners detect edits in text fields. Three flags record what is
 * unsaved: changed covers any edit, programChanged covers the selected Programs row, and
 * emailChanged covers the email Servers row. The constructor must build the widgets before
 * getProperties fills them. OK, or a confirmed close, passes through saveChanges, which writes the
 * preferences and any flagged database rows.
 */
package org.belvera.TabMgr.dialogs;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.Sizes;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

import org.belvera.Common;
import org.belvera.Constant;
import org.belvera.TabMgr.TabMgr;
import org.belvera.Watcher;
import org.belvera.util.DefaultFormBuilder;
import org.belvera.util.SqlUtil;
import org.belvera.util.chooser.DbkFilter;
import org.belvera.util.chooser.ExeFilter;
import org.belvera.util.models.DbkComboData;
import org.belvera.util.models.DbkListComboModel;

/**
 * Application preferences dialog
 */
public class OptionsPanel extends javax.swing.JDialog implements ActionListener, FocusListener, Constant, org.belvera.TabMgr.Constant {

   /**
    * Server type codes; EMAIL is the value matched against Servers.type in getServers and passed
    * to saveServer.
    */
   static int FTP = 0, EMAIL = 1;

   /**
    * The parent is cast to TabMgr, so any other JFrame subclass fails here with a
    * ClassCastException.
    */
   public OptionsPanel(JFrame parent, boolean modal, SqlUtil sql) {
      super(parent, modal);
      this.parent = parent;
      this.app = (TabMgr) parent;
      this.sql = sql;

      initComponents();
      getProperties(sql.prefs);
      // Selecting items in combos during getProperties fires action events that mark the dialog as
      // changed, so the flag is cleared after loading.
      changed = false;
   }


   /**
    * Both tab panels and the button bar go into one panel inside a scroll pane, and pack sizes the
    * non-resizable dialog to their preferred size.
    */
   private void initComponents() {

      setTitle("TabOrganizer Preferences");
      setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
      setModal(true);
      setName("TabOrganizer Preferences");
      setResizable(false);
      // Closing the window goes through exitDialog, so unsaved edits still get the save prompt.
      addWindowListener(new java.awt.event.WindowAdapter() {
         public void windowClosing(java.awt.event.WindowEvent evt) {
            closeDialog(evt);
         }
      });

      JPanel panel = new JPanel();
      panel.putClientProperty("jgoodies.noContentBorder", Boolean.TRUE);
      panel.setLayout(new BorderLayout());

      JTabbedPane tabbedPane = new JTabbedPane();
      tabbedPane.putClientProperty("jgoodies.noContentBorder", Boolean.TRUE);

      // Each builder registers this dialog as a listener on the controls it creates, so every
      // control reports back to actionPerformed or the focus methods.
      tabbedPane.addTab("General", buildGeneral(new JPanel()));
      tabbedPane.addTab("Programs", buildProgram(new JPanel()));

      panel.add(tabbedPane, BorderLayout.NORTH);
      panel.add(buildButtons(), BorderLayout.SOUTH);
      JScrollPane scr = new JScrollPane(panel);
      getContentPane().add(scr, BorderLayout.CENTER);


      pack();

   }

   private JPanel buildGeneral(JPanel panel) {
      // A 12dlu indent column and a label column come first, followed by value columns separated
      // by gaps; a span of 9 reaches from column 4 to the last column.
      FormLayout layout = new FormLayout("12dlu,min,3dlu,min,2dlu,min,2dlu,min,2dlu,min,2dlu,min", "");
      DefaultFormBuilder builder = new DefaultFormBuilder(panel, layout);
      builder.setListeners(this, this, null, null);

      // Columns 4, 6, 8 and 10 are grouped so FormLayout gives them equal width.
      layout.setColumnGroups(new int[][]{{4, 6, 8, 10}});

      builder.setDefaultDialogBorder();
      builder.setLeadingColumnOffset(1);
      builder.setLineGapSize(Sizes.DLUY1);

      builder.appendSeparator("General Options");

      builder.append("Toolbar", cbxToolbarVisible = builder.createCheckBox("Visible", true),
                     cbxToolBarText = builder.createCheckBox("Icon & Text", true), 3);
      builder.append(cbxAutoSave = builder.createCheckBox("Auto Save", true));
      builder.nextLine();

      builder.append("Install Directory", tfInstallDir = builder.createTextField("", false, false), 9);
      // The install directory is shown only; saveChanges writes it back exactly as loaded.
      tfInstallDir.setEditable(false);

      builder.append("Database Folder", tfDefaultFolder = builder.createTextField("", false, false), 7);
      builder.append(btnDefaultFolder = builder.createNarrowButton("...", "Select database folder"));
      // The folder and database fields can be changed only through their "..." buttons; the
      // database button also rewrites the folder field.
      tfDefaultFolder.setEditable(false);

      builder.append("Default Database", tfDefaultDB = builder.createTextField("", false, false), 7);
      builder.append(btnDefaultDB = builder.createNarrowButton("...", "Select default database"));
      tfDefaultDB.setEditable(false);

      builder.append("Default Genre", cboGenre = builder.createComboBox(false), 9);
      // Disabled until setDbOpenStatus(true) runs, because their models come from the open
      // database.
      cboGenre.setEnabled(false);
      // A selection change here only marks the dialog as changed.
      cboGenre.addActionListener(this);
      builder.nextLine();

      builder.append("Default Group", cboCollection = builder.createComboBox(false), 9);
      cboCollection.setEnabled(false);
      cboCollection.addActionListener(this);
      builder.nextLine();

      builder.appendSeparator("Email Server");

      builder.append("Name", tfName = builder.createTextField("", false, false), 9);
      builder.append("Email Address", tfEmail = builder.createTextField("", false, false), 9);
      builder.append("Email Server", tfSMTP = builder.createTextField("", false, false), 9);
      builder.append("User ID", tfUserIdEmail = builder.createTextField("", false, false));
      // Ticking this box enables the user ID and password fields in checkboxAction.
      builder.append(cbxAuth = builder.createCheckBox("SMTP Authentification Required", false), 7);

      tfUserIdEmail.setEnabled(false);
      builder.append("Password", tfPasswordEmail = new JPasswordField());
      builder.nextLine();
      // The password field stays disabled until SMTP authentication is ticked.
      tfPasswordEmail.setEnabled(false);


      return builder.getPanel();
   }

   private JPanel buildProgram(JPanel panel) {
      FormLayout layout = new FormLayout("12dlu,min,5dlu,max(90dlu;min),5dlu,min,5dlu,min,2dlu,min,2dlu,min", "");
      DefaultFormBuilder builder = new DefaultFormBuilder(panel, layout);
      builder.setListeners(this, this, null, null);

      layout.setColumnGroups(new int[][]{{6, 8}});
      builder.setDefaultDialogBorder();
      builder.setLeadingColumnOffset(1);
      builder.setLineGapSize(Sizes.DLUY1);

      builder.appendSeparator("Program Options");

      // The program combo is built editable, but its editor field is made read-only, so a name can
      // only be picked from the list.
      builder.append("Program", cboSelect = builder.createComboBox(true), cbxProgDefault = builder.createCheckBox("Default", false), cbxProgQuotes = builder.createCheckBox("Quotes", false));
      tfSelect = (JTextField) cboSelect.getEditor().getEditorComponent();
      tfSelect.setEditable(false);
      cboSelect.setEnabled(false);
      // Picking a program saves any pending edits to the previous program and then loads the new
      // one's row into the path fields.
      cboSelect.addActionListener(this);
      cbxProgDefault.setEnabled(false);
      cbxProgQuotes.setEnabled(false);
      builder.nextLine();

      builder.append("Program Path", tfProgram = builder.createTextField("", false, false), 5);
      builder.append(btnProgram = builder.createNarrowButton("...", "Select path to program"));
      builder.append(btnClear = builder.createNarrowButton("CLR", "Clear the program path"));
      // All program controls stay disabled until getProperties finds the database open.
      tfProgram.setEnabled(false);
      tfProgram.setEditable(false);
      btnProgram.setEnabled(false);
      btnClear.setEnabled(false);

      builder.append("Save File Folder", tfSavePath = builder.createTextField("", false, false), 5);
      builder.append(btnSavePath = builder.createNarrowButton("...", "Select path for saved files"));
      builder.nextLine();
      // The save folder belongs to the selected program's row, not to the preferences.
      tfSavePath.setEnabled(false);
      tfSavePath.setEditable(false);
      btnSavePath.setEnabled(false);

      builder.appendSeparator("Work Folders");

      builder.append("New Files", tfNewTabs = builder.createTextField("", false, false), 5);
      builder.append(btnNewTabs = builder.createNarrowButton("...", "Select path for new files"));
      builder.nextLine();
      // The work folders are plain preferences that are set only through their chooser buttons.
      tfNewTabs.setEditable(false);

      builder.append("Zipped Files", tfZip = builder.createTextField("", false, false), 5);
      builder.append(btnZip = builder.createNarrowButton("...", "Select path for new files"));
      builder.nextLine();
      tfZip.setEditable(false);

      builder.append("Deleted Files", tfLocDeleted = builder.createTextField("", false, false), 5);
      builder.append(btnLocDeleted = builder.createNarrowButton("...", "Select path for new files"));
      builder.nextLine();
      tfLocDeleted.setEditable(false);

      builder.appendSeparator("File Format Options");

      // Toggling this box asks for confirmation and then renames every saved file.
      builder.append("Alternate Naming", cbxAltName = builder.createCheckBox("   ( John Doe - John's Song-00.tab )", false), 9);
      builder.nextLine();
      cbxAltName.setEnabled(false);

      builder.append("Compress Files", cbxCompress = builder.createCheckBox("", false), 7);
      cbxCompress.setEnabled(false);

      return builder.getPanel();
   }


   /**
    * Each button is made by createButton, so this dialog handles its clicks in buttonAction.
    */
   private JPanel buildButtons() {
      return ButtonBarFactory.buildCenteredBar(
         btnOK = createButton("OK", 'O', "Save the settings"),
         btnRestore = createButton("Restore", 'R', "Resore current options"),
         btnDefaults = createButton("Defaults", 'D', "Set  to default options"),
         btnCancel = createButton("Cancel", 'C', "Cancel and exit"));
   }

   /**
    * An empty tooltip string leaves the button without a tooltip.
    */
   public JButton createButton(String text, char mnem, String tooltip) {
      JButton button = new JButton(text);
      button.setMnemonic(mnem);
      if ( !tooltip.equals("") ) {
         button.setToolTipText(tooltip);
      }
      button.addActionListener(this);
		return button;
	}

   private void comboboxAction(Object srce) {

      // The genre and group choices are saved only as preferences, so they just set the changed
      // flag.
      if ( srce == cboGenre || srce == cboCollection ) {
         changed = true;
      } else if ( srce == cboSelect ) {
         // saveProgram writes the current field values under the current programID, so it has to
         // run before programID moves to the new selection.
         if ( programChanged ) {
            saveProgram();
            programChanged = false;
         }
         // The selected row's database key becomes programID; -1 skips the checkbox updates below.
         programID = cboTypeModel.getDbKey(cboTypeModel.getSelectedIndex());
         // If no Programs row matches the key, the path fields keep their previous text.
         getProgram();

         if ( programID != -1 ) {
            String tmp = cboTypeModel.getSelectedItem().toString();
            // The Default box is ticked only when this program's name equals the saved defType.
            if ( defType.equals(tmp) ) {
               cbxProgDefault.setSelected(true);
            } else {
               cbxProgDefault.setSelected(false);
            }

            tmp = tfProgram.getText();
            // A path such as app.exe "%1" ticks Quotes, while app.exe %1 clears it.
            if ( tmp.endsWith("\"%1\"") ) {
               cbxProgQuotes.setSelected(true);
            } else {
               cbxProgQuotes.setSelected(false);
            }
         }
      }
   }

   private void checkboxAction(Object srce) {

      // Every checkbox marks the dialog as changed, including an Alternate Naming change that is
      // later declined.
      changed = true;
      if ( srce == cbxAuth ) {
         emailChanged = true;
         tfUserIdEmail.setEnabled(cbxAuth.isSelected());
         tfPasswordEmail.setEnabled(cbxAuth.isSelected());

      } else if ( srce == cbxProgDefault ) {
         // defType follows the current selection, or is cleared to All Files when the box is
         // unchecked. saveChanges writes it as DefaultType.
         defType = cbxProgDefault.isSelected() ? cboSelect.getSelectedItem().toString() : "All Files";
         programChanged = true;

      } else if ( srce == cbxProgQuotes ) {
         programChanged = true;
         String tmp = tfProgram.getText();
         // The quoted placeholder is removed first; removing the bare %1 first would leave an
         // empty pair of quotes. For example, app.exe %1 with Quotes ticked becomes app.exe and
         // then app.exe "%1".
         tmp = Common.replace(tmp, "\"%1\"", "");
         tmp = Common.replace(tmp, "%1", "");
         tmp = tmp.trim();
         if ( cbxProgQuotes.isSelected() ) {
            tmp += " \"%1\"";
         } else {
            tmp += " %1";
         }
         tfProgram.setText(tmp);
         // programChanged makes saveProgram write the rewritten path when another program is
         // picked or OK is pressed.
         programChanged = true;

      } else if ( srce == cbxAltName ) {
         // first verify change, and undo the check if not confirmed

         int res = Common.getDialogResult(prefix, "001 - Changing the name format requires all existing\n" +
               "files in all folders to be renamed. Are you sure you want to\n" +
               "change the name format?\n\n", "Change SName Format Warning", null);

         // The click has already flipped the box, so declining flips it back.
         if ( res != JOptionPane.YES_OPTION ) {
            cbxAltName.setSelected(!cbxAltName.isSelected());
            return;
         }

         // save it so renaming works
         sql.prefs.setProperty("UseAltName", cbxAltName.isSelected() + "");

         // now rename all files
         doRenameAll(new File(tfSavePath.getText()), new File(tfSavePath.getText()), true);

         // notify the watcher
         notifyWatcher("A");
         // The rename has already run, so changed ensures the new flag is saved by saveChanges
         // too.
         changed = true;
      }
   }

   private void buttonAction(Object srce) {

      if ( srce == btnOK ) { // saves changes and closes
         // The dialog is hidden first; because saveChanges clears changed, exitDialog then closes
         // without asking.
         setVisible(false);
         if ( changed ) {
            saveChanges();
         }
         exitDialog();

      } else if ( srce == btnRestore ) {
         // reloads the saved settings; program edits are dropped, not saved by the reselection
         programChanged = false;
         // Program edits were already written when each program was left, so only the pending flag
         // is cleared before reloading.
         getProperties(sql.prefs);
         // The reload reselects combo items, which marks the dialog as changed, so the flag is
         // cleared again.
         changed = false;

      } else if ( srce == btnDefaults ) {
         // sets defaults for TabMgr
         getProperties(sql.getDefaultPrefs("/org/belvera/TabMgr/res/TabOrganizer.properties"));
         changed = true;

      } else if ( srce == btnCancel ) {
         exitDialog();
         
      } else if ( srce == btnDefaultFolder ) {
         getFolder(tfDefaultFolder, "databases", tfDefaultFolder.getText(), "Databases");

      } else if ( srce == btnDefaultDB ) {

         // Both keys must exist in sql.prefs, because the code below calls methods on them.
         String curFolder = sql.prefs.getProperty("DefaultFolder");
         String curDatabase = sql.prefs.getProperty("DefaultDatabase");
         String folder;

         // A folder such as C:/data is used as is, while databases or any value without a slash is
         // prefixed with app.installDir.
         if ( !curFolder.startsWith("databases") && curFolder.indexOf('/') != -1 ) {
            folder = curFolder;
         } else {
            folder = app.installDir + curFolder;
         }
			FileFilter[] filters = { new DbkFilter() };
         File file = Common.fileChooser(this, "Select Default Database", folder, curDatabase, "Select", filters);
         if ( file != null ) {
            curDatabase = file.getName();
            // Backslashes become forward slashes so the stored folder passes the slash test above
            // next time.
            folder = file.getParent().replace('\\', '/');
            tfDefaultFolder.setText(folder);
            tfDefaultDB.setText(curDatabase);
            changed = true;
         }

      } else if ( srce == btnNewTabs ) {
         getFolder(tfNewTabs, "My Tabs", tfNewTabs.getText(), "New Files");

      } else if ( srce == btnProgram ) {
         // The chosen path gets the bare %1 placeholder, so Quotes is cleared to match. A
         // cancelled chooser leaves the path as it was.
         if ( getProgram(tfProgram, tfProgram.getText(), "Select TablEdit Path") ) {
            // A freshly chosen program gets the bare placeholder, e.g. C:/te/te.exe becomes
            // C:/te/te.exe %1.
            tfProgram.setText(tfProgram.getText() + " %1");
            cbxProgQuotes.setSelected(false);
         }

      } else if ( srce == btnSavePath ) {
         getFolder(tfSavePath, "My Tabs", tfSavePath.getText(), "Save Files");

      } else if ( srce == btnLocDeleted ) {
         getFolder(tfLocDeleted, "My Tabs", tfLocDeleted.getText(), "Deleted Files");

      } else if ( srce == btnZip ) {
         getFolder(tfZip, "My Tabs", tfZip.getText(), "Zipped Files");

      } else if ( srce == btnClear ) {
         // Clearing the path marks both flags so the empty path is written to the program's row.
         tfProgram.setText("");
         changed = true;
         programChanged = true;
      }
   }


   /** Closes the dialog */
   final void closeDialog(java.awt.event.WindowEvent evt) {
      exitDialog();
   }

   public void actionPerformed(ActionEvent evt) {
      // JCheckBox is not a JButton subclass, so the buttons branch and the checkbox branch never
      // both match.
      Object srce = evt.getSource();

      if ( srce instanceof JButton ) {
         buttonAction(srce);

      } else if ( srce instanceof JCheckBox ) {
         checkboxAction(srce);

      } else if ( srce instanceof JComboBox ) {
         comboboxAction(srce);

      } else if ( srce instanceof JTextComponent ) {

         // Enter in a text field moves focus only when a next focusable component has been set on
         // it.
         Component next = ((JTextComponent) srce).getNextFocusableComponent();
         if ( next != null ) {
            next.requestFocus();
         }
      }
   }


   /**
    * Selecting all the text and recording it in tfOldValue lets focusLost tell a real edit from a
    * visit.
    */
   public void focusGained(FocusEvent evt) {

      Object srce = evt.getSource();
      if ( srce instanceof JTextComponent ) {

         JTextComponent tf = (JTextComponent) evt.getSource();
         tf.setSelectionStart(0);
         tf.setSelectionEnd(tf.getText().length());
         // tfOldValue is shared, so it always holds the text of the most recently focused text
         // component.
         tfOldValue = tf.getText();
      }
   }

   public void focusLost(FocusEvent evt) {
      Object srce = evt.getSource();

      // The password field is a JTextField, so it is compared too.
      if ( srce instanceof JTextField ) {
         JTextField tf = (JTextField) evt.getSource();

         if ( !tf.getText().equals(tfOldValue) ) {
            changed = true;
         }

         // set email change flag
         if ( srce == tfName || srce == tfEmail || srce == tfSMTP || srce == tfUserIdEmail || srce == tfPasswordEmail ) {
            // Any focus loss from an email field sets the email flag, even when the text is
            // unchanged.
            emailChanged = true;
         }
      }
   }

   /**
    * Nothing happens if the chooser is cancelled or returns the folder already shown.
    */
   private void getFolder(Object tf, String start, String folder, String title) {

      File fldr = Common.folderChooser(this, "Select " + title + "Folder", folder, new DbkFilter());
      if ( fldr != null && !fldr.equals(new File(folder)) ) {
         // The chosen path is stored with forward slashes.
         folder = fldr.getPath().replace('\\', '/');

         // Changing the save folder moves every file, so it needs confirmation before anything
         // else happens.
         if ( tf == tfSavePath ) {
            int res = Common.getDialogResult(prefix, "002 - Changing the Save File folder requires all\n" +
               "existing files to be moved. Are you sure you want\n" +
               "to change the Save File folder?\n\n", "Change Save File Folder Warning", null);

            if ( res != JOptionPane.YES_OPTION ) {
               // A declined move leaves both the field and the changed flag untouched.
               return;
            }

            // physically move files
            doRenameAll(new File(((JTextField) tf).getText()), fldr, false);
            // the row is saved at once with the new folder, as the files are there now
            tfSavePath.setText(folder);
            // saveProgram writes the new folder under the current programID, and programChanged
            // makes a later save write it again.
            saveProgram();
            programChanged = true;
         }

         // Both label and text-field targets are accepted; every caller shown here passes a text
         // field.
         if ( tf instanceof JLabel ) {
            ((JLabel) tf).setText(folder);
         } else if ( tf instanceof JTextField ) {
            ((JTextField) tf).setText(folder);
         }
         changed = true;
      }
   }

   /**
    * The current path is split into parent folder and file name so the chooser opens at it. An
    * empty path starts the chooser with no folder and no name. Returns false if the chooser was
    * cancelled.
    */
   private boolean getProgram(Object tf, String path, String title) {
      String folder = path;
      String prog = "";

      if ( !path.equals("") ) {
         File file = new File(path);
         // For example, C:/Apps/te.exe opens the chooser in C:/Apps with te.exe preselected.
         folder = file.getParent();
         prog = file.getName();
      }

		FileFilter[] filters = { new ExeFilter() };
      File file = Common.fileChooser(this, title, folder, prog, "Select", filters);
      if ( file != null ) {
         // The selected path is stored with forward slashes, and both flags are set so the row and
         // preferences are saved.
         folder = file.getPath().replace('\\', '/');
         if ( tf instanceof JLabel ) {
            ((JLabel) tf).setText(folder);
         } else if ( tf instanceof JTextField ) {
            ((JTextField) tf).setText(folder);
         }
         programChanged = true;
         changed = true;
      }
      return file != null;
   }

   /**
    * Every key read here except UseAltName must be present, because its value is used without a
    * null check.
    */
   private void getProperties(Properties prefs) {

      cbxToolbarVisible.setSelected(prefs.getProperty("ToolbarVisible").equals("true"));
      cbxToolBarText.setSelected(prefs.getProperty("ToolbarText").equals("true"));
      cbxAutoSave.setSelected(prefs.getProperty("AutoSave").equals("true"));

      // A blank InstallDir leaves the field's current text in place.
      if ( !prefs.getProperty("InstallDir").equals("") ) {
         tfInstallDir.setText(prefs.getProperty("InstallDir"));
      }

      tfDefaultFolder.setText(prefs.getProperty("DefaultFolder"));
      tfDefaultDB.setText(prefs.getProperty("DefaultDatabase"));
      cbxAltName.setSelected(prefs.getProperty("UseAltName") == null ? false : prefs.getProperty("UseAltName").equals("true"));

      // The database-backed controls are loaded and enabled only when the application has a
      // database open; otherwise they stay disabled.
      if ( app.dbOpen ) {
         defType = prefs.getProperty("DefaultType");

         // The model is attached before filling, and the selection below fires comboboxAction,
         // which loads that program's path fields.
         cboSelect.setModel(cboTypeModel);
         fillCombo(); // fills all programs
         // The value All Files means no default program, so the first entry is shown.
         if ( defType.equals("All Files") ) {
            cboSelect.setSelectedIndex(0);
         } else {
            cboSelect.setSelectedItem(defType);
         }

         // Loads the email server whose serverid is 1, which also sets emailID for saveServer.
         getServers(EMAIL, 1);
         setDbOpenStatus(true);

         // These combos share the application's models, so the selected item set here is held in
         // those shared model objects.
         cboGenre.setModel(app.cboCategoryModel);
         cboCollection.setModel(app.cboCollectionModel);
         cboGenre.setSelectedItem(prefs.getProperty("DefaultGenre"));
         cboCollection.setSelectedItem(prefs.getProperty("DefaultCollection"));
      }

      tfNewTabs.setText(prefs.getProperty("NewFiles"));
      tfZip.setText(prefs.getProperty("ZippedFiles"));
      tfLocDeleted.setText(prefs.getProperty("DeletedFiles"));
   }

   /**
    * The toolbar change applies at once, and every other setting is written into the shared
    * sql.prefs.
    */
   private void saveChanges() {

      app.setToolbar(cbxToolbarVisible.isSelected(), cbxToolBarText.isSelected());
      sql.prefs.setProperty("ToolbarVisible", cbxToolbarVisible.isSelected() + "");
      sql.prefs.setProperty("ToolbarText", cbxToolBarText.isSelected() + "");
      sql.prefs.setProperty("AutoSave", cbxAutoSave.isSelected() + "");
      sql.prefs.setProperty("InstallDir", tfInstallDir.getText());
      sql.prefs.setProperty("DefaultFolder", tfDefaultFolder.getText());
      sql.prefs.setProperty("DefaultDatabase", tfDefaultDB.getText());
      sql.prefs.setProperty("UseAltName", cbxAltName.isSelected() + "");

      if ( app.dbOpen ) {
         // Database rows are written only while the database is open and only when their flag is
         // set; both flags are then cleared.
         if ( emailChanged ) {
            saveServer(EMAIL, emailID);
         }

         if ( programChanged ) {
            saveProgram();
         }
         sql.prefs.setProperty("DefaultGenre", cboGenre.getSelectedItem().toString());
         sql.prefs.setProperty("DefaultCollection", cboCollection.getSelectedItem().toString());
         sql.prefs.setProperty("DefaultType", defType);
         emailChanged = false;
         programChanged = false;
      }

      sql.prefs.setProperty("NewFiles", tfNewTabs.getText());
      sql.prefs.setProperty("ZippedFiles", tfZip.getText());
      sql.prefs.setProperty("DeletedFiles", tfLocDeleted.getText());
      changed = false;
   }

   /**
    * Any answer other than Yes, including closing the prompt, discards the edits before the dialog
    * is disposed.
    */
   private void exitDialog() {
      if ( changed ) {
         int retVal = JOptionPane.showOptionDialog(
            this,
            "OPT001 - You have made changes to some option(s).\n" +
            "Save the changes?",
            "Preferences Warning",
            JOptionPane.YES_NO_OPTION,
            JOptionPane.WARNING_MESSAGE,
            null, // icon
            null, // options
            null); // initial value

         if ( retVal == JOptionPane.YES_OPTION ) {
            saveChanges();
         }
         changed = false;
      }
      setVisible(false);
      dispose();
   }

   private void getServers(int type, int id) {
      // The type and the optional id are put straight into the SQL text; an id of -1 selects every
      // server of that type, sorted by name.
      String query = "SELECT * FROM Servers WHERE type = " + type;
      if ( id > -1 ) {
         query = query.concat(" AND serverid = " + id);
      }
      query = query.concat(" ORDER BY name");

      try {
         PreparedStatement ps = sql.getConnection().prepareStatement(query);
         ResultSet rs = ps.executeQuery();
         // Columns are read by position, and each matching row overwrites the fields, so the last
         // row in name order wins.
         while ( rs.next() ) {
            if ( type == EMAIL ) {
               tfName.setText(rs.getString(2));
               tfEmail.setText(rs.getString(4));
               tfUserIdEmail.setText(rs.getString(5));
               tfPasswordEmail.setText(rs.getString(6));
               cbxAuth.setSelected(rs.getBoolean(13));
               tfSMTP.setText(rs.getString(12));
               emailID = rs.getInt(1);
            }
         }
         rs.close();
         ps.close();
      } catch ( Exception e ) {
         e.printStackTrace();
         System.err.println("OPT: Error loading server info" + e.toString());
      }
   }

   /**
    * For EMAIL, seven placeholders are bound in SET order, and popname is always written as empty.
    */
   private void saveServer(int type, int id) {
      String query = "UPDATE Servers SET ";

      if ( type == EMAIL ) {
         query = query.concat("name = ?, host = ?, username = ?, password = ?, popname = ?, smtpname = ?, smtpauth = ?");
      }

      query = query.concat(" WHERE serverid = " + id);
      try {
         PreparedStatement ps = sql.getConnection().prepareStatement(query);

         if ( type == EMAIL ) {
            ps.setString(1, tfName.getText());
            ps.setString(2, tfEmail.getText());
            ps.setString(3, tfUserIdEmail.getText());
            ps.setString(4, tfPasswordEmail.getText());
            ps.setString(5, "");
            ps.setString(6, tfSMTP.getText());
            ps.setBoolean(7, cbxAuth.isSelected());
         }

         ps.executeUpdate();
         ps.close();

      } catch ( Exception e ) {
         e.printStackTrace();
         System.err.println("OPT: Error saving server info" + e.toString());
      }
   }

   /**
    * The third and fourth columns of the row matching programID fill the program path and the save
    * folder; if no row matches, both fields are left unchanged.
    */
   private void getProgram() {
      String query = "SELECT * FROM Programs WHERE programID = " + programID;

      try {
         PreparedStatement ps = sql.getConnection().prepareStatement((query));
         ResultSet rs = ps.executeQuery();
         while ( rs.next() ) {
            tfProgram.setText(rs.getString(3));
            tfSavePath.setText(rs.getString(4));
         }
         rs.close();
         ps.close();

      } catch ( Exception e ) {
         e.printStackTrace();
         System.err.println("OPT: Error loading server info" + e.toString());
      }
   }

   /**
    * Writes whatever tfProgram and tfSavePath hold under the current programID, with ext always
    * empty.
    */
   private void saveProgram() {
      String query = "UPDATE Programs SET progPath = ?, path = ?, ext = ? where programID = ?";

      try {
         PreparedStatement ps = sql.getConnection().prepareStatement((query));
         ps.setString(1, tfProgram.getText());
         ps.setString(2, tfSavePath.getText());
         ps.setString(3, "");
         ps.setInt(4, programID);
         ps.executeUpdate();
         ps.close();

      } catch ( Exception e ) {
         e.printStackTrace();
         System.err.println("OPT: Error saving server info" + e.toString());
      }
   }

   /**
    * The model is cleared only once a previous fill has succeeded, so the first call adds to an
    * empty list.
    */
   public void fillCombo() {
      if ( comboInit ) {
         cboTypeModel.clearComboBox();
      }

      cboTypeModel.setConvertToProper(false);

      // Only programs with an ID above 1 that are flagged for the drop-down are listed, sorted by
      // name.
      String query = "SELECT programID, name FROM programs WHERE programID > 1 AND dropDownShow = true ORDER BY name";

      try {
         PreparedStatement ps = sql.getConnection().prepareStatement((query));
         ResultSet rs = ps.executeQuery();
         while ( rs.next() ) {
            cboTypeModel.addElementConditional(new DbkComboData(new Integer(rs.getInt(1)), rs.getString(2)), false);
         }

         // drop the first entry
         cboTypeModel.removeElementAt(0);

         rs.close();
         ps.close();
         // comboInit is set only after a fill completes, so a failed fill does not cause the next
         // call to clear.
         comboInit = true;

      } catch ( Exception e ) {
         e.printStackTrace();
         System.err.println("OPT - Server combo load data error: " + e.toString());
      }
   }

   /**
    * Enables or disables the controls that read or write database rows.
    */
   private void setDbOpenStatus(boolean active) {
      // set database open components only
      cboGenre.setEnabled(active);
      cboCollection.setEnabled(active);
      cboSelect.setEnabled(active);
      cbxProgDefault.setEnabled(active);
      cbxProgQuotes.setEnabled(active);
      tfProgram.setEnabled(active);
      btnProgram.setEnabled(active);
      btnClear.setEnabled(active);
      tfSavePath.setEnabled(active);
      btnSavePath.setEnabled(active);
      cbxAltName.setEnabled(active);

      tfName.setEnabled(active);
      tfEmail.setEnabled(active);
      cbxAuth.setEnabled(active);
      // User ID and password also require SMTP authentication to be ticked, matching
      // checkboxAction.
      tfUserIdEmail.setEnabled(active && cbxAuth.isSelected());
      tfPasswordEmail.setEnabled(active && cbxAuth.isSelected());
      tfSMTP.setEnabled(active);
   }

   /**
    * With rename true, the files are renamed in place for the Alternate Naming setting; with
    * false, they are moved from the old folder to the new one.
    */
   public void doRenameAll(File oldFN, File newFN, boolean rename) {
      StatusDialog stat = new StatusDialog(app, true, sql, oldFN, newFN, rename, cbxAltName.isSelected());

      // place the status dialog relative to this dialog
      Rectangle pos = getBounds();
      // The status window is placed 20 pixels right of and 80 pixels below this dialog's corner,
      // at a fixed size of 400 by 400.
      stat.setBounds(pos.x + 20, pos.y + 80, 400, 400);
      stat.show();
      stat = null;
   }


   // Watcher methods

   public void setWatcher(Watcher watcher) {
      this.watcher = watcher;
   }

   /**
    * setWatcher must have been called first, because watcher is used without a null check.
    */
   private void notifyWatcher(String type) {
      Object[] obj = {new Integer(4), new Integer(1),
		                this, type, "", new Boolean(true), new Integer(0)};
      watcher.setData(obj);
	}


   /**
    * This model backs the program combo; fillCombo fills it and comboboxAction reads keys from it.
    */
   public DbkListComboModel cboTypeModel  = new DbkListComboModel();
   private JFrame parent;
   private TabMgr app;
   private SqlUtil sql;
   /**
    * Set after the first successful fillCombo so that later fills clear the old entries first.
    */
   private boolean comboInit = false;

   // watcher
   protected Watcher watcher;


   /**
    * Any unsaved edit; OK saves it, and closing asks before discarding it.
    */
   private boolean changed = false;
   protected String tfOldValue;

   /**
    * Name of the default program type; All Files means no program is the default.
    */
   private String defType;
   /**
    * serverid of the loaded email row, used as the key in saveServer.
    */
   private int emailID;
   /**
    * Key of the program currently shown; saveProgram and getProgram use it.
    */
   private int programID;

   // these determine if the email or program has been changed
   private boolean programChanged = false;
   private boolean emailChanged = false;

   /**
    * Passed to Common.getDialogResult with each confirmation message.
    */
   private String prefix = "OPT";

   /**
    * The widgets are static, so constructing another dialog rebinds them for every instance.
    */
   private static JButton btnDefaultFolder, btnDefaultDB, btnProgram, btnClear, btnSavePath, btnNewTabs,
      btnZip, btnLocDeleted, btnOK, btnCancel, btnDefaults, btnRestore;
   private static JComboBox cboGenre, cboCollection, cboSelect;
   private static JCheckBox cbxToolbarVisible, cbxToolBarText, cbxAutoSave, cbxAuth,
      cbxProgDefault, cbxProgQuotes, cbxAltName, cbxCompress;
   private static JTextField tfInstallDir, tfDefaultFolder, tfDefaultDB, tfName, tfEmail, tfSMTP,
      tfUserIdEmail, tfProgram, tfSavePath, tfNewTabs, tfLocDeleted, tfZip, tfSelect;
   private static JPasswordField tfPasswordEmail;

}
