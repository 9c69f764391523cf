package org.belvera.TabMgr;

import static org.belvera.TabMgr.App.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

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

        // Zip Files: the zip list into one group zip in the chosen folder.
        app.zipFiles.add(new Object[] {Integer.valueOf(5), tab.getName()});
        select(2);
        App.choose(work);
        App.click(App.field(up, "btnDest"));
        App.settle();
        start("ZIP OPERATION COMPLETE");
        assertEquals(List.of(tab.getName()), entries(new File(work, "FileGroup1.zip")));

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
