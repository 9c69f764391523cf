package org.belvera.util.chooser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter showing folders and programs (.exe).
 */
public class ExeFilter extends FileFilter {
	private static final String[] exts = {"exe"};

	public boolean accept(File f) {
		return Utils.accept(f, exts);
	}

	public String getDescription() {
		return "Programs (*.exe)";
	}
}
