package org.belvera.util.chooser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter showing folders and Power Tab files (.ptb).
 */
public class PowerTabFilter extends FileFilter {
	private static final String[] exts = {"ptb"};

	public boolean accept(File f) {
		return Utils.accept(f, exts);
	}

	public String getDescription() {
		return "Power Tab Files (*.ptb)";
	}
}
