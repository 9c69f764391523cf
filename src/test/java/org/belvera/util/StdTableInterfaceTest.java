/*
 * Binds a two-column `DbkTableModel` to a `JTable` through `StdTableInterface` on the open
 * database of a started program. The selection listener hands each settled selected row to
 * `tableUpdate`. The assertions show that this saves the row edited before the selection moved,
 * not the one just selected. Each save or delete is reported to the `Watcher`, whose observer
 * copies the `Object[]` into `told`. Deletes go through `tableDelete`, while the test removes the
 * model row itself and fires the event. Row 0 holds key 1, which must stay.
 */
package org.belvera.util;

import static org.belvera.TabMgr.App.count;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

import org.belvera.TabMgr.App;
import org.belvera.TabMgr.TabMgr;
import org.belvera.Watcher;
import org.belvera.util.models.DbkTableModel;
import org.belvera.util.models.DbkTableModel.ColumnData;
import org.belvera.util.models.DbkTableRowData;
import org.junit.Test;

/**
 * J16: StdTableInterface fills a JTable's DbkTableModel from a query on the program's open
 * database, saves an edited row when the selection leaves it, and deletes a row, but never the
 * system record.
 */
public class StdTableInterfaceTest {
    @Test
    public void fillSaveOnLeavingAndDelete() throws Exception {
        TabMgr app = App.start();
        App.settle();
        final SqlUtil sql = app.sql;
        // Each entry is the array a save or delete passed to the observers; index 3 holds "U" for
        // a save and "D" for a delete.
        final List<Object[]> told = new ArrayList<Object[]>();
        final Watcher watcher = new Watcher();
        watcher.addObserver((o, data) -> told.add((Object[]) data));

        final JTable table = new JTable();
        final DbkTableModel model = new DbkTableModel(new ColumnData[] {
            new ColumnData("#", 30), new ColumnData("Genre", 150)});
        final StdTableInterface sti = new StdTableInterface(sql, 1, null, true);
        sti.setWatcher(watcher);
        final int[] filled = new int[1];
        App.edt(() -> {
            sti.createTable(table, model, true, true);
            // Adjusting events are skipped, and so is a cleared selection (-1), so `tableUpdate`
            // runs once per settled selection.
            table.getSelectionModel().addListSelectionListener(e -> {
                if (!e.getValueIsAdjusting() && table.getSelectedRow() != -1) {
                    sti.tableUpdate(table.getSelectedRow(), model, false);
                }
            });
            // 0 is the fill's success result; the listener is added before the fill and all of
            // this runs on the event thread.
            filled[0] = sti.tableFill(model, "SELECT categoryID, name FROM Categories ORDER BY categoryID");
        });
        assertEquals(0, filled[0]);
        // `count` runs its query on the same database, so the table must show one row per
        // category.
        assertEquals(count("SELECT COUNT(*) FROM Categories"), table.getRowCount());
        // The key is read from the model's row data, since the edit below changes only the name
        // cell.
        int key = ((DbkTableRowData) model.getDataVector().elementAt(1)).dbKey.intValue();

        App.edt(() -> {
            table.setRowSelectionInterval(1, 1);
            // Selecting row 1 first lets `tableUpdate` see that row before the edit, so the edit
            // is saved only when row 1 is left.
            table.setValueAt("Swamp Pop Test", 1, 1);
        });
        assertEquals("not saved while the row is selected", 0,
                     count("SELECT COUNT(*) FROM Categories WHERE name = 'Swamp Pop Test'"));
        App.edt(() -> table.setRowSelectionInterval(2, 2));
        assertEquals(1, count("SELECT COUNT(*) FROM Categories WHERE name = 'Swamp Pop Test' AND categoryID = " + key));
        // The first notice carries the edited row's key and "U".
        assertArrayEquals(new Object[] {1, key, null, "U"}, told.get(0));

        int gone = ((DbkTableRowData) model.getDataVector().elementAt(2)).dbKey.intValue();
        final boolean[] deleted = new boolean[2];
        App.edt(() -> {
            // `tableDelete` removes only the database row, so the rows after it shift up by one
            // once the test removes the model row.
            deleted[0] = sti.tableDelete(2, model);
            model.getDataVector().removeElementAt(2); // as the README's caller does
            model.fireTableRowsDeleted(2, 2);
        });
        assertTrue(deleted[0]);
        assertEquals(0, count("SELECT COUNT(*) FROM Categories WHERE categoryID = " + gone));
        assertEquals("D", told.get(1)[3]);
        // The next row edited after the delete is saved when left.
        App.edt(() -> {
            // Row 2 is now the old row 3; editing it and then leaving it checks that saving still
            // follows the rows after the shift.
            table.setRowSelectionInterval(2, 2);
            table.setValueAt("Zouk Test", 2, 1);
            table.setRowSelectionInterval(3, 3);
        });
        assertEquals(1, count("SELECT COUNT(*) FROM Categories WHERE name = 'Zouk Test'"));

        // The system record (key 1) is refused with a warning, while another row is selected.
        App.edt(() -> {
            // Row 0 holds key 1, and row 3 is still selected when the delete is tried.
            deleted[1] = sti.tableDelete(0, model);
        });
        // Settling lets the warning show before `lastSeen` is read; its text must contain
        // "STI002".
        App.settle();
        assertFalse(deleted[1]);
        assertTrue(App.lastSeen(), App.lastSeen().contains("STI002"));
        assertEquals(1, count("SELECT COUNT(*) FROM Categories WHERE categoryID = 1"));
    }
}
