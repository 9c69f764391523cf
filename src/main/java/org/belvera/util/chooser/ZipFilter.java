package org.belvera.util.chooser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter showing folders and zip archives (.zip).
 */
public class ZipFilter extends FileFilter {
	private static final String[] exts = {"zip"};

	public boolean accept(File f) {
		return Utils.accept(f, exts);
	}

	public String getDescription() {
		return "Zip Files (*.zip)";
	}
}
