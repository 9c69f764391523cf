/*
 * Swing panel that runs one of five utilities picked in a combo box: build an archive of the
 * program folders and the database, restore from such an archive, zip chosen files, edit text, tab
 * and chord files one by one, and delete records from lookup tables. Start hands the chosen task
 * to a SwingWorker thread. Progress reaches the results text area and the app's status bar through
 * updateStatus and updateStatusBar, which post their work to the event thread. setStatus shows and
 * enables the controls for the selected utility. tabPanelActive loads folders and combo models,
 * but only after setDbOpen has marked the database open. The fields fnCnt, fnTot and fnArray are
 * shared by the zip and unzip helpers during a run.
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
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

import org.belvera.Common;
import org.belvera.TabMgr.TabMgr;
import org.belvera.TabMgr.classes.Tab;
import org.belvera.util.DefaultFormBuilder;
import org.belvera.util.SqlUtil;
import org.belvera.util.SwingWorker;
import org.belvera.util.chooser.TextTabFilter;
import org.belvera.util.chooser.Utils;
import org.belvera.util.chooser.ZipFilter;
import org.belvera.util.models.DbkComboData;
import org.belvera.util.models.DbkListComboModel;
import org.belvera.util.models.DbkTableRowData;

public class UtilityPanel extends JPanel implements ActionListener, FocusListener,
											   		KeyListener, org.belvera.Constant, 
													org.belvera.TabMgr.Constant
{
	private  SqlUtil	sql;
	private TabMgr		app;
	/**
	 * Until setDbOpen sets this, tabPanelActive returns early and loads neither folders nor combo
	 * models.
	 */
	private boolean		dbOpen = false;
	/**
	 * Set by tabPanelActive; the action, focus and key handlers ignore events while it is false.
	 */
	private boolean		activeTab = false;
	private SwingWorker worker;
	private FileFilter	fnFilter;
	/**
	 * File list reused by doCreateArchive and doZipFiles as the input of zipFiles.
	 */
	private String[]	fnArray;
	private Tab			tab;
	/**
	 * Set by key releases in the text area while the edit utility (index 3) is selected. Cleared
	 * by Clear and by a successful saveJTextArea; doLoadFile saves first when it is set.
	 */
	private boolean		tabChanged = false;
	/**
	 * Read by the Start worker's finished step to decide whether Start is disabled.
	 */
	boolean				done;
	/**
	 * fnTot is the entry count of all program folders and becomes the progress bar maximum; fnCnt
	 * counts files zipped, deleted or unzipped, and is reset by each caller before a pass.
	 */
	private int			fnTot = 0;
	private int			fnCnt = 0;
	/**
	 * True for the length of doStartRestore, so that setStatus leaves the results text alone while
	 * a restore writes to it.
	 */
	private boolean		doingRestore = false;
	/**
	 * Bytes read per step when a file is copied into a zip.
	 */
	static final int	BUFFER = 2048;
	
	//========================================================================
	/**
	 *	Creates the utility panel
	 *
	 * 	@param	parent 	parent Frame of the program
	 * 	@param	sql 	database access of the program
	 */
	//========================================================================
	public UtilityPanel(TabMgr parent, SqlUtil sql)
	{
		this.app = parent;
		this.sql = sql;
		
		// The components must exist before the folder fields are used and before setStatus reads
		// them. With dbOpen still false, setStatus disables every control.
		initComponents();
		curZipFldr = this.sql.prefs.getProperty("ZippedFiles");
		curSrceFldr = app.installDir;
		curDestFldr = this.sql.prefs.getProperty("NewFiles");
		setStatus(dbOpen);
	}
	
	private void initComponents()
	{
		// Eleven columns. Columns 3 and 9 are grouped to equal width, and the results panel spans
		// all eleven.
		FormLayout 		layout = new FormLayout("pref, 3dlu, max(125dlu;min), 3dlu, " +
												"min, 3dlu, min, 3dlu, min, 3dlu, min:grow", "");
		JPanel			p = new JPanel();
		DefaultFormBuilder builder = new DefaultFormBuilder(p, layout);	
		
		builder.setListeners(this, this, this, null);
		layout.setColumnGroups(new int[][] {{3, 9}});
		
		builder.setDefaultDialogBorder();
		builder.setLineGapSize(Sizes.DLUY6);
		// The item order in selectItems sets the index that every handler tests: 0 create archive,
		// 1 restore archive, 2 zip files, 3 edit text files, 4 cleanse tables.
		builder.append("Select Utility", cboSelect = new JComboBox(selectItems));
		cboSelect.addActionListener(this);
		builder.nextLine();
		
		builder.setLineGapSize(Sizes.DLUY1);
		lblZipFiles = builder.append("Files To Zip", cboZip = builder.createComboBox(false));		
		builder.append(btnZipFileDel = builder.createNarrowButton("Del", "Delete file from zip list"));
		zipGroup = new ButtonGroup();
		builder.append(radGroup = builder.createRadioButton("Group", true, zipGroup), 
					   radIndividual = builder.createRadioButton("Individual", false, zipGroup));
		builder.nextLine();
				
		lblSource = builder.append("Source Folder", tfSource = builder.createTextField("", false, false));
		builder.append(btnSource = builder.createNarrowButton("...", "Select source folder"));
		builder.nextLine();
		
		lblDest = builder.append("Destination Folder", tfDest = builder.createTextField("", false, false));
		builder.append(btnDest = builder.createNarrowButton("...", "Select destination folder"));
		builder.nextLine();
		
		lblArtist = builder.append("Default Artist", cboArtist = builder.createComboBox(true));
		builder.append(new JLabel(" "));
		lblCreator = builder.append("Default Creator", cboCreator = builder.createComboBox(true));
		builder.nextLine();
		
		builder.append(cbxNames = builder.createCheckBox("Name Table", true),
					   cbxSongs = builder.createCheckBox("Song Table", true));
		builder.nextLine();	
		
		builder.append(cbxGenre = builder.createCheckBox("Genre Table", false),
					   cbxGroups = builder.createCheckBox("Group Table", false));
		builder.nextLine();
		
		builder.setLineGapSize(Sizes.DLUY2);
		// The growing row is added just before the results panel, so the text area takes any
		// height left over.
		layout.appendRow(new RowSpec("fill:0:grow(1.0)"));
		builder.append(buildResultsPanel(), 11);
		// Hides and disables the controls that belong to the initial selection, index 0.
		setStatus(false);
		
		this.setLayout(new BorderLayout());
		JScrollPane 	scr = new JScrollPane(p);
		scr.setBorder(new EmptyBorder(2, 2, 2, 2));
	
		this.add(scr, BorderLayout.CENTER);
	}
	
	private JPanel buildResultsPanel()
	{
		// Rows: spacer label, growing text area, spacer label, button bar.
		FormLayout layout = new FormLayout("0:grow",
					"6dlu, fill:0:grow(1.0), 6dlu, pref");
				
		JPanel 			p = new JPanel();
		DefaultFormBuilder builder = new DefaultFormBuilder(p, layout);
		
		builder.setLineGapSize(Sizes.DLUY2);
		builder.setListeners(this, this, this, null);
					
		builder.append(new JLabel(" "));
		builder.append(builder.createTextArea(txtResults = new JTextArea(), -1));
		txtResults.setFont(new Font("DialogInput", Font.PLAIN, 12));
		builder.append(new JLabel(" "));
		// setStatus shows only Start for utilities 0, 1, 2 and 4, and only Copy, Paste, Next and
		// Clear for the edit utility.
		builder.append(ButtonBarFactory.buildCenteredBar(
				btnStart = builder.createNarrowButton("Start", "Start the utility"),
				btnCopy = builder.createNarrowButton("Copy", "Copy to clipboard"),
				btnPaste = builder.createNarrowButton("Paste", "Paste from clipboard"),
				btnNext = builder.createNarrowButton("Next", "Select next tablature"),
				btnCancel = builder.createNarrowButton("Clear", "Undo all changes")));
		
		return builder.getPanel();
	}
	
	//========================================================================
	//	Global Listener Triggered Functions
	//========================================================================
	public void keyReleased(KeyEvent evt)
	{
		// Only typing in the text area during the edit utility counts as a change. Esc in the
		// artist or creator editor puts back the last value chosen from the drop-down.
		if (evt.getSource() == txtResults && cboSelect.getSelectedIndex() == 3)
			tabChanged = true;
		else if (evt.getSource() instanceof JTextField)
		{
			if (evt.getKeyCode() == KeyEvent.VK_ESCAPE)
			{
				JTextField	tf = (JTextField)evt.getSource();
				
				if (tf == tfArtist)
					tf.setText(curArtist);
					
				else if (tf == tfName)
					tf.setText(curName);
			}
		}
	}
	
	public void keyPressed(KeyEvent e)	{}
	public void keyTyped(KeyEvent e)	{}
	
	//========================================================================
	/**
	 *	Performs the appropriate action based upon which button has been clicked
	 *
	 *	@param		srce	the JButton that has been pushed
	 */
	//========================================================================
	private void buttonAction(Object srce)
	{
		if (srce == btnZipFileDel)
		{
			// Removes the entry at the combo's selected position from the app's shared zipFiles
			// vector, then rebuilds the combo and the listing from that vector.
			int index = cboZip.getSelectedIndex();
			app.zipFiles.removeElementAt(index);
			fillZipCombo();
		}
		else if (srce == btnCopy)
			txtResults.copy();
		
		else if (srce == btnPaste)
		{
			txtResults.paste();
		}
		else if (srce == btnSource)
		{
			getFolder(tfSource, new TextTabFilter());
			curSrceFldr = tfSource.getText();
		}
		else if (srce == btnDest)
		{
			// The chooser depends on the utility. A folder is picked to hold a new archive (0); a
			// file or folder is picked for the archive to restore (1) or the zip target (2). These
			// three store the choice in curZipFldr, while the edit utility (3) picks a save folder
			// and stores it in curDestFldr.
			if (cboSelect.getSelectedIndex() == 0)
			{
				getFolder(tfDest, new ZipFilter());
				curZipFldr = tfDest.getText();
			}
			else if (cboSelect.getSelectedIndex() == 1)
			{
				getFile(tfDest, new ZipFilter());
				curZipFldr = tfDest.getText();
			}
			else if (cboSelect.getSelectedIndex() == 2)
			{
				getFile(tfDest, new ZipFilter());
				curZipFldr = tfDest.getText();
			}
			else if (cboSelect.getSelectedIndex() == 3)
			{
				getFolder(tfDest, new TextTabFilter());
				curDestFldr = tfDest.getText();
			}
		}
		else if (srce == btnStart)
		{
			// construct runs on the worker thread. Indexes 0 and 2 zip, 1 restores, and any other
			// index cleanses tables; Start is hidden for index 3, so in practice that branch
			// serves index 4.
			worker = new SwingWorker() 
			{
				public Object construct() 
				{
					if (cboSelect.getSelectedIndex() == 0 || cboSelect.getSelectedIndex() == 2)
						return doStartZip();
					else if (cboSelect.getSelectedIndex() == 1)
						return doStartRestore();
					else
						return doCleanseTables();
				}
				
				public void finished() 
				{
					// finished runs after construct has returned.
					if (done)
					{
						btnStart.setEnabled(false);
					}
				}
			};
			worker.start();
		}
		else if (srce == btnCancel)
		{
			// Clear re-reads curFN from disk, which drops all edits in the text area.
			readFile(curFN);
			tabChanged = false;
		}
		else if (srce == btnNext)
		{
			// Next saves pending edits before it loads another file.
			doLoadFile();
		}
	}
	
	//
	//	Listener triggered methods
	// 	
	public	void actionPerformed(ActionEvent e)
	{		
		// Events are dropped while the tab is inactive and while doNotFound is showing its
		// warning.
		if (!activeTab) 
			return;			
		if (doingNotFound) 
			return;
		
		Object srce = e.getSource();
		
		if (srce instanceof JTextField)
		{
			// Enter moves focus along the chain set in tabPanelActive: artist, then creator, then
			// Next.
			Component next = ((JTextField)srce).getNextFocusableComponent();
					
			if (next != null)
				next.requestFocus();
		}
		else if (srce == cboSelect)
		{
			// A new utility re-runs tab activation to load its folders and models, then setStatus
			// to show its controls.
			tabPanelActive(activeTab);
			
			setStatus(dbOpen);
		}
		else if (srce == cboArtist)
		{
			// An index of -1 means the typed text matches no item, so the previous curArtist
			// stays.
			if (cboArtist.getSelectedIndex() != -1)
				curArtist = cboArtist.getSelectedItem().toString();
		}
		else if (srce == cboCreator)
		{
			if (cboCreator.getSelectedIndex() != -1)
				curName = cboCreator.getSelectedItem().toString();
		}
		else if (srce instanceof JButton)
			buttonAction(srce);
	}
	
	//
	//	When user tabs to a field, select (highlight) the text in the field
	//
	public	void focusGained(FocusEvent e)
	{		
		if (!activeTab) 
			return;
		
		if (doingNotFound)
			return;
		
		Object		srce = e.getSource();
		
		if (srce instanceof JTextField)
		{
			JTextField	tf = (JTextField)e.getSource();
							
			// Selects the whole text, so typing replaces it.
			tf.setSelectionStart(0);
			tf.setSelectionEnd(tf.getText().length());
		}
	}
	
	//
	//	When user tabs of a field, makes sure the text entered in the field is a part
	//	of the combo drop-down box.
	//
	public	void focusLost(FocusEvent e)
	{
		if (!activeTab) 
			return;
		
		Object		srce = e.getSource();
		
		if (srce instanceof JTextField)
		{
			JTextField	tf = (JTextField)srce;
			
			// Leaving the artist editor without a matching item shows a warning and sends focus
			// back. Otherwise the database key of the selected row is kept in artistID, and
			// tabPanelActive selects it again on the next activation.
			if (tf == tfArtist)
			{
				int index = cboArtist.getSelectedIndex();
				
				if (index == -1)
				{
					doingNotFound = true;
					doNotFound(tf, "artist");
					return;
				}
				
				artistID = app.cboArtistModel.getDbKey(index);
			}
			else if (tf == tfName)
			{
				int index = cboCreator.getSelectedIndex();
				
				if (index == -1)
				{	
					doingNotFound = true;
					doNotFound(tf, "creator name");
					return;
				}
					
				nameID = app.cboSubmitModel.getDbKey(index);
			}
		}
	}
	
	/**
	 * The focus request is queued on the event thread, so it runs after the focus change that is
	 * in progress.
	 */
	private void requestFocusLater(final JTextField tf)
	{
		SwingUtilities.invokeLater(new Runnable()
        {
			public void run()
			{
				tf.requestFocus();
			}
		});
	}
	
	private void doNotFound(final JTextField tf, String name)
	{
		// The listener is detached during the warning, so focus moving away does not trigger
		// focusLost again. The queued task re-attaches it through fl, clears doingNotFound and
		// returns focus to the field.
		tf.removeFocusListener(this);
		
		Common.showWarning("UTL", "002 - A valid " + name + " was not selected\n\n" + 
						   "Choose a " + name + " from the drop-down box.\n",
						   "Invalid " + Common.proper(name) + " Warning", null);
		
		SwingUtilities.invokeLater(new Runnable()
        {
			public void run()
			{
				doingNotFound = false;
				tf.addFocusListener(fl);
				requestFocusLater(tf); 
			}
		});
	}
	
	private void getFolder(JTextField tf, FileFilter filter)
	{
		String 			folder = tf.getText();
		
		// An empty field starts the chooser in the install folder.
		if (folder.equals("")) 
			folder = app.installDir;	
		
		JFileChooser 	fc = new JFileChooser(folder);	
		fc.setDialogTitle("Select File Folder");
		
		fc.addChoosableFileFilter(filter);
		fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		
		// Show the file chooser dialog
		int 			returnVal = fc.showDialog(app, "Select");
		File 			fldr = null;
		
		if (returnVal == JFileChooser.APPROVE_OPTION) 
			fldr = fc.getSelectedFile();
		
		// A chosen file is reduced to its folder, and a path that does not exist is reduced to its
		// parent. For example, picking C:\x\song.tab puts "C:/x" in the field.
		if (fldr != null)	{
			if (fldr.isFile()) 
				fldr = fldr.getParentFile();
				
			if (!fldr.exists())
				fldr = fldr.getParentFile();
				
			// Keeps the filter that was active when the chooser closed.
			fnFilter = fc.getFileFilter();
			folder = fldr.getPath().replace('\\', '/');
			tf.setText(folder);
		}		
	}	
	
	/**
	 * Unlike getFolder, keeps the chosen path as it is, whether file or folder, after changing
	 * backslashes to slashes.
	 */
	private void getFile(JTextField tf, FileFilter filter)
	{
		String 			folder = tf.getText();
		
		if (folder.equals("")) folder = app.installDir;	
			
		JFileChooser 	fc = new JFileChooser(folder);
		
		fc.setDialogTitle("Select File Folder");		
		fc.addChoosableFileFilter(filter);
		fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		
		// Show the file chooser dialog
		int 			returnVal = fc.showDialog(app, "Select Zip File");  	
		File 			fldr = null;
		
		if (returnVal == JFileChooser.APPROVE_OPTION) 
			fldr = fc.getSelectedFile();
		
		if (fldr != null)	{
			folder = fldr.getPath().replace('\\', '/');
			tf.setText(folder);
		}		
	}
	
	//
	//	Updates the status table with the file being zipped
	//
	void updateStatus(final int i, final String txt)
	{
		// An index of -1 leaves the progress bar unchanged. Each call appends one line and scrolls
		// to the end.
		Runnable 	doSetStatus = new Runnable() 
		{
			public void run() 
			{
				if (i != -1) app.pbarStatus.setValue(i);
				txtResults.append(txt + "\n");
				txtResults.setCaretPosition(txtResults.getDocument().getLength());
			}
		};
		
		//	Cant do this from the ZipIt thread, so invoke it later
		SwingUtilities.invokeLater(doSetStatus);
	}
	
	void updateStatusBar(final String txt)
	{
		Runnable 	doSetStatus = new Runnable() 
		{
			public void run() 
			{
				app.setPanelStatusBar(txt, "");
			}
		};
		
		//	Cant do this from the ZipIt thread, so invoke it later
		SwingUtilities.invokeLater(doSetStatus);
	}
	
	/**
	 * Runs on the worker thread. For the archive, the progress bar takes the place of sbMiddle
	 * until the run ends.
	 */
	final Object doStartZip()  
	{
		if (cboSelect.getSelectedIndex() == 0)
		{
			app.pbarStatus.setVisible(true);
			app.sbMiddle.setVisible(false);
			
			String 			title = "CREATE ARCHIVE ";
			
			updateStatus(-1, title + "STARTED"); 
			String 			res = (String)doCreateArchive();
			updateStatus(-1,"\n" + title + res);
			
			app.pbarStatus.setVisible(false);
			app.sbMiddle.setVisible(true);
			// Start stays disabled after an archive until setStatus enables it again.
			btnStart.setEnabled(false);
		}
		else
		{
			String	title = "\nZIP OPERATION ";
			
			updateStatus(-1,  title + "STARTED");
			String	res = (String)doZipFiles();
			updateStatus(-1, title + res);
		}
	
		return "";
	}
	
	/**
	 * setWrap clears the restore notice and turns wrapping off before the progress lines start.
	 */
	final Object doStartRestore() 
	{
		doingRestore  = true;
		
		String 			title = "RESTORE ARCHIVE ";
		
		setWrap(false, "");
		
		updateStatus(-1, title + "STARTED");
		String 			res = doRestoreArchive();
			
		updateStatus(-1,"\n" + title + res);
		
		doingRestore = false;
		
		return "";
	}

	private String doRestoreArchive()
	{
		// Maps each program's column 2 value to its row from the database that is open before the
		// restore.
		Hashtable 		ht = new Hashtable();
		String 			query = "SELECT * FROM Programs WHERE programID > 1";
		int 			i;
		
		try
		{
			File 		srce = new File(tfDest.getText());
			String 		zipName = srce.getName();
			
			// Only a file named like the ones doCreateArchive writes ("Archive-" ... ".zip") is
			// accepted. The check looks at the name only, not the contents.
			if (!zipName.startsWith("Archive") || !zipName.endsWith(".zip"))
			{
				Common.showWarning("UTL", "003 - Ether no arhive has been selected, or\n" +
										  "the selected file is not a valid archive file.\n\n" +
										  "Select an archive file and try again,\n",
										  "Restore Archive Warning", null);
				return "ENDED";
			}
				
			String 		srceStr = srce.getParent();
			// The archive is unpacked into the temp folder under the install directory; the same
			// folder doCreateArchive fills.
			String 		tmpStr = app.installDir + "temp/";
			File 		tmpFldr = new File(tmpStr);
			
			tmpFldr.mkdir();
			
			Common.unzipIt(srceStr, tmpStr, zipName);
			
			// Looked for before anything is cleared, so an archive without a database ends the
			// restore with the program folders and the open database untouched. This temp
			// listing is reused for cleanup at the end.
			File[]		fArray = tmpFldr.listFiles();
			File		srceDB = null;
			
			// If more than one .dbk file is present, the last one in the listing is used.
			for (i = 0; i < fArray.length; i++)
				if (fArray[i].toString().endsWith(".dbk"))
					srceDB = fArray[i];
					
			if (srceDB == null)
				return "ENDED ABNORMALLY";
			
			// Rows with programID 1 or lower are left out, as they are when the archive is
			// created.
			PreparedStatement	ps = sql.getConnection().prepareStatement(query);
			ResultSet			rs = ps.executeQuery();
			
			while (rs.next()) 
			{
				// Keeps each program row, keyed by its column 2 value, before the database is
				// replaced. dbFields holds columns 2 to 7, so dbField[2] is column 4, the folder
				// path used to clear the folders and in the second pass.
				Object				dbFields[] =  {	rs.getString(2), rs.getString(3),
													rs.getString(4), rs.getString(5),
													new Boolean(rs.getBoolean(6)),
													rs.getString(7)
												};
				
				ht.put(rs.getString(2), new DbkTableRowData(new Integer(rs.getInt(1)), dbFields));
			}
			
			rs.close();
			ps.close();
			
			//	Disconnect from the open database
			// The database is closed before any folder is cleared, so that its file can be
			// overwritten, and a refused disconnect ends the restore with nothing changed.
			if (sql.conn != null)
				if (!app.doDisconnect())
						return "ENDED ABNORMALLY";
			
			updateStatus(-1, "Clearing Program Folders\n");
			
			for (Enumeration e = ht.elements(); e.hasMoreElements(); )
			{
				fnCnt = 0;
				
				// listFiles is not recursive, and File.delete removes only files and empty
				// folders, so subfolders with content stay. fnCnt counts successful deletes only.
				// A folder missing from disk has nothing to clear.
				String		path = (String)((DbkTableRowData)e.nextElement()).dbField[2];
				File 		prgFldr = new File(path);
						
				File[] 		files = prgFldr.listFiles();
						
				for (i = 0; files != null && i < files.length; i++)
				{
					if (files[i].delete())
					{
						updateStatusBar("Deleted: " + files[i].toString());
						fnCnt++;
					}
				}
				
				updateStatus(-1, "Folder: " + path + 
								 " total cleared " + fnCnt);
			}
			
			app.setPanelStatusBar("", "");
			
			// The database file is copied into the folder named by the DefaultFolder preference,
			// keeping its archived name, and then reopened.
			String		destDB = sql.prefs.getProperty("DefaultFolder") + "/" + srceDB.getName();
							
			Common.copyFile(srceDB.toString(), destDB, false);
							
			updateStatus(-1, "\nDatabase: " + srceDB.getName() + " restored");
						
			app.doReopenDB(false);
			
			//	Re-read the program records from the restored database
			ps = sql.getConnection().prepareStatement(query);
			rs = ps.executeQuery();
			
			i = 0;
			
			updateStatus(-1, "\nRestoring Program Folders\n");
			
			while (rs.next()) 
			{
				fnCnt = 0;
								
				DbkTableRowData	dbk = (DbkTableRowData)ht.get(rs.getString(2));
				// The folder path comes from the row kept before the restore, not from the
				// restored record; only a program the current database did not have keeps the
				// restored record's path.
				String 			path = dbk != null ? (String)dbk.dbField[2] : rs.getString(4);
				
				// For a program the old database also had, its kept row is passed to
				// sql.doUpdateQuery with the program's column 2 value.
				if (dbk != null)
					sql.doUpdateQuery(5, dbk, rs.getString(2));
				
				// Program zips are named after the column 2 value plus ".zip", the same names
				// doCreateArchive gives them. A program with no zip in the archive keeps its
				// cleared folder.
				File 		zipFn = new File(tmpStr + rs.getString(2) + ".zip");
				
				if (zipFn.exists())
					unzipIt(tmpStr, path, rs.getString(2) + ".zip");
				
				updateStatus(-1, "Folder: " + path + " total restored: " + fnCnt);
			}
			
			rs.close();
			ps.close();
			
			// Only the top-level files in the temp listing are deleted. File.delete removes the
			// temp folder only when it is empty.
			for (i = 0; i < fArray.length; i++)
				fArray[i].delete();
				
			tmpFldr.delete();
			
			return "COMPLETE";
		}
		catch(Exception e)
		{
			// Any failure, SQL or file, returns ENDED ABNORMALLY and leaves the temp folder in
			// place.
			System.out.println((e.toString()));
			e.printStackTrace();
			return "ENDED ABNORMALLY";
		}
	}
	
	/**
	 * Table codes passed on: Names 0, Genre 1, Songs 2, Groups 3. Each cleansed table's combo
	 * model in the app is refilled afterwards.
	 */
	final Object doCleanseTables() 
	{
		String		title = "";
		
		setWrap(false, "CLEANSE TABLES\n");
			
		if (cbxNames.isSelected())
		{
			title = "Names";
				
			cleanseTable(0, title);
			app.fillCombo(0, app.cboNamesModel);
		}
		
		if (cbxSongs.isSelected())
		{
			title = "Songs";
				
			cleanseTable(2, title);
			app.fillCombo(2, app.cboSongModel);
		}
		
		if (cbxGenre.isSelected())
		{
			title = "Genre";
				
			cleanseTable(1, title);
			app.fillCombo(1, app.cboCategoryModel);
		}
		
		if (cbxGroups.isSelected())
		{
			title = "Groups";
				
			cleanseTable(3, title);
			app.fillCombo(3, app.cboCollectionModel);
		}
		
		return null;
	}
	
	/**
	 * Every row with an ID above 1 is offered to sql.doDeleteQuery; rows with ID 1 or lower are
	 * kept. Only a result above zero counts as a deletion.
	 */
	private void cleanseTable(final int table, String title)
	{
		updateStatus(-1, "\nTable: " + title);
		
		try
		{
			int 			cnt = 0;
			ResultSet		rs;
			
			// The Names table (0) is read with the multi-column query, and its deletions report
			// columns 2 and 3.
			if (table == 0)
				rs = sql.doSelectAllQueryMulti(table, true);
			else
				rs = sql.doSelectAllQuery(table);
			
			while (rs.next())
			{
				if (rs.getInt(1) > 1)
				{
					int		res = sql.doDeleteQuery(table, rs.getInt(1), "", true);
					
					if (res > 0)
					{
						if (table == 0)
							updateStatus(-1, "  Deleted: " + rs.getString(2) + "  " + rs.getString(3));
						else
							updateStatus(-1, "  Deleted: " + rs.getString(2));
							
						cnt++;
					}
				}
			}
			
			updateStatus(-1, "\nTotal " + title + " Deleted: " + cnt + "\n");
		}
		catch(Exception e)
		{
			// After an exception the run continues, and no total is printed for this table.
			System.out.println((e.toString()));
		}
	}
	
	/**
	 * Reopens the database, zips each program folder into temp/<name>.zip, copies the database
	 * file into temp, zips everything in temp into the archive, then empties temp.
	 */
	private Object doCreateArchive() 
	{
		String 			query = "SELECT * FROM Programs WHERE programID > 1";
		
		// The three vectors are parallel: element i of each belongs to the same program row.
		Vector 			vType = new Vector();
		Vector 			vPath = new Vector();
		Vector 			vName = new Vector();
		int 			i;
		
		try
		{
			//	Connect to the selected database
			app.doReopenDB(true);
			
			String 		zipFolder = app.installDir + "temp/";
			
			File 		ekFldr = new File(zipFolder);

			ekFldr.mkdir();
			
			PreparedStatement	ps = sql.getConnection().prepareStatement(query);
			ResultSet			rs = ps.executeQuery();
			
			while (rs.next()) 
			{
				vName.add(rs.getString(2));
				vPath.add(rs.getString(4));
				vType.add(new Integer(rs.getInt(1)));
			}
			
			rs.close();
			ps.close();
			
			fnTot = 0;
			
			//	Get the total number of files to zip
			for (i = 0; i < vName.size(); i++)
			{
				// Folder entries, subfolders included, are counted for the progress bar maximum.
				File			fldr = new File((String)vPath.elementAt(i));
				
				// A program folder missing from disk has no files to count.
				if (fldr.isDirectory())
					fnTot += fldr.list().length;
			}
			
			app.pbarStatus.setMaximum(fnTot);
			fnCnt = 0;
			
			//	See which files/directories need to be zipped
			for (i = 0; i < vName.size(); i++)
			{
				File				fldr = new File((String)vPath.elementAt(i) + "/");
			
				// list returns null for a folder that does not exist.
				fnArray = fldr.list();
				
				// An empty or missing program folder gets no zip. Restore handles this because it
				// checks for each zip before unzipping.
				if (fnArray != null && fnArray.length > 0)
				{
					String	zipName = zipFolder + vName.elementAt(i).toString() + ".zip";
				
					// Each program zip is named after the program's column 2 value, the name the
					// restore looks for.
					zipFiles(vPath.elementAt(i).toString() + "/", zipName, fnArray);
				}
			}
			
			//	Create a back up of the database while we have it open
			String		srce = sql.curFolder + "/" + sql.curDB;
			String		dest = zipFolder + sql.curDB; 
			
			Common.copyFile(srce, dest, false);
			
			updateStatus(-1, "\n  DATABASE: " + dest);
			
			//	Zip the program zips and the database into the archive
			fnArray = ekFldr.list();			
			
			if (fnArray.length > 0)
			{
				// The archive goes into the folder in the destination field as
				// Archive-<app.sundayString>.zip. The restore accepts only names with this Archive
				// prefix.
				String 			archFldr = tfDest.getText() + "/";
				String 			archName = archFldr + "Archive-" + app.sundayString + ".zip";
				
				zipFiles(zipFolder, archName, fnArray);
			}
			
			//	Remove the temporary folder files & folder
			for (i = 0; i < fnArray.length; i++)
			{
				File del = new File(zipFolder + fnArray[i]);
				del.delete();
			}
			
			ekFldr.delete();
			
			return "COMPLETE";
		}
		catch(Exception e)
		{
			System.out.println((e.toString()));
			e.printStackTrace();
			return "ENDED ABNORMALLY";
		}
	}
	
	/**
	 * Zips the entries in app.zipFiles. Each entry is an Object array holding a program ID and a
	 * file name.
	 */
	private Object doZipFiles()
	{
		int				cnt = app.zipFiles.size();
		
		if (cnt == 0)
			updateStatus(-1, "  No Files To Zip");
		else
		{
			String	zipName = tfDest.getText();
			int		fcnt;
			Object	data[];
			
			if (zipName.equals(""))
				zipName = sql.prefs.getProperty("ZippedFiles");
			
			// Group mode puts all files into one zip. A destination without .zip is treated as a
			// folder, and the first free FileGroupN.zip in it is used: with FileGroup1.zip and
			// FileGroup2.zip present, FileGroup3.zip is chosen. The loop ends only through the
			// break.
			if (radGroup.isSelected())
			{
				//	Get file name
				if (!zipName.endsWith(".zip"))
				{
					fcnt = 1;
					final boolean	done = false;
					
					while(!done)
					{
						File	tmp = new File(zipName + "/FileGroup" + fcnt + ".zip");
						
						if (!tmp.exists())
						{
							zipName = tmp.toString().replace('\\', '/');
							break;
						}
						
						fcnt++;
					}
				}
				
				//	Pass all files to zipper
				fnArray = new String[cnt];
				
				for (int i = 0; i < cnt; i++)
				{
					data = (Object[])app.zipFiles.elementAt(i);
					// The full path is the program folder from app.getProgramInfo('F', id) plus
					// the file name. zipFiles splits each path at its last slash, so the empty
					// folder argument works here.
					fnArray[i] = (String)app.getProgramInfo('F', ((Integer)data[0]).intValue()) + "/" + 
								 (String)data[1];
				}
				
				zipFiles("", zipName, fnArray);
			}
			else
			{
				// Individual mode gives each file its own zip beside the destination, with spaces
				// turned into underscores and the extension from getExtension handed to
				// Common.replace together with ".zip".
				for (int i = 0; i < cnt; i++)
				{
					data = (Object[])app.zipFiles.elementAt(i);
				
					//	Get file name
					fnArray = new String[]{(String)data[1]};
						
					//	Get file name
					File	tmp = new File(zipName);
					
					// After the first zip is written, zipName points to that file, so its parent
					// folder is taken again before the next name is added.
					if (tmp.isFile())
						zipName = tmp.getParent();
						
					zipName += "/" + data[1].toString().replace(' ', '_');
					String		ext = getExtension(zipName);
					zipName = Common.replace(zipName, ext, ".zip");
					String		sFldr = (String)app.getProgramInfo('F', (Integer)data[0]);
					
					zipFiles(sFldr + "/", zipName, fnArray);
				}
			}
		}
		
		return "COMPLETE";
	}

	/**
	 * Writes each listed file into one new zip at zipName. Each entry is named by the file's base
	 * name only, so folders inside a path are not kept.
	 */
	private void zipFiles(String sFldr, String zipName, Object[] files)
	{
		updateStatus(-1, "\n  ZIP NAME: " + zipName);
		
		BufferedInputStream origin = null;
		ZipOutputStream out = null;
		
		try
        {
            FileOutputStream dest = new FileOutputStream(zipName);
            out = new ZipOutputStream(new BufferedOutputStream(dest));
            
            byte data[] = new byte[BUFFER];
            
            // Add each file to the zip
            for (int i = 0; i < files.length; i++)
            {
            	// Counted for found and missing files alike, so the progress bar reaches the end.
            	fnCnt++;
            	
            	// A path with a slash sets the folder for this and later files. For example,
            	// "C:/prog/a.tab" gives sFldr "C:/prog/" and file "a.tab".
            	String		file = files[i].toString().replace('\\', '/');
             	int			pos = file.lastIndexOf('/');
             	
             	if (pos != -1)
             	{
             		sFldr = file.substring(0, pos) + "/";
             		file = file.substring(pos + 1, file.length());
             	}
				
				FileInputStream fi = null;
				
				// A missing file or a subfolder cannot be opened, and is reported and skipped.
				try
				{
					fi = new FileInputStream(sFldr + file);
				}
				catch (FileNotFoundException exc) {}
				
				if (fi == null)
				{
					updateStatus(fnCnt, "    Not Found: " + files[i]);
					continue;
				}
				
				updateStatus(fnCnt, "    Added: " + files[i]);
                origin = new BufferedInputStream(fi, BUFFER);
               
                File	    srceFn = new File((String)files[i]);
                ZipEntry 	entry = new ZipEntry(srceFn.getName());
                
                out.putNextEntry(entry);
                
                int count;
                
                // Copies BUFFER bytes at a time until read returns -1.
                while ((count = origin.read(data, 0, BUFFER)) != -1)
                   out.write(data, 0, count);
                   
                origin.close();
            }
            
            out.close();
        }
        catch(Exception e)
        {
			updateStatus(fnCnt, "    IO Error\n");
            
			System.out.println((e.toString()));
			e.printStackTrace();
        }
        finally
        {
			// After a failure the zip is closed with the files added so far, and the file being
			// read is closed too.
			try
			{
				if (origin != null)
					origin.close();
					
				if (out != null)
					out.close();
			}
			catch (IOException e) {}
        }
	}
	
	/**
	 * Extracts every file entry of srceFolder/zip into destFolder, creating missing folders, and
	 * returns false after any exception.
	 */
	private boolean unzipIt(String srceFolder, String destFolder, String zip)
	{
	    int 			DATA_BLOCK_SIZE = 2048;
		InputStream		fis = null;
		FileOutputStream fos = null;
		ZipEntry		theEntry = null;
		String			entryName = null;
		
		// Both folders get a trailing slash, so names can be joined to them directly.
		if (!srceFolder.replace('\\', '/').endsWith("/"))
			srceFolder = srceFolder.concat("/");
	
		if (!destFolder.replace('\\', '/').endsWith("/"))
			destFolder = destFolder.concat("/");

		try
		{
		    fis = new BufferedInputStream(
		    							new FileInputStream(srceFolder + zip));
		    							
			ZipInputStream srceStream = new ZipInputStream(fis);
			
			while ((theEntry = srceStream.getNextEntry()) != null)
			{
				entryName = theEntry.getName();

				// A name that ends in '/' is a folder entry and is skipped; the folders are made
				// when a file inside them is written.
				if (entryName.lastIndexOf('/') != (entryName.length() - 1))
				{
					// Entries whose path resolves outside destFolder, such as one starting with
					// "../", are skipped.
					if (!isInsideFolder(destFolder, destFolder + entryName))
						continue;
					
					try
					{
						fos = new FileOutputStream(destFolder + entryName);
					}
					catch (FileNotFoundException exc)
					{
						// Opening fails when the entry's folders do not exist yet. They are built
						// and the open is tried again.
						Common.buildDirectory(destFolder + entryName);
						fos = new FileOutputStream(destFolder + entryName);
					}
					
					BufferedOutputStream destStream = new BufferedOutputStream(
																		fos, DATA_BLOCK_SIZE);
					
					int byteCount;
					byte data[] = new byte[DATA_BLOCK_SIZE];
					
					// On a ZipInputStream, read returns -1 at the end of the current entry, not
					// the end of the archive.
					while ((byteCount = srceStream.read(data, 0, DATA_BLOCK_SIZE)) != -1)
						destStream.write(data, 0, byteCount);
							
					destStream.flush();
					destStream.close();
					updateStatusBar(destFolder + entryName);
					fnCnt++;
				}
			}
			
			updateStatusBar("");
			
			srceStream.close();
			return true;
		}
		catch (Exception e)
		{
			System.out.println("Common.unzipIt() - " + e.getMessage());
			return false;
		}
		finally
		{
			// After a failure the zip and the file being written are closed too.
			try
			{
				if (fis != null)
					fis.close();
					
				if (fos != null)
					fos.close();
			}
			catch (IOException e) {}
		}
	}
	
	/**
	 * Canonical paths resolve ".." and links before the prefix test. The separator is appended so
	 * that "/a/b" does not match a sibling such as "/a/bc/x".
	 */
	private static boolean isInsideFolder(String folder, String path) throws IOException
	{
		String base = new File(folder).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		
		if (!base.endsWith(File.separator))
			base = base + File.separator;
		
		return target.startsWith(base);
	}

	private void doLoadFile()
	{
		// Pending edits are saved before another file replaces the text. A failed save leaves
		// tabChanged set, and the edits stay in the text area.
		if (tabChanged)
		{
			saveJTextArea();
			
			if (tabChanged)
				return;
		}
		
		FileFilter[]	filters = {new TextTabFilter()};
		
		// The chooser starts in the source folder, which then follows the folder of each file
		// chosen.
		File file = Common.fileChooser(this, "Select File", tfSource.getText(), "", "Select", filters);
		
		if (file != null)
		{
			if (file.isFile())
				tfSource.setText(file.getParent().replace('\\', '/'));
				
			// The extension is lowercased and must be .txt, .tab or .crd.
			String	curExt = getExtension(file.getName().toLowerCase());
			
			if (!curExt.equals(".txt") && !curExt.equals(".tab") && !curExt.equals(".crd"))
			{
				Common.showWarning("UTL", "001 - The file selected is not a recognized format !!\n",
										  "Select File Error", null);
				return;
			}
			
			// Set only for an accepted file, so that Clear and a later save never use a rejected
			// file's name.
			curFN = file;
				
			readFile(file);
			
			TextTabFilter2	filter = new TextTabFilter2();
			
			//	Set the number of files remaining to process message
			toGo = file.getParentFile().listFiles(filter).length - 1;
					
			app.setPanelStatusBar(" " + curFN.toString(), " To Go: " + toGo);
		}
	}
	
	/**
	 * Loads the file into the text area, one line at a time with sep after each, and adds a header
	 * when no line contains "| Title:".
	 */
	private void readFile(File file)
	{
		boolean		hdrFound = false;
		BufferedReader 	r = null;
		
		try
		{
			// Cleared first. A file that cannot be opened leaves the area empty; a read that fails
			// partway is reported, and the area holds the lines read so far.
			txtResults.setText("");
			
			r = new BufferedReader(new FileReader(file)); 
			String 			line;
			
			while ((line = r.readLine()) != null)
			{
				if (line.indexOf("| Title:") != -1)
					hdrFound = true;
					
				txtResults.append(line + sep);
			}
			
			r.close(); // close the file reader
			
			if (!hdrFound)
				insertHeader();
				
			txtResults.moveCaretPosition(0);
		} 
		catch (FileNotFoundException e){}
		catch (IOException e) 
		{
			Common.showWarning("UTL", "005 - The file could not be read in full:\n" + file + "\n",
									  "Read File Warning", null);
			
			try
			{
				r.close();
			}
			catch (IOException ex) {}
		}
	}
	
	/**
	 * Writes the text area to a file of the same name in the destination folder, using the
	 * platform line separator. The original is deleted when the two paths differ, ignoring case.
	 */
	private void saveJTextArea()
	{
		File			newFN = new File(tfDest.getText() + "/" + curFN.getName());
		String			sep = System.getProperty("line.separator");
		
		try 
		{
			BufferedWriter 	write = new BufferedWriter(new FileWriter(newFN));
			
			txtResults.getDocument().putProperty("__EndOfLine__", sep);
			txtResults.write(write);
			
			write.flush();
			write.close();
			
			if (!curFN.toString().replace('/', '/').toLowerCase().equals(newFN.toString().toLowerCase()))
				curFN.delete();
		}
		catch (IOException e) 
		{
			Common.showWarning("UTL", "004 - The edited file could not be saved to\n" + newFN + "\n\n" +
									  "Check the destination folder and try again.\n",
									  "Save File Warning", null);
			return;
		}
		
		tabChanged = false;
	}
	
	/**
	 * Builds a header block between two ruled lines and inserts it at the top. An artist or
	 * transcriber of "Unknown" is left blank.
	 */
	private void insertHeader()
	{
		StringBuffer 	buf = new StringBuffer();
		String 			tmp = "#------------------------------------------------------------------------------#" + sep;
			
		buf.append(tmp);
		buf.append("| Title: " + sep);
		buf.append("| Artist: " + (curArtist.equals("Unknown") ? "" : curArtist) + sep);
		buf.append("| Transcriber: " + (curName.equals("Unknown") ? "" : curName) + sep);
		buf.append("| Composer: " + sep);
		buf.append("| Album: " + sep);
		buf.append("| Copyright: " + sep);
		buf.append(tmp + sep);
		
		txtResults.insert(buf.toString(), 0);
	}
	
	/**
	 * Includes the dot. "a.b.tab" gives ".tab", and a name with no dot gives "".
	 */
	private String getExtension(String fn)
	{
		int pos = fn.lastIndexOf('.');
		
		if (pos == -1)
			return "";
		else
			return fn.substring(pos, fn.length());
	}
	
	//========================================================================
	//	Miscellaneous Methods
	//========================================================================
	/**
	 * 	Fills the files to be zipped combo box model with data
	 */
	//========================================================================
	private void fillZipCombo()
	{
		// Rebuilds the zip combo and the results listing from app.zipFiles, in vector order.
		cboZipModel.clearComboBox();
		setWrap(false, "FILES IN ZIP LIST\n\n");
		
		for (int i = 0; i < app.zipFiles.size(); i++)
		{
			Object[]	data = (Object[])app.zipFiles.elementAt(i);
			
			txtResults.append("  " + data[1].toString() + "\n");
			cboZipModel.addElementConditional(new DbkComboData((Integer)data[0], (String)data[1]), false);
		}	
	
		cboZipModel.removeElementAt(0);
	
		cboZip.setModel(cboZipModel);
		
		// Start is enabled only while the list has entries. An empty list also clears the combo's
		// editor text.
		if (app.zipFiles.size() > 0)
		{
			cboZip.setSelectedIndex(0);		
			btnStart.setEnabled(true);
		}
		else
		{
			txtResults.append("  No Files to zip\n");
			btnStart.setEnabled(false);			
			cboZip.setSelectedItem(null);
			((JTextComponent)cboZip.getEditor().getEditorComponent()).setText("");
		}
	}
	
	/**
	 * Replaces the whole text-area content and sets both line wrap and word wrap to state.
	 */
	private void setWrap(boolean state, String text)
	{
		txtResults.setLineWrap(state);
		txtResults.setWrapStyleWord(state);
		txtResults.setText(text);
	}
	
	//========================================================================
	/**
	 *	Shows the fields and buttons of the selected utility and enables or
	 *	disables them to the current state of the db.
	 */
	//========================================================================
	private void setStatus(boolean active)
	{
		// Visibility by index: source controls and the artist and creator combos only for 3,
		// destination for 0 to 3, zip controls only for 2, table checkboxes only for 4, and Start
		// for every index but 3.
		int		index = cboSelect.getSelectedIndex();
		
		lblSource.setVisible(index == 3);
		tfSource.setVisible(index == 3);
		btnSource.setVisible(index == 3);
		
		lblDest.setVisible(index < 4);
		tfDest.setVisible(index < 4);
		btnDest.setVisible(index < 4);	
		
		lblZipFiles.setVisible(index == 2);
		cboZip.setVisible(index == 2);
		btnZipFileDel.setVisible(index == 2);
		radGroup.setVisible(index == 2);
		radIndividual.setVisible(index == 2);
		
		lblArtist.setVisible(index == 3);
		cboArtist.setVisible(index == 3);
		lblCreator.setVisible(index == 3);
		cboCreator.setVisible(index == 3);
		btnStart.setVisible(index != 3);
		btnCopy.setVisible(index == 3);
		btnPaste.setVisible(index == 3);
		btnNext.setVisible(index == 3);
		btnCancel.setVisible(index == 3);
		
		cbxGenre.setVisible(index == 4);
		cbxGroups.setVisible(index == 4);
		cbxNames.setVisible(index == 4);
		cbxSongs.setVisible(index == 4);

		//	Create and restore archive work with an archive folder
		if (index < 2)
			lblDest.setText("Archive Folder");
		else	
			lblDest.setText("Destination Folder");
		
		if (!doingRestore)
		{
			if (index == 1)
				setWrap(true, restoreMsg);
			else if (index == 4)
				setWrap(true, cleanseMsg);
			else if (index != 2 && !doingRestore)
				setWrap(false, "");
		}
		
		// Enable or disable the fields and buttons
		tfSource.setEnabled(active);
		// The utility combo is included, so while the database is closed no utility can be
		// selected.
		btnSource.setEnabled(active);
		
		tfDest.setEnabled(active);
		btnDest.setEnabled(active);
		
		cboZip.setEnabled(active);
		btnZipFileDel.setEnabled(active);
		radGroup.setEnabled(active);
		radIndividual.setEnabled(active);
		
		cboArtist.setEnabled(active);
		cboCreator.setEnabled(active);
		btnStart.setEnabled(active);
		btnCopy.setEnabled(active);
		btnPaste.setEnabled(active);
		btnNext.setEnabled(active);
		btnCancel.setEnabled(active);
		cboSelect.setEnabled(active);
		txtResults.setEnabled(active);
		
		cbxNames.setEnabled(active);
		cbxSongs.setEnabled(active);
		cbxGenre.setEnabled(active);
		cbxGroups .setEnabled(active);		
	}
	
	//========================================================================
	public void tabPanelActive(boolean active) 
	{
		// activeTab is recorded even when the database is closed, so a later setDbOpen can finish
		// the activation.
		activeTab = active;
		
		if (!dbOpen) return;
		
		if (active)
		{
			if (cboSelect.getSelectedIndex() < 3)
			{
				// Utilities 0 to 2 share curZipFldr as their destination; the zip utility also
				// refills its combo.
				tfDest.setText(curZipFldr);
				
				if (cboSelect.getSelectedIndex() == 2)
					fillZipCombo();
			}
			else if (cboSelect.getSelectedIndex() == 3)
			{
				tfSource.setText(curSrceFldr);
				tfDest.setText(curDestFldr);
				
				// Deals with possible use of a single combo box model to multiple panels
				tfName = initCombo(cboCreator, app.cboSubmitModel, false, this, this);		
				tfArtist = initCombo(cboArtist, app.cboArtistModel, false, this, this);
				
				cboCreator.setSelectedItem(new Integer(nameID));
				cboArtist.setSelectedItem(new Integer(artistID));
				
				// Sets the focus order that Enter follows in actionPerformed.
				tfArtist.setNextFocusableComponent(tfName);
				tfName.setNextFocusableComponent(btnNext);
			}
		}
		else 
		{
			if (cboSelect.getSelectedIndex() == 3)
			{
				// On leaving, the two combos are given this panel's own models in place of the
				// app's.
				cboCreator.setModel(cboSubmitModel);
				cboArtist.setModel(cboArtistModel);
			}
			else if (cboSelect.getSelectedIndex() == 2)
				cboZipModel.clearComboBox();
		}
	}

	//========================================================================
	//	Connection Handling Methods
	//========================================================================
	public void setDbOpen(boolean open)
	{
		// setStatus runs first to set the controls, then tabPanelActive loads data for the current
		// selection.
		dbOpen = open;
		
		setStatus(dbOpen);
		tabPanelActive(activeTab);
	}
	
	private JTextField		tfName;
	private JTextField		tfArtist;
	
	public JTextField initCombo(JComboBox combo, DbkListComboModel model, boolean colored, 
								ActionListener action, FocusListener focus)
	{
		// Delegates to app.initCombo with colored set to true and this panel as both listeners.
		// Key releases in the returned editor field are then forwarded to keyReleased, so Esc
		// restores the last value.
		JTextField	tf = app.initCombo(combo, model, true, this, this);
			
		tf.addKeyListener(new KeyAdapter() 
		{
	        public void keyReleased(KeyEvent evt) 
	        {
	            UtilityPanel.this.keyReleased(evt);
	        }
	    });
	  
		return tf;
	}
	
	public DbkListComboModel	cboArtistModel = new DbkListComboModel();
	public DbkListComboModel	cboSubmitModel = new DbkListComboModel();
	public DbkListComboModel	cboZipModel = new DbkListComboModel();
	
	private static String selectItems[] = {"Create Archive", "Restore Archive", 
										  "Zip Files", "Clean Text / Chord Files",
										  "Cleanse Database"};
	private String		curZipFldr;
	private String		curSrceFldr;
	private String		curDestFldr;
	
	private JTextField 	tfSource;	
	
	private ButtonGroup zipGroup;
	
	/**
	 * Last names chosen in the combos, used by the Esc handling and by insertHeader.
	 */
	private String 		curArtist = "";   									
	private String 		curName = "";   									
	/**
	 * Database keys of the chosen artist and creator, selected again on activation; both start at
	 * 1.
	 */
	private int 		artistID = 1;
	private int 		nameID = 1;
	private boolean		doingNotFound = false;
	/**
	 * Refers to this panel, for use inside the Runnable in doNotFound, where "this" would mean the
	 * Runnable.
	 */
	private FocusListener fl = this;
	/**
	 * Line break used when lines are read into the text area; saveJTextArea writes the platform
	 * separator instead.
	 */
	private String 		sep = "\n";						
	private File 		curFN;								// Current File open in Edit panel
	private int 		toGo = 0;	

	private JComboBox 	cboCreator;							// Tab creator name
	JComboBox 			cboSelect;	
	private JLabel		lblZipFiles;
	private JComboBox 	cboZip;								// Files to zip
	private JRadioButton radGroup;
	private JRadioButton radIndividual;
	private JButton		btnZipFileDel;

	private JLabel 		lblSource;							// Selected source file or folder	
	private JTextField 	tfDest;	
	private JButton 	btnSource;	
	private JLabel 		lblDest;							        // Selected destination file or folder	
	private JButton 	btnDest;	
	
	private JLabel		lblCreator;
	private JLabel		lblArtist;
	private JComboBox 	cboArtist;
	
	private	JCheckBox	cbxNames;
	private	JCheckBox	cbxSongs;
	private	JCheckBox	cbxGenre;
	private	JCheckBox	cbxGroups;
	
	private JTextArea	txtResults;
		
	JButton 			btnStart;							//	Action buttons
	private JButton 	btnCopy;
	private JButton 	btnPaste;
	private JButton 	btnNext;
	private JButton 	btnCancel;

	private String	restoreMsg = "This utility will restore all files and the database " + 
								 "from the selected archive zip file. It's highly recommended " +
								 "that you create an archive of the current database and file " +
								 "structure before proceeding. Any tablatures added after the " +
								 "archive was created will be lost.";
                                                                                  
	private String	cleanseMsg = "The utility will safely remove records from the tables " + 
								 "selected above to keep the database storage requirements " +
								 "to a minimum and improve overall program performance. " +
								 "If you use the \"Auto Load\" function extensively, there " +
								 "is a possibilty that extra names and song titles wall be added " +
								 "due to spelling errors in the tablature files. \n\n" +
								 
								 "Selecting the \"Genre\" table will remove genres not used " +
								 "in any tablature. The database comes with over fifty pre-defined " +
								 "genres, most of which will not be used. Removing the unused " +
								 "\"genres\" will greatly reduce the number of entries in the " +
								 "\"Genre\" drop-down boxes and allow you to customize them for " +
								 "your needs.\n\n" +
								 
								 "NOTE: Deletion of records from any table is permanent. Any needed " +
								 "item will have to be re-entered.";
								
	/**
	 * Accepts directories and files whose extension from Utils.getExtension is txt, crd or tab,
	 * compared without a dot, unlike this class's getExtension.
	 */
	class TextTabFilter2 implements java.io.FileFilter 
	{
		public boolean accept(File f) 
		{
			if (f.isDirectory()) 
				return true;

			String extension = Utils.getExtension(f);
			
			if (extension != null) 
				if (!extension.equals("txt") && !extension.equals("crd") && !extension.equals("tab"))
					return false;
				else
					return true;
			else
				return false;
		}
	}
}
