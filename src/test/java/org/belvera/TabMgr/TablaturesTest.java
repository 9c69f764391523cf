package org.belvera.TabMgr;

import static org.belvera.TabMgr.App.count;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.belvera.Explorer.ExploreNode;
import org.belvera.Explorer.JExplore;
import org.belvera.TabMgr.panels.SongNavigator;
import org.belvera.TabMgr.views.TabView;
import org.junit.Test;

/**
 * J11: the Tablatures tab lists the tabs with their hold and type icons; Display, Filter and the
 * sub-select narrow the list; Find selects the next match or warns; Clear takes every tab off
 * hold; a chosen tab is edited (saved on leaving it, its file renamed), deleted and opened.
 */
public class TablaturesTest {
    private TabMgr app;

    @Test
    public void listFilterFindClearEditDeleteOpen() throws Exception {
        app = App.start();
        App.settle();
        assertEquals(0, titles().size()); // the empty database shows an empty list
        sql("INSERT INTO Names VALUES(50,'Ann','Lee',3,'','','')");
        sql("INSERT INTO Names VALUES(51,'Bob','Ray',3,'','','')");
        // song, type, ext, on hold, learn status, artist, creator, genre, group
        Object[][] tabs = {
            {"Blue Sky", 3, ".gp4", true, 0, 50, 1, 6, 2},
            {"Gold Coast", 5, ".txt", true, 2, 51, 50, 1, 1},
            {"Grey Town", 6, ".crd", false, 0, 1, 51, 6, 1},
            {"Red Road", 4, ".ptb", false, 1, 50, 1, 1, 2}};
        for (int i = 0; i < tabs.length; i++) {
            Object[] t = tabs[i];
            sql("INSERT INTO Songs VALUES(?,?,1)", 20 + i, t[0]);
            sql("INSERT INTO Tabs VALUES(?,?,?,?,?,?,0,0,?,?,?,?,'2024-01-01',NULL,'','','','','','',"
                + "'','','',1,0,0,0,0,0,0,0,'')", 50001 + i, 20 + i, t[6], t[8], t[7], t[5], t[3],
                t[1], t[2], t[4]);
            File f = file((Integer) t[1], t[0] + "-00" + t[2]);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), "e|---0---|".getBytes());
        }
        sql("INSERT INTO Songs VALUES(30,'Silver Lake',0)");
        App.edt(() -> {
            app.fillCombo(0, app.cboNamesModel);
            app.fillCombo(2, app.cboSongModel);
        });
        // The list is rebuilt as the user comes back to the Tablatures tab.
        JTabbedPane pane = App.field(app, "tabPane");
        App.edt(() -> pane.setSelectedIndex(1));
        App.edt(() -> pane.setSelectedIndex(0));
        App.settle();

        // Each tab with its hold and type icons.
        SongNavigator nav = nav();
        assertEquals(Arrays.asList("Blue Sky", "Gold Coast", "Grey Town", "Red Road"), titles());
        Object[][] icons = {{nav.holdIcon, nav.gproIcon}, {nav.holdIcon, nav.asciiIcon},
            {nav.emptyIcon, nav.chordIcon}, {nav.emptyIcon, nav.powerTabIcon}};
        for (int i = 0; i < icons.length; i++) {
            ExploreNode n = (ExploreNode) nav.getModel().getElementAt(i);
            assertSame(n.getText(), icons[i][0], n.getClosedIcon()[0]);
            assertSame(n.getText(), icons[i][1], n.getClosedIcon()[1]);
        }

        // Display and Filter (with the sub-select) narrow the list.
        select(app.cboDisplay, "Guitar Pro");
        assertEquals(Arrays.asList("Blue Sky"), titles());
        select(app.cboDisplay, "All Files");
        Object[][] filters = {
            {"On Hold", null, "Blue Sky", "Gold Coast"},
            {"Learned", null, "Gold Coast"},
            {"By Artist", "Bob Ray", "Gold Coast"},
            {"By Genre", "Blues", "Blue Sky", "Grey Town"},
            {"By Group", "General", "Blue Sky", "Red Road"},
            {"By Creator", "Bob Ray", "Grey Town"}};
        for (Object[] f : filters) {
            select(app.cboFilter, (String) f[0]);
            assertEquals(f[0].toString(), f[1] != null, app.cboSubSelect.isVisible());
            if (f[1] != null) {
                select(app.cboSubSelect, (String) f[1]);
            }
            assertEquals(f[0] + " " + f[1], Arrays.asList(f).subList(2, f.length), titles());
        }
        select(app.cboFilter, "All Tabs");
        assertEquals(4, titles().size());

        // Find: Enter selects the first match, Find the next; a text matching nothing warns.
        JExplore explorer = App.field(App.field(app, "tabPanel"), "explorer");
        JTextField search = App.field(explorer, "tfSearch");
        App.edt(() -> {
            search.setText("o");
            search.postActionEvent();
        });
        assertEquals("Gold Coast", selected());
        App.click((AbstractButton) App.field(explorer, "btnSearch"));
        assertEquals("Grey Town", selected());
        App.edt(() -> {
            search.setText("zebra");
            search.postActionEvent();
        });
        App.settle();
        assertTrue(App.lastSeen(), App.lastSeen().contains("EXP002 - [ zebra ]  not found"));

        // Clear takes every tab off hold.
        App.click(app.btnClear);
        assertEquals(0, count("SELECT COUNT(*) FROM Tabs WHERE onHold = true"));
        for (int i = 0; i < 4; i++) {
            assertSame(nav().emptyIcon, ((ExploreNode) nav().getModel().getElementAt(i)).getClosedIcon()[0]);
        }

        // Edit: Grey Town becomes Silver Lake; choosing another tab saves it and renames its file.
        app.zipFiles.add(new Object[] {6, "Grey Town-00.crd"}); // as if added in this session
        app.zipFiles.add(new Object[] {4, "Red Road-00.ptb"});
        choose("Grey Town");
        TabView tv = App.field(App.field(app, "tabPanel"), "tabView");
        assertEquals("Grey Town", tv.tfSong.getText());
        App.edt(() -> {
            JComboBox combo = (JComboBox) tv.tfSong.getParent();
            combo.setSelectedItem("Silver Lake");
            App.blur(tv.tfSong);
        });
        choose("Blue Sky");
        App.settle();
        assertEquals(Arrays.asList("Blue Sky", "Gold Coast", "Silver Lake", "Red Road"), titles());
        assertEquals(30, count("SELECT songID FROM Tabs WHERE tabID = 50003"));
        assertTrue(file(6, "Silver Lake-00.crd").isFile());
        assertTrue(!file(6, "Grey Town-00.crd").exists());

        // Delete (answered Yes): the row goes and the file moves to the DeletedFiles folder.
        choose("Red Road");
        App.press("Yes");
        App.click((AbstractButton) App.field(tv, "btnDelete"));
        App.settle();
        assertTrue(App.lastSeen(), App.lastSeen().contains("Delete Tablature [ Red Road ]"));
        assertEquals(0, count("SELECT COUNT(*) FROM Tabs WHERE tabID = 50004"));
        assertEquals(Arrays.asList("Blue Sky", "Gold Coast", "Silver Lake"), titles());
        assertTrue(new File(app.getFolder("DeletedFiles"), "Red Road-00.ptb").isFile());
        assertTrue(!file(4, "Red Road-00.ptb").exists());
        // The zip list follows: the renamed file under its new name, the deleted one dropped.
        assertEquals(1, app.zipFiles.size());
        assertArrayEquals(new Object[] {6, "Silver Lake-00.crd"}, (Object[]) app.zipFiles.get(0));

        // Open runs the program command of the tab's type with the file in place of %1.
        File script = new File(App.inst, "open.sh");
        File marker = new File(App.inst, "opened.txt");
        Files.write(script.toPath(), ("#!/bin/sh\necho \"$1\" > " + marker + "\n").getBytes());
        script.setExecutable(true);
        sql("UPDATE Programs SET progPath = ? WHERE programID = 5", script + " %1");
        choose("Gold Coast");
        // The list was rebuilt after the delete, with a new TabView.
        TabView shown = App.field(App.field(app, "tabPanel"), "tabView");
        App.click((AbstractButton) App.field(shown, "btnOpen"));
        for (int i = 0; i < 50 && marker.length() == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(file(5, "Gold Coast-00.txt").getPath().replace('\\', '/'),
            new String(Files.readAllBytes(marker.toPath())).trim());
    }

    private SongNavigator nav() throws Exception {
        JExplore explorer = App.field(App.field(app, "tabPanel"), "explorer");
        return (SongNavigator) explorer.getNavigator();
    }

    private List<String> titles() throws Exception {
        List<String> t = new ArrayList<String>();
        SongNavigator nav = nav();
        for (int i = 0; i < nav.getModel().getSize(); i++) {
            t.add(((ExploreNode) nav.getModel().getElementAt(i)).getText());
        }
        return t;
    }

    private String selected() throws Exception {
        App.settle();
        return nav().getSelectedNode().getText();
    }

    /** Clicks a title in the list. */
    private void choose(String title) throws Exception {
        int i = titles().indexOf(title);
        SongNavigator nav = nav();
        App.edt(() -> nav.setSelectedIndex(i));
        App.settle();
    }

    private static void select(JComboBox combo, String item) throws Exception {
        App.edt(() -> combo.setSelectedItem(item));
        App.settle();
    }

    private File file(int type, String name) {
        return new File(app.getProgramInfo('F', type) + "/" + name);
    }

    private void sql(String cmd, Object... args) throws Exception {
        PreparedStatement ps = app.sql.getConnection().prepareStatement(cmd);
        for (int i = 0; i < args.length; i++) {
            ps.setObject(i + 1, args[i]);
        }
        ps.executeUpdate();
    }
}
