/*
 * Runs Auto Load through its panel on the shared program. It adds a name row, picks it as the
 * default artist and creator, writes four recognised sample files plus one without a title and one
 * of an unknown type, and chooses that folder. A first run is stopped during its first file, a
 * second run loads the rest, and a third run over the same files must add nothing and report each
 * file as a duplicate. Results are checked in the panel's text areas, the database, the MyTabs
 * folders and the explorer list.
 */
package org.belvera.TabMgr;

import static org.belvera.TabMgr.App.count;
import static org.belvera.TabMgr.App.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import org.belvera.Explorer.JExplore;
import org.junit.Test;

/**
 * J13: Auto Load adds every recognised file of a folder with the chosen default artist, creator,
 * genre and group, lists the others as not loaded, stops between files, and reports duplicates
 * on a second run.
 */
public class AutoLoadTest {
    /**
     * The Auto Load panel, reached by reflection because the test has no typed access to its
     * fields.
     */
    private Object panel;

    @Test
    public void loadsAFolderWithDefaultsStopsAndReportsDuplicates() throws Exception {
        final TabMgr app = App.start();
        App.settle();
        // Name 50 becomes both default artist and creator; its e-mail, web and note are checked
        // later to be unchanged.
        app.sql.getConnection().createStatement().executeUpdate(
            "INSERT INTO Names VALUES(50,'Ann','Lee',3,'ann@lee.org','http://lee.org','Note')");
        App.edt(() -> app.fillCombo(0, app.cboNamesModel));
        App.edt(() -> ((JTabbedPane) field(app, "tabPane")).setSelectedIndex(2));
        panel = App.field(app, "autoPanel");
        App.edt(() -> {
            // The user picks the default artist and creator, then leaves each field.
            for (String name : new String[] {"cboArtist", "cboName"}) {
                JComboBox combo = field(panel, name);
                combo.setSelectedItem("Ann Lee");
                App.blur(combo.getEditor().getEditorComponent());
            }
        });

        File src = new File(App.inst, "incoming");
        makeFiles(src);
        // A null title makes this file fail with a Song Title Error, and the .xyz file fails with
        // a File Format entry.
        Samples.text(src, "notitle.txt", null, null);
        Samples.text(src, "readme.xyz", "X", "Y");
        chooseFolder(src);

        // Stop while the first file waits for the database: the run ends after that file, and
        // Start again resumes with the next one.
        Object db = App.field(App.field(app.sql.getConnection(), "sessionProxy"), "database");
        // Queued before Start because Start opens a confirming dialog; start() does the same.
        App.press("Yes");
        // Start and Stop are clicked in one EDT task while this thread holds db's monitor, and the
        // monitor is released only after edt returns.
        synchronized (db) {
            App.edt(() -> {
                ((AbstractButton) field(panel, "btnStart")).doClick();
                ((AbstractButton) field(panel, "btnStop")).doClick();
            });
        }
        waitIdle();
        assertTrue(text("txtLoaded"), text("txtLoaded").contains("Auto Load Interrupted"));
        // Exactly one file was handled before the stop, either stored as a tab or listed as not
        // loaded.
        assertEquals(1, count("SELECT COUNT(*) FROM Tabs") + lines("txtNotLoaded"));

        chooseFolder(src);
        start();
        // 4 is the four recognised samples, whichever run loaded each one.
        assertEquals(text("txtLoaded"), 4, count("SELECT COUNT(*) FROM Tabs"));
        String all = text("txtLoaded") + text("txtNotLoaded");
        assertTrue(all, all.contains("File Format:      readme.xyz"));
        // (?s) lets .* cross line breaks, since the error line may sit anywhere in the combined
        // text.
        assertTrue(all, all.matches("(?s).*Song Title Error: [: ]*notitle.txt.*"));
        assertEquals(4, count("SELECT COUNT(*) FROM Tabs, Categories, Collections WHERE "
            + "artistID = 50 AND submitterID = 50 AND Tabs.categoryID = Categories.categoryID AND "
            + "Categories.name = 'Rock' AND Tabs.collectionID = Collections.collectionID AND "
            + "Collections.name = 'General'"));
        // Each tab must sit in MyTabs under a folder for its format, named after its title with
        // -00.
        for (String f : new String[] {"GuitarPro/Blue Sky-00.gp4", "PowerTab/Red Road-00.ptb",
            "TablEdit/Green Hill-00.tef", "Chord/Grey Town-00.crd"}) {
            assertTrue(f, new File(App.inst, "MyTabs/" + f).isFile());
        }
        assertEquals(1, count("SELECT suffix FROM Songs WHERE name = 'Blue Sky'"));
        // Grey Town's artist, Ann Lee, asked for as an artist only, keeps her e-mail, web and note.
        assertEquals(1, count("SELECT COUNT(*) FROM Names WHERE nameID = 50 AND nameType = 3 AND "
            + "email = 'ann@lee.org' AND web = 'http://lee.org' AND note = 'Note'"));

        // The same four files are written again, so the third run finds each one already stored:
        // the tab count stays 4. Splitting with -1 keeps trailing empty pieces, so four markers
        // always give five pieces, even when the text ends in a marker.
        makeFiles(src);
        chooseFolder(src);
        start();
        assertEquals(4, count("SELECT COUNT(*) FROM Tabs"));
        assertEquals(text("txtNotLoaded"), 4, text("txtNotLoaded").split("Duplicate: ", -1).length - 1);

        App.edt(() -> ((JTabbedPane) field(app, "tabPane")).setSelectedIndex(0));
        JExplore list = App.field(App.field(app, "tabPanel"), "explorer");
        assertEquals(4, ((JList) list.getNavigator()).getModel().getSize());
    }

    private static void makeFiles(File src) throws Exception {
        Samples.guitarPro(src, "a.gp4", "Blue Sky", "", "");
        Samples.powerTab(src, "b.ptb", "Red Road", "");
        Samples.tablEdit(src, "c.tef", "Green Hill");
        Samples.text(src, "e.crd", "Grey Town", "Ann Lee");
    }

    private void chooseFolder(File dir) throws Exception {
        App.choose(dir);
        App.click((AbstractButton) field(panel, "btnFolder"));
        App.settle();
    }

    private void start() throws Exception {
        App.press("Yes");
        App.click((AbstractButton) field(panel, "btnStart"));
        waitIdle();
    }

    /** Waits until the run has finished (finished() turns Stop off). */
    private void waitIdle() throws Exception {
        // Settles first, then polls Stop for up to 100 × 100 ms, then settles again for dialogs
        // that the end of the run opens.
        App.settle();
        for (int i = 0; i < 100 && ((AbstractButton) field(panel, "btnStop")).isEnabled(); i++) {
            Thread.sleep(100);
        }
        App.settle();
    }

    private String text(String name) throws Exception {
        return ((JTextArea) field(panel, name)).getText();
    }

    private int lines(String name) throws Exception {
        // Trimmed so that empty text counts as 0 lines, where splitting "" would give one piece.
        String t = text(name).trim();
        return t.isEmpty() ? 0 : t.split("\n").length;
    }

}
