/*
 * Drives File > New, File > Open, File > Save and the AutoSave timer against a freshly started
 * program, then checks the files and views they leave. Each test gets its own program from
 * start(), which waits for it to settle before any menu item is clicked. Dialogs are answered
 * before the click that opens them, with App.choose for file choosers. The save test reads the
 * rows back out of the .dbk zip through script(), comparing the .dbk with its .bak to tell the new
 * save from the kept copy.
 */
package org.belvera.TabMgr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionListener;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JPanel;
import javax.swing.Timer;

import org.belvera.util.models.DbkTableRowData;
import org.junit.Before;
import org.junit.Test;

/** J3 File > New, J4 File > Open, J5 File > Save and AutoSave, from the program's start. */
public class DatabaseTest {
    private TabMgr app;

    @Before
    public void start() throws Exception {
        app = App.start();
        App.settle();
    }

    @Test
    public void newDatabaseIsMadeFromTemplateAndOpened() throws Exception {
        File dir = Files.createTempDirectory("toNew").toFile();
        // The chooser gets a name with a space and no extension; the assertion below expects
        // My_Songs.dbk, so New turns the space into an underscore and appends .dbk.
        App.choose(new File(dir, "My Songs"));
        App.click(app.miFileNew);
        App.settle();

        assertTrue(new File(dir, "My_Songs.dbk").isFile());
        // A live connection shows the new database was also opened, not only written.
        assertNotNull(app.sql.conn);
        assertTrue(app.sbLeft.getText(), app.sbLeft.getText().contains("My_Songs.dbk"));
        // the system rows: 60 genres and the 7 programs shown in the drop-downs
        assertEquals(60, app.cboCategoryModel.getSize());
        assertEquals(7, app.cboTypeModel.getSize());
    }

    @Test
    public void openDatabaseOpensTheChosenFile() throws Exception {
        File dir = Files.createTempDirectory("toOpen").toFile();
        File other = new File(dir, "Other.dbk");
        // A copy of config/dbk.ekf opens as a real database; it yields the same 60 genres as a new
        // one.
        Files.copy(new File(App.inst, "config/dbk.ekf").toPath(), other.toPath());
        // A file that is no database first: refused, and the next Open sets up the views once.
        File fake = new File(dir, "fake.dbk");
        Files.write(fake.toPath(), "not a database".getBytes());
        App.choose(fake);
        App.click(app.miFileOpen);
        App.settle();
        // The refusal is read from the last message the driver saw, and the title must not name
        // the fake file.
        assertTrue(App.lastSeen(), App.lastSeen().contains("could not be opened"));
        assertFalse(app.getTitle(), app.getTitle().contains("fake.dbk"));
        App.choose(other);
        App.click(app.miFileOpen);
        App.settle();

        assertNotNull(app.sql.conn);
        // Open keeps the chosen file's folder and name apart.
        assertEquals(dir.getPath(), app.sql.curFolder);
        assertEquals("Other.dbk", app.sql.curDB);
        assertTrue(app.sbLeft.getText(), app.sbLeft.getText().contains("Other.dbk"));
        assertTrue(app.getTitle(), app.getTitle().endsWith("[ Other.dbk ]"));
        assertEquals(60, app.cboCategoryModel.getSize());
        // A single component in pnlGenre is the check that the views were built once across the
        // failed Open and this one.
        assertEquals(1, ((JPanel) App.field(App.field(app, "maintPanel"), "pnlGenre")).getComponentCount());
    }

    @Test
    public void saveAndAutoSaveWriteTheDbkAndKeepThePreviousAsBak() throws Exception {
        File dbk = new File(app.sql.curFolder, app.sql.curDB);
        // The .bak sits beside the open database, with .dbk swapped for .bak.
        File bak = new File(app.sql.curFolder, app.sql.curDB.replace(".dbk", ".bak"));
        byte[] before = Files.readAllBytes(dbk.toPath());
        // Inserts through the sql layer into table 1, which ExitTest finds as Categories. The
        // script stores the value as the quoted literal 'Zydeco'.
        app.sql.doInsertQuery(1, new DbkTableRowData(null, new Object[] {"Zydeco"}), "Zydeco");
        App.click(app.miFileSave);

        // After Save, the .bak holds exactly the bytes the .dbk had before the change.
        assertArrayEquals(before, Files.readAllBytes(bak.toPath()));
        assertTrue(script(dbk).contains("'Zydeco'"));

        // The AutoSave timer is private, so it is read through App.field.
        Timer timer = App.field(app, "timer");
        assertTrue("AutoSave timer runs", timer.isRunning());
        app.sql.doInsertQuery(1, new DbkTableRowData(null, new Object[] {"Yodel"}), "Yodel");
        // Firing its listeners on the event thread runs one AutoSave tick at once instead of
        // waiting out the delay. Null is passed as the event.
        App.edt(() -> {
            for (ActionListener l : timer.getActionListeners()) {
                l.actionPerformed(null);
            }
        });

        assertTrue(script(dbk).contains("'Yodel'"));
        // The .bak now holds the explicit save, with Zydeco but not Yodel. Each save pushes the
        // previous .dbk back one step.
        assertTrue(script(bak).contains("'Zydeco'"));
        assertTrue(!script(bak).contains("'Yodel'"));
        // The tick must leave the timer running for the next AutoSave.
        assertTrue("timer restarted", timer.isRunning());
    }

    /** The HSQLDB script (schema and rows) inside a .dbk. */
    static String script(File dbk) throws Exception {
        // The .dbk is opened as a zip. The first entry whose name ends in .script is returned as
        // text.
        try (ZipFile zip = new ZipFile(dbk)) {
            for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                if (e.getName().endsWith(".script")) {
                    // ISO-8859-1 maps every byte to one char, so any content can be searched.
                    return new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.ISO_8859_1);
                }
            }
        }
        // With no .script entry the result is empty, and every contains check then fails.
        return "";
    }
}
