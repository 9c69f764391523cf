package org.belvera.TabMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.belvera.TabMgr.panels.MaintainPanel;
import org.belvera.util.models.DbkListComboModel;
import org.hsqldb.lib.IntKeyHashMap;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J14: the Maintain Tables tab, driven as a user does: typing in Select and tabbing out, New,
 * typing, Ok, Cancel and Delete, answering the program's dialogs.
 */
public class MaintainTest {
    static TabMgr app;
    static MaintainPanel mp;

    @BeforeClass
    public static void open() throws Exception {
        app = App.start();
        App.settle();
        mp = App.field(app, "maintPanel");
        JTabbedPane tabs = App.field(app, "tabPane");
        App.edt(() -> tabs.setSelectedIndex(3));
        App.settle();
    }

    @Test
    public void namesAndGroupsSelectAddEditCancelDelete() throws Exception {
        Object groups = showPage(3, "collectionsView");
        walk(groups, App.field(groups, "tfCollection"), "Collections", "name", app.cboCollectionModel);
        Object names = showPage(0, "namesView");
        walk(names, App.field(names, "tfFirstName"), "Names", "firstName", app.cboNamesModel);
    }

    /**
     * Genre and Songs: New + Ok with nothing chosen in Select, and the genre chosen in Select loads
     * with no statement left open; then a song
     * typed in Select and confirmed as new keeps its title; renamed, its tab keeps its comments and
     * the zip list its file.
     */
    @Test
    public void genreAndSongsNewThenUnknownSongTypedInSelect() throws Exception {
        Object genre = showPage(2, "genreView");
        addNew(genre, App.field(genre, "tfCategory"), "Categories", "name", app.cboCategoryModel);
        // Choosing a genre in Select loads it and leaves no statement open.
        int open = statements();
        type(App.field(genre, "tfCombo"), "Allman");
        assertEquals("Allman", ((JTextField) App.field(genre, "tfCategory")).getText());
        assertEquals("statements left open", open, statements());
        Object songs = showPage(1, "songsView");
        addNew(songs, App.field(songs, "tfName"), "Songs", "name", app.cboSongModel);
        App.press("Yes");
        type(App.field(songs, "tfCombo"), "Purple Haze");
        App.settle();
        assertTrue(App.lastSeen(), App.lastSeen().contains("not found"));
        leave(App.field(songs, "tfName"));
        App.click(mp.btnOk);
        App.settle();
        assertEquals(1, count("Songs", "name", "Purple Haze"));
        listed(app.cboSongModel, "Purple Haze", true);

        // Renamed (Yes to the warning), the song's tab keeps its comments and notes the change, and
        // the zip list follows its file.
        app.sql.getConnection().createStatement().executeUpdate("INSERT INTO Tabs (tabID, songID, "
            + "artistID, tabSuffix, tabExt, tabType, comments) SELECT 90, songID, 1, 0, '.txt', 5, "
            + "'Capo 2' FROM Songs WHERE name = 'Purple Haze'");
        app.zipFiles.addElement(new Object[] {5, "Purple Haze-00.txt"});
        type(App.field(songs, "tfCombo"), "Purple Haze");
        App.press("Yes");
        type(App.field(songs, "tfName"), "Purple Rain");
        App.click(mp.btnOk);
        App.settle();
        assertEquals(1, count("Songs", "name", "Purple Rain"));
        assertEquals(1, App.count("SELECT COUNT(*) FROM Tabs WHERE tabID = 90 AND "
            + "comments LIKE 'Capo 2%Song title changed from: [ Purple Haze ]'"));
        assertEquals("Purple Rain-00.txt", ((Object[]) app.zipFiles.lastElement())[1]);
    }

    private Object showPage(int index, String view) throws Exception {
        JTabbedPane pages = App.field(mp, "tabPane");
        focus(pages); // as a click on the tab does
        App.edt(() -> pages.setSelectedIndex(index));
        App.settle();
        return App.field(mp, view);
    }

    /** One Maintain page: record 1, New + Ok, edit + Ok, edit + Cancel, Delete, unknown entry. */
    private void walk(Object view, JTextField field, String table, String col, DbkListComboModel model)
        throws Exception {
        JTextField select = App.field(view, "tfCombo");
        addNew(view, field, table, col, model);

        // Record 1 is shown and cannot be deleted.
        type(select, "Unknown");
        assertEquals("Unknown", field.getText());
        assertFalse("Delete offered for record 1", mp.btnDelete.isEnabled());

        // New, typing and Ok adds it; it shows in the shared combo model.
        App.click(App.field(view, "btnNew"));
        App.settle();
        type(field, "Bluesbreakers");
        App.click(mp.btnOk);
        App.settle();
        assertEquals(1, count(table, col, "Bluesbreakers"));
        listed(model, "Bluesbreakers", true);

        // Chosen in Select and edited, Ok changes it.
        type(select, "Bluesbreakers");
        assertEquals("Bluesbreakers", field.getText());
        type(field, "Bluesmen");
        App.click(mp.btnOk);
        App.settle();
        assertEquals(1, count(table, col, "Bluesmen"));
        assertEquals(0, count(table, col, "Bluesbreakers"));
        listed(model, "Bluesmen", true);

        // Cancel after an edit asks, and the record stays as saved.
        type(select, "Bluesmen");
        type(field, "Changed");
        App.press("Yes");
        App.click(mp.btnCancel);
        App.settle();
        assertTrue(App.lastSeen(), App.lastSeen().contains("Any changes will be lost"));
        assertEquals("", field.getText());
        assertEquals(1, count(table, col, "Bluesmen"));
        assertEquals(0, count(table, col, "Changed"));

        // Delete removes a record no tab uses.
        type(select, "Bluesmen");
        assertTrue(mp.btnDelete.isEnabled());
        App.press("Yes");
        App.click(mp.btnDelete);
        App.settle();
        assertEquals(0, count(table, col, "Bluesmen"));
        listed(model, "Bluesmen", false);

        // An unknown entry typed in Select is offered as a new record.
        App.press("Yes");
        type(select, "Zappa");
        App.settle();
        assertTrue(App.lastSeen(), App.lastSeen().contains("not found"));
        assertEquals("Zappa", field.getText());
        leave(field);
        App.click(mp.btnOk);
        App.settle();
        assertEquals(1, count(table, col, "Zappa"));
    }

    /**
     * New + Ok while Select shows nothing: saved, every earlier entry still listed, the new
     * one listed and shown in Select.
     */
    private void addNew(Object view, JTextField field, String table, String col, DbkListComboModel model)
        throws Exception {
        List<Object> before = new ArrayList<Object>();
        for (int i = 0; i < model.getSize(); i++) {
            before.add(model.getElementAt(i));
        }
        JTextField select = App.field(view, "tfCombo");
        App.click(App.field(view, "btnNew"));
        App.settle();
        type(field, "Allman");
        App.click(mp.btnOk);
        App.settle();
        assertEquals(1, count(table, col, "Allman"));
        before.add("Allman");
        for (Object text : before) {
            listed(model, (String) text, true);
        }
        assertEquals(before.size(), model.getSize());
        assertEquals("Allman", select.getText());
    }

    /** Types into a field the way a user does: focus it, enter the text, tab out. */
    static void type(JTextField tf, String text) throws Exception {
        focus(tf);
        App.edt(() -> tf.setText(text));
        leave(tf);
    }

    static void leave(Component c) throws Exception {
        focus(c);
        App.edt(c::transferFocus);
        waitFor(() -> !c.isFocusOwner(), "focus leaves " + c);
        App.settle();
    }

    static void focus(Component c) throws Exception {
        App.edt(() -> {
            app.toFront(); // Xvfb has no window manager to give the frame focus
            c.requestFocus();
        });
        waitFor(c::isFocusOwner, "focus on " + c);
    }

    static void waitFor(Callable<Boolean> cond, String what) throws Exception {
        final boolean[] ok = new boolean[1];
        for (int i = 0; i < 50 && !ok[0]; i++) {
            App.edt(() -> {
                try {
                    ok[0] = cond.call();
                }
                catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            if (!ok[0]) {
                Thread.sleep(100);
            }
        }
        assertTrue(what, ok[0]);
    }

    static void listed(DbkListComboModel model, String text, boolean expected) {
        StringBuilder all = new StringBuilder();
        boolean found = false;
        for (int i = 0; i < model.getSize(); i++) {
            found |= text.equals(model.getElementAt(i));
            all.append(model.getElementAt(i)).append('|');
        }
        assertEquals(text + " listed in " + all, expected, found);
    }

    /** The statements the database holds compiled for its sessions, those left open among them. */
    static int statements() {
        Object db = App.field(App.field(app.sql.getConnection(), "sessionProxy"), "database");
        return ((IntKeyHashMap) App.field(App.field(db, "compiledStatementManager"), "csidMap")).size();
    }

    static int count(String table, String col, String value) throws Exception {
        return App.count("SELECT COUNT(*) FROM " + table + " WHERE " + col + " = '" + value + "'");
    }
}
