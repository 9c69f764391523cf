/*
 * Starts the program under test once per JVM and scripts its modal dialogs from a background
 * thread. start prepares temporary home and install folders, points user.home and user.dir at
 * them, turns exits made from TabMgr code into Exit exceptions, starts the dialog driver and
 * builds the frame on the EDT. Tests queue answers with answer, press or choose before the action
 * that opens a dialog. drive gives the queued answers to new modal dialogs in the order they
 * appear and records each dialog's text. settle blocks until the queue and the screen are quiet,
 * and field, find, button and count read private state, components and the database.
 */
package org.belvera.TabMgr;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Test helper: starts the program once per test JVM the way a user does (TabMgr's constructor, with
 * a fresh home folder and an install folder holding TOdata.zip's files as the working folder),
 * traps System.exit, and answers every modal dialog from a queue of scripted answers; a dialog
 * with no answer waiting is closed. The text of every dialog is kept in {@link #seen}.
 */
public final class App {
    /**
     * Null until the first start; every later call returns this same instance, so all tests in one
     * JVM share one program, database and folder pair.
     */
    public static TabMgr app;
    public static File home;
    public static File inst;
    /**
     * Synchronized because the driver thread adds while the test thread reads; lastSeen also locks
     * it so its size check and get see the same list.
     */
    public static final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Volatile because it is written on whichever thread calls exit and read from the test thread;
     * it stays null until an exit is trapped.
     */
    public static volatile Integer exitStatus;
    /**
     * First in, first out: the first queued answer goes to the first new dialog. Every access
     * locks the list itself, since tests add and the driver polls.
     */
    private static final LinkedList<Consumer<Window>> answers = new LinkedList<Consumer<Window>>();
    /**
     * Compared by identity and never cleared, so a dialog that is still showing while its answer
     * runs is not handed a second answer.
     */
    private static final Map<Window, Boolean> handled =
        Collections.synchronizedMap(new IdentityHashMap<Window, Boolean>());

    private App() {
    }

    /** Thrown in place of System.exit. */
    public static final class Exit extends SecurityException {
        Exit(int status) {
            super("exit " + status);
        }
    }

    /**
     * Synchronized so that tests starting at once build only one program. The properties are set
     * before TabMgr is constructed so that its constructor already sees the temporary folders.
     */
    public static synchronized TabMgr start() throws Exception {
        if (app != null) {
            return app;
        }
        home = Files.createTempDirectory("toHome").toFile();
        inst = Files.createTempDirectory("toInst").toFile();
        unzip("TOdata.zip", inst);
        System.setProperty("user.home", home.getPath());
        System.setProperty("user.dir", inst.getPath());
        // checkPermission does nothing, so every other check passes. checkExit walks the current
        // stack and traps only when some frame's class name starts with the TabMgr class name,
        // inner classes included; exits from anywhere else go ahead.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                for (StackTraceElement e : new Throwable().getStackTrace()) {
                    if (e.getClassName().startsWith("org.belvera.TabMgr.TabMgr")) {
                        exitStatus = status;
                        throw new Exit(status);
                    }
                }
            }
        });
        // Daemon, so the endless driver loop does not keep the JVM alive once the tests finish.
        Thread driver = new Thread(App::drive, "dialog driver");
        driver.setDaemon(true);
        driver.start();
        // A one-element array carries the frame out of the lambda; invokeAndWait guarantees it is
        // set when edt returns.
        final TabMgr[] made = new TabMgr[1];
        edt(() -> {
            made[0] = new TabMgr();
            made[0].setVisible(true);
        });
        app = made[0];
        return app;
    }

    /** Queues the answer for the next modal dialog that appears. */
    public static void answer(Consumer<Window> a) {
        synchronized (answers) {
            answers.add(a);
        }
    }

    /** Answers the next dialog by pressing the button with this text. */
    public static void press(final String button) {
        // If the dialog has no button with exactly this text, button returns null and the click
        // throws on the EDT, not in the test; the dialog then stays open and settle fails.
        answer(w -> button(w, button).doClick());
    }

    /** Answers the next dialog, a file chooser, with this file. */
    public static void choose(final File f) {
        // The first JFileChooser found depth-first gets the file; approveSelection closes it as
        // the approve button would.
        answer(w -> {
            JFileChooser fc = find(w, JFileChooser.class);
            fc.setSelectedFile(f);
            fc.approveSelection();
        });
    }

    /**
     * Unwraps the failure so that an Exception thrown by r reaches the test as itself; an Error
     * such as AssertionError stays wrapped in InvocationTargetException.
     */
    public static void edt(Runnable r) throws Exception {
        try {
            SwingUtilities.invokeAndWait(r);
        }
        catch (InvocationTargetException e) {
            if (e.getCause() instanceof Exception) {
                throw (Exception) e.getCause();
            }
            throw e;
        }
    }

    public static void click(final AbstractButton b) throws Exception {
        edt(b::doClick);
    }

    /** The user leaves c, on the EDT: its focus listeners hear it (Xvfb gives no real focus). */
    public static void blur(Component c) {
        // The listeners are called directly on the caller's thread, so callers run this inside
        // edt.
        for (FocusListener l : c.getFocusListeners()) {
            l.focusLost(new FocusEvent(c, FocusEvent.FOCUS_LOST));
        }
    }

    /** Waits until no answer is left and every dialog is closed, twice in a row. */
    public static void settle() throws Exception {
        // Each round flushes the EDT, sleeps 150 ms, then counts as quiet only with no showing
        // modal dialog and no queued answer. Two quiet rounds are needed because an answer runs
        // via invokeLater and may open the next dialog just after one quiet check. After 400
        // rounds, at least 60 seconds, it gives up.
        int quiet = 0;
        for (int i = 0; i < 400 && quiet < 2; i++) {
            edt(() -> { });
            Thread.sleep(150);
            boolean open = false;
            for (Window w : Window.getWindows()) {
                open |= w.isShowing() && w instanceof Dialog && ((Dialog) w).isModal();
            }
            synchronized (answers) {
                open |= !answers.isEmpty();
            }
            quiet = open ? 0 : quiet + 1;
        }
        if (quiet < 2) {
            throw new AssertionError("a dialog stayed open; seen: " + seen);
        }
    }

    public static String lastSeen() {
        synchronized (seen) {
            // Gives an empty string when no dialog has appeared yet.
            return seen.isEmpty() ? "" : seen.get(seen.size() - 1);
        }
    }

    /** A field of an object, private ones too. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object o, String name) {
        // getDeclaredField sees only the fields declared by one class, so the walk climbs to
        // Object; the first class declaring the name wins, so a subclass field hides a superclass
        // one.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            }
            catch (NoSuchFieldException e) {
                // look in the superclass
            }
            catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new RuntimeException("no field " + name);
    }

    /** The first column of the first row a query on the open database gives. */
    public static int count(String query) throws Exception {
        // Returns column 1 of the first row whatever it holds, such as a key; with no rows, next
        // returns false and getInt throws.
        java.sql.ResultSet rs = app.sql.getConnection().createStatement().executeQuery(query);
        rs.next();
        return rs.getInt(1);
    }

    /**
     * Depth-first search in which a component is tested before its children; returns null when
     * nothing matches.
     */
    public static <T> T find(Container c, Class<T> type) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) {
                return type.cast(k);
            }
            if (k instanceof Container) {
                T t = find((Container) k, type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    public static AbstractButton button(Container c, String text) {
        for (Component k : c.getComponents()) {
            // The text must match exactly, case included.
            if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) {
                return (AbstractButton) k;
            }
            if (k instanceof Container) {
                AbstractButton b = button((Container) k, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** The texts a window shows: labels, text components and option pane messages. */
    public static String text(Container c) {
        StringBuilder sb = new StringBuilder();
        if (c instanceof Dialog && ((Dialog) c).getTitle() != null) {
            sb.append(((Dialog) c).getTitle()).append('\n');
        }
        collect(c, sb);
        return sb.toString();
    }

    private static void collect(Container c, StringBuilder sb) {
        for (Component k : c.getComponents()) {
            // An option pane's message is appended via its toString and the search still descends
            // into the pane, so a message shown by a label inside it can appear twice.
            if (k instanceof JOptionPane) {
                sb.append(((JOptionPane) k).getMessage()).append('\n');
            }
            else if (k instanceof JLabel) {
                sb.append(((JLabel) k).getText()).append('\n');
            }
            else if (k instanceof JTextComponent) {
                sb.append(((JTextComponent) k).getText()).append('\n');
            }
            if (k instanceof Container) {
                collect((Container) k, sb);
            }
        }
    }

    private static void drive() {
        while (true) {
            // The catch keeps the driver alive after any failure; it only prints the stack trace
            // and goes on polling.
            try {
                Thread.sleep(100);
                for (final Window w : Window.getWindows()) {
                    if (!(w instanceof Dialog) || !((Dialog) w).isModal() || !w.isShowing()
                        || handled.containsKey(w)) {
                        continue;
                    }
                    // Marked before the answer is taken, so that a later pass never gives this
                    // window another one.
                    handled.put(w, Boolean.TRUE);
                    final Consumer<Window> a;
                    synchronized (answers) {
                        a = answers.poll();
                    }
                    // Waited for, so that the text is recorded before the answer runs and the
                    // components are read on the EDT.
                    SwingUtilities.invokeAndWait(() -> seen.add(text(w)));
                    // Later, not and-wait: an answer may open the next modal dialog.
                    SwingUtilities.invokeLater(() -> {
                        if (a != null) {
                            a.accept(w);
                        }
                        else {
                            // With no answer queued, the dialog is disposed without any button
                            // being pressed.
                            w.dispose();
                        }
                    });
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void unzip(String resource, File dir) throws Exception {
        try (InputStream in = App.class.getClassLoader().getResourceAsStream(resource);
             ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry e;
            while ((e = zip.getNextEntry()) != null) {
                // Entry names are resolved under dir; parent folders are made for file entries
                // too, since an archive may list no entries for its folders.
                File f = new File(dir, e.getName());
                if (e.isDirectory()) {
                    f.mkdirs();
                    continue;
                }
                f.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(f)) {
                    zip.transferTo(out);
                }
            }
        }
    }
}
