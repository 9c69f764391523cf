package org.belvera.TabMgr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Test;

/** J2: cancelling the Web Start installer exits and leaves no preferences behind. */
public class InstallCancelTest {
    @Test
    public void cancelLeavesNoPreferences() throws Exception {
        // AWT makes no main application context when it starts with this property set: start it first
        App.edt(() -> { });
        System.setProperty("javawebstart.version", "1.0");
        File rootLog = new File("/InstallInfo.txt"); // removed if the log strays to the root folder
        boolean hadRootLog = rootLog.exists();
        App.answer(w -> App.button(w, "Cancel").doClick());
        App.press("Yes"); // INST03: abort the installation
        try {
            App.start();
            fail("the program did not exit");
        }
        catch (App.Exit e) {
            assertEquals(Integer.valueOf(0), App.exitStatus);
        }
        finally {
            if (!hadRootLog) {
                rootLog.delete();
            }
        }
        // Only the empty preferences folder is left, and the program stopped before unpacking
        // its help pages into the working folder.
        assertArrayEquals(new String[0], new File(App.home, ".belvera").list());
        assertFalse(new File(App.inst, "doc").exists());
        // The aborted install's log goes to the working folder, which an empty InstallDir means.
        assertTrue(new File(App.inst, "InstallInfo.txt").isFile());
    }
}
