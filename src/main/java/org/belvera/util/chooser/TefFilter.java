package org.belvera.util.chooser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter showing folders and TablEdit files (.tef).
 */
public class TefFilter extends FileFilter {
	private static final String[] exts = {"tef"};

	public boolean accept(File f) {
		return Utils.accept(f, exts);
	}

	public String getDescription() {
		return "TablEdit Files (*.tef)";
	}
}
