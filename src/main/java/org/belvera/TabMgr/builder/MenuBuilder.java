package org.belvera.TabMgr.builder;

import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

import com.jgoodies.plaf.plastic.PlasticLookAndFeel;

import org.belvera.Constant;
import org.belvera.TabMgr.TabMgr;
import org.belvera.util.Settings;

/**
 * Builds TabOrganizer's menu bar and stores every item in the frame's mi* fields and the theme
 * menu in mnThemes. The look and feel items, the six theme items and the three font sizes are
 * radio items in groups of their own, selected from the frame's current look and feel, theme and
 * font size. Every item reports to the listener given.
 */
public class MenuBuilder implements Constant {

	private ActionListener listener;

	/**
	 * @param tm the frame whose fields receive the items
	 * @param settings the look settings; the theme menu is enabled only for Plastic looks
	 * @param listener the listener of every item
	 * @return the menu bar
	 */
	public JMenuBar buildMenuBar(TabMgr tm, Settings settings, ActionListener listener) {
		this.listener = listener;
		JMenuBar bar = new JMenuBar();
		bar.add(buildFileMenu(tm));
		bar.add(buildViewMenu(tm, settings));
		bar.add(buildSpecialMenu(tm));
		bar.add(buildHelpMenu(tm));
		return bar;
	}

	private JMenu buildFileMenu(TabMgr tm) {
		JMenu menu = new JMenu("File");
		menu.setMnemonic('F');

		menu.add(tm.miFileNew = createItem("New Database...", 'N', "New16.gif"));
		menu.add(tm.miFileOpen = createItem("Open Database...", 'O', "Open16.gif"));
		menu.add(tm.miFileSave = createItem("Save Database", 'S', "Save16.gif"));
		menu.addSeparator();
		menu.add(tm.miFilePrefs = createItem("Preferences...", 'P', "Prefs16.gif"));
		menu.addSeparator();
		menu.add(tm.miFileExit = createItem("Exit", 'x', null));
		return menu;
	}

	/**
	 * Look and feel, the themes submenu and the font sizes.
	 */
	private JMenu buildViewMenu(TabMgr tm, Settings settings) {
		JMenu menu = new JMenu("View");
		menu.setMnemonic('V');

		ButtonGroup lafGroup = new ButtonGroup();
		String laf = tm.currentLookAndFeel;
		menu.add(tm.miLaf3D = createRadio("Plastic 3D", lafGroup,
			!laf.equals(MODERNFLAT) && !laf.equals(MODERNXP) && !laf.equals(METAL) &&
			!laf.equals(WINDOWS)));
		menu.add(tm.miLafFlat = createRadio("Plastic", lafGroup, laf.equals(MODERNFLAT)));
		menu.add(tm.miLafXP = createRadio("Plastic XP", lafGroup, laf.equals(MODERNXP)));
		menu.add(tm.miLafMetal = createRadio("Metal", lafGroup, laf.equals(METAL)));
		menu.add(tm.miLafWindows = createRadio("Windows", lafGroup, laf.equals(WINDOWS)));
		menu.addSeparator();

		tm.mnThemes = new JMenu("Themes");
		tm.mnThemes.setMnemonic('T');
		ButtonGroup themeGroup = new ButtonGroup();
		int theme = tm.currentTheme > 5 ? 5 : tm.currentTheme;
		tm.mnThemes.add(tm.miTheme0 = createRadio("Desert Blue", themeGroup, theme == 0));
		tm.mnThemes.add(tm.miTheme1 = createRadio("Desert Green", themeGroup, theme == 1));
		tm.mnThemes.add(tm.miTheme2 = createRadio("Sky Blue", themeGroup, theme == 2));
		tm.mnThemes.add(tm.miTheme3 = createRadio("Sky Green", themeGroup, theme == 3));
		tm.mnThemes.add(tm.miTheme4 = createRadio("Experience Blue", themeGroup, theme == 4));
		tm.mnThemes.add(tm.miTheme5 = createRadio("Experience Green", themeGroup, theme == 5));
		tm.mnThemes.setEnabled(settings.getSelectedLookAndFeel() instanceof PlasticLookAndFeel);
		menu.add(tm.mnThemes);
		menu.addSeparator();

		ButtonGroup fontGroup = new ButtonGroup();
		menu.add(tm.miFontSmall = createRadio("Small Fonts", fontGroup, tm.fontSize != 1 &&
			tm.fontSize != 2));
		menu.add(tm.miFontMedium = createRadio("Medium Fonts", fontGroup, tm.fontSize == 1));
		menu.add(tm.miFontLarge = createRadio("Large Fonts", fontGroup, tm.fontSize == 2));
		return menu;
	}

	private JMenu buildSpecialMenu(TabMgr tm) {
		JMenu menu = new JMenu("Special");
		menu.setMnemonic('S');

		menu.add(tm.miSpecUninstall = createItem("Uninstall...", 'U', null));
		return menu;
	}

	private JMenu buildHelpMenu(TabMgr tm) {
		JMenu menu = new JMenu("Help");
		menu.setMnemonic('H');

		menu.add(tm.miHelp = createItem("Help Contents", 'H', "Help16.gif"));
		menu.add(tm.miHelpQuick = createItem("Quick Help", 'Q', null));
		menu.addSeparator();
		menu.add(tm.miHelpReadme = createItem("Read Me", 'R', null));
		menu.add(tm.miHelpChangeLog = createItem("Change Log", 'C', null));
		menu.addSeparator();
		menu.add(tm.miHelpRegister = createItem("Register...", 'g', null));
		menu.add(tm.miHelpAbout = createItem("About TabOrganizer", 'A', null));
		return menu;
	}

	/**
	 * @param icon image name under org/belvera/images, or null for none
	 */
	private JMenuItem createItem(String text, char mnemonic, String icon) {
		JMenuItem item = new JMenuItem(text);
		item.setMnemonic(mnemonic);
		if (icon != null) {
			item.setIcon(readImageIcon(icon));
		}
		item.addActionListener(listener);
		return item;
	}

	private JRadioButtonMenuItem createRadio(String text, ButtonGroup group, boolean selected) {
		JRadioButtonMenuItem item = new JRadioButtonMenuItem(text, selected);
		group.add(item);
		item.addActionListener(listener);
		return item;
	}

	static ImageIcon readImageIcon(String name) {
		URL url = MenuBuilder.class.getResource("/org/belvera/images/" + name);
		return new ImageIcon(url);
	}
}
