package org.belvera.util.chooser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter showing folders and databases (.dbk).
 */
public class DbkFilter extends FileFilter {
	private static final String[] exts = {"dbk"};

	public boolean accept(File f) {
		return Utils.accept(f, exts);
	}

	public String getDescription() {
		return "Database Files (*.dbk)";
	}
}
