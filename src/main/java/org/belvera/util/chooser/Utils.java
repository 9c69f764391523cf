package org.belvera.util.chooser;

import java.io.File;

/**
 * Helpers for the file filters.
 */
public class Utils {
	/**
	 * Returns the file's extension without the dot, in lower case, or null when the name has no
	 * dot (or ends with one).
	 */
	public static String getExtension(File f) {
		String s = f.getName();
		int i = s.lastIndexOf('.');
		if (i > 0 && i < s.length() - 1)
			return s.substring(i + 1).toLowerCase();
		return null;
	}

	/**
	 * True for a folder, or for a file whose extension is one of exts.
	 */
	static boolean accept(File f, String[] exts) {
		if (f.isDirectory())
			return true;
		String extension = getExtension(f);
		if (extension != null)
			for (int i = 0; i < exts.length; i++)
				if (extension.equals(exts[i]))
					return true;
		return false;
	}
}
