package org.belvera.util;

import javax.swing.LookAndFeel;

import com.jgoodies.clearlook.ClearLookMode;
import com.jgoodies.plaf.FontSizeHints;
import com.jgoodies.plaf.plastic.Plastic3DLookAndFeel;
import com.jgoodies.plaf.plastic.PlasticLookAndFeel;
import com.jgoodies.plaf.plastic.PlasticTheme;

/**
 * The look settings the program applies when it configures Swing: look and feel, Plastic theme,
 * font size hints and the JGoodies options. createDefault gives Plastic 3D with its default
 * theme; the program then sets font sizes, theme and look and feel from its preferences.
 */
public class Settings {

	private LookAndFeel selectedLookAndFeel;
	private PlasticTheme selectedTheme;
	private FontSizeHints fontSizeHints;
	private Boolean useSystemFonts;
	private boolean useNarrowButtons;
	private boolean tabIconsEnabled;
	private ClearLookMode clearLookMode;
	private String clearLookPolicyName;
	private String plasticTabStyle;
	private boolean plasticHighContrastFocusEnabled;

	private Settings() {
	}

	/**
	 * @return settings for Plastic 3D, its default theme, MIXED2 font sizes, system fonts, narrow
	 * buttons, tab icons, ClearLook off with its default policy, and the default Plastic tab style
	 */
	public static Settings createDefault() {
		Settings settings = new Settings();
		settings.setSelectedLookAndFeel(new Plastic3DLookAndFeel());
		settings.setSelectedTheme(PlasticLookAndFeel.createMyDefaultTheme());
		settings.setFontSizeHints(FontSizeHints.MIXED2);
		settings.useSystemFonts = Boolean.TRUE;
		settings.useNarrowButtons = true;
		settings.tabIconsEnabled = true;
		settings.clearLookMode = ClearLookMode.OFF;
		settings.clearLookPolicyName = "com.jgoodies.clearlook.DefaultClearLookPolicy";
		settings.plasticTabStyle = PlasticLookAndFeel.TAB_STYLE_DEFAULT_VALUE;
		settings.plasticHighContrastFocusEnabled = false;
		return settings;
	}

	public LookAndFeel getSelectedLookAndFeel() {
		return selectedLookAndFeel;
	}

	public void setSelectedLookAndFeel(LookAndFeel selectedLookAndFeel) {
		this.selectedLookAndFeel = selectedLookAndFeel;
	}

	public PlasticTheme getSelectedTheme() {
		return selectedTheme;
	}

	public void setSelectedTheme(PlasticTheme selectedTheme) {
		this.selectedTheme = selectedTheme;
	}

	public FontSizeHints getFontSizeHints() {
		return fontSizeHints;
	}

	public void setFontSizeHints(FontSizeHints fontSizeHints) {
		this.fontSizeHints = fontSizeHints;
	}

	public Boolean isUseSystemFonts() {
		return useSystemFonts;
	}

	public boolean isUseNarrowButtons() {
		return useNarrowButtons;
	}

	public boolean isTabIconsEnabled() {
		return tabIconsEnabled;
	}

	public ClearLookMode getClearLookMode() {
		return clearLookMode;
	}

	public String getClearLookPolicyName() {
		return clearLookPolicyName;
	}

	public String getPlasticTabStyle() {
		return plasticTabStyle;
	}

	public boolean isPlasticHighContrastFocusEnabled() {
		return plasticHighContrastFocusEnabled;
	}
}
