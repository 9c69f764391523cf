/*
 * Runs File > Exit end to end, then starts a second program in the same JVM to see what it
 * restores. The exit surfaces as App.Exit with status 0. After that the preferences file, the
 * closed connection, the saved .dbk and lib/ are checked. The second start needs the static
 * single-instance listenerSocket closed first, because the first program still holds it.
 */
package org.belvera.TabMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.sql.ResultSet;
import java.util.Properties;

import org.belvera.util.models.DbkTableRowData;
import org.junit.Test;

/** J7: File > Exit saves the window bounds and preferences, repacks the database and cleans lib/; the next start reopens it. */
public class ExitTest {
    @Test
    public void exitSavesAndNextStartReopensTheDefaultDatabase() throws Exception {
        final TabMgr app = App.start();
        App.settle();
        // This row must be in the saved TabOrganizer.dbk after Exit and must come back when the
        // program starts again.
        app.sql.doInsertQuery(1, new DbkTableRowData(null, new Object[] {"Zydeco"}), "Zydeco");
        // These bounds are checked as ScreenX 33 and ScreenH 500 in the preferences, and as the
        // whole rectangle after the restart.
        App.edt(() -> app.setBounds(33, 44, 700, 500));
        try {
            App.click(app.miFileExit);
            // Reaching this line means the click returned instead of ending the program.
            fail("the program did not exit");
        }
        catch (App.Exit e) {
            assertEquals(Integer.valueOf(0), App.exitStatus);
        }

        Properties prefs = new Properties();
        try (FileInputStream in = new FileInputStream(new File(App.home, ".belvera/TabOrganizer.properties"))) {
            prefs.load(in);
        }
        assertEquals("33", prefs.getProperty("ScreenX"));
        assertEquals("500", prefs.getProperty("ScreenH"));
        assertNull(app.sql.conn);
        assertTrue(DatabaseTest.script(new File(App.inst, "databases/TabOrganizer.dbk")).contains("'Zydeco'"));
        assertFalse("lib/aa cleaned", new File(App.inst, "lib/aa").exists());

        // the next start, in this JVM: free the single-instance port first
        Field socket = TabMgr.class.getDeclaredField("listenerSocket");
        // listenerSocket is a private static field, so reflection opens it for the close.
        socket.setAccessible(true);
        ((ServerSocket) socket.get(null)).close();
        // The one-element array carries the new frame out of the lambda run on the event thread.
        final TabMgr[] next = new TabMgr[1];
        App.edt(() -> next[0] = new TabMgr());
        App.settle();

        assertNotNull(next[0].sql.conn);
        assertEquals("TabOrganizer.dbk", next[0].sql.curDB);
        assertEquals(new Rectangle(33, 44, 700, 500), next[0].getBounds());
        // A count of exactly 1 shows the row was saved and reloaded once.
        ResultSet rs = next[0].sql.conn.createStatement().executeQuery(
            "SELECT COUNT(*) FROM Categories WHERE name = 'Zydeco'");
        rs.next();
        assertEquals(1, rs.getInt(1));
    }
}
