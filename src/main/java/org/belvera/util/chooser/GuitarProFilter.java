package org.belvera.util.chooser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter showing folders and Guitar Pro files (.gp3, .gp4, .gtp).
 */
public class GuitarProFilter extends FileFilter {
	private static final String[] exts = {"gp3", "gp4", "gtp"};

	public boolean accept(File f) {
		return Utils.accept(f, exts);
	}

	public String getDescription() {
		return "Guitar Pro Files (*.gp3, *.gp4, *.gtp)";
	}
}
