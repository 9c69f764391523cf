package org.belvera.Explorer;

import java.awt.Component;

import javax.swing.JPanel;

import org.belvera.Watcher;
import org.belvera.util.SqlUtil;

/**
 * The view JExplore shows for a node that carries no view of its own: an empty panel.
 */
public class DefaultView extends JPanel implements ExploreView {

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
