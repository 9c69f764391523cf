package org.belvera.Explorer;

import java.awt.BorderLayout;

import javax.swing.border.TitledBorder;

/**
 * Base of the explorer's file views (TextView): an empty view with a BorderLayout and its own
 * titled border, which subclasses retitle and fill in their update.
 */
public class FileView extends DefaultView {

	public FileView() {
		super();
		setLayout(new BorderLayout());
		setBorder(new TitledBorder("File"));
	}
}
