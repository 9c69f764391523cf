/*
 * Imports every tablature file in a chosen source folder into the database, filling missing
 * details from the default creator, artist, genre and group chosen in four combo boxes. Start runs
 * doStart on a SwingWorker thread. doStart picks a Tab parser by file extension for each file and
 * passes it to addNewTab. addNewTab finds or adds the song and names, rejects duplicates, moves
 * the file with renameFile and inserts the tab row, and each result is appended to one of two
 * logs. Events are ignored until tabPanelActive(true) has run, and controls stay disabled until
 * setDbOpen(true) loads the defaults and wires the combos.
 */
package org.belvera.TabMgr.panels;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

import org.belvera.Common;
import org.belvera.Constant;
import org.belvera.TabMgr.TabMgr;
import org.belvera.TabMgr.classes.GuitarPro;
import org.belvera.TabMgr.classes.PowerTab;
import org.belvera.TabMgr.classes.Tab;
import org.belvera.TabMgr.classes.TablEdit;
import org.belvera.TabMgr.classes.TextTab;
import org.belvera.util.DefaultFormBuilder;
import org.belvera.util.SqlUtil;
import org.belvera.util.SwingWorker;
import org.belvera.util.models.DbkListComboModel;
import org.belvera.util.models.DbkTableRowData;

/**
*
* Automatic Loading
*/
public class AutoLoadPanel extends JPanel
  implements ActionListener, FocusListener, KeyListener, Constant,
      org.belvera.TabMgr.Constant
{
  /**
   * Supplies the JDBC connection, the preferences and the numbered insert and update queries that
   * every database step uses.
   */
  private SqlUtil sql;
  private TabMgr app;
  /**
   * Set only by setDbOpen; tabPanelActive wires the shared combo models only while this is true.
   */
  private boolean dbOpen = false;
  /**
   * Set by tabPanelActive; the action and focus handlers return at once while it is false.
   */
  private boolean activeTab = false;
  /**
   * Holds the text field that last gained focus, and tfOldValue its text at that moment; Escape
   * and a rejected entry both put that text back.
   */
  private Object curTextObj;
  private String tfOldValue;
  /**
   * Loaded from the NewFiles preference in setDbOpen and shown as the starting source folder.
   */
  private String curFolder;
  /**
   * These four hold the display text of the default selections, so they can be selected again
   * after the combos are reloaded or their models swapped.
   */
  private String curGenre;
  private String curCollection;
  private String curName;
  private String curArtist;
  /**
   * Editor fields of the four combos; each is created on the first activation while the database
   * is open and stays null before that.
   */
  private JTextField tfGenre, tfCollection, tfName, tfArtist;
  /**
   * Raised while an invalid-entry warning is showing, so that the focus and action events the
   * dialog causes do not trigger another warning.
   */
  private boolean doingNotFound = false;
  private SwingWorker worker;
  private FileFilter fnFilter;
  /**
   * Listing of the source folder being processed; fnCnt is the index of the next entry to handle
   * in it.
   */
  private File[] fnArray;
  private String fnFolder; // the source folder fnArray lists
  /**
   * Last-modified date of the current file as yyyy-MM-dd; it is stored in the new tab row.
   */
  private String fileDate;
  private int fnCnt = 0;
  /**
   * Parser for the current file: tStr[0] is the song title, tStr[1] the creator name, tStr[2] the
   * artist name and tStr[4] the Based On text.
   */
  private Tab tab;
  /**
   * Database keys for the current tab; addNewTab rereads the four category keys from the combos
   * for each file before the file's own names can replace them.
   */
  private int tabID;
  private int songID;
  private int nameID;
  private int genreID;
  private int artistID;
  private int collectionID;

  private JButton btnClear;
  private JButton btnCopyTo;
  private JButton btnFolder;
  JButton btnStart;
  JButton btnStop;
  private JComboBox cboArtist;
  private JComboBox cboCollection;
  private JComboBox cboGenre;
  private JComboBox cboName;
  private JTextArea txtNotLoaded;
  private JTextField tfCopyTo;
  private JTextField tfFolder;
  private JTextArea txtLoaded;

	/** Creates the auto load panel */
  public AutoLoadPanel(TabMgr parent, SqlUtil sql) {
    // setStatus(false) here keeps every control disabled until setDbOpen(true) is called.
    this.app = parent;
    this.sql = sql;
    initComponents();
    setStatus(dbOpen);
  }

    private void initComponents() {
    // Nine columns: label, a field at least 175dlu wide, two narrow button columns and a growing
    // filler; the builder appends the rows as it goes.
    FormLayout layout = new FormLayout(
            "pref, 3dlu, max(175dlu;min)," +
            "2dlu, min, 2dlu, min, 2dlu, pref:grow", // columns
            ""); // rows

    JPanel panel = new JPanel();
  
    DefaultFormBuilder builder = new DefaultFormBuilder(panel, layout);
    builder.setListeners(this, this, this, null);
    builder.setDefaultDialogBorder();
    builder.setLineGapSize(Sizes.DLUY1);

    // source folder row
    builder.append("Source Folder",
            tfFolder = builder.createTextField("", false, false));
    builder.append(btnFolder = builder.createNarrowButton( "...",
            "Select source folder"));
    builder.nextLine();

    builder.append("Copy To Folder",
        tfCopyTo = builder.createTextField("", false, false));
    builder.append(btnCopyTo = builder.createNarrowButton( "...",
            "Select copy files to folder"));
    builder.append(btnClear = builder.createNarrowButton("CLR",
        "Clear the copy files to folder"));
    builder.nextLine();

    // artist row
    builder.append("Default Artist", cboArtist = builder.createComboBox(false));
    builder.nextLine();

    // creator row
    builder.append("Default Creator", cboName = builder.createComboBox(false));
    builder.nextLine();

    // category row
    builder.append("Default Genre", cboGenre = builder.createComboBox(false));
    builder.nextLine();

    // collection row
    builder.append("Default Group",
            cboCollection = builder.createComboBox(false));
    builder.nextLine();

    builder.append(new JLabel(" ")); // force the next line

    builder.nextLine();

    builder.setLineGapSize(Sizes.DLUY2);
    // results
    layout.appendRow(new RowSpec("fill:0:grow(1.0)"));
    // Spans all nine columns, so the results take the full width of the form.
    builder.append(buildResultsPanel(), 9);
    
    setStatus(false);

    setLayout(new BorderLayout());
    // The scroll pane lets the form scroll when the window is smaller than the form's preferred
    // size.
    JScrollPane scr = new JScrollPane(panel);
    scr.setBorder(new EmptyBorder(2, 2, 2, 2));
    add(scr, BorderLayout.CENTER);
  }

  private JPanel buildResultsPanel() {
    // Two columns that grow equally from a zero minimum, so the two logs share the width evenly
    // whatever their contents; the second row takes the spare height.
    FormLayout layout = new FormLayout(
            "0:grow, 3dlu, 0:grow", // columns
            "pref, fill:0:grow(1.0), 6dlu, pref"); // rows
    JPanel panel = new JPanel();
    DefaultFormBuilder builder = new DefaultFormBuilder(panel, layout);
    builder.setLineGapSize(Sizes.DLUY4);
    builder.setListeners(this, this, this, null);

    // the data
    builder.append(new JLabel("Files Loaded"), new JLabel("Files Not Loaded"));
    builder.nextLine();
    
    builder.append(
            builder.createTextArea( txtLoaded = new JTextArea(), -1),
            builder.createTextArea( txtNotLoaded = new JTextArea(), -1)
    );
    // A monospaced font lines up file names behind the status prefixes, which are padded to one
    // width.
    txtLoaded.setFont(new Font("DialogInput", Font.PLAIN, 12));
    txtNotLoaded.setFont(new Font("DialogInput", Font.PLAIN, 12));
    builder.append(new JLabel(" "), 3); // force the next line
    // The Start and Stop bar spans all three columns and is centred.
    builder.append(ButtonBarFactory.buildCenteredBar(
        btnStart = builder.createNarrowButton("Start", "Start the auto load"),
        btnStop = builder.createNarrowButton("Stop", "Stop the auto load")
      ), 3);

    return builder.getPanel();
  }

  public void keyReleased(KeyEvent evt)
  {
    // Escape puts back the text that focusGained recorded for the focused field.
    if (evt.getKeyCode() == KeyEvent.VK_ESCAPE && curTextObj != null)
      ((JTextComponent)curTextObj).setText( tfOldValue );
  }
  public void keyPressed(KeyEvent e) {}
  public void keyTyped(KeyEvent e) {}

  public void actionPerformed(ActionEvent e) {
    if (!activeTab)
      return;
    if (doingNotFound)
      return; // ignore event

    Object srce = e.getSource();
    // Enter in a text field moves focus along the chain tabPanelActive sets: creator, genre,
    // group, artist, then Start.
    if (srce instanceof JTextField) {
      Component next = ((JTextField)srce).getNextFocusableComponent();
      if (next != null)
        next.requestFocus();
    }

    else if (srce == btnFolder) {
      getFolder(tfFolder);
      // Start is enabled after the chooser closes, even if it was cancelled.
      btnStart.setEnabled(true);
    }
    else if (srce == btnCopyTo) {
      getFolder(tfCopyTo);
      btnStart.setEnabled(true);
    }
    else if (srce == btnClear) {
      tfCopyTo.setText("");
    }

    else if (srce == btnStart) {
      // With no copy-to folder, renameFile moves the files into the program folder for their type,
      // so the user must confirm first.
      if (tfCopyTo.getText().equals("")){
        int res = Common.getDialogResult("AUT",
            "001 - The Auto-Load will copy the tablaturess into\n" +
            "the appropriate program folder rather than a temporary\n" +
            "save folder.\n\nSave in program folders?\n\n",
            "Auto Load Warning", null);
        if (res == JOptionPane.NO_OPTION)
          return; // if they don't want to continue
      }
      // Each run starts with empty logs, and Stop is usable only while the worker runs.
      txtLoaded.setText("");
      txtNotLoaded.setText("");
      btnStop.setEnabled(true);
      // doStart runs on the worker thread; finished disables both buttons once it returns.
      worker = new SwingWorker() {
        public Object construct() {
          return doStart();
        }
        public void finished() {
          btnStart.setEnabled(false);
          btnStop.setEnabled(false);
        }
      };
      worker.start();
    }
    else if (srce == btnStop) {
      // doStart checks the interrupt only after each file, so the file in progress is completed
      // first.
      worker.interrupt();
      btnStart.setEnabled(true);
      btnStop.setEnabled(false);
    }
  }

  public void focusGained(FocusEvent e) {
    if (!activeTab)
      return;
    if (doingNotFound)
      return; // ignore event

    Object srce = e.getSource();
    if (srce instanceof JTextField) {
      JTextField tf = (JTextField)e.getSource();
      // Recorded so Escape in keyReleased, or a rejected entry in focusLost, can restore this
      // text; selecting it all makes typing replace it.
      curTextObj = srce;
      // Store the current value to restore it later if the escape key is pressed
      tfOldValue = tf.getText();
      tf.setSelectionStart(0);
      tf.setSelectionEnd( tf.getText().length() );
    }
  }

  public void focusLost(FocusEvent e) {
    if (!activeTab)
      return;
    if (doingNotFound)
      return; // ignore event

    Object srce = e.getSource();
    // An index of -1 means the typed text matches no entry in the list; a valid choice becomes the
    // new default, both as key and as text.
    if (srce instanceof JTextField) {
      JTextField tf = (JTextField)srce;
      if (tf == tfArtist) { // artist field
        int index = cboArtist.getSelectedIndex();
        if (index == -1) {
          // Set before the warning is shown, so the focus events raised by the dialog are ignored.
          doingNotFound = true;
          doNotFound(tf, "artist");
          tf.setText(tfOldValue);
          return;
        }
        // getDbKey turns the list position into the database key that addNewTab stores.
        artistID = app.cboArtistModel.getDbKey(index);
        curArtist = tf.getText();
      }
      else if (tf == tfName) { // creator name field
        int index = cboName.getSelectedIndex();
        if (index == -1) {
          doingNotFound = true;
          doNotFound(tf, "creator name");
          tf.setText( tfOldValue );
          return;
        }
        nameID = app.cboSubmitModel.getDbKey(index);
        curName = tf.getText();
      }
      else if (tf == tfGenre) { // genre field
        int index = cboGenre.getSelectedIndex();
        if (index == -1) {
          doingNotFound = true;
          doNotFound(tf, "genre");
          tf.setText(tfOldValue);
          return;
        }
        genreID = app.cboCategoryModel.getDbKey(index);
        curGenre = tf.getText();
      }
      else if (tf == tfCollection) { // collection field
        int index = cboCollection.getSelectedIndex();
        if (index == -1) {
          doingNotFound = true;
          doNotFound(tf, "collection");
          tf.setText(tfOldValue);
          return;
        }
        collectionID = app.cboCollectionModel.getDbKey(index);
        curCollection = tf.getText();
      }
    }
  }

  /**
   * Sets the focus to the tf component in a thread-safe manner
   *
   * @param tf The text field to receive focus
   */
  private void requestFocusLater(final JTextField tf)
    {
      // Posting the request to the event queue lets the current focus change finish before focus
      // moves back.
      Runnable requestFocus = new Runnable() {
        public void run()
        {
          tf.requestFocus();
        }
      };

      SwingUtilities.invokeLater(requestFocus);
    }


  /**
   * Process errors if there is no selection
   *
   * @param tf the text field to show information about
   * @param name the name of the field
   */
  private void doNotFound(final JTextField tf, String name) {
    tf.removeFocusListener(this); // don't react to focus changes while the warning is shown
    Common.showWarning("AUT",     //show warning
        "002 - A valid " + name + " was not selected\n\n"+
        "Choose a " + name + " from the drop-down box.\n", "Invalid " +
        Common.proper(name) + " Warning", null);

    SwingUtilities.invokeLater( new Runnable() { // clear the flag later so AWT doesn't get an infinite loop
      public void run() {
        doingNotFound = false;
        requestFocusLater(tf); //set focus later so AWT doesn't get an infinite loop
      }
    });

    // The listener is added back as soon as the warning closes; events already queued are still
    // blocked by the flag until the posted task clears it.
    tf.addFocusListener(this);
  }

  /*
   * Try to get the File Folder
   */
  private void getFolder(JTextField tf) {
    String folder = tf.getText();

    // An empty field opens the chooser at the install directory.
    if (folder.equals(""))
      folder = app.installDir;

    //Create a file chooser
    JFileChooser fc = new JFileChooser(folder);
    fc.setDialogTitle("Select File Folder");
    // Files are also accepted, so the user can pick any file inside the folder wanted; its parent
    // folder is then used.
    fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    int returnVal = fc.showDialog(app, "Select");

    //Process the results.
    File fldr = null;
    if (returnVal == JFileChooser.APPROVE_OPTION)
      fldr = fc.getSelectedFile();

    // fldr stays null when the dialog is cancelled, and the field is left unchanged.
    if (fldr == null || fldr.equals(curFolder))
      return;

    if (fldr.isFile()) //test if any file has been selected, if so get its parent dir
      fldr = fldr.getParentFile();
    // A chosen path that does not exist falls back to its parent folder.
    if (!fldr.exists()) //test if selected file exists, if not try for parent folder
      fldr = fldr.getParentFile();
    fnFilter = fc.getFileFilter();
    // Backslashes become forward slashes, so C:\Tabs\New is stored as C:/Tabs/New.
    folder = fldr.getPath().replace('\\', '/');

    tf.setText(folder);
  }

  /*
   *  Update the status window
   */
  void updateStatus(final String str, final JTextArea ta){
    // Called from the worker thread; the append is handed to the event thread, and queued appends
    // keep their order.
    Runnable doSetTextArea = new Runnable() {
      public void run() {
        ta.append(str);
      }
    };
    SwingUtilities.invokeLater(doSetTextArea);
  }

  /**
   * Runs on the SwingWorker thread. A stopped run keeps fnArray and fnCnt, so the next Start
   * from the same source folder resumes with the file after the last one handled. Only a
   * finished run sets fnArray back to null; then, or when another source folder has been chosen,
   * the source folder is listed again.
   */
  final Object doStart() {
    if (fnArray == null || !tfFolder.getText().equals(fnFolder)) {
      fnFolder = tfFolder.getText();
      File srce = new File(tfFolder.getText());
      fnArray = srce.listFiles();
      // listFiles gives null when the path is not a readable folder; fnArray then stays null, so
      // the next Start lists the folder again.
      if (fnArray == null || fnArray.length == 0) {
        txtLoaded.append("No Files were found in the source folder !!\n");
        return "All Done";
      }
      fnCnt = 0;
    }

    try {
    while (fnCnt < fnArray.length) {
      File curFN = fnArray[fnCnt];
      if (curFN.isFile()) {
        // Taken before parsing, so it is in place when addNewTab builds the row.
        fileDate = Common.getCurrDateString( new Date(curFN.lastModified()), "yyyy-MM-dd");

        String ok;
        // Lowercasing makes .GP4 match .gp4.
        curExt = getExtension(curFN.getName().toLowerCase());
        // Type codes: 2 for .tef, 3 for Guitar Pro, 4 for .ptb, 5 for .txt and .tab, 6 for .crd; 0
        // marks an unsupported extension. The type is stored in the row and picks the program
        // folder in renameFile.
        int type = 0;

        if (curExt.equals(".tef")) {
          type = 2;
          tab = new TablEdit( curFN );
        } else if (curExt.equals(".gp3") || curExt.equals(".gp4") || curExt.equals(".gtp")) {
          type = 3;
          tab = new GuitarPro( curFN );
        } else if (curExt.equals(".ptb")) {
          type = 4;
          tab = new PowerTab( curFN );
        } else if (curExt.equals(".txt") || curExt.equals(".tab")) {
          type = 5;
          tab = new TextTab( curFN );
        } else if (curExt.equals(".crd")) {
          type = 6;
          tab = new TextTab( curFN );
        }
        if (type != 0) {
          // Under the demo limit each supported file is reported as not loaded and the database is
          // left untouched.
          if (app.demoLimit)
            ok = demoError;
          else {
            ok = addNewTab(curFN, type, curExt);
          }

          // An empty string means success; anything else is a padded reason prefix.
          if (ok.equals("")) {
            updateStatus(loaded + curFN.getName() + "\n", txtLoaded);
          } else {
            updateStatus(ok + ": " + curFN.getName() + "\n", txtNotLoaded);
          }
        }
        else
          updateStatus(fileFormat + curFN.getName() + "\n", txtNotLoaded);
      }
      // The index moves on before the interrupt check, so a stopped run resumes at the next file
      // and does not repeat the last one.
      fnCnt ++;
      if (Thread.interrupted()) {
         throw new InterruptedException();
      }
    }
    // After a complete pass the combo lists are reloaded to include new names, artists and songs,
    // watchers are sent "A", and the default selections are restored because reloading can change
    // them.
    app.fillCombo(0, app.cboNamesModel);
    app.fillCombo(0, app.cboSubmitModel);
    app.fillCombo(0, app.cboArtistModel);
    app.fillCombo(2, app.cboSongModel);
    notifyWatcher("A");
    cboArtist.setSelectedItem(curArtist);
    cboName.setSelectedItem(curName);
    cboGenre.setSelectedItem(curGenre);
    cboCollection.setSelectedItem(curCollection);
    // Clearing the listing makes the next Start list the folder again from its first entry.
    fnArray = null;
    return "All Done";
    } catch ( InterruptedException e ) {
      // The interrupt leaves fnArray and fnCnt as they are.
      updateStatus("\nAuto Load Interrupted\n\n", txtLoaded);
      return "Interrupted";
    }
  }

  private String addNewTab(File curFN, int type, String ext) {
    String ret = "";
    String fileName = "";
    Object data[];

    // Reread for each file because testName may have replaced nameID or artistID for the previous
    // file.
    nameID = app.cboSubmitModel.getDbKey(cboName.getSelectedIndex());
    artistID = app.cboArtistModel.getDbKey(cboArtist.getSelectedIndex());
    genreID = app.cboCategoryModel.getDbKey(cboGenre.getSelectedIndex());
    collectionID = app.cboCollectionModel.getDbKey(cboCollection.getSelectedIndex());

    try {
      int suffix = 0;
      // A file whose parser found no title is rejected before any query runs.
      if (tab.tStr[0].equals(""))
        return titleError;

      // See if the song title is in db
      String query = "SELECT * FROM Songs WHERE upper(name) = upper(?)";
      PreparedStatement ps = sql.getConnection().prepareStatement(query);
      ps.setString(1, tab.tStr[0]);
      ResultSet rs = ps.executeQuery();
      // An existing song gives its key, its stored spelling and its suffix. A stored "Wonderwall"
      // with suffix 2 matching "wonderwall" builds the file name with suffix 2 and saves 3
      // afterwards.
      if (rs.next()) {
        songID = rs.getInt(1);
        tab.tStr[0] = rs.getString(2);
        suffix = rs.getInt(3);
      }
      else {
        // A songID of -1 makes saveSong insert the song and adopt the new key.
        songID = -1;
        if (!saveSong(tab.tStr[0], suffix))
          return songError;
      }
      ps.close();

      // A creator named in the file replaces the default; testName returns 0 on an exception, and
      // any key below 1 is treated as failure.
      if (!tab.tStr[1].equals("")) {// process the Creator name
        nameID = testName(1, 1);
        if (nameID < 1)
          return nameError;
      }

      if (!tab.tStr[2].equals("")) { // process the Artist name
        artistID = testName(2, 2);
        if (artistID < 1)
          return artistError;
      }

      // An empty Based On takes the file's artist first, then the default artist when its key is
      // above 1.
      if (tab.tStr[4].equals("")){
        if (!tab.tStr[2].equals("")) //use artist if no Based On
          tab.tStr[4] = tab.tStr[2];
        else if (artistID > 1)  //use selected name if not Unknown
          tab.tStr[4] = (String) cboArtist.getSelectedItem();
      }

      // check to see if song is already in database, using the complete key
      query = "SELECT tabid from Tabs WHERE Tabs.songID = ? AND " +
          "Tabs.submitterID = ? AND Tabs.tabExt = ?";
      ps = sql.getConnection().prepareStatement(query);
      ps.setInt(1, songID);
      ps.setInt(2, nameID);
      ps.setString(3, curExt);
      rs = ps.executeQuery();
      boolean dup = rs.next();
      ps.close();
      if (dup)
        return duplicate;

      // build and check the file name
      fileName = buildFileName(tab.tStr[0], suffix);

      // Row values for insert query 4; an empty tStr[3] is stored as "Unknown".
      data = new Object[] {
          new Integer(songID),
          new Integer(nameID),
          new Integer(collectionID),
          new Integer(genreID),
          new Integer(artistID),
          new Integer(suffix),
          new Short((short)0),
          new Boolean(true),
          new Integer(type),
          ext,
          new Short((short)0),
          fileDate,
          null,
          tab.tStr[3].equals("")?"Unknown":tab.tStr[3],
          "",
          tab.tStr[4],
          "",
          tab.tStr[5],
          "",
          tab.tStr[6],
          tab.tStr[8],
          "",
          new Short((short)1),
          new Short((short)0),
          new Short((short)0),
          new Short((short)0),
          new Short((short)0),
          new Short((short)0),
          new Short((short)0),
          new Short((short)0),
          ""
      };

      // getNextTabID returning -1 is reported as the demo limit.
      tabID = app.getNextTabID();
      if (tabID == -1)
        return demoError;

      // The file is moved before the row is inserted; if the move fails, its message is returned
      // and no tab row is written.
      String rename = renameFile(curFN, fileName, ext, type);
      if (!rename.equals(""))
        return rename;

      DbkTableRowData dbData = new DbkTableRowData( new Integer(tabID), data );
      int result = sql.doInsertAllQuery( 4, dbData, tab.tStr[0], true);
      // A positive result is the new tab key and goes to setNextTabID; the song's suffix is then
      // raised so the next tab of the same song gets a different file name.
      if ( result > 0 ) {
        app.setNextTabID(result);
        if (!saveSong(tab.tStr[0], suffix + 1)) // increment suffix
          return songError;
      }
      else
        return tabError;
    } catch (Exception e) {
      System.out.println(e.getMessage());
      e.printStackTrace();
      ret = tabError;
    }

    return ret;
  }

  /**
   * Builds a file name for the song title and, if the option is set, adds
   * the artist's name string to the front of the file name.
   *
   * @param title Song title
   * @param suffix If the title already exists then this is the suffix for a
   * unique name
   * @return the file name
   */
  private String buildFileName(String title, int suffix) {
    String tabName = app.buildFileName(title, suffix);
    String nameStr = "";
    // With UseAltName set, the artist name string goes in front: the file's artist if it has one,
    // otherwise the selected default artist.
    if ( sql.prefs.getProperty("UseAltName").equals("true") ) {
      if (tab.tStr[2].equals(""))
        nameStr = app.getNameString(cboArtist.getSelectedItem().toString());
      else
        nameStr = app.getNameString(tab.tStr[2]);
      tabName = nameStr + tabName;
    }
    
    return tabName;
  }

  private boolean saveSong(String name, int suffix) {
    // songID -1 inserts a song row and keeps its new key; any other key updates that song's
    // suffix. The result is true only for a positive return.
    DbkTableRowData data = new DbkTableRowData(new Integer(songID),
        new Object[]{tab.tStr[0], new Integer(suffix)});
    int result = 0;

    if (songID == -1) // insert
    {
      result = sql.doInsertQuery(2, data, tfName.getText());
      songID = result;
    }
    else
      result = sql.doUpdateQuery(2, data, tfName.getText());
    return (result>0);
  }

  private int testName(int tabFld, int type) {
    // Splits the name into first and last, then looks for rows with the same last name, ignoring
    // case and keys of 1 or less.
    Object names[] = app.getFirstLastNames(tab.tStr[tabFld]);
    String first = (String)names[0];
    String last = (String)names[1];

    String query = "SELECT * from Names WHERE nameID > 1 AND " +
      "upper(lastname) = upper(?)";
    int id = -1; // insert value
    try {
      PreparedStatement ps = sql.getConnection().prepareStatement(query);
      ps.setString(1, last);
      ResultSet rs = ps.executeQuery();
      boolean found;
      // Walks the rows with that last name until a first name fits: equal, one containing the
      // other, or the same initial. File "Jim Smith" against stored "James Smith" fits on the
      // initial J. An empty first name fits the first row, because indexOf of "" is 0.
      do {
        found = false;
        // No fitting row remains, so the name is added with the type passed in, 1 for a creator or
        // 2 for an artist, and its new key is returned.
        if (!rs.next()) { // no last name in db, add new to db
          id = -1;
          tab.tStr[tabFld] = first + " " + last;
          Object[] fields = new Object[] {
              first, last, new Integer(type),
              tab.tStr[10], tab.tStr[11], ""};
          ps.close();
          return saveName(id, fields);
        }
        // check lastname & firstname for a fuzzy match
        id = rs.getInt(1); // get this record values
        String upperFirst = first.toUpperCase();
        String upperDB = rs.getString(2).toUpperCase();
        if (upperFirst.equals(upperDB)) // identical
          found = true;
        else if (upperFirst.indexOf(upperDB) != -1) // this name is longer, ok
          found = true;
        else if (upperDB.indexOf(upperFirst) != -1) // db name is longer, ok
          found = true;
        else if (upperFirst.charAt(0) == upperDB.charAt(0)) { // same 1st char
          found = true;
        }

        // type differs, save the name with type 3
        if (found && rs.getInt(4) != type) {
          Object[] fields = new Object[] {
              rs.getString(2), rs.getString(3), new Integer(3),
              (tab.tStr[10].equals("") ? rs.getString(5) : tab.tStr[10]),
              (tab.tStr[11].equals("") ? rs.getString(6) : tab.tStr[11]),
              rs.getString(7)};
          ps.close();
          return saveName(id, fields);
        }
      } while (!found);

      ps.close();
      return id;
    }
    catch (Exception e) {
      System.out.println(e.getMessage());
      e.printStackTrace();
      return 0;
    }
  }

  /**
   * An id of -1 inserts and returns the new key; any other id updates that row and returns the id
   * unchanged.
   */
  private int saveName(int id, Object[] fields) {
    DbkTableRowData data = new DbkTableRowData(new Integer(id), fields);
    if (id == -1) { // insert
      id = sql.doInsertQuery(0, data, tfName.getText());
    }
    else { // update
      sql.doUpdateQuery(0, data, tfName.getText());
    }
    return id;
  }

  /**
   * Gets the file extension from a file name
   *
   * @param fn The name of the file
   * @return the extension of the file including the period
   */
  private String getExtension(String fn){
    // Uses the last dot, so "a.b.txt" gives ".txt", "song.gp4" gives ".gp4", and a name without a
    // dot gives "".
    int pos = fn.lastIndexOf('.');
    if (pos == -1)
      return "";
    return fn.substring(pos, fn.length());
  }

  private String renameFile(File curFN, String name, String ext, int type ) {
    String newPath = tfCopyTo.getText();

    // With no copy-to folder, the program folder for the type is used; a path starting with
    // folderBase is treated as relative and prefixed with the install directory.
    if (newPath.equals("")){ // rename to the program path
      newPath = (String)app.getProgramInfo( 'F', type);

      newPath = newPath.replace('\\', '/');
      if ( newPath.toLowerCase().startsWith(app.folderBase.toLowerCase()) )
        newPath = app.installDir + "/" + newPath; // add full path
    }
    // The target is folder/name plus extension; app.renameFile returns "" on success or a message
    // that becomes the file's log reason.
    newPath += "/" + name + ext;

    File newFN = new File(newPath);
    String rename = app.renameFile(curFN, newFN);
    if ( rename.equals("") )
      curFN = curFN.getParentFile();

    return rename;
  }

  public JTextField initCombo(JComboBox combo, DbkListComboModel model,
    boolean colored, ActionListener action, FocusListener focus) {
    // Uses this panel as both listeners and adds a key listener, so Escape restores text in the
    // combo editors too.
    JTextField tf = app.initCombo(combo, model, true, this, this);
    tf.addKeyListener( new KeyAdapter() {
      public void keyReleased(KeyEvent evt) {
        AutoLoadPanel.this.keyReleased(evt);
      }
    });
    return tf;
  }

  private void setStatus(boolean active)
  {
    tfFolder.setEnabled(active);
    tfCopyTo.setEnabled(active);
    cboName.setEnabled(active);
    cboGenre.setEnabled(active);
    cboCollection.setEnabled(active);
    cboArtist.setEnabled(active);

    btnFolder.setEnabled(active);
    btnCopyTo.setEnabled(active);
    btnClear.setEnabled(active);
    btnStart.setEnabled(active);  // change to false once started
    // Stop stays disabled whatever the state; only Start enables it.
    btnStop.setEnabled(false);

    txtLoaded.setEnabled(active);
    txtNotLoaded.setEnabled(active);
  }

	public void tabPanelActive(boolean active) {

    activeTab = active;
    // The editor fields are created once, on the first activation with the database open; later
    // activations only put the app's shared models back.
    if (active & dbOpen) {
      if (tfName == null)
        tfName = app.initCombo(cboName, app.cboSubmitModel, false, this, this);
      else
        cboName.setModel(app.cboSubmitModel);
      if (tfCollection == null)
        tfCollection = app.initCombo(cboCollection, app.cboCollectionModel,
          false, this, this);
      else
        cboCollection.setModel(app.cboCollectionModel);
      if (tfGenre == null)
        tfGenre = app.initCombo(cboGenre, app.cboCategoryModel, false, this, this);
      else
        cboGenre.setModel(app.cboCategoryModel);
      if (tfArtist == null)
        tfArtist = app.initCombo(cboArtist, app.cboArtistModel, false, this, this);
      else
        cboArtist.setModel(app.cboArtistModel);

      // Sets the order that Enter follows in actionPerformed.
      tfName.setNextFocusableComponent(tfGenre);
      tfGenre.setNextFocusableComponent(tfCollection);
      tfCollection.setNextFocusableComponent(tfArtist);
      tfArtist.setNextFocusableComponent(btnStart);

      // Puts back the defaults, which were lost while the empty models were in place.
      cboName.setSelectedItem(curName);
      cboCollection.setSelectedItem(curCollection);
      cboGenre.setSelectedItem(curGenre);
      cboArtist.setSelectedItem(curArtist);
    } else {
      // While the panel is inactive or the database is closed, the combos hold this panel's empty
      // models instead of the app's lists.
      cboCollection.setModel(cboCollectionModel);
      cboName.setModel(cboSubmitModel );
      cboGenre.setModel(cboCategoryModel );
      cboArtist.setModel(cboArtistModel);
    }

		if (active)
      app.setPanelStatusBar((String) pnlText[0], (String) pnlText[1]);
  }

	/** Set the form when the database is opened */
	public void setDbOpen(boolean open)
	{
    dbOpen = open;
    if (dbOpen) {
      // The NewFiles preference gives the starting source folder.
      curFolder = sql.prefs.getProperty("NewFiles");
      tfFolder.setText(curFolder);
      // set the current values for the required fields

      curGenre = app.defGenre;
      curCollection = app.defCollection;
      // Creator and artist start at "Unknown"; genre and group come from the app's defaults.
      curName = "Unknown";
      curArtist = "Unknown";
      // tabPanelActive runs first, so the combos have their models and selections before the keys
      // are read from them.
      tabPanelActive(activeTab); // adjust the screen
      nameID = app.cboSubmitModel.getDbKey(cboName.getSelectedIndex());
      artistID = app.cboArtistModel.getDbKey(cboArtist.getSelectedIndex());
      genreID = app.cboCategoryModel.getDbKey(cboGenre.getSelectedIndex());
      collectionID = app.cboCollectionModel.getDbKey(
        cboCollection.getSelectedIndex());
    }

    setStatus(dbOpen);
  }

	/**
	 * Send a message to notify other panels of a change
	 */
	private void notifyWatcher(String type) {
		// Message carrying this panel and the change type, handed to the app's watcher; doStart
		// sends "A" after a complete run.
		Object[] obj = new Object[] {
	        	  new Integer(4),
	        	  new Integer(0),
	        	  this,            // reference to this panel
	        	  type,
	        	  "",
	        	  new Boolean(true),
	        	  new Integer(0)
	        };
	        app.getWatcher().setData(obj);
	}

  // empty models used while the panel is inactive
	public DbkListComboModel cboCategoryModel = new DbkListComboModel();
	public DbkListComboModel cboCollectionModel = new DbkListComboModel();
	public DbkListComboModel cboArtistModel = new DbkListComboModel();
	public DbkListComboModel cboSubmitModel = new DbkListComboModel();

	/**
	 * Blank status bar text shown when the panel becomes active.
	 */
	private Object[] pnlText =new Object[] {" ", " "};
	private String curExt;

  private String loaded = "Loaded: ";
  /**
   * Error prefixes padded to one width, so in the monospaced log the file names line up in one
   * column.
   */
  private String tabError = "Tab Error:        ";
  private String titleError = "Song Title Error: ";
  private String songError = "Song Error:       ";
  private String nameError = "Name Error:       ";
  private String artistError = "Artist Error:     ";
  private String duplicate = "Duplicate:        ";
  private String demoError = "Demo Limit:       ";
  private String fileFormat = "File Format:      ";

}
