/*
 * Runs the program as if under Web Start and drives its installer through dialogs answered ahead
 * of time. The install is made once in startAsWebStart and shared by the tests. NAME_ASCENDING
 * ordering puts the uninstall test after the two install tests, so the installed files are still
 * there when they are read. The middle test builds its own Installer on a broken folder and leaves
 * the shared install alone.
 */
package org.belvera.TabMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.belvera.install.Installer;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * J2: the first run under Web Start asks for the install folder and unpacks TOdata.zip and
 * TOdoc.zip there; J10: Special > Uninstall, confirmed, exits and deletes what the install logged.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InstallTest {
    /**
     * The install folder chosen at start, shared by every test.
     */
    private static File dir;
    private static TabMgr app;

    @BeforeClass
    public static void startAsWebStart() throws Exception {
        // AWT makes no main application context when it starts with this property set: start it first
        App.edt(() -> { });
        // With this property set, the start takes the Web Start path and asks where to install.
        System.setProperty("javawebstart.version", "1.0");
        dir = Files.createTempDirectory("toWebInst").toFile();
        // The installer window is answered with Continue, Install and Exit in that order.
        App.answer(w -> {
            App.button(w, "Continue").doClick(); // the folder chooser, answered below
            App.button(w, "Install").doClick();
            App.button(w, "Exit").doClick();
        });
        App.choose(dir);
        app = App.start();
        App.settle();
    }

    @Test
    public void installUnpacksIntoTheChosenFolderAndOpensItsDatabase() throws Exception {
        // installDir ends in a slash, and the paths checked below are built on it.
        assertEquals(dir.getPath() + "/", app.installDir);
        String log = new String(Files.readAllBytes(new File(dir, "InstallInfo.txt").toPath()));
        // One file from the data zip, the database and one page from the doc zip must each exist
        // and be logged as CREATED with its full path.
        for (String f : new String[] {"config/dbk.ekf", "databases/TabOrganizer.dbk", "doc/index.htm"}) {
            assertTrue(f, new File(dir, f).isFile());
            assertTrue(log, log.contains("CREATED: " + dir.getPath() + "/" + f));
        }
        assertNotNull(app.sql.conn);
        assertEquals(dir.getPath() + "/databases", app.sql.curFolder);
    }

    @Test
    public void installThatCannotUnpackTheDataIsNotReportedComplete() throws Exception {
        // The chosen folder holds a file named config, so TOdata.zip cannot unpack; TOdoc.zip can.
        File bad = Files.createTempDirectory("toBadInst").toFile();
        assertTrue(new File(bad, "config").createNewFile());
        Properties settings = new Properties();
        // An empty InstallDir marks the install as not done. It must still be empty after the
        // failed unpack.
        settings.setProperty("InstallDir", "");
        // The Installer is built directly on its own settings, both zips and a temporary
        // preferences folder, so the shared install is left as it is.
        Installer installer = new Installer(null, false, settings, new String[] {"TOdata.zip", "TOdoc.zip"},
            Files.createTempDirectory("toPrefs").toString(), "TabOrganizer.properties", "dat.map");
        App.choose(bad);
        App.click(App.button(installer, "Continue"));
        App.click(App.button(installer, "Install"));
        App.settle();
        // The window is disposed on the event thread once the install has run.
        App.edt(installer::dispose);
        // The doc zip unpacked even though the data zip could not.
        assertTrue(new File(bad, "doc/index.htm").isFile());
        assertEquals("a failed install is marked not done", "", settings.getProperty("InstallDir"));
    }

    @Test
    public void uninstallDeletesTheInstalledFiles() throws Exception {
        // Yes is queued for the uninstall question before the menu click that asks it.
        App.press("Yes");
        App.answer(w -> {
            App.button(w, "Un-Install").doClick();
            App.button(w, "Exit").doClick();
        });
        try {
            App.click(app.miSpecUninstall);
            fail("the program did not exit");
        }
        catch (App.Exit e) {
            assertEquals(Integer.valueOf(0), App.exitStatus);
        }
        assertFalse(new File(dir, "config/dbk.ekf").exists());
        assertFalse(new File(dir, "databases/TabOrganizer.dbk").exists());
        assertFalse(new File(dir, "doc/index.htm").exists());
        assertFalse("preferences gone", new File(App.home, ".belvera/TabOrganizer.properties").exists());
        String log = new String(Files.readAllBytes(new File(dir, "DeleteInfo.txt").toPath()));
        // The delete log names each removed file by its full path followed by "-- deleted".
        assertTrue(log, log.contains(dir.getPath() + "/config/dbk.ekf -- deleted"));
        assertTrue(log, log.contains("The un-install has finished"));
    }
}
