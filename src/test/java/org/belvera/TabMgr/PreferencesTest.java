/*
 * Drives File > Preferences through its window, with steps queued by App.answer before each menu
 * click. The first test saves general, mail and TablEdit settings and checks the database columns
 * and the moved tab file. It then reopens the window to read the values back and try Restore and
 * Defaults. The other tests check that program edits are kept or dropped as the user answers, and
 * that the SMTP authentication box alone is saved. They share the prefs, select, progColumns and
 * smtpAuth helpers, which reach the program through App.app.
 */
package org.belvera.TabMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.ListModel;

import org.junit.Test;

/**
 * J6: File > Preferences saves the general options, keeps the e-mail server and a program's
 * command and Save File folder in the database, moves that program's files to the new folder
 * and lists them; Restore and Defaults reload the saved and the default options.
 */
public class PreferencesTest {
    @Test
    public void preferencesSaveRestoreDefaultsAndMoveFiles() throws Exception {
        final TabMgr app = App.start();
        App.settle();

        // A TablEdit tab whose file lies in TablEdit's shipped Save File folder.
        PreparedStatement ps = app.sql.getConnection().prepareStatement(
            "INSERT INTO Tabs (tabID, songID, submitterID, collectionID, categoryID, artistID, "
            + "tabSuffix, tabType, tabExt) VALUES (?, 1, 1, 1, 1, 1, 0, 2, '.tef')");
        // Tab 60001 has tabType 2, and TablEdit's values are later read from Programs row 2. This
        // ties the tab to the folder move below.
        ps.setInt(1, 60001);
        ps.executeUpdate();
        // buildFileName gives the name the program uses for song Unknown with suffix 0. With .tef
        // added, the file must lie under MyTabs/TablEdit to be moved.
        String fileName = app.buildFileName("Unknown", 0) + ".tef";
        File oldFile = new File(app.installDir + "MyTabs/TablEdit", fileName);
        oldFile.getParentFile().mkdirs();
        // A single byte is enough; only the file's existence and place are checked.
        Files.write(oldFile.toPath(), new byte[] {1});
        final File newFolder = Files.createTempDirectory("saveFolder").toFile();
        final File exe = File.createTempFile("tabedit", ".exe");

        // Inside the window: choose the program, choose the new folder and say Yes to moving the
        // files, set the mail server, toggle AutoSave, then OK.
        App.answer(w -> {
            try {
                select(w, "TablEdit");
                App.choose(exe);
                ((AbstractButton) App.field(w, "btnProgram")).doClick();
                App.choose(newFolder);
                App.press("Yes");
                ((AbstractButton) App.field(w, "btnSavePath")).doClick();
                JTextField smtp = App.field(w, "tfSMTP");
                smtp.setText("smtp.example.org"); // then left: the panel tracks edits on focus
                // The SMTP field only counts as changed once focus leaves it.
                App.blur(smtp);
                ((AbstractButton) App.field(w, "cbxAutoSave")).doClick();
                App.button(w, "OK").doClick();
            }
            catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Messages from here on belong to this Preferences run. The last one starting with Moving
        // Files is taken as the move report.
        int before = App.seen.size();
        App.click(app.miFilePrefs);
        App.settle();

        assertEquals("false", app.sql.prefs.getProperty("AutoSave"));
        String moving = "";
        for (String seen : App.seen.subList(before, App.seen.size())) {
            moving = seen.startsWith("Moving Files") ? seen : moving;
        }
        assertTrue(moving, moving.contains("Moved: " + fileName) && moving.contains("1 files moved"));
        assertFalse(oldFile.exists());
        assertTrue(new File(newFolder, fileName).isFile());
        ResultSet rs = app.sql.getConnection().createStatement().executeQuery(
            "SELECT progPath, path FROM Programs WHERE programID = 2");
        rs.next();
        // The chosen program is saved with " %1" appended.
        assertEquals(exe.getPath() + " %1", rs.getString(1));
        assertEquals(newFolder.getPath(), rs.getString(2));
        rs = app.sql.getConnection().createStatement().executeQuery(
            "SELECT smtpname FROM Servers WHERE serverid = 1");
        rs.next();
        assertEquals("smtp.example.org", rs.getString(1));

        // Opened again: the database values come back; Restore and Defaults reload the options.
        final List<Object> got = new ArrayList<Object>();
        App.answer(w -> {
            try {
                select(w, "TablEdit");
                got.add(((JTextField) App.field(w, "tfSMTP")).getText());
                got.add(((JTextField) App.field(w, "tfProgram")).getText());
                AbstractButton autoSave = App.field(w, "cbxAutoSave");
                autoSave.doClick();
                App.button(w, "Restore").doClick();
                // Restore reloads the saved AutoSave, false, discarding the click above.
                got.add(autoSave.isSelected());
                App.button(w, "Defaults").doClick();
                // Defaults turns AutoSave back on, which is why true is expected.
                got.add(autoSave.isSelected());
                App.press("No");
                App.button(w, "Cancel").doClick(); // asks whether to save the defaults: No
            }
            catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        App.click(app.miFilePrefs);
        App.settle();
        assertEquals("smtp.example.org", got.get(0));
        assertEquals(exe.getPath() + " %1", got.get(1));
        assertEquals("Restore", false, got.get(2));
        assertEquals("Defaults", true, got.get(3));
        assertTrue(App.lastSeen(), App.lastSeen().contains("OPT001"));
        // Cancel with No kept the defaults unsaved, so AutoSave stays false.
        assertEquals("false", app.sql.prefs.getProperty("AutoSave"));
    }

    @Test
    public void programEditsKeptOnlyAsTheUserSays() throws Exception {
        App.start();
        App.settle();
        // Program 3's command before any edit; each check below compares against it.
        final String path = progColumns(3)[0];
        final File exe = File.createTempFile("guitarpro", ".exe");
        final File newFolder = Files.createTempDirectory("gpFolder").toFile();

        // A cancelled program chooser leaves the command as it was.
        final List<Object> got = new ArrayList<Object>();
        prefs(w -> {
            select(w, "Guitar Pro");
            // The chooser is answered by cancelling it, queued just before btnProgram opens it.
            App.answer(c -> App.find(c, JFileChooser.class).cancelSelection());
            ((AbstractButton) App.field(w, "btnProgram")).doClick();
            got.add(((JTextField) App.field(w, "tfProgram")).getText());
            App.button(w, "Cancel").doClick();
        });
        assertEquals("cancelled chooser", path, got.get(0));

        // Restore drops a chosen command instead of saving it.
        prefs(w -> {
            select(w, "Guitar Pro");
            App.choose(exe);
            ((AbstractButton) App.field(w, "btnProgram")).doClick();
            App.button(w, "Restore").doClick();
            App.button(w, "Cancel").doClick();
        });
        assertEquals("Restore", path, progColumns(3)[0]);

        // Files moved to a new Save File folder: the folder is kept though the rest is not saved.
        prefs(w -> {
            select(w, "Guitar Pro");
            App.choose(newFolder);
            // Yes moves the files; the No before Cancel declines saving the rest.
            App.press("Yes");
            ((AbstractButton) App.field(w, "btnSavePath")).doClick();
            App.press("No");
            App.button(w, "Cancel").doClick();
        });
        assertTrue(App.lastSeen(), App.lastSeen().contains("OPT001"));
        // The new folder is in the database although the window was cancelled without saving.
        assertEquals(newFolder.getPath(), progColumns(3)[1]);
    }

    @Test
    public void smtpAuthenticationBoxAloneIsSaved() throws Exception {
        App.start();
        App.settle();
        final boolean auth = smtpAuth();
        prefs(w -> {
            ((AbstractButton) App.field(w, "cbxAuth")).doClick();
            App.button(w, "OK").doClick();
        });
        // A single click flips the stored value, and OK saves it with nothing else changed.
        assertEquals(!auth, smtpAuth());
    }

    /** Opens File > Preferences and takes these steps in it; they close it. */
    private static void prefs(final Steps steps) throws Exception {
        // A failing step disposes the window so it does not stay open, then rethrows unchecked to
        // escape the callback.
        App.answer(w -> {
            try {
                steps.take(w);
            }
            catch (Exception e) {
                w.dispose();
                throw new RuntimeException(e);
            }
        });
        // App.app is the program from the latest App.start.
        App.click(App.app.miFilePrefs);
        App.settle();
    }

    private interface Steps {
        void take(java.awt.Window w) throws Exception;
    }

    private static boolean smtpAuth() throws Exception {
        ResultSet rs = App.app.sql.getConnection().createStatement().executeQuery(
            "SELECT smtpauth FROM Servers WHERE serverid = 1");
        rs.next();
        return rs.getBoolean(1);
    }

    /** progPath and path of a program's row. */
    private static String[] progColumns(int programID) throws Exception {
        ResultSet rs = App.app.sql.getConnection().createStatement().executeQuery(
            "SELECT progPath, path FROM Programs WHERE programID = " + programID);
        rs.next();
        return new String[] {rs.getString(1), rs.getString(2)};
    }

    /** Picks a program in the Programs tab's combo, as a user does. */
    private static void select(java.awt.Window w, String program) throws Exception {
        // Matches by the item's string value. If no item matches, an AssertionError fails the
        // test.
        JComboBox combo = App.field(w, "cboSelect");
        ListModel model = combo.getModel();
        for (int i = 0; i < model.getSize(); i++) {
            if (program.equals(String.valueOf(model.getElementAt(i)))) {
                combo.setSelectedIndex(i);
                return;
            }
        }
        throw new AssertionError("no program " + program);
    }
}
