/*
 * Tests database handling on the real program started by `App.start`. A database is opened by
 * choosing a file with `App.choose` and clicking File Open; afterwards `app.sql.conn` is either
 * the live JDBC connection or null. The first test adds rows with plain SQL and checks that
 * `doDeleteQuery` refuses a name or category that a Tabs row uses. The second opens a file that is
 * not a database. The third builds a .dbk zip by hand, unpacks it with `Gdb` and packs it back
 * with `Pdb`.
 */
package org.belvera.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.belvera.TabMgr.App;
import org.belvera.TabMgr.TabMgr;
import org.junit.Test;

/** The rules of SqlUtil, Gdb and Pdb that opening and saving a database rest on. */
public class SqlUtilTest {
    @Test
    public void deleteRefusesARowThatTabsReferences() throws Exception {
        final TabMgr app = App.start();
        App.settle();
        // Copying the template gives an empty database that the test may change without touching
        // the installed file.
        File dbk = new File(Files.createTempDirectory("toDel").toFile(), "Del.dbk");
        Files.copy(new File(App.inst, "config/dbk.ekf").toPath(), dbk.toPath()); // the empty template
        App.choose(dbk);
        App.click(app.miFileOpen);
        App.settle();
        // Name 2 is created so the Tabs row below can use it as its `artistID`.
        app.sql.conn.createStatement().executeUpdate("INSERT INTO Names VALUES(2,'Ann','Lee',2,'','','')");
        // Tab 50001 uses category 5 and artist 2, which makes both undeletable below.
        app.sql.conn.createStatement().executeUpdate(
            "INSERT INTO Tabs (tabID, songID, submitterID, collectionID, categoryID, artistID)"
            + " VALUES (50001, 1, 1, 1, 5, 2)");
        final int[] res = new int[1];
        // Runs on the event thread because the refusal shows a message; a first argument of 0 here
        // addresses Names, and 1 below addresses Categories.
        App.edt(() -> res[0] = app.sql.doDeleteQuery(0, 2, "Ann Lee", false)); // used as artist
        App.settle();
        // A result of 0 means the row was refused.
        assertEquals(0, res[0]);
        assertTrue(App.lastSeen(), App.lastSeen().contains("cannot be deleted"));
        // Category 5 is in use and is refused with 0; category 6 is not used, so it is deleted and
        // 1 is returned.
        assertEquals(0, app.sql.doDeleteQuery(1, 5, "Bluegrass", true));
        assertEquals(1, app.sql.doDeleteQuery(1, 6, "Blues", true));
        // Joining the two tables counts 1 only if both name 2 and category 5 are still present.
        ResultSet rs = app.sql.conn.createStatement().executeQuery(
            "SELECT COUNT(*) FROM Names, Categories WHERE nameID = 2 AND categoryID = 5");
        rs.next();
        assertEquals(1, rs.getInt(1));
    }

    @Test
    public void connIsNullWhenOpenFails() throws Exception {
        final TabMgr app = App.start();
        App.settle();
        File bad = new File(Files.createTempDirectory("toBad").toFile(), "Broken.dbk");
        Files.write(bad.toPath(), "not a database".getBytes());
        App.choose(bad);
        App.click(app.miFileOpen);
        App.settle();
        assertNull(app.sql.conn);
        // Every message shown is joined and searched, not only the last one.
        assertTrue(String.join("", App.seen), String.join("", App.seen).contains("could not be opened"));
    }

    @Test
    public void gdbUnpacksToAnAbsoluteInstallFolderWithoutLibAndPdbPacksEveryFileBack() throws Exception {
        File inst = Files.createTempDirectory("toGdb").toFile();
        File src = Files.createTempDirectory("toSrc").toFile();
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(new File(src, "Songs.dbk").toPath()))) {
            zip.putNextEntry(new ZipEntry("db/")); // a folder entry, as zip tools write
            zip.closeEntry();
            // Five files share the base name Empty; the check below finds Songs.script, so `Gdb`
            // names the unpacked files after the .dbk.
            for (String ext : new String[] {".properties", ".script", ".log", ".data", ".backup"}) {
                zip.putNextEntry(new ZipEntry("db/Empty" + ext));
                zip.write("SET SCHEMA PUBLIC\n".getBytes());
                zip.closeEntry();
            }
        }
        Properties prefs = new Properties();
        // An absolute install folder; `Gdb` unpacks under its `lib/aa`, taking "aa" from its third
        // argument.
        prefs.setProperty("InstallDir", inst.getAbsolutePath());
        new Gdb("Songs.dbk", src.getPath() + "/", "aa", prefs);
        assertTrue(new File(inst, "lib/aa/Songs.script").isFile());
        // `Pdb` packs the unpacked files back into Songs.dbk, keeps the previous file as Songs.bak
        // and removes `lib/aa`.
        new Pdb("Songs.dbk", src.getPath() + "/", "aa", prefs, true);
        try (ZipFile dbk = new ZipFile(new File(src, "Songs.dbk"))) {
            // Five entries means every file went back and the folder entry was not repacked.
            assertEquals(5, dbk.size());
        }
        assertTrue(new File(src, "Songs.bak").isFile());
        assertFalse(new File(inst, "lib/aa").exists());
    }
}
