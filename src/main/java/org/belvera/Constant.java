/*
 * Shared constants: look-and-feel class names, toolbar button bit flags, date and time patterns,
 * and font choices, usable unqualified by any implementing class.
 */
package org.belvera;

public interface Constant
{
	public static final String copyright = "Copyright 2002,2003, Acme Tools";
	public static final int ONE_SECOND = 1000;
	/**
	 * Fully qualified look-and-feel class names, kept as strings.
	 */
	public static final String MODERN3D = "com.jgoodies.plaf.plastic.Plastic3DLookAndFeel";
	public static final String MODERNFLAT = "com.jgoodies.plaf.plastic.PlasticLookAndFeel";
	public static final String MODERNXP = "com.jgoodies.plaf.plastic.PlasticXPLookAndFeel";
	public static final String METAL = "javax.swing.plaf.metal.MetalLookAndFeel";
	public static final String MAC = "com.sun.java.swing.plaf.mac.MacLookAndFeel";
	public static final String MOTIF = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
	public static final String WINDOWS = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
	
	/**
	 * Each toolbar button is one bit, so a set of buttons is an OR of flags and membership is
	 * tested with &.
	 */
	public static final int TBAR_NONE = 0;
	public static final int TBAR_FIRST = 1;
	public static final int TBAR_NEXT = 2;
	public static final int TBAR_PREV = 4;
	public static final int TBAR_LAST = 8;
	public static final int TBAR_ADD = 16;
	public static final int TBAR_DELETE = 32;
	public static final int TBAR_UPDOWN = 64;
	public static final int TBAR_RECFIELD = 128;
	public static final int TBAR_MORE = 256;
	/**
	 * Equals 191, which is every flag except TBAR_UPDOWN and TBAR_MORE.
	 */
	public static final int defaultButtons = (TBAR_FIRST | TBAR_LAST | TBAR_NEXT |
		TBAR_PREV | TBAR_ADD | TBAR_DELETE | TBAR_RECFIELD );
	/**
	 * These SimpleDateFormat patterns use dashes only, matching getDateObject's change of '/' to
	 * '-'.
	 */
	public static final String []dateFormats =
	{
		"yyyy-MM-dd", "yyyy",
		"MM-dd-yyyy","dd-MM-yyyy",
		"MM-dd-yy","dd-MM-yy",
		"MMM yyyy"
	};
	/**
	 * hh is SimpleDateFormat's 12-hour field.
	 */
	public static final String []timeFormats =
	{
		"hh:mm","hh:mm:ss"
	};
	public static final String defFontName = "Dialog";
	public static final String []m_fontSizes =
	{
		"8", "9", "10", "11", "12",
		"14", "16", "18",
		"20", "22", "24", "26", "28",
		"36", "48", "72"
	};
	/**
	 * Each name's index equals the matching java.awt.Font style: PLAIN 0, BOLD 1, ITALIC 2,
	 * BOLD|ITALIC 3.
	 */
	public static final String []m_fontStyles =
	{
		"Normal", "Bold", "Italic",
		"Bold-Italic"
	};
}
