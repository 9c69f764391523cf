package org.belvera.Explorer;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.belvera.Watcher;
import org.belvera.util.SqlUtil;

/**
 * Base of the explorer's file views (TextView): a panel with a BorderLayout and its own titled
 * border, which subclasses retitle and fill in their update.
 */
public class FileView extends JPanel implements ExploreView {

	public FileView() {
		super(new BorderLayout());
		setBorder(new TitledBorder("File"));
	}

	/**
	 * Nothing to show at this level; subclasses call it first and then show the file.
	 */
	public void update(Object userObject, SqlUtil sql, Object parent, boolean updateView) {
	}

	public Component getComponent() {
		return this;
	}

	public boolean hasChanged() {
		return false;
	}

	public void setWatcher(Watcher watcher) {
	}

	public void removeWatcher() {
	}

	public void tableUpdate(Object[] userObject) {
	}

	public boolean tableDelete(Object[] userObject) {
		return true;
	}
}
