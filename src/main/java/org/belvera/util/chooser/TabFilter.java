package org.belvera.util.chooser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter showing folders and every tab file the program reads.
 */
public class TabFilter extends FileFilter {
	private static final String[] exts = {"gp3", "gp4", "gtp", "ptb", "tef", "txt", "tab", "crd"};

	public boolean accept(File f) {
		return Utils.accept(f, exts);
	}

	public String getDescription() {
		return "All Tab Files";
	}
}
