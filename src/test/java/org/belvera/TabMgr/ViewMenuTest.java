/*
 * Checks the View menu end to end on a running program. Each menu click goes through `App.click`
 * and then `App.settle`, so the queued UI work finishes before the assertions read `UIManager` or
 * the menu state. The test switches the look and feel, checks that the themes submenu is off under
 * Metal and on under Plastic XP, then picks theme 3 and the large font. Exiting throws `App.Exit`
 * rather than ending the JVM, so the test can then read the saved properties file. A second
 * `TabMgr` built in the same JVM must apply those choices at start and select their menu items.
 */
package org.belvera.TabMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.util.Properties;

import javax.swing.JMenuItem;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.Test;

import com.jgoodies.plaf.FontSizeHints;
import com.jgoodies.plaf.Options;
import com.jgoodies.plaf.plastic.PlasticLookAndFeel;
import com.jgoodies.plaf.plastic.PlasticXPLookAndFeel;
import com.jgoodies.plaf.plastic.theme.SkyGreen;
import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

/**
 * J8: View menu look and feel, theme and font size; each choice is saved on exit and applied by
 * the next start.
 */
public class ViewMenuTest {
    @Test
    public void choicesAreAppliedSavedAndKeptAfterRestart() throws Exception {
        TabMgr app = App.start();
        App.settle();

        // Windows takes the platform's own look and feel (the stand-in, as the README starts it).
        click(app.miLafWindows);
        assertSame(WindowsLookAndFeel.class, UIManager.getLookAndFeel().getClass());

        click(app.miLafMetal);
        assertSame(MetalLookAndFeel.class, UIManager.getLookAndFeel().getClass());
        // Metal is not a Plastic look, so the themes submenu must be disabled; choosing Plastic XP
        // next has to turn it back on.
        assertFalse("themes only for Plastic", app.mnThemes.isEnabled());

        click(app.miLafXP);
        assertSame(PlasticXPLookAndFeel.class, UIManager.getLookAndFeel().getClass());
        assertTrue(app.mnThemes.isEnabled());

        // Theme 3 is `SkyGreen`, and its index is what gets saved as "3" below.
        click(app.miTheme3);
        assertTrue(PlasticLookAndFeel.getMyCurrentTheme() instanceof SkyGreen);
        // Choosing the current theme again changes nothing.
        click(app.miTheme3);
        // A second click on the selected theme must neither switch the look and feel nor disable
        // the themes submenu.
        assertSame(PlasticXPLookAndFeel.class, UIManager.getLookAndFeel().getClass());
        assertTrue(app.mnThemes.isEnabled());

        click(app.miFontLarge);
        // Changing the font size shows a message whose text must contain "006"; `App.seen` is
        // printed on failure to show every message that appeared.
        assertTrue("restart warning: " + App.seen, App.lastSeen().contains("006"));

        // `App` turns the exit into an `App.Exit` exception, so reaching `fail` means the menu
        // item returned normally.
        try {
            click(app.miFileExit);
            fail("exit did not exit");
        }
        catch (App.Exit e) {
            // expected
        }
        // The exit handler has written the choices by now, to `.belvera/TabOrganizer.properties`
        // under `App.home`.
        Properties saved = new Properties();
        try (FileInputStream in = new FileInputStream(
                new File(App.home, ".belvera/TabOrganizer.properties"))) {
            saved.load(in);
        }
        assertEquals(PlasticXPLookAndFeel.class.getName(), saved.getProperty("LAF"));
        assertEquals("3", saved.getProperty("Theme"));
        // The large font choice is stored as the number 2.
        assertEquals("2", saved.getProperty("FontSize"));

        // A new start in this JVM: free the single-instance port first.
        ((ServerSocket) App.field(app, "listenerSocket")).close();
        // Resetting to Metal first makes the next assertion prove that the new `TabMgr` set
        // Plastic XP itself from the saved file.
        UIManager.setLookAndFeel(new MetalLookAndFeel());
        final TabMgr[] next = new TabMgr[1];
        // The constructor runs on the event thread; the array carries the instance out of the
        // lambda, which can only assign through an effectively final holder.
        App.edt(() -> next[0] = new TabMgr());
        assertSame(PlasticXPLookAndFeel.class, UIManager.getLookAndFeel().getClass());
        assertTrue(PlasticLookAndFeel.getMyCurrentTheme() instanceof SkyGreen);
        FontSizeHints hints = Options.getGlobalFontSizeHints();
        // The saved font size 2 becomes a hi-res control font size of 16 in the JGoodies global
        // hints.
        assertEquals(16, hints.hiResControlFontSize());
        assertTrue(next[0].miLafXP.isSelected());
        assertTrue(next[0].miTheme3.isSelected());
        assertTrue(next[0].miFontLarge.isSelected());
    }

    /**
     * Clicks a menu item and waits for the event queue to drain, so every assertion after it sees
     * the finished effect.
     */
    private static void click(JMenuItem item) throws Exception {
        App.click(item);
        App.settle();
    }
}
