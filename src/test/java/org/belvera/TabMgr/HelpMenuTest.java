package org.belvera.TabMgr;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilePermission;
import java.io.IOException;
import java.io.PrintStream;
import java.security.Permission;

import javax.swing.JTextField;

import org.junit.Test;

/**
 * J9: Help contents and Quick Help ask the browser for the doc pages, About shows the version,
 * Register refuses a key, and Change Log is shown in a text dialog whose Print reaches the print
 * system. (Read Me takes the same path; the start test sees it on the first run.)
 */
public class HelpMenuTest {
    @Test
    public void helpItems() throws Exception {
        TabMgr app = App.start();
        App.settle();

        // No browser is started: every attempt to run one fails as a missing browser would, and
        // the program logs the URL it could not open.
        String out = withoutBrowser(() -> {
            App.click(app.miHelp);
            App.click(app.miHelpQuick);
        });
        String doc = "file://" + app.installDir + "doc/";
        assertTrue(out, out.contains(doc + "index.htm") && out.contains(doc + "quick.htm"));
        assertTrue(new File(app.installDir, "doc/index.htm").isFile());
        assertTrue(new File(app.installDir, "doc/quick.htm").isFile());

        App.click(app.miHelpAbout);
        App.settle();
        assertTrue(App.lastSeen(), App.lastSeen().contains("Version " + App.field(app, "ftabVersion")));

        App.answer(w -> {
            App.find(w, JTextField.class).setText("Some Body");
            App.button(w, "Register").doClick(); // the refusal is closed by the driver
            App.button(w, "Cancel").doClick();
        });
        App.click(app.miHelpRegister);
        App.settle();
        assertTrue(App.lastSeen(), App.lastSeen().contains("not valid")
                   && App.lastSeen().contains("Some Body"));

        App.answer(w -> {
            App.button(w, "Print").doClick(); // the print system's dialog is closed by the driver
            App.button(w, "Close").doClick();
        });
        int before = App.seen.size();
        App.click(app.miHelpChangeLog);
        App.settle();
        String shown = App.seen.get(before);
        assertTrue(shown, shown.startsWith("Change Log") && shown.contains("TabOrganizer - Change Log"));
        // With no printer the print system says so; with one it offers its print dialog.
        String print = App.seen.get(before + 1);
        assertTrue(print, print.contains("No print service found") || print.startsWith("Print"));
    }

    interface Action {
        void run() throws Exception;
    }

    /** Runs the action with browsers unavailable and returns what the program printed. */
    private static String withoutBrowser(Action action) throws Exception {
        final SecurityManager outer = System.getSecurityManager();
        PrintStream stdout = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {
                if (p instanceof FilePermission && p.getActions().contains("execute")) {
                    HelpMenuTest.<RuntimeException>sneaky(new IOException("no browser: " + p.getName()));
                }
            }

            public void checkExit(int status) {
                outer.checkExit(status);
            }
        });
        try {
            action.run();
        }
        finally {
            System.setSecurityManager(outer);
            System.setOut(stdout);
        }
        return buf.toString();
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> void sneaky(Throwable t) throws E {
        throw (E) t;
    }
}
