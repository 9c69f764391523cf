package org.belvera.TabMgr;

import static org.belvera.TabMgr.App.count;
import static org.belvera.TabMgr.App.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.FocusEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.belvera.Explorer.ExploreNode;
import org.belvera.Explorer.JExplore;
import org.belvera.TabMgr.views.FileView;
import org.belvera.TabMgr.views.TabView;
import org.junit.Test;

/**
 * J12: Add Tabs loads each kind of tab file with Next and shows what it holds; the case tools and
 * Copy edit the fields; Save adds the tab and moves the file into its program's folder under its
 * built name; Find locates a tab already saved.
 */
public class AddTabsTest {
    private FileView fv;
    private TabView tv;

    @Test
    public void nextLoadsEachKindThenCopySaveAndFind() throws Exception {
        final TabMgr app = App.start();
        App.settle();
        app.sql.getConnection().createStatement().executeUpdate(
            "INSERT INTO Songs VALUES(20,'Gold Coast',0)");
        App.edt(() -> app.fillCombo(2, app.cboSongModel));
        App.edt(() -> ((JTabbedPane) field(app, "tabPane")).setSelectedIndex(1));
        fv = App.field(App.field(app, "addPanel"), "fileView");
        tv = App.field(App.field(app, "addPanel"), "tabView");
        File in = new File(app.getFolder("NewFiles"));

        Object[][] files = {
            {Samples.guitarPro(in, "a.gp4", "blue sky", "the band", "cy maker"), "Blue Sky", 3},
            {Samples.powerTab(in, "b.ptb", "red road", "the band"), "Red Road", 4},
            {Samples.tablEdit(in, "c.tef", "green hill"), "Green Hill", 2},
            {Samples.text(in, "d.txt", "gold coast", "the band"), "Gold Coast", 5}};
        for (Object[] f : files) {
            next((File) f[0]);
            assertEquals(f[1], text("tfSongNew"));
            assertEquals(f[0].toString(), f[2], tv.curType);
        }
        assertEquals("The Band", text("tfArtistNew"));
        assertTrue(text("txtCommentsNew").contains("e|---0---3---|"));

        // A file of no known format is refused; the file loaded before stays the one Save moves.
        File odd = Samples.text(in, "e.xyz", "odd", "the band");
        next(odd);
        assertTrue(App.lastSeen(), App.lastSeen().contains("not a recognized format"));

        // The case tools work on the selection of the focused field.
        App.edt(() -> fv.focusGained(new FocusEvent(field(fv, "tfSongNew"), FocusEvent.FOCUS_GAINED)));
        for (String[] c : new String[][] {{"ABC", "GOLD COAST"}, {"abc", "gold coast"}, {"Abc", "Gold Coast"}}) {
            App.edt(() -> ((JTextField) field(fv, "tfSongNew")).selectAll());
            App.click((AbstractButton) field(fv, "btn" + (c[0].equals("ABC") ? "Upper"
                : c[0].equals("abc") ? "Lower" : "Proper")));
            assertEquals(c[1], text("tfSongNew"));
        }

        // Copy puts the selection into the tab view's focused field; Save stores the new tab.
        App.edt(() -> {
            tv.tfSong.setText("");
            tv.focusGained(new FocusEvent(tv.tfSong, FocusEvent.FOCUS_GAINED));
            ((JTextField) field(fv, "tfSongNew")).selectAll();
        });
        App.click((AbstractButton) field(fv, "btnCopy"));
        App.settle();
        assertEquals("Gold Coast", tv.tfSong.getText());
        App.click((AbstractButton) field(tv, "btnSave"));
        App.settle();
        File saved = new File(app.getProgramInfo('F', 5) + "/Gold Coast-00.txt");
        assertTrue(App.seen.toString(), saved.isFile());
        assertTrue(!new File(in, "d.txt").exists());
        assertTrue(odd.isFile());
        assertEquals(1, count("SELECT COUNT(*) FROM Tabs WHERE songID = 20 AND tabType = 5 AND tabExt = '.txt'"));
        assertEquals(1, count("SELECT suffix FROM Songs WHERE songID = 20"));
        assertEquals(1, app.zipFiles.size());

        // Find: the saved file, loaded again, is found in the database.
        File again = new File(in, saved.getName());
        Files.copy(saved.toPath(), again.toPath());
        next(again);
        App.click((AbstractButton) field(fv, "btnFind"));
        App.settle();
        assertEquals(count("SELECT tabID FROM Tabs"), (int) (Integer) App.field(tv, "tabID"));

        App.edt(() -> ((JTabbedPane) field(app, "tabPane")).setSelectedIndex(0));
        JList nav = (JList) ((JExplore) App.field(App.field(app, "tabPanel"), "explorer")).getNavigator();
        assertEquals(1, nav.getModel().getSize());
        assertEquals("Gold Coast", ((ExploreNode) nav.getModel().getElementAt(0)).getText());

        // A song typed in the tab view that the database lacks is offered, added inline, and
        // its new key taken back.
        App.edt(() -> ((JTabbedPane) field(app, "tabPane")).setSelectedIndex(1));
        App.press("Yes");
        App.press("Ok");
        App.edt(() -> {
            tv.tfSong.setText("Silver Lake");
            App.blur(tv.tfSong);
        });
        App.settle();
        int song = count("SELECT songID FROM Songs WHERE name = 'Silver Lake'");
        assertTrue(App.seen.toString(), song > 0);
        assertEquals(song, ((int[]) App.field(tv, "keys"))[0]);
    }

    private void next(File f) throws Exception {
        App.choose(f);
        App.click((AbstractButton) field(fv, "btnNext"));
        App.settle();
    }

    private String text(String name) {
        return ((javax.swing.text.JTextComponent) field(fv, name)).getText();
    }

}
