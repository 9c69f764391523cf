package org.belvera.util.chooser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter showing folders and text and chord tab files (.txt, .tab, .crd).
 */
public class TextTabFilter extends FileFilter {
	private static final String[] exts = {"txt", "tab", "crd"};

	public boolean accept(File f) {
		return Utils.accept(f, exts);
	}

	public String getDescription() {
		return "Text Tab Files (*.txt, *.tab, *.crd)";
	}
}
