/*
 * Runs the main window of a tablature organizer and acts as its controller. The constructor loads
 * preferences from the user's home folder, turns them into look-and-feel settings, claims a local
 * port so a second copy exits, then builds the menus, toolbar, five tabbed panels and status bar
 * before reopening the default database. Every menu and toolbar command reaches appActionPerformed
 * through one shared listener and is dispatched by comparing the event source with the public
 * control fields. The SqlUtil in sql is shared state: it holds the connection, the current folder
 * and database name and the Properties read and written through sql.prefs, and every panel gets
 * the same instance. Opening a database goes through initOpenDB and closing it through
 * doDisconnect, while exitApp is the shutdown path that lets pending edits cancel the exit.
 */
package org.belvera.TabMgr;

import com.jgoodies.clearlook.ClearLookManager;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.plaf.FontSizeHints;
import com.jgoodies.plaf.HeaderStyle;
import com.jgoodies.plaf.Options;
import com.jgoodies.plaf.plastic.Plastic3DLookAndFeel;
import com.jgoodies.plaf.plastic.PlasticLookAndFeel;
import com.jgoodies.plaf.plastic.PlasticTheme;
import com.jgoodies.plaf.plastic.PlasticXPLookAndFeel;
import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.belvera.Common;
import org.belvera.Explorer.ExploreView;
import org.belvera.RedirectedFrame;
import org.belvera.TabMgr.builder.MenuBuilder;
import org.belvera.TabMgr.builder.ToolBarBuilder;
import org.belvera.TabMgr.dialogs.AboutPanel;
import org.belvera.TabMgr.dialogs.OptionsPanel;
import org.belvera.TabMgr.dialogs.RegisterDialog;
import org.belvera.TabMgr.panels.AddPanel;
import org.belvera.TabMgr.panels.AutoLoadPanel;
import org.belvera.TabMgr.panels.MaintainPanel;
import org.belvera.TabMgr.panels.TabsPanel;
import org.belvera.TabMgr.panels.UtilityPanel;
import org.belvera.TabMgr.views.DialogViews;
import org.belvera.Watcher;
import org.belvera.install.Installer;
import com.jgoodies.plaf.plastic.theme.DesertBlue;
import com.jgoodies.plaf.plastic.theme.DesertGreen;
import com.jgoodies.plaf.plastic.theme.ExperienceBlue;
import com.jgoodies.plaf.plastic.theme.ExperienceGreen;
import org.belvera.theme.SkyBlue;
import com.jgoodies.plaf.plastic.theme.SkyGreen;
import org.belvera.util.BrowserLauncher;
import org.belvera.util.DefaultFormBuilder;
import org.belvera.util.Gdb;
import org.belvera.util.Pdb;
import org.belvera.util.Settings;
import org.belvera.util.SqlUtil;
import org.belvera.util.chooser.GuitarProFilter;
import org.belvera.util.chooser.PowerTabFilter;
import org.belvera.util.chooser.TabFilter;
import org.belvera.util.chooser.TefFilter;
import org.belvera.util.chooser.TextTabFilter;
import org.belvera.util.editors.AutoFillEditor;
import org.belvera.util.models.DbkComboData;
import org.belvera.util.models.DbkListComboModel;

/**
 * Constants used here without qualification, such as MODERN3D, METAL and ONE_SECOND, come from the
 * two implemented Constant interfaces; Constant.tabTitle supplies the table names that fillCombo
 * queries.
 */
public class TabMgr
    extends JFrame
    implements org.belvera.Constant, Constant {

    /**
     * When true, initPrefs creates no RedirectedFrame trace and skips the documentation zip check
     * in checkDocUpdate.
     */
    public boolean test = false;
    public String program = "TabOrganizer";
    private String ftabVersion = "1.1.5";
    /**
     * Passed to RedirectedFrame in initPrefs as its window-visibility flag.
     */
    private boolean showTraceWindow = false;
    private RedirectedFrame trace;
    /**
     * The same file name is used in three places: the old config folder under the working
     * directory, the .belvera folder in the user's home, and the default copy in the class-path
     * resources.
     */
    private String propName = "TabOrganizer.properties";
    protected Watcher watcher = new Watcher();
    /**
     * Minutes between automatic saves; the constructor builds the timer with 60000 * 10 = 600000
     * ms.
     */
    private int autoMinutes = 10;
    private boolean autoSave;
    int oneMinute = ONE_SECOND * 60;

    private ExploreView view;
    private boolean liteVersion = true;
    /**
     * Hides and disables the New controls, adds "Demo" to the title, blocks doNewDatabase and caps
     * IDs in getNextTabID; the constructor sets it to false before its own demo checks run.
     */
    public boolean demo = true;
    /**
     * Set by initPrefs only when no properties file existed in the home folder; the constructor
     * then schedules the Readme display.
     */
    private boolean firstTime = false;
    /**
     * 0 small, 1 medium, 2 large; setVisionImpaired turns the value into font size hints, and any
     * other value falls to the small preset.
     */
    public int fontSize = 0;
    public boolean visionImpaired = false;
    /**
     * Static so the bound socket lives as long as the process; while it is held, a second start
     * fails to bind and exits.
     */
    private static ServerSocket listenerSocket;
    private static int tabOrgPort = 43044;
    /**
     * Holds the chosen look and feel, theme and font hints; configureUI reads only this object
     * when it installs them.
     */
    private Settings settings;

    private JMenuBar menuBar;
    /**
     * The class never assigns these controls itself, yet build() and setEnabledStatus use them
     * right after the menu and toolbar builders, which receive this frame, have run;
     * appActionPerformed identifies each command by comparing the event source with these
     * references.
     */
    public JMenu mnThemes;
    public JMenuItem miFileNew;
    public JMenuItem miFileOpen;
    public JMenuItem miFileSave;
    public JMenuItem miFilePrefs;
    public JMenuItem miFileExit;
    public JMenuItem miLaf3D;
    public JMenuItem miLafFlat;
    public JMenuItem miLafXP;
    public JMenuItem miLafMetal;
    public JMenuItem miLafWindows;
    public JRadioButtonMenuItem miTheme0;
    public JRadioButtonMenuItem miTheme1;
    public JRadioButtonMenuItem miTheme2;
    public JRadioButtonMenuItem miTheme3;
    public JRadioButtonMenuItem miTheme4;
    public JRadioButtonMenuItem miTheme5;
    public JMenuItem miFontSmall;
    public JMenuItem miFontMedium;
    public JMenuItem miFontLarge;
    public JMenuItem miSpecUninstall;
    public JMenuItem miHelp;
    public JMenuItem miHelpQuick;
    public JMenuItem miHelpAbout;
    public JMenuItem miHelpRegister;
    public JMenuItem miHelpChangeLog;
    public JMenuItem miHelpReadme;
    public JToolBar toolbar;
    public AbstractButton btnNew;
    public AbstractButton btnOpen;
    public AbstractButton btnSave;
    public AbstractButton btnPrint;
    public AbstractButton btnPrefs;
    public AbstractButton btnClear;
    public AbstractButton btnHelp;
    public JLabel lblDisplay;
    public JLabel lblFilter;
    public JLabel lblSubSelect;
    public JComboBox cboDisplay;
    public JComboBox cboFilter;
    public JComboBox cboSubSelect;
    /**
     * sbLeft shows the connection state and is passed into sql.doConnect and sql.doDisconnect;
     * panels write sbMiddle and sbRight through setPanelStatusBar.
     */
    public JLabel sbLeft;
    public JLabel sbMiddle;
    public JLabel sbRight;
    /**
     * Sits in the same layout cell as sbMiddle; objMiddle records which of the two was appended
     * there.
     */
    public JProgressBar pbarStatus;
    private Component objMiddle;

    private JTabbedPane tabPane;

    /**
     * One of the look-and-feel names, or the system look-and-feel class name after the Windows
     * menu choice; stored under the LAF preference and mapped by setLAF.
     */
    public String currentLookAndFeel = MODERN3D;
    /**
     * Index into theme, stored as the Theme preference.
     */
    public int currentTheme = 0;
    /**
     * Array position is the stored Theme number; setTheme lowers a stored number that is past the
     * end to the last entry.
     */
    private PlasticTheme[] theme = {
        new DesertBlue(),      //0
        new DesertGreen(),     //1
        new SkyBlue(),         //2
        new SkyGreen(),        //3
        new ExperienceBlue(),  //4
        new ExperienceGreen()};  //5

    private ButtonGroup lafMenuGroup = new ButtonGroup();
    private ButtonGroup themesMenuGroup = new ButtonGroup();
    /**
     * Shared with every panel, dialog and installer built here; it owns sql.prefs, the connection
     * and the current folder and database name.
     */
    public SqlUtil sql;
    public boolean dbOpen = false;
    /**
     * True only while the constructor runs; it keeps setVisionImpaired from showing the restart
     * warning during startup.
     */
    public boolean init = true;

    /**
     * Set by the uninstall menu command and read by exitApp, which then starts the installer in
     * uninstall mode before exiting.
     */
    private boolean uninstall = false;
    private String userDir;
    private String statBarText;
    /**
     * Created in the constructor but started only when a database connects with AutoSave on;
     * doAutoSave, doDisconnect and doOptions stop and restart it.
     */
    private Timer timer;

    /**
     * Set once to the moment the constructor runs; sundayString is that day as yyyy-MM-dd and is
     * the value doUpdate writes into the week column.
     */
    public Date sundayDate;
    public String sundayString;
    public String prevSunString;

    /**
     * Index of the selected tab, numbered in addTabs order: 0 Tablatures, 1 Add Tabs, 2 Auto Load,
     * 3 Maintain Tables, 4 Utilities.
     */
    public int activeTab = 0;
    /**
     * Always ends with "/" because initPrefs appends one to InstallDir.
     */
    public String installDir;
    /**
     * Relative stored paths that start with this prefix are resolved under installDir by
     * testFolders and getFolder.
     */
    public String folderBase = "MyTabs";
    /**
     * True once initOpenDB has filled the combo models; fillCombo clears a model before refilling
     * only when this is set, and clearCombos resets it.
     */
    private boolean comboInit = false;

    // combo/list boxes
    public DbkListComboModel cboCategoryModel = new DbkListComboModel();
    public DbkListComboModel cboCollectionModel = new DbkListComboModel();
    public DbkListComboModel cboArtistModel = new DbkListComboModel();
    public DbkListComboModel cboSubmitModel = new DbkListComboModel();
    public DbkListComboModel cboNamesModel = new DbkListComboModel();
    public DbkListComboModel cboSongModel = new DbkListComboModel();
    public DbkListComboModel cboTypeModel = new DbkListComboModel();

    public FileFilter[] tabFilters = {
        new GuitarProFilter(), new PowerTabFilter(), new TefFilter(),
        new TextTabFilter(), new TabFilter()};

    // Panels...the meat and pototoes
    private TabsPanel tabPanel;
    private AddPanel addPanel;
    private AutoLoadPanel autoPanel;
    private MaintainPanel maintPanel;
    private UtilityPanel utilityPanel;

    /**
     * reqdField is the background initCombo gives to editors marked as required.
     */
    public Color reqdField = new Color(255, 255, 204);
    public Color normField = new Color(255, 255, 255);
    public Color currField = new Color(252, 236, 193);

    /**
     * Default type, genre and collection from the preferences, read in the constructor and again
     * after the options dialog closes.
     */
    public String defType;
    public String defGenre;
    public String defCollection;

    // demo stuff
    public boolean demoLimit = false;

    // error messages
    private String fileIO = "File IO Error:  ";
    private String fileNotFound = "File Not Found: ";

    // vars for zips used in classes

    public Vector zipFiles = new Vector();

    public TabMgr() {
        // Created first because initPrefs stores the Properties in sql.prefs and sets
        // sql.curFolder and sql.curDB.
        sql = new SqlUtil(8, Constant.tabTitle);
        sql.setProgram(program);

        Calendar cal = Calendar.getInstance();
        sundayDate = cal.getTime();
        sundayString = Common.getDateString(sundayDate, "yyyy-MM-dd");

        // Must run before any sql.prefs read below; on a missing or unreadable configuration it
        // ends the process through exitApp.
        this.initPrefs();

        // FontSize takes precedence; when it is absent, an older VisionImpaired key decides, so
        // VisionImpaired=true with no FontSize yields fontSize 2 and false yields 0.
        if (sql.prefs.getProperty("VisionImpaired") != null) {
            this.visionImpaired = sql.prefs.getProperty("VisionImpaired").equals("true");
        }
        if (sql.prefs.getProperty("FontSize") != null) {
            this.fontSize = Integer.parseInt(sql.prefs.getProperty("FontSize"));
        }
        else if (sql.prefs.getProperty("VisionImpaired") != null) { // older properties only have VisionImpaired
            this.visionImpaired = sql.prefs.getProperty("VisionImpaired").equals("true");
            this.fontSize = this.visionImpaired ? 2 : 0;
        }

        // createSettings reads fontSize, Theme and LAF, and configureUI installs them before
        // build() creates any component, so the first components already use the chosen look.
        this.settings = createSettings();
        configureUI();

        // only one instance may run; a second instance exits here
        try {
            // Only the bind matters: the socket is never accepted on in this class, and it stays
            // bound in the static field until the process exits.
            listenerSocket = new ServerSocket(tabOrgPort);
        }
        catch (BindException be) {
            Common.showWarning("TOR",
                               "000a - TabOrganizer is already running and only\n" +
                               "one instance of the program is allowed.  Use the\n" +
                               "current instance.",
                               "TabOrganizer Warning", null);
            System.exit(0);
        }
        catch (IOException ex) {
            Common.showWarning("TOR",
                               "000b - An error ocurred initializing TabOrganizer.\n" +
                               "You may have to re-boot your system if this message reappears.",
                               "TabOrganizer Warning", null);
            System.exit(0);
        }

        // Must come before every line below that touches menu items, toolbar buttons or status bar
        // labels, since build() creates them.
        build();
        // Closing the window goes through exitForm to exitApp, so a panel with pending edits can
        // cancel the close.
        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                TabMgr.this.exitForm(evt);
            }
        });

        // dbOpen is still false here, so Save and the Tablatures filter controls start disabled.
        this.setEnabledStatus(dbOpen);

        this.menuBar.putClientProperty(Options.HEADER_STYLE_KEY, HeaderStyle.BOTH);
        this.toolbar.putClientProperty(Options.HEADER_STYLE_KEY, HeaderStyle.BOTH);
        pbarStatus.setVisible(false); // won't be shown any time soon
        sbRight.setText(" ");

        // Both keys must be present in the properties; getProperty returns null for a missing key,
        // and equals on it would throw during startup.
        this.setToolbar(sql.prefs.getProperty("ToolbarVisible").equals("true"),
                        sql.prefs.getProperty("ToolbarText").equals("true"));

        this.defType = sql.prefs.getProperty("DefaultType");
        this.defGenre = sql.prefs.getProperty("DefaultGenre");
        this.defCollection = sql.prefs.getProperty("DefaultCollection");
        // all changed in the OptionsDialog
        this.setBounds(Integer.valueOf(sql.prefs.getProperty("ScreenX")).intValue(),
                       Integer.valueOf(sql.prefs.getProperty("ScreenY")).intValue(),
                       Integer.valueOf(sql.prefs.getProperty("ScreenW")).intValue(),
                       Integer.valueOf(sql.prefs.getProperty("ScreenH")).intValue());

        // From here on setVisionImpaired shows its restart warning when the font size changes.
        this.init = false;
        this.demo = false;
        // un-reg versions cannot add
        if (demo) {
            miFileNew.setVisible(false);
            btnNew.setVisible(false);
        }

        if (demo) {
            this.setTitle(this.getTitle() + "  Demo");
        }

        // The timer is built here but left stopped; opening a database starts it only when
        // AutoSave is on.
        this.timer = new Timer(60000 * this.autoMinutes, new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                TabMgr.this.doAutoSave();
            }
        });

        // The type list keeps names as stored instead of converting them to proper case.
        cboTypeModel.setConvertToProper(false);
        // Opens the DefaultDatabase from the preferences; no connection exists yet, so the close
        // step inside is skipped.
        this.doReopenDB(true);

        if (firstTime) {
            // Queued on the event thread instead of opening the dialog from inside the
            // constructor.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // display the Readme Text file
                    TabMgr.this.displayTextFile("Readme.txt", "Read Me");
                }
            });
        }
    }

    public static void main(String[] args) {
        // The constructor may call System.exit before it returns, for example when another
        // instance already holds the port.
        TabMgr instance = new TabMgr();
        instance.setVisible(true);
    }

    /**
     * Moves a properties file found in config/ to ~/.belvera. On first run it loads the defaults
     * from resources and may run the Web Start installer. Otherwise it loads ~/.belvera. It then
     * derives installDir, AutoSave and the current database location. sql must already exist.
     */
    private File initPrefs() {
        ClassLoader cl = getClass().getClassLoader();
        Date now = new Date();
        DateFormat dateFormatter = DateFormat.getDateTimeInstance(DateFormat.
            MEDIUM, DateFormat.MEDIUM);

        // Backslashes become forward slashes so every path built by string concatenation here uses
        // one separator.
        this.userDir = System.getProperty("user.home").replace('\\', '/');

        this.sql.prefs = new Properties();
        String pFolder = userDir + "/.belvera";

        // move a properties file left in /config to the user's home folder
        File fPrefs = new File(System.getProperty("user.dir").replace('\\', '/') +
                               "/config/" + propName);
        // A properties file left in the old config folder is copied in 2048-byte blocks into the
        // home folder and then deleted; on an IOException the error is only printed and startup
        // continues.
        if (fPrefs.exists()) {
            try {
                File newPrefs = new File(pFolder);

                if (!newPrefs.exists()) {
                    newPrefs.mkdir();
                }

                FileInputStream fis = new FileInputStream(fPrefs);
                FileOutputStream fos = new FileOutputStream(newPrefs.toString() +
                    "/" + propName);
                byte[] data = new byte[2048];
                int byteCount;

                while ( (byteCount = fis.read(data, 0, 2048)) != -1) {
                    fos.write(data, 0, byteCount);
                }

                fos.flush();
                fos.close();
                fis.close();

                // delete the files after copying
                fPrefs.delete();

                newPrefs = null;
            }
            catch (IOException ex) {
                System.out.println(dateFormatter.format(now) +
                                   " -- Error saving " + this.program +
                                   ".properties to " + pFolder + " -- " +
                                   ex.toString());
            }
        }

        String fn = userDir + "/.belvera/" + propName;
        fPrefs = new File(fn);
        // First run: no properties file in the home folder yet.
        if (!fPrefs.exists()) {
            // load the default properties from the resources
            try {
                // Defaults are loaded from the class path and the home .belvera folder is created;
                // an IOException shows warning 001 and leaves through exitApp.
                this.sql.prefs.load(cl.getResourceAsStream(
                    "org/belvera/TabMgr/res/" + propName));
                fPrefs = new File(pFolder);
                if (!fPrefs.exists()) {
                    fPrefs.mkdir();
                }
            }
            catch (IOException ex) {
                this.showWarning(
                    "001 - Installation failed creating the configuration\n" +
                    "file. Re-install the software.", null);
                this.exitApp();
            }

            // run the installer if using WebStart
            // must get the installation directory and user info
            if (System.getProperty("javawebstart.version") == null) {
                this.sql.prefs.setProperty("InstallDir",
                                           System.getProperty("user.dir").replace('\\', '/'));
            }
            else {
                String[] zips = {"TOdata.zip", "TOdoc.zip"};
                Installer install = new Installer(null, true, this.sql.prefs,
                                                  zips,
                                                  pFolder, propName,
                                                  "dat.map");
                install.setSize(500, 400);
                Point location = Common.centerOnScreen(this, install);
                install.setInstallerTitle(this.getWindowTitle());
                install.setProgName(program);
                install.setLocation(location.x, location.y);
                install.show();

                if (sql.prefs.getProperty("InstallDir").equals("")) { // no information could mean an error
                    this.exitApp();
                }
            }
            // Makes the constructor show the Readme once the window is set up.
            this.firstTime = true;
        }
        else {
            try {
                // Existing user: the stored properties replace the defaults entirely.
                FileInputStream in = new FileInputStream(fn);
                this.sql.prefs.load(in);
                in.close();
            }
            catch (FileNotFoundException ex) { // cannot happen, just checked for it
            }
            catch (IOException ex2) { // error reading properties file
                String baseName = fPrefs.getName();
                String msg =
                    "002 - The properties file [ " + propName +
                    " ] is corrupt.";
                if (baseName.equals(propName)) {
                    msg = msg.concat("Delete the file [ " + propName +
                                     " ] from  [ " + pFolder);
                    msg = msg.concat("\nand restart the program.");
                }
                else {
                    msg = msg.concat(
                        "Re-install the program to restore the default properties.");
                }
                this.showWarning(msg, null);
                this.exitApp();
            }
        }

        // initialize trace
        if (!test) {
            // Trace output uses the install directory known at this point.
            this.trace = new RedirectedFrame(true, this.showTraceWindow,
                this.sql.prefs.getProperty("InstallDir"));
        }

        // print JVM info
        try {
            // Startup information goes to System.out; a SecurityException from restricted property
            // access prints only a short notice.
            System.out.println(dateFormatter.format(now) + " -- JVM: " +
                               System.getProperty("java.version"));
            System.out.println("Vendor: " + System.getProperty("java.vendor"));
            System.out.println("OS: " + System.getProperty("os.name") + " -- " +
                               System.getProperty("os.version"));
            System.out.println("TabOrganizer: " + ftabVersion);
        }
        catch (SecurityException ex) {
            System.out.println(dateFormatter.format(now) + "JVM - Not Available");
        }

        // A missing or empty InstallDir falls back to the working directory, so installDir is
        // always set below.
        if (this.sql.prefs.getProperty("InstallDir") == null ||
            this.sql.prefs.getProperty("InstallDir").equals("")) { // taken care of errors
            this.sql.prefs.setProperty("InstallDir",
                                       System.getProperty("user.dir").replace('\\', '/'));
        }
        // For example, InstallDir "/opt/tabs" gives installDir "/opt/tabs/".
        this.installDir = this.sql.prefs.getProperty("InstallDir") + "/";

        // default AutoSave to true if it is missing
        if (this.sql.prefs.getProperty("AutoSave") == null ||
            this.sql.prefs.getProperty("AutoSave").equals("")) {
            this.sql.prefs.setProperty("AutoSave", String.valueOf(true));
        }

        // change folder name base on preference
        if (this.sql.prefs.getProperty("DefaultFolder").equals("databases")) {
            this.sql.prefs.setProperty("DefaultFolder",
                                       this.installDir + "databases");
        }

        // get the auto save option and default database from properties
        this.autoSave = Boolean.valueOf(this.sql.prefs.getProperty("AutoSave")).
            booleanValue();

        // curFolder and curDB are what doReopenDB opens from the constructor.
        this.sql.curFolder = this.sql.prefs.getProperty("DefaultFolder").replace(
            '\\', '/');
        this.sql.curDB = this.sql.prefs.getProperty("DefaultDatabase");
        if (!test) {
            // Runs after installDir is known, since the documentation zip is copied and unpacked
            // there.
            checkDocUpdate(cl);
        }

        // The constructor ignores this return value; it is the home properties file or, on first
        // run, the .belvera folder.
        return fPrefs;
    }

    /**
     * Order matters: font hints come from fontSize, already read by the constructor, then the
     * Theme and LAF preferences are applied; both keys must be present.
     */
    private Settings createSettings() {
        // Update the settings depending on the colors/fonts used below
        this.settings = Settings.createDefault(); // built in look and feel

        setVisionImpaired();

        this.currentTheme = Integer.parseInt(this.sql.prefs.getProperty("Theme"));
        setTheme(this.currentTheme);

        this.currentLookAndFeel = this.sql.prefs.getProperty("LAF");
        setLAF(this.currentLookAndFeel);

        return this.settings;
    }

    private void setVisionImpaired() {
        // Sizes 2 and 1 use fixed hint sizes; any other value, including 0, uses the library's
        // MIXED2 preset.
        if (this.fontSize == 2) {
            this.settings.setFontSizeHints(new FontSizeHints(15, 15, 16, 16));
        }
        else if (this.fontSize == 1) {
            this.settings.setFontSizeHints(new FontSizeHints(13, 13, 15, 15));
        }
        else {
            this.settings.setFontSizeHints(FontSizeHints.MIXED2);
        }

        // let user know they must restart
        if (!this.init) {
            this.showWarning(
                "006- For the font size change to take effect,\n" +
                "close and re-open TabOrganizer", null);
        }
    }

    /**
     * Any name that matches none of the four listed constants falls to the Plastic 3D look and
     * feel.
     */
    private void setLAF(String cur) {
        Object o;

        if (cur.equals(MODERNFLAT)) {
            o = new PlasticLookAndFeel();
        }
        else if (cur.equals(MODERNXP)) {
            o = new PlasticXPLookAndFeel();
        }
        else if (cur.equals(METAL)) {
            o = new MetalLookAndFeel();
        }
        else if (cur.equals(WINDOWS)) {
            o = new WindowsLookAndFeel();
        }
        else {
            o = new Plastic3DLookAndFeel();
        }

        this.settings.setSelectedLookAndFeel( (LookAndFeel) o);
    }

    private void setTheme(int th) { // takes care of themes too new for the current version
        // Lowers a stored index that is too large to the last theme: with six themes, a stored 7
        // becomes 5; negative values are not adjusted.
        while (th >= this.theme.length) {
            th--;
        }
        this.settings.setSelectedTheme(this.theme[th]);
    }

    /**
     * configureUI resets global UI defaults and the look and feel, and updateComponentTreeUI then
     * re-skins the components already inside this frame.
     */
    private void updateGUI() {
        configureUI();
        SwingUtilities.updateComponentTreeUI(this);
        repaint();
    }

    // Setting the look-------------------
    private void configureUI() {
        Options.setDefaultIconSize(new Dimension(18, 18));

        UIManager.put(Options.USE_SYSTEM_FONTS_APP_KEY, settings.isUseSystemFonts());
        UIManager.put("ComboBox.is3DEnabled", Boolean.TRUE);

        Options.setGlobalFontSizeHints(settings.getFontSizeHints());

        Options.setUseNarrowButtons(settings.isUseNarrowButtons());
        Options.setTabIconsEnabled(settings.isTabIconsEnabled());

        ClearLookManager.setMode(settings.getClearLookMode());
        ClearLookManager.setPolicy(settings.getClearLookPolicyName());

        LookAndFeel selectedLaf = settings.getSelectedLookAndFeel();
        // Plastic looks take their theme, tab style and focus colours from settings; Metal is
        // compared by class, loaded once into metalLookAndFeelClass with METAL used as the class
        // name, and gets the default Metal theme.
        if (selectedLaf instanceof PlasticLookAndFeel) {
            PlasticLookAndFeel.setMyCurrentTheme(settings.getSelectedTheme());
            PlasticLookAndFeel.setTabStyle(settings.getPlasticTabStyle());
            PlasticLookAndFeel.setHighContrastFocusColorsEnabled(settings.
                isPlasticHighContrastFocusEnabled());
        }
        else if (selectedLaf.getClass()
                 == (metalLookAndFeelClass != null ? metalLookAndFeelClass :
                     (metalLookAndFeelClass = classForName(
            METAL)))) {
            MetalLookAndFeel.setCurrentTheme(new DefaultMetalTheme());
        }

        JRadioButton radio = new JRadioButton();
        radio.getUI().uninstallUI(radio);

        JCheckBox checkBox = new JCheckBox();
        checkBox.getUI().uninstallUI(checkBox);

        // On failure the error is printed and the previous look and feel stays installed.
        try {
            UIManager.setLookAndFeel(selectedLaf);
        }
        catch (Exception e) {
            System.out.println("Can't change L&F: " + e);
        }
    }

    /**
     * Builds menu bar, toolbar, tab panels and status bar in that order, with the menu and toolbar
     * builders getting this frame and the one shared listener; the constructor does not use the
     * returned panel.
     */
    private JPanel build() {
        JPanel panel = new JPanel(new BorderLayout());
        ActionListener actionListener = createActionListener();

        this.setContentPane(panel);
        this.setTitle(this.getWindowTitle());

        this.setJMenuBar(this.menuBar = new MenuBuilder().buildMenuBar(this,
            settings, actionListener));
        this.setIconImage(readImageIcon("TablEdit16.gif").getImage());

        panel.add(this.toolbar = new ToolBarBuilder().buildToolBar(this,
            settings, actionListener),
                  BorderLayout.NORTH);
        panel.add(buildMainPanel(), BorderLayout.CENTER);
        panel.add(buildStatusBar(), BorderLayout.SOUTH);

        // Both sub-select controls start disabled; enabling them is left to other code.
        this.lblSubSelect.setEnabled(false);
        this.cboSubSelect.setEnabled(false);

        return panel;
    }

    /**
     * The change listener is added before the tabs, and adding the first tab selects it and
     * notifies listeners, so tabPaneChanged can run during construction; the menu and toolbar must
     * already exist for setEnabledStatus, and tabPanelActive checks each panel for null.
     */
    private Component buildMainPanel() {
        this.tabPane = new JTabbedPane(JTabbedPane.TOP);
        this.tabPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                TabMgr.this.tabPaneChanged(evt);
            }
        });
        this.tabPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        addTabs(this.tabPane);
        this.tabPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        return this.tabPane;
    }

    /**
     * Tab order fixes the activeTab numbers used by tabPanelActive, setEnabledStatus and
     * tabPaneChanged; every panel receives this frame and the shared sql, and TabsPanel and
     * MaintainPanel also receive the shared Watcher.
     */
    protected void addTabs(JTabbedPane tabbedPane) {
        this.tabPanel = new TabsPanel(this, this.sql, this.watcher);
        this.addPanel = new AddPanel(this, this.sql);
        this.autoPanel = new AutoLoadPanel(this, this.sql);
        this.maintPanel = new MaintainPanel(this, this.sql, this.watcher);
        this.utilityPanel = new UtilityPanel(this, this.sql);

        tabbedPane.addTab("Tablatures", this.tabPanel);
        tabbedPane.addTab("Add Tabs", this.addPanel);
        tabbedPane.addTab("Auto Load", this.autoPanel);
        tabbedPane.addTab("Maintain Tables", this.maintPanel);
        tabbedPane.addTab("Utilities", this.utilityPanel);
    }

    protected JPanel buildStatusBar() {
        // Three content columns: a fixed 150dlu left label, a growing middle cell and a fixed
        // 70dlu right label, separated by zero-width gap columns.
        FormLayout layout = new FormLayout(
            "150dlu,0dlu,pref:grow,0dlu,70dlu", "");
        DefaultFormBuilder builder;

        JPanel panel = new JPanel();
        builder = new DefaultFormBuilder(panel, layout);

        builder.setBorder(new EmptyBorder(2, 5, 2, 5));
        builder.append(this.sbLeft = new JLabel(" No Database Open"));
        this.sbLeft.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));

        this.sbMiddle = new JLabel(" ");
        this.sbMiddle.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
        this.pbarStatus = new JProgressBar();

        this.objMiddle = this.sbMiddle;
        builder.append(this.objMiddle);
        // The progress bar is placed directly into column 3, row 1, the cell the builder just gave
        // sbMiddle.
        panel.add(this.pbarStatus, "3, 1"); // shares the middle cell; UtilityPanel swaps the two

        builder.append(this.sbRight = new JLabel(" "));
        this.sbRight.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));

        return builder.getPanel();
    }

    /**
     * addDBtoTitle later appends " [ name ]" to this text and strips it again at the first "[".
     */
    public String getWindowTitle() {
        return "TabOrganizer " + ftabVersion;
    }

    /**
     * Images are looked up through the class loader of TabMgr, loaded once into tabMgrClass, under
     * org/belvera/images.
     */
    private static ImageIcon readImageIcon(String filename) {
        URL url = (tabMgrClass != null ? tabMgrClass
                   : (tabMgrClass = classForName(
                "org.belvera.TabMgr.TabMgr"))).getClassLoader().getResource(
            "org/belvera/images/" + filename);
        return new ImageIcon(url);
    }

    /**
     * One listener instance is shared by every menu item and toolbar button built in build().
     */
    protected ActionListener createActionListener() {
        return new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                TabMgr.this.appActionPerformed(e);
            }
        };
    }

    /**
     * Returns false and shows a status message if anything throws; doOpenDatabase, doReopenDB and
     * doNewDatabase then stop without touching the chooser or opening another file.
     */
    public boolean doDisconnect() {
        try {
            // The timer is stopped only when AutoSave is on, because only then was it started.
            if (this.autoSave) { // stored as a preference
                this.timer.stop();
            }
            this.sql.doDisconnect(this.sbLeft, this.sql.curFolder + "/",
                                  sql.curDB);
            this.dbOpen = false;
            this.addDBtoTitle("");
            this.setEnabledStatus(this.dbOpen);
            this.setDbOpen(this.dbOpen);
            this.repaint();
            this.sbMiddle.setText(" ");
            this.clearCombos();

            return true;
        }
        catch (Exception ex) {
            this.sbLeft.setText(" Error disconnecting");
            return false;
        }
    }

    /**
     * Empties all seven shared models and resets comboInit, so the next initOpenDB fills them
     * without clearing again.
     */
    private void clearCombos() {
        this.cboArtistModel.clearComboBox();
        this.cboNamesModel.clearComboBox();
        this.cboSubmitModel.clearComboBox();
        this.cboSongModel.clearComboBox();
        this.cboCollectionModel.clearComboBox();
        this.cboCategoryModel.clearComboBox();
        this.cboTypeModel.clearComboBox();
        this.comboInit = false;
    }

    private void initOpenDB() {
        // dbOpen is set first and testFolders resolves relative folder paths before any combo is
        // filled or any panel is told a database is open.
        this.dbOpen = true;
        this.testFolders();
        // Table numbers index Constant.tabTitle; the call for table 0 also fills cboNamesModel and
        // cboSubmitModel, and comboInit is set only after all five calls so none of them clears a
        // model.
        this.fillCombo(1, this.cboCategoryModel);
        this.fillCombo(0, this.cboArtistModel);
        this.fillCombo(3, this.cboCollectionModel);
        this.fillCombo(2, this.cboSongModel);
        this.fillCombo(5, this.cboTypeModel);
        this.comboInit = true;
        this.setDbOpen(this.dbOpen);
    }

    /**
     * Any open database is closed before the chooser appears, so cancelling the chooser leaves no
     * database open.
     */
    public void doOpenDatabase() {
        if (this.sql.conn != null) {
            if (!this.doDisconnect()) {
                return;
            }
        }

        File selectedFile = this.sql.getDatabase("Open TabOrganizer Database",
            this.sql.curFolder, this.sql.curDB);
        boolean ok = true;
        if (selectedFile == null) {
            return;
        }
        // Only an existing file whose name ends in ".dbk" is accepted; anything else shows warning
        // 005.
        if (selectedFile.exists() && selectedFile.getName().endsWith(".dbk")) {
            this.sql.curFolder = selectedFile.getParent().replace('\\', '/');
            this.sql.curDB = selectedFile.getName();
            // The timer starts only after a successful connection; a failed connect leaves
            // sql.conn null, so initOpenDB is skipped and the title gets no database name.
            if (this.sql.doConnect(this.sql.curFolder + "/", this.sql.curDB,
                                   this.sbLeft)) {
                this.setEnabledStatus(true);
                if (this.autoSave) { // stored as a preference
                    this.timer.start();
                }
            }
        }
        else {
            ok = false;
        }
        if (!ok) {
            this.showWarning("005 - The database [ " + selectedFile.getName() +
                             " ]\n" +
                             " was not found. Try again", null);
        }
        else if (this.sql.conn != null) {
            this.initOpenDB();
        }
        addDBtoTitle(this.sql.conn != null ? this.sql.curDB : "");
        this.statBarText = this.sbLeft.getText();
    }

    /**
     * With closeDB false an existing connection is not closed first; the constructor passes true,
     * but no connection exists yet at that point.
     */
    public void doReopenDB(boolean closeDB) {
        String path = this.sql.curFolder + "/" + this.sql.curDB;

        File dbFile = new File(path);
        // A missing file, or a path that is a folder, shows warning 004 and leaves the current
        // state as it was.
        if (dbFile.exists() && dbFile.isFile()) { // valid file, go ahead and open it
            if (closeDB) {
                if (this.sql.conn != null) {
                    if (!this.doDisconnect()) {
                        return;
                    }
                }
            }
            if (this.sql.doConnect(this.sql.curFolder + "/", this.sql.curDB,
                                   this.sbLeft)) {
                this.setEnabledStatus(true);
                if (this.autoSave) {
                    this.timer.start();
                }
                this.initOpenDB();
            }
            this.statBarText = this.sbLeft.getText();
        }
        else {
            this.showWarning("004 - The database [ " + sql.curDB +
                             " ] was not found.\n" +
                             "Please set the default database in preferences.\n",
                             null);
        }
    }

    /**
     * In demo mode only the registration message is shown; otherwise the current database is
     * closed first and the chooser asks for a new name.
     */
    public void doNewDatabase() {
        if (this.demo) {
            doRegMessage();
        }
        else {
            if (this.sql.conn != null) {
                if (!this.doDisconnect()) {
                    return;
                }
            }

            File selectedFile = this.sql.getDatabase(
                "New TabOrganizer Database", this.sql.curFolder, "");

            if (selectedFile != null) {
                this.sql.curFolder = selectedFile.getParent().replace('\\', '/');
                this.sql.curDB = selectedFile.getName();

                // add databases to end
                if (this.sql.curDB.indexOf(".dbk") == -1) {
                    if (this.sql.curDB.indexOf('.') != -1) {
                        this.sql.curDB = this.sql.curDB.substring(0,
                            this.sql.curDB.indexOf('.'));
                    }
                    this.sql.curDB = this.sql.curDB.concat(".dbk");
                    this.sql.curDB = this.sql.curDB.replace(' ', '_');
                }

                // Connects only after the files were created, and starts auto-save before
                // initOpenDB fills the combos.
                if (this.createNewDatabase(this.sql.curFolder, this.sql.curDB)) {
                    // create successful, now we can open it
                    if (this.sql.doConnect(this.sql.curFolder + "/",
                                           this.sql.curDB, this.sbLeft)) {
                        // connected to new database successfully
                        if (this.autoSave) { // stored as a preference
                            this.timer.start();
                        }
                        this.setEnabledStatus(true);
                        this.initOpenDB();
                    }
                }
                else {
                    this.showWarning(this.fileIO + this.installDir + "/config/dbk.ekf", null);
                }
            }
        }
    }

    /**
     * Builds the new database files from the config/dbk.ekf template: the template is copied to
     * databases/Empty.dbk, Gdb is run on that copy with "aa", the copy is deleted, and files in
     * lib/aa whose names start with "Empty" are renamed before Pdb is run into the chosen folder.
     */
    public boolean createNewDatabase(String dbkFolder, String dbkName) {
        final int DATA_BLOCK_SIZE = 2048;
        String srceFN = this.installDir + "/config/" + "dbk.ekf";
        // dbkName must contain a dot; doNewDatabase guarantees this by adding ".dbk".
        String baseName = dbkName.substring(0, dbkName.indexOf('.'));

        try {
            File srce = new File(srceFN);
            String destFN = this.installDir + "/databases/" + "Empty" + ".dbk"; // create the file in /databases directory
            File dest = new File(destFN);
            FileInputStream srceIS = new FileInputStream(srce);
            FileOutputStream destOS = new FileOutputStream(dest);

            int byteCount;
            byte[] data = new byte[DATA_BLOCK_SIZE];

            while ( (byteCount = srceIS.read(data, 0, DATA_BLOCK_SIZE)) != -1) {
                destOS.write(data, 0, byteCount);
            }
            srceIS.close();
            destOS.close();

            new Gdb("Empty.dbk", this.installDir + "/databases/", "aa", this.sql.prefs);

            // now delete the original file and rename all others
            dest.delete();

            srceFN = this.installDir + "/lib/" + "aa" + "/";
            srce = new File(srceFN);
            String fnArray[] = srce.list();

            for (int j = 0; j < fnArray.length; j++) {
                // Keeps everything from the first dot on: with dbkName "Rock.dbk", a file
                // "Empty.ext" is renamed to "Rock.ext".
                if (fnArray[j].indexOf("Empty") == 0) { // just rename it
                    dest = new File(srceFN + fnArray[j]);
                    destFN = baseName +
                        fnArray[j].substring(fnArray[j].indexOf('.'),
                                             fnArray[j].length());
                    File temp = new File(srceFN + destFN);
                    dest.renameTo(temp);
                }
            }

            new Pdb(dbkName, dbkFolder + "/", "aa",
                    sql.prefs, true);

        }
        catch (FileNotFoundException e) {
            return false;
        }
        catch (IOException ex) {
            return false;
        }
        return true;
    }

    public void doSaveDatabase() {
        // The current status text is saved and restored around the save; paintImmediately makes
        // "Saving" visible because the save runs on the event thread and no normal repaint would
        // happen until it ends.
        String msg = this.sbLeft.getText();
        this.sbLeft.setText("Saving : " + this.sql.curDB);
        this.sbLeft.paintImmediately(0, 0, 1000, 30);
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // The checkpoint runs before Pdb writes the database back to the current folder.
        this.sql.doCheckpoint();
        new Pdb(this.sql.curDB, this.sql.curFolder + "/", this.sql.dbFldrExt,
                this.sql.prefs, false);
        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        this.sbLeft.setText(msg);
    }

    /**
     * The timer is stopped during the save so another tick is not queued behind a slow save, and
     * restarted only if AutoSave is still on.
     */
    private void doAutoSave() {
        this.timer.stop();
        this.doSaveDatabase();
        if (this.autoSave) { // stored as a preference
            this.timer.start();
        }
    }

    /**
     * Writes to the same ~/.belvera file initPrefs reads. The window bounds stored here are applied
     * by the constructor on the next start.
     */
    private void savePrefs() {
        // ExplorerWidth is stored only once the Tablatures panel exists.
        if (this.tabPanel != null) {
            sql.prefs.setProperty("ExplorerWidth", "" + tabPanel.getExplorerWidth());
        }

        Rectangle pos = this.getBounds();
        this.sql.prefs.setProperty("ScreenX", Integer.toString(pos.x));
        this.sql.prefs.setProperty("ScreenY", Integer.toString(pos.y));
        this.sql.prefs.setProperty("ScreenW", Integer.toString(pos.width));
        this.sql.prefs.setProperty("ScreenH", Integer.toString(pos.height));

        String fn = System.getProperty("user.home") + "/.belvera/" + this.propName; // put in package for multi-user environment
        fn = fn.replace('\\', '/');
        try {
            FileOutputStream out = new FileOutputStream(fn); // key is the file name
            this.sql.prefs.store(out, "--- TabOrganizer Properties ---");
            out.close();
        }
        catch (IOException e) {
            // A write failure only prints the stack trace; exitApp continues and the process still
            // exits.
            e.printStackTrace();
        }
    }

    private void doOptions() {
        // -1 matches no tab index, so every panel is told it is inactive while the dialog is open;
        // the active tab is restored at the end.
        this.tabPanelActive( -1); // deactivate all

        OptionsPanel optionsPanel = new OptionsPanel(this, true, this.sql);

        Rectangle pos = this.getBounds();
        optionsPanel.setWatcher(watcher);
        Dimension dim = optionsPanel.getSize();
        optionsPanel.setBounds(pos.x + 20, pos.y + 80, dim.width, dim.height);
        optionsPanel.show();
        optionsPanel = null;
        // Read again after show() returns because the dialog edits the same sql.prefs.
        this.autoSave = Boolean.valueOf(this.sql.prefs.getProperty("AutoSave")).
            booleanValue();
        // Always stopped and restarted while a database is open, so a changed AutoSave
        // preference takes effect now.
        this.timer.stop();
        if (this.autoSave && this.dbOpen) { // stored as a preference
            this.timer.start();
        }

        // changed from the Preference dialog
        this.defType = this.sql.prefs.getProperty("DefaultType");
        this.defGenre = this.sql.prefs.getProperty("DefaultGenre");
        this.defCollection = this.sql.prefs.getProperty("DefaultCollection");

        this.tabPanelActive(this.activeTab);
    }

    /**
     * Decides whether the documentation zip from the class path is newer by its file time: the
     * time is stored as DocDate in milliseconds, and a different time causes DocDate to be updated
     * and the zip unpacked into installDir.
     */
    private void checkDocUpdate(ClassLoader cl) {
        final String zip = "TOdoc.zip";
        String docZip = this.installDir + "/" + zip;
        long date = 0L;

        if (this.sql.prefs.getProperty("DocDate") != null) {
            try {
                // An unparsable DocDate leaves 0, so any copied zip with a nonzero file time is
                // unpacked.
                date = Long.parseLong(this.sql.prefs.getProperty("DocDate"));
            }
            catch (Exception e) {
                System.out.println(e.toString());
            }
        }
        Common.copyResourceFile(cl, zip, docZip);
        File docFn = new File(docZip);

        // if the date is different, this is a newer set of files
        if (docFn.lastModified() != date) {
            this.sql.prefs.setProperty("DocDate",
                                       "" +
                                       docFn.lastModified());
            Common.unzipIt(this.installDir, this.installDir, zip);
        }
        // The copied zip is deleted whether or not it was unpacked.
        if (docFn.exists()) {
            docFn.delete();
        }
    }

    /**
     * Resets a database to its shipped content: tabs with tabID at or above key, and songs,
     * collections and names past their first row, are deleted through doDeleteQuery, whose table
     * numbers match fillCombo (0 names, 2 songs, 3 collections) plus 4 for tabs; stray files,
     * extra folders and the stored ID counter are then reset.
     */
    private void doResetDemo(int key) {
        String query;
        PreparedStatement ps;
        ResultSet rs;

        // The timer stays stopped for the whole reset; if anything throws, the error is printed
        // and the timer is not restarted.
        this.timer.stop();
        // Deletes any tabs from the selected index on
        query = "SELECT * FROM Tabs WHERE tabID >= ?";

        try {
            ps = this.sql.getConnection().prepareStatement(query);
            ps.setInt(1, key);
            rs = ps.executeQuery();

            while (rs.next()) { // call delete for each record that MUST be unique
                sql.doDeleteQuery(4, rs.getInt(1), "", true);
            }

            // also delete any songs, artist and collections ABOVE their
            // first entry (normal user songs...if any)
            query = "SELECT * FROM Songs WHERE songID > 1";
            ps = this.sql.getConnection().prepareStatement(query);
            rs = ps.executeQuery();
            while (rs.next()) { // call delete for each record that MUST be unique
                sql.doDeleteQuery(2, rs.getInt(1), "", true);
            }

            query = "SELECT * FROM Collections WHERE collectionID > 1";
            ps = this.sql.getConnection().prepareStatement(query);
            rs = ps.executeQuery();
            while (rs.next()) { // call delete for each record that MUST be unique
                sql.doDeleteQuery(3, rs.getInt(1), "", true);
            }

            query = "SELECT * FROM Names WHERE nameID > 1";
            ps = this.sql.getConnection().prepareStatement(query);
            rs = ps.executeQuery();
            while (rs.next()) { // call delete for each record that MUST be unique
                sql.doDeleteQuery(0, rs.getInt(1), "", true);
            }

            // create the list again
            Hashtable ht = new Hashtable();
            query =
                "SELECT Songs.name, tabSuffix, tabExt, artistID, submitterID, tabID " +
                "FROM Tabs, Songs " +
                "WHERE Tabs.songID = Songs.SongID";
            ps = this.sql.getConnection().prepareStatement(query);
            rs = ps.executeQuery();
            boolean useName = this.sql.prefs.getProperty("UseAltName").equals("true");
            while (rs.next()) {
                String tab =
                    this.buildFileName(rs.getString(1), rs.getInt(2)) + rs.getString(3);
                if (useName) {
                    tab = addName(rs.getInt(4), rs.getInt(5)) + tab;
                }
                ht.put(tab, new Integer(6));
            }

            // get all the programs and remove ALL files that were NOT
            // registered...file had to have been deleted
            query = "SELECT * FROM Programs WHERE programID > 1";
            ps = this.sql.getConnection().prepareStatement(query);
            rs = ps.executeQuery();
            File prgPath;
            Object obj;
            while (rs.next()) {
                prgPath = new File(rs.getString(4));
                File[] fnArray = prgPath.listFiles();

                for (int i = 0; i < fnArray.length; i++) {
                    obj = ht.get(fnArray[i].getName());

                    if (obj == null && fnArray[i].isFile()) {
                        fnArray[i].delete();
                    }
                }
            }

            // remove all the extra files
            this.clearFolder(this.installDir + "/AutoLoad");
            this.clearFolder(this.sql.prefs.getProperty("NewFiles"));
            this.clearFolder(this.sql.prefs.getProperty("DeletedFiles"));
            this.clearFolder(this.sql.prefs.getProperty("ZippedFiles"));

            // reset the IDs
            query = "SELECT * FROM Type";
            ps = this.sql.getConnection().prepareStatement(query);
            rs = ps.executeQuery();
            PreparedStatement ps2;
            if (rs.next()) {
                query = "UPDATE Type SET nextID = 50001 WHERE typeID = 1";
                ps2 = this.sql.getConnection().prepareStatement(query);
                ps2.executeUpdate();
            }

            // The old databases/Tabs.dbk is deleted, the current database reopened, and Tabs.zip
            // unpacked from lib into installDir.
            File dbBak = new File(this.installDir + "/databases/" + "Tabs" + ".dbk");
            if (dbBak.exists()) {
                dbBak.delete();
            }

            this.doReopenDB(true);

            // now restore the database from the original version
            Common.unzipIt(this.installDir + "/lib",
                           this.installDir, "Tabs.zip");

            if (this.autoSave) {
                this.timer.start();
            }
            // Tells Watcher listeners that records were added ("A").
            this.notifyWatcher("A");
        }
        catch (Exception e) {
            System.out.println("Reset: " + e.getMessage());
        }
    }

    /**
     * Deletes only the direct children of the folder; a subfolder is removed only if it is already
     * empty, and a missing folder is left alone.
     */
    public void clearFolder(String path) {
        File file = new File(path);
        if (file.exists()) {
            File[] fnArray = file.listFiles();

            for (int i = 0; i < fnArray.length; i++) {
                fnArray[i].delete();
            }
        }
    }

    /**
     * Called by exitApp after the connection was closed, preferences saved and the window hidden;
     * the installer gets sql.prefs and installDir and loads its resources from
     * org/belvera/TabMgr/res.
     */
    public void doUninstall() { // run the installer to remove files
        Installer install = new Installer(null, true, this.sql.prefs, null,
                                          this.installDir, null,
                                          null); // for optional uninstall
        install.setInstallerTitle(this.getWindowTitle());
        install.setResPath("org/belvera/TabMgr/res");
        install.setSize(500, 400);
        Point location = Common.centerOnScreen(this, install);
        install.setLocation(location.x, location.y);
        install.show();
    }

    /**
     * Sets the labels of six buttons; btnClear keeps its text whatever showText is.
     */
    public void setToolbar(boolean visible, boolean showText) {
        this.btnNew.setText(showText ? "New" : "");
        this.btnOpen.setText(showText ? "Open" : "");
        this.btnSave.setText(showText ? "Save" : "");
        this.btnPrint.setText(showText ? "Print" : "");
        this.btnPrefs.setText(showText ? "Prefs" : "");
        this.btnHelp.setText(showText ? "Help" : "");

        this.toolbar.setVisible(visible);
    }

    /**
     * Resolves stored folder paths for the open database: Programs rows whose path starts with
     * folderBase (case-sensitive) get installDir prepended and are written back, and the
     * DeletedFiles, NewFiles and ZippedFiles preferences get the same treatment with a
     * case-insensitive check, for example "MyTabs/Guitar" becoming installDir + "MyTabs/Guitar".
     */
    private void testFolders() {
        String tmpFldrBase = folderBase.toLowerCase();
        try {
            String query = "SELECT path, programID from Programs";
            String query2 = "UPDATE Programs set path = ? WHERE programID = ?";
            PreparedStatement ps;
            PreparedStatement ps2;
            ps = this.sql.getConnection().prepareStatement(query);
            ps2 = this.sql.getConnection().prepareStatement(query2);
            ResultSet rs = ps.executeQuery();
            String fn = "";
            while (rs.next()) {
                fn = rs.getString(1);
                if (rs.getString(1).startsWith(this.folderBase)) {
                    fn = this.installDir + fn;
                    ps2.setString(1, fn);
                    ps2.setInt(2, rs.getInt(2));
                    ps2.executeUpdate();
                }
                // Each folder is created if it does not exist, whether or not its path was
                // changed.
                this.verifyFolder(fn);
            }

            // A missing preference key throws inside the try, so the remaining folders are skipped
            // and the error is only printed.
            fn = this.sql.prefs.getProperty("DeletedFiles");
            if (fn.toLowerCase().startsWith(tmpFldrBase)) {
                fn = this.installDir + fn;
                this.sql.prefs.setProperty("DeletedFiles", fn);
            }
            this.verifyFolder(fn);

            fn = this.sql.prefs.getProperty("NewFiles");

            // also accept the "newtabs" folder name
            if (fn.toLowerCase().startsWith(tmpFldrBase) ||
                fn.toLowerCase().startsWith("newtabs")) {
                fn = this.installDir + fn;
                this.sql.prefs.setProperty("NewFiles", fn);
            }
            this.verifyFolder(fn);

            fn = this.sql.prefs.getProperty("ZippedFiles");
            if (fn.toLowerCase().startsWith(tmpFldrBase)) {
                fn = this.installDir + fn;
                this.sql.prefs.setProperty("ZippedFiles", fn);
            }
            this.verifyFolder(fn);
        }
        catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * mkdir creates only the last path element, so the parent folder must already exist.
     */
    private void verifyFolder(String fn) {
        File dir = new File(fn);
        if (!dir.exists()) {
            dir.mkdir();
        }
    }

    /**
     * Publishes a fixed seven-element array with this frame at index 2 and the change type at
     * index 3; the same Watcher is given to TabsPanel, MaintainPanel and the options dialog.
     */
    private void notifyWatcher(String type) {
        Object[] obj = new Object[7];
        obj[0] = new Integer(4);
        obj[1] = new Integer(1);
        obj[2] = this;
        obj[3] = type; // change type, e.g. add "A"
        obj[4] = "";
        obj[5] = new Boolean(true);
        obj[6] = new Integer(1);

        this.watcher.setData(obj);
    }

    /**
     * dbName only selects whether a name is shown; the text shown is sql.curDB, so "TabOrganizer
     * 1.1.5 [ old.dbk ]" becomes "TabOrganizer 1.1.5 [ new.dbk ]" after the next open, and an
     * empty dbName leaves just "TabOrganizer 1.1.5".
     */
    private void addDBtoTitle(String dbName) {
        String title = this.getTitle();

        int pos = title.indexOf("[");
        if (pos != -1) { // could be -1 for first time open
            title = title.substring(0, pos).trim();
        }
        if (!dbName.equals("")) {
            title = title + " [ " + this.sql.curDB + " ]";
        }
        this.setTitle(title);
    }

    /**
     * Only the panel whose index equals tab is told it is active; -1 deactivates all five, and
     * null checks cover calls made while addTabs is still creating them.
     */
    private void tabPanelActive(int tab) { // activate conversion directory, etc
        if (this.tabPanel != null) {
            this.tabPanel.tabPanelActive(tab == 0);
        }
        if (this.addPanel != null) {
            this.addPanel.tabPanelActive(tab == 1);
        }
        if (this.autoPanel != null) {
            this.autoPanel.tabPanelActive(tab == 2);
        }
        if (this.maintPanel != null) {
            this.maintPanel.tabPanelActive(tab == 3);
        }
        if (this.utilityPanel != null) {
            this.utilityPanel.tabPanelActive(tab == 4);
        }
    }

    /**
     * The display and filter controls and Clear are enabled only on the Tablatures tab with a
     * database open; New follows state except in demo mode, where it is always disabled.
     */
    private void setEnabledStatus(boolean state) {
        this.miFileSave.setEnabled(state);
        this.btnSave.setEnabled(state);
        this.lblDisplay.setEnabled(this.activeTab == 0 && state);
        this.cboDisplay.setEnabled(this.activeTab == 0 && state);
        this.lblFilter.setEnabled(this.activeTab == 0 && state);
        this.cboFilter.setEnabled(this.activeTab == 0 && state);
        this.btnClear.setEnabled(this.activeTab == 0 && state);
        if (demo) {
            state = false;
        }
        this.miFileNew.setEnabled(state);
        this.btnNew.setEnabled(state);
    }

    /**
     * Needs all five panels, so it may only run after build().
     */
    private void setDbOpen(boolean dbOpen) {
        this.tabPanel.setDbOpen(dbOpen);
        this.addPanel.setDbOpen(dbOpen);
        this.autoPanel.setDbOpen(dbOpen);
        this.maintPanel.setDbOpen(dbOpen);
        this.utilityPanel.setDbOpen(dbOpen);
    }

    /**
     * The text resource is copied over any file of that name in installDir each time, then shown
     * in a DialogViews window sized 625 by 400; the last location call, setLocationRelativeTo, is
     * the one that takes effect.
     */
    private void displayTextFile(String name, String title) {
        String fn = this.installDir + name;
        ClassLoader cl = getClass().getClassLoader();
        Common.copyResourceFile(cl, "org/belvera/TabMgr/res/" + name, fn);
        File file = new File(fn);
        DialogViews view = new DialogViews(this, true, 5,
                                           file, title, this, this.sql,
                                           false);
        view.setSize(625, 400);
        Point location = Common.centerOnParent(this, view.getSize());
        view.setLocation(location.x, location.y);
        view.setLocationRelativeTo(this);
        view.show();
        view = null;
    }

    public void doRegMessage() {
        showWarning("007 - Not available in un-registered version", null);
    }

    private void showWarning(String msg, String sysMsg) {
        Common.showWarning("TOR", msg, "TabOrganizer Warning", sysMsg);
    }

    private int getDialogResult(String msg, String sysMsg) {
        return Common.getDialogResult("TOR", msg, "TabOrganizer Warning", sysMsg);
    }

    /**
     * An artistID of 1 is treated as no artist and the submitter is named instead; "First" and
     * "Last" give "First Last - ", no row gives " - ", and a database error gives "Unknown - ".
     */
    private String addName(int artistID, int submitterID) {
        String tmp = "";
        int id = artistID == 1 ? submitterID : artistID;
        String query = "SELECT firstname, lastname FROM Names WHERE nameID = ?";
        PreparedStatement ps;
        ResultSet rs;

        try {
            ps = this.sql.getConnection().prepareStatement(query);
            ps.setInt(1, id);
            rs = ps.executeQuery();
            if (rs.next()) {
                tmp = rs.getString(1) + " " + rs.getString(2);
            }
        }
        catch (Exception e) {
            System.out.println("Reset - DB error finding Name");
            return "Unknown - ";
        }
        return tmp.trim() + " - ";
    }

    /**
     * For table 0 the model argument is ignored and the Names, Submit and Artist models are filled
     * from one query sorted case-insensitively by first and last name; other tables sort by name,
     * and for table 5 only rows whose sixth column is true are added.
     */
    public void fillCombo(int table, DbkListComboModel model) {
        if (this.comboInit) {
            if (table == 0) {
                this.cboArtistModel.clearComboBox();
                this.cboNamesModel.clearComboBox();
                this.cboSubmitModel.clearComboBox();
            }
            else {
                model.clearComboBox();
            }
        }

        StringBuffer query = new StringBuffer();
        query.append("SELECT * FROM ").append(Constant.tabTitle[table]).append(
            " ORDER BY");
        if (table == 0) {
            query.append(" upper(firstName), upper(lastName)");
        }
        else {
            query.append(" name");
        }

        PreparedStatement ps;
        ResultSet rs;
        short nameType;

        try {
            ps = this.sql.getConnection().prepareStatement(query.toString());
            rs = ps.executeQuery();
            String text;
            while (rs.next()) {
                text = rs.getString(2);
                if (table == 0) {
                    text = rs.getString(2) + " ";
                    text = text.concat(rs.getString(3)).trim();
                    // Every name goes into Names; name types 1 and 3 also go into Submit, and
                    // types 2 and 3 into Artist, so type 3 appears in both.
                    nameType = rs.getShort(4);
                    this.cboNamesModel.addElementConditional(
                        new DbkComboData(new Integer(rs.getInt(1)),
                                         text), false);
                    if (nameType == 1 || nameType == 3) {
                        this.cboSubmitModel.addElementConditional(
                            new DbkComboData(new Integer(rs.getInt(1)),
                                             text), false);
                    }
                    if (nameType > 1) {
                        this.cboArtistModel.addElementConditional(
                            new DbkComboData(new Integer(rs.getInt(1)),
                                             text), false);
                    }
                }
                else if (table == 5) { // only display active types
                    if (rs.getBoolean(6)) { // active
                        model.addElementConditional(
                            new DbkComboData(new Integer(rs.getInt(1)),
                                             text), false);
                    }
                }
                else {
                    model.addElementConditional(
                        new DbkComboData(new Integer(rs.getInt(1)),
                                         text), false);
                }
            }
            // After loading, the element at index 0 is removed from each filled model; errors are
            // only printed.
            if (table == 0) {
                this.cboSubmitModel.removeElementAt(0);
                this.cboArtistModel.removeElementAt(0);
                this.cboNamesModel.removeElementAt(0);
            }
            else {
                model.removeElementAt(0);
            }
            rs.close();
        }
        catch (Exception e) {
            e.printStackTrace();
            System.err.println("Combo Load data error: " + e.toString());
        }
    }

    /**
     * The combo's editor component must be a JTextField, or the cast throws; the returned field is
     * where the given action and focus listeners were attached.
     */
    public JTextField initCombo(JComboBox combo, DbkListComboModel model,
                                boolean colored, ActionListener action,
                                FocusListener focus) {
        combo.setModel(model);
        new AutoFillEditor(combo, model);

        JTextField tf = (JTextField)combo.getEditor().getEditorComponent();
        tf.addActionListener(action);
        tf.addFocusListener(focus);
        if (colored) {
            tf.setBackground(reqdField);
        }
        return tf;
    }

    /**
     * The first token is the first name; later tokens of one letter, or two characters containing
     * a dot, join the first name, and the rest form the last name: "First B. Last III" gives
     * "First B." and "Last III".
     */
    public Object[] getFirstLastNames(String s) {
        String[] names = new String[]{"",
            ""};
        StringTokenizer st = new StringTokenizer(s, " ");
        int index = 0;

        while (st.hasMoreTokens()) {
            String tmp = st.nextToken();
            if (index == 0) { // assume first name
                names[index] = tmp;
                index++;
            }
            else { // could be Jr., Ph. D., etc
                int len = tmp.length();
                if ( (len == 1) || (len == 2 && tmp.indexOf('.') != -1)) {
                    names[0] = names[0].concat(" " + tmp);
                }
                else {
                    names[index] = names[index].concat(tmp + " ");
                }
            }
        }
        // An empty or blank input gives two empty strings, and a single word gives an empty last
        // name.
        return new Object[]{names[0].trim(),
            names[1].trim()};

    }

    public Watcher getWatcher() {
        return this.watcher;
    }

    public Properties getPrefs() {
        return this.sql.prefs;
    }

    public SqlUtil getSql() {
        return this.sql;
    }

    public JLabel getStatusBar() {
        return this.sbLeft;
    }

    /**
     * Each label is written only if it already exists.
     */
    public void setPanelStatusBar(String middle, String right) {
        if (sbMiddle != null) {
            this.sbMiddle.setText(middle);
        }
        if (this.sbRight != null) {
            this.sbRight.setText(right);
        }
    }

    /**
     * Returns the middle and right texts in the order setPanelStatusBar takes them, so a panel can
     * save and restore them.
     */
    public Object[] getPanelStatusBar() {
        return new String[]{sbMiddle.getText(), sbRight.getText()};
    }

    /**
     * Appends "/" and resolves a relative value under installDir: "MyTabs/New" becomes installDir
     * + "MyTabs/New/"; the prefix check here is case-sensitive, unlike the preference checks in
     * testFolders.
     */
    public String getFolder(String prop) {
        String tmp = this.sql.prefs.getProperty(prop) + "/";
        if (tmp.startsWith(this.folderBase)) {
            tmp = this.installDir + tmp;
        }
        return tmp;
    }

    /**
     * Builds "name-NN" with at least two suffix digits and makes it usable as a file name: "AC/DC:
     * Live?" with suffix 7 gives "AC-DC- Live-07", and suffix 12 gives "-12" with no padding.
     */
    public String buildFileName(String name, int suffix) {
        StringBuffer file = new StringBuffer(name + "-");

        if (suffix < 10) {
            file.append("0");
        }
        file.append("" + suffix);

        for (int i = 0; i < file.length(); i++) {
            if (file.charAt(i) == ':' || file.charAt(i) == '\\' ||
                file.charAt(i) == '/' || file.charAt(i) == '|') {
                file.setCharAt(i, '-');
            }
            else if (file.charAt(i) == '"') {
                file.setCharAt(i, '\'');
            }
            else if (file.charAt(i) == '>' || file.charAt(i) == '<' ||
                     file.charAt(i) == '*' || file.charAt(i) == '?') {
                // After a deletion the index steps back so the loop's increment examines the
                // character that moved into this position.
                file.deleteCharAt(i);
                if (i > 0) {
                    i--;
                }
            }
        }
        return file.toString();
    }

    public String getNameString(String name) {
        return name + " - ";
    }

    /**
     * type 'P' returns column 3, 'F' column 4 (the folder doResetDemo and testFolders use), and
     * 'B' both as an Object[]; no row, any other type or a database error returns "".
     */
    public Object getProgramInfo(char type, int key) {
        String query = "SELECT * FROM Programs WHERE programID = " + key;
        PreparedStatement ps = null;
        ResultSet rs;

        try {
            ps = this.sql.getConnection().prepareStatement(query);
            rs = ps.executeQuery();

            if (rs.next()) {
                if (type == 'P') {
                    return rs.getString(3);
                }
                else if (type == 'F') {
                    return rs.getString(4);
                }
                else if (type == 'B') {
                    return new Object[]{rs.getString(3),
                        rs.getString(4)};
                }
            }
        }
        catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
        }
        finally {
            try {
                if (ps != null) {
                    ps.close();
                }
            }
            catch (SQLException e) {
            }
        }
        return "";
    }

    /**
     * Reads the next ID from column 4 of the first Type row; callers pass the ID they used to
     * setNextTabID, which stores id + 1, so 120 is followed by 121.
     */
    public int getNextTabID() {
        String query = "SELECT * from Type";
        PreparedStatement ps;
        ResultSet rs;
        int id = -1;

        try {
            ps = this.sql.getConnection().prepareStatement(query);
            rs = ps.executeQuery();
            if (rs.next()) {
                id = rs.getInt(4);
                // In demo mode an ID above column 5 shows warning 009, sets demoLimit and returns
                // -1; errors also leave -1.
                if (demo && id > rs.getInt(5)) {
                    Common.showWarning("FRT",
                                       "009 -- The maximum files that can be saved in the\n" +
                                       "demo version has been reached.  The file will not be saved",
                                       "Demo Maximum Warning", null);
                    this.demoLimit = true;
                    return -1;
                }
            }
        }
        catch (Exception e) {
        }
        return id;
    }

    public void setNextTabID(int id) {
        PreparedStatement ps;
        try {
            String query = "UPDATE Type set nextID = ? WHERE typeID = 1";
            ps = this.sql.getConnection().prepareStatement(query);
            ps.setInt(1, id + 1);
            ps.executeUpdate();
        }
        catch (Exception e) {
        }
    }

    /**
     * week is the Sunday that ends the week the program started in, captured once in the constructor.
     */
    public void doUpdate(int type, String srce, String dest) {
        try {
            // Errors are only printed, so a failed insert does not stop the caller.
            String query = "INSERT INTO Ftp (week,type,srce,dest) VALUES (?,?,?,?)";
            PreparedStatement ps = sql.getConnection().prepareStatement(query);
            ps.setDate(1, Common.getDateObject(sundayString, "yyyy-MM-dd"));
            ps.setInt(2, type);
            ps.setString(3, srce);
            ps.setString(4, dest);
            ps.executeUpdate();
        }
        catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Returns JOptionPane.YES_OPTION, NO_OPTION, or CLOSED_OPTION when the dialog is closed
     * without a choice.
     */
    public int doCancelWarning(String prefix) {
        return JOptionPane.showOptionDialog(this,
                                            prefix +
                                            "008 - Any changes will be lost!\n\n" +
                                            "Do you wish to cancel?",
                                            "Cancel Warning",
                                            JOptionPane.YES_NO_OPTION,
                                            JOptionPane.QUESTION_MESSAGE, null,
                                            null, null);
    }

    /**
     * type is placed into the sentence as given, so "deleted" gives "cannot be deleted."
     */
    public void doSystemRecWarning(String type) {
        Common.showWarning("SYS",
                           "001 -- This is a system record and\n" +
                           "and cannot be " + type + ".\n",
                           "System Record Warning", null);
    }

    /**
     * The zip list (Utilities > Zip Files) follows a tab's file: the entry of that program key and
     * name takes the new key and name, or is dropped when newName is null.
     */
    public void renameZipFile(int type, String name, int newType, String newName) {
        // Runs from the end so removing an element does not shift entries not yet visited; every
        // matching entry is updated or removed.
        for (int i = this.zipFiles.size() - 1; i >= 0; i--) {
            Object[] data = (Object[]) this.zipFiles.elementAt(i);
            if (data[0].equals(new Integer(type)) && data[1].equals(name)) {
                if (newName == null) {
                    this.zipFiles.removeElementAt(i);
                }
                else {
                    this.zipFiles.setElementAt(new Object[] {new Integer(newType), newName}, i);
                }
            }
        }
    }

    /**
     * Returns "" on success or when both paths are equal after separators are normalized; when
     * renameTo fails, for example across drives, the file is copied in 2048-byte blocks and the
     * source deleted, and a failure returns the fileNotFound or fileIO prefix.
     */
    public String renameFile(File curFN, File newFN) {
        try {
            // careful here...we could be converting to the SAME file name
            if (curFN.toString().replace('\\', '/').equals(newFN.toString().
                replace('\\', '/'))) {
                return "";
            }

            if (!curFN.renameTo(newFN)) {
                FileInputStream input = new FileInputStream(curFN);
                FileOutputStream output = new FileOutputStream(newFN);

                int count = 0;
                byte[] buffer = new byte[2048];
                while ( (count = input.read(buffer, 0, 2048)) != -1) {
                    output.write(buffer, 0, count);
                }

                output.flush();
                output.close();
                input.close();

                // done with the file, delete it
                curFN.delete();
            }
        }
        catch (FileNotFoundException e) {
            System.out.println(e.toString());
            return fileNotFound;
        }
        catch (IOException e) {
            System.out.println(e.toString());
            return fileIO;
        }
        return "";
    }

    /**
     * Tablatures and Add Tabs are asked hasChanged() on leaving, but the result is not used here,
     * so the switch goes ahead; then activeTab, the panels' active state and the toolbar controls
     * follow the new tab.
     */
    private void tabPaneChanged(ChangeEvent evt) { // remove the active Panel
        if (this.activeTab == 0) {
            tabPanel.hasChanged();
        }
        else if (this.activeTab == 1) {
            addPanel.hasChanged();
        }

        this.activeTab = this.tabPane.getSelectedIndex();
        this.tabPanelActive(activeTab);
        this.setEnabledStatus(dbOpen);
    }

    final void exitForm(WindowEvent evt) {
        this.exitApp();
    }

    final void appActionPerformed(ActionEvent ev) {
        Object srce = ev.getSource();

        // Any JComboBox source, not just the toolbar combos, is passed to the Tablatures panel.
        if (srce == this.btnClear) {
            this.tabPanel.clearButtonAction();
        }
        else if (srce instanceof JComboBox) {
            this.tabPanel.comboAction(srce);
        }
        else if (srce == this.miFileOpen || srce == this.btnOpen) {
            this.doOpenDatabase();
        }
        else if (srce == this.miFileSave || srce == this.btnSave) {
            this.doSaveDatabase();
        }
        else if (srce == this.miFilePrefs || srce == this.btnPrefs) {
            this.doOptions();
        }
        else if (srce == this.miFileNew || srce == this.btnNew) {
            this.doNewDatabase();
        }
        else if (srce == this.miFontSmall || srce == this.miFontMedium || srce == this.miFontLarge) {
            // always set the font size
            this.fontSize = 0;
            if (srce == this.miFontMedium) {
                this.fontSize = 1;
            }
            else if (srce == this.miFontLarge) {
                this.fontSize = 2;
            }

            // make sure we aren't using the old properties
            this.visionImpaired = false;
            this.sql.prefs.setProperty("VisionImpaired", visionImpaired + "");

            // set, based on state
            this.sql.prefs.setProperty("FontSize", this.fontSize + "");

            this.setVisionImpaired();
            this.updateGUI();
        }
        else if (srce == this.miFileExit) {
            this.exitApp();
        }
        else if (srce == this.miHelp || srce == btnHelp) {
            try {
                // Opens the help page from the install directory in the system browser; a failure
                // is only printed.
                BrowserLauncher.openURL("file://" + this.installDir +
                                        "doc/index.htm");
            }
            catch (IOException e) {
                System.out.println(e.toString());
            }
        }
        else if (srce == this.miHelpQuick) {
            try {
                BrowserLauncher.openURL("file://" + this.installDir +
                                        "doc/quick.htm");
            }
            catch (IOException e) {
                System.out.println(e.toString());
            }
        }
        else if (srce == this.miHelpAbout) {
            // The About and Register dialogs open 20 pixels right and 80 pixels below the frame's
            // top-left corner at fixed sizes.
            AboutPanel aboutPanel = new AboutPanel(this, true, this.sql, ftabVersion);
            Rectangle pos = this.getBounds();
            aboutPanel.setBounds(pos.x + 20, pos.y + 80, 415, 340);
            aboutPanel.show();
            aboutPanel = null;
        }
        else if (srce == this.miHelpRegister) {
            RegisterDialog regPanel = new RegisterDialog(this, true);
            Rectangle pos = this.getBounds();
            regPanel.setBounds(pos.x + 20, pos.y + 80, 470, 230);
            regPanel.show();
            regPanel = null;
        }
        else if (srce == this.miHelpChangeLog || srce == this.miHelpReadme) {
            if (srce == miHelpChangeLog) {
                this.displayTextFile("ChangeLog.txt", "Change Log");
            }
            else if (srce == this.miHelpReadme) {
                this.displayTextFile("Readme.txt", "Read Me");
            }
        }
        else if (srce == this.miSpecUninstall) {
            int result = this.getDialogResult(
                "003 - This will delete the files that were created by the\n" +
                "Brightwave Installer the first time the program as executed. If you\n" +
                "have added databases, folders and other files to any of the\n" +
                "installation folders, they will NOT be deleted. Futher instructions\n" +
                "for completely uninstalling the program is included in the\n" +
                "[ DeleteInfo.txt ] that was saved in your installation directory.\n" +
                "\n" +
                "If you re-run the program, the Brightwave Installer will be invoked to\n" +
                "re-install the deleted files. It is entirely safe to re-install into\n" +
                "an existing installation directory\n" +
                "\n" +
                "Do you want to uninstall TabOrganizer?\n" +
                "\n" +
                "YES to confirm, NO to cancel.\n", null);
            // On YES the flag makes exitApp run the uninstaller after saving preferences; exitApp
            // can still cancel if a panel has pending edits.
            if (result == JOptionPane.YES_OPTION) {
                this.uninstall = true;
                this.exitApp();
            }
        }
        else if (srce instanceof JRadioButtonMenuItem) { // update look and theme
            // A theme item that selects a new theme stores it and returns; a look-and-feel item,
            // or the current theme's item, falls through to the look-and-feel check, where the
            // Windows item stores the system look-and-feel class name.
            int theme = this.currentTheme;
            if (srce == miTheme0) {
                theme = 0;
            }
            if (srce == miTheme1) {
                theme = 1;
            }
            if (srce == miTheme2) {
                theme = 2;
            }
            if (srce == miTheme3) {
                theme = 3;
            }
            if (srce == miTheme4) {
                theme = 4;
            }
            if (srce == miTheme5) {
                theme = 5;
            }

            if (theme != this.currentTheme) {
                this.currentTheme = theme;
                this.sql.prefs.setProperty("Theme",
                                           "" +
                                           this.currentTheme);
                this.setTheme(this.currentTheme);
                this.updateGUI();
                return;
            }
            String laf = this.currentLookAndFeel;

            if (srce == miLaf3D) {
                laf = MODERN3D;
            }
            if (srce == miLafFlat) {
                laf = MODERNFLAT;
            }
            if (srce == miLafXP) {
                laf = MODERNXP;
            }
            if (srce == miLafMetal) {
                laf = METAL;
            }
            if (srce == miLafWindows) {
                laf = UIManager.getSystemLookAndFeelClassName();
            }

            if (!laf.equals(this.currentLookAndFeel)) {
                this.currentLookAndFeel = laf;
                this.sql.prefs.setProperty("LAF", laf);
                // The theme menu is enabled only when the look-and-feel string contains "plastic",
                // compared case-sensitively.
                this.mnThemes.setEnabled(this.currentLookAndFeel.indexOf("plastic") != -1);
                this.setLAF(laf);
                this.updateGUI();
                return;
            }
        }
    }

    /**
     * A true hasChanged() from the Tablatures or Add Tabs panel cancels the exit; otherwise
     * disconnect errors are printed and shutdown goes on, preferences are saved when InstallDir is
     * not empty, the window is hidden, and the uninstaller runs if requested before the process
     * exits.
     */
    private void exitApp() {
        if (this.tabPanel != null) { // check for edits going on
            if (this.tabPanel.hasChanged()) {
                return;
            }
        }
        if (this.addPanel != null) { // check for edits going on
            if (this.addPanel.hasChanged()) {
                return;
            }
        }

        try {
            this.sql.doDisconnect(this.sbLeft, this.sql.curFolder + "/",
                                  sql.curDB);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("Error disconnecting " + ex.toString());
        }

        if (!this.sql.prefs.getProperty("InstallDir").equals("")) {
            this.savePrefs(); // no info, don't save
        }
        this.sql.cleanUp("aa");
        this.sql.cleanUp("zz");

        this.setVisible(false);
        if (this.uninstall) {
            this.doUninstall();
        }
        System.exit(0);
    }

    /**
     * Filled on first use by classForName and reused afterwards.
     */
    static Class metalLookAndFeelClass;
    static Class tabMgrClass;

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an Error, so callers need no catch.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
