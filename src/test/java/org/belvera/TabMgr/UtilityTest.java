package org.belvera.TabMgr;

import static org.belvera.TabMgr.App.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import org.belvera.TabMgr.panels.UtilityPanel;
import org.junit.Test;

/**
 * J15: the Utilities tab from the program's start: Create Archive, Restore Archive, Zip Files,
 * Clean Text/Chord Files and Cleanse Database, each read back from its log and the files it made.
 */
public class UtilityTest {
    static TabMgr app;
    static UtilityPanel up;
    static JTextArea log;

    @Test
    public void archiveRestoreZipCleanAndCleanse() throws Exception {
        app = App.start();
        App.settle();
        // Fixtures: a tab that uses name 2, song 2, group 2 and genre 2; name 3, song 3, group 3 unused.
        sql("INSERT INTO Names VALUES(2,'Used','',3,'','','')");
        sql("INSERT INTO Names VALUES(3,'Spare','',3,'','','')");
        sql("INSERT INTO Songs VALUES(2,'Kept',2)");
        sql("INSERT INTO Songs VALUES(3,'Dropped',1)");
        sql("INSERT INTO Collections VALUES(3,'Spare')");
        sql("INSERT INTO Tabs (tabID, songID, submitterID, collectionID, categoryID, artistID, tabSuffix,"
            + " status, onhold, tabType, tabExt, learnStatus) VALUES(50001,2,2,2,2,2,1,0,FALSE,5,'.txt',0)");
        App.edt(() -> app.fillCombo(0, app.cboNamesModel));
        File textFolder = new File((String) app.getProgramInfo('F', 5));
        File tab = new File(textFolder, "Kept-01.txt");
        Files.writeString(tab.toPath(), "e|---0---|\n");
        File mp3 = new File((String) app.getProgramInfo('F', 8), "Kept.mp3");
        Files.writeString(mp3.toPath(), "ID3");

        up = App.field(app, "utilityPanel");
        log = App.field(up, "txtResults");
        JTabbedPane tabs = App.field(app, "tabPane");
        App.edt(() -> tabs.setSelectedIndex(4));
        App.settle();

        // Create Archive into a chosen folder.
        File work = Files.createTempDirectory("utl").toFile();
        select(0);
        App.choose(work);
        App.click(App.field(up, "btnDest"));
        App.settle();
        start("CREATE ARCHIVE COMPLETE");
        File archive = new File(work, "Archive-" + app.sundayString + ".zip");
        List<String> names = entries(archive);
        assertTrue(names.toString(), names.contains("Text Tab.zip"));
        assertTrue(names.toString(), names.contains(app.sql.curDB));
        assertTrue("progress bar in the status bar", app.pbarStatus.getParent() == app.sbMiddle.getParent());
        assertTrue("progress counted", app.pbarStatus.getMaximum() > 0);

        // Restore Archive refuses a file not named like an archive, then restores the real one.
        tab.delete();
        sql("INSERT INTO Songs VALUES(4,'Later',1)");
        File other = new File(work, "Backup.zip");
        Files.copy(archive.toPath(), other.toPath());
        select(1);
        App.choose(other);
        App.click(App.field(up, "btnDest"));
        App.settle();
        start("RESTORE ARCHIVE ENDED");
        assertTrue(App.lastSeen(), App.lastSeen().contains("not a valid archive"));
        select(1);
        App.choose(archive);
        App.click(App.field(up, "btnDest"));
        App.settle();
        start("RESTORE ARCHIVE COMPLETE");
        assertNotNull("database reopened", app.sql.conn);
        assertTrue("tab file restored", tab.isFile());
        assertEquals(0, count("SELECT COUNT(*) FROM Songs WHERE name = 'Later'"));

        // An archive-named zip holding no database ends before any folder is cleared.
        File noDb = new File(work, "Archive-empty.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(noDb))) {
            z.putNextEntry(new ZipEntry("notes.txt"));
        }
        restore(noDb, "RESTORE ARCHIVE ENDED");
        assertTrue("folder not cleared", tab.isFile());
        assertNotNull("database still open", app.sql.conn);

        // A program folder missing from disk has nothing to clear; the others are restored.
        assertTrue(new File((String) app.getProgramInfo('F', 7)).delete());
        tab.delete();
        restore(archive, "RESTORE ARCHIVE COMPLETE");
        assertTrue("tab file restored", tab.isFile());

        // A program the current database lacks is restored with its archived row and files.
        mp3.delete();
        sql("DELETE FROM Programs WHERE programID = 8");
        restore(archive, "RESTORE ARCHIVE COMPLETE");
        assertTrue("mp3 file restored", mp3.isFile());
        assertEquals(1, count("SELECT COUNT(*) FROM Programs WHERE programID = 8"));

        // Create Archive passes over a program folder missing from disk.
        sql("UPDATE Programs SET path = '" + new File(work, "gone/Midi") + "' WHERE programID = 7");
        select(0);
        App.choose(work);
        App.click(App.field(up, "btnDest"));
        App.settle();
        start("CREATE ARCHIVE COMPLETE");
        assertTrue(entries(archive).contains("Text Tab.zip"));

        // Zip Files: the zip list into one group zip in the chosen folder.
        app.zipFiles.add(new Object[] {Integer.valueOf(5), tab.getName()});
        select(2);
        App.choose(work);
        App.click(App.field(up, "btnDest"));
        App.settle();
        start("ZIP OPERATION COMPLETE");
        assertEquals(List.of(tab.getName()), entries(new File(work, "FileGroup1.zip")));

        // A listed file that is gone is reported and skipped; the files after it are zipped.
        app.zipFiles.add(0, new Object[] {Integer.valueOf(5), "Gone.txt"});
        select(2);
        start("ZIP OPERATION COMPLETE");
        assertEquals(List.of(tab.getName()), entries(new File(work, "FileGroup2.zip")));
        assertTrue(log.getText(), log.getText().contains("Not Found: "));
        app.zipFiles.remove(0);

        // Clean Text/Chord Files: Next loads a text tab with the header, Next again saves it.
        File src = Files.createTempDirectory("raw").toFile();
        File raw = new File(src, "Raw.txt");
        Files.writeString(raw.toPath(), "A|--2--|\n");
        select(3);
        App.choose(work);
        App.click(App.field(up, "btnDest"));
        App.settle();
        JComboBox artist = App.field(up, "cboArtist");
        JComboBox creator = App.field(up, "cboCreator");
        App.edt(() -> {
            artist.setSelectedItem("Used");
            creator.setSelectedItem("Used");
        });
        App.choose(raw);
        App.click(App.field(up, "btnNext"));
        App.settle();
        assertTrue(log.getText(), log.getText().contains("| Artist: Used"));
        assertTrue(log.getText(), log.getText().contains("| Transcriber: Used"));
        App.edt(() -> log.dispatchEvent(new java.awt.event.KeyEvent(log,
            java.awt.event.KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
            java.awt.event.KeyEvent.VK_SPACE, ' ')));
        App.click(App.field(up, "btnNext")); // saves; the chooser for the next file is closed
        App.settle();
        File saved = new File(work, "Raw.txt");
        assertTrue("saved to destination", saved.isFile());
        assertTrue(Files.readString(saved.toPath()).contains("| Title:"));
        assertFalse("source moved", raw.exists());

        // A save that fails says so and keeps the edits; no other file is loaded over them.
        File gone = Files.createTempDirectory("gone").toFile();
        File raw2 = new File(src, "Raw2.txt");
        Files.writeString(raw2.toPath(), "B|--3--|\n");
        App.choose(gone);
        App.click(App.field(up, "btnDest"));
        App.choose(raw2);
        App.click(App.field(up, "btnNext"));
        App.settle();
        edit("edited");
        gone.delete();
        App.click(App.field(up, "btnNext"));
        App.settle();
        assertTrue(App.lastSeen(), App.lastSeen().contains("could not be saved"));
        assertTrue(log.getText(), log.getText().contains("edited"));
        assertTrue("source kept", raw2.isFile());

        // Next saves them once the folder is back; a file of another format chosen then is
        // refused, and a later save neither writes over it nor removes it.
        File gp = new File(src, "Song.gp4");
        Files.writeString(gp.toPath(), "GP");
        App.choose(work);
        App.click(App.field(up, "btnDest"));
        App.choose(gp);
        App.click(App.field(up, "btnNext"));
        App.settle();
        assertTrue(Files.readString(new File(work, "Raw2.txt").toPath()).contains("edited"));
        assertTrue(App.lastSeen(), App.lastSeen().contains("not a recognized format"));
        edit("again");
        App.click(App.field(up, "btnNext")); // saves; the chooser for the next file is closed
        App.settle();
        assertEquals("GP", Files.readString(gp.toPath()));
        assertFalse(new File(work, "Song.gp4").exists());

        // Cleanse Database: unused names, songs and groups go, the used ones stay.
        select(4);
        AbstractButton groups = App.field(up, "cbxGroups");
        App.edt(() -> groups.setSelected(true));
        start("Total Groups Deleted");
        assertEquals(0, count("SELECT COUNT(*) FROM Names WHERE firstName = 'Spare'"));
        assertEquals(1, count("SELECT COUNT(*) FROM Names WHERE firstName = 'Used'"));
        assertEquals(0, count("SELECT COUNT(*) FROM Songs WHERE name = 'Dropped'"));
        assertEquals(1, count("SELECT COUNT(*) FROM Songs WHERE name = 'Kept'"));
        assertEquals(0, count("SELECT COUNT(*) FROM Collections WHERE name = 'Spare'"));
        assertEquals(2, count("SELECT COUNT(*) FROM Collections")); // 1 and the used 2
    }

    static void select(int utility) throws Exception {
        JComboBox cbo = App.field(up, "cboSelect");
        App.edt(() -> cbo.setSelectedIndex(utility));
        App.settle();
    }

    /** Restores this archive file. */
    static void restore(File archive, String done) throws Exception {
        select(1);
        App.choose(archive);
        App.click(App.field(up, "btnDest"));
        App.settle();
        start(done);
    }

    /** Types into the results text: the text goes in and a key is released. */
    static void edit(String text) throws Exception {
        App.edt(() -> {
            log.append(text);
            log.dispatchEvent(new java.awt.event.KeyEvent(log, java.awt.event.KeyEvent.KEY_RELEASED,
                System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_SPACE, ' '));
        });
    }

    /** Presses Start and waits for the SwingWorker's log line. */
    static void start(String done) throws Exception {
        App.click(App.field(up, "btnStart"));
        for (int i = 0; i < 200 && !log.getText().contains(done); i++) {
            Thread.sleep(100);
            App.edt(() -> { });
        }
        App.settle();
        assertTrue(log.getText(), log.getText().contains(done));
    }

    static List<String> entries(File zip) throws Exception {
        List<String> names = new ArrayList<String>();
        try (ZipFile z = new ZipFile(zip)) {
            for (ZipEntry e : java.util.Collections.list(z.entries())) {
                names.add(e.getName());
            }
        }
        return names;
    }

    static void sql(String s) throws Exception {
        app.sql.getConnection().createStatement().executeUpdate(s);
    }
}
