/*
 * Starts the program once and checks its first-run state: a menu bar, five tabs, an open default
 * database named in the left status text, docs unpacked under the install folder and a Read Me
 * message among those shown. Then it builds a second TabMgr and expects it to stop with an
 * "already running" message.
 */
package org.belvera.TabMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import javax.swing.JTabbedPane;

import org.junit.Test;

/** J1: the program starts on a first run, opens the default database and refuses a second copy. */
public class StartTest {
    @Test
    public void firstStartOpensDefaultDatabaseAndShowsReadMe() throws Exception {
        TabMgr app = App.start();
        App.settle();
        assertNotNull("menu bar", app.getJMenuBar());
        assertEquals(5, ((JTabbedPane) App.field(app, "tabPane")).getTabCount());
        assertNotNull("default database open", app.sql.conn);
        assertTrue(app.sbLeft.getText(), app.sbLeft.getText().contains("TabOrganizer.dbk"));
        assertTrue("docs unpacked", new File(App.inst, "doc/index.htm").isFile());
        assertTrue("Read Me shown: " + App.seen, String.join("", App.seen).contains("Read Me"));

        try {
            // The constructor must end in App.Exit; returning normally reaches fail.
            App.edt(TabMgr::new);
            fail("a second instance started");
        }
        catch (App.Exit e) {
            assertTrue(App.lastSeen(), App.lastSeen().contains("already running"));
        }
    }
}
