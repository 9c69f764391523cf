package org.belvera.Explorer;

import java.awt.Component;

import org.belvera.Watcher;
import org.belvera.util.SqlUtil;

/**
 * A view shown beside an explorer's navigator (or alone in a panel or dialog). The view is told
 * what to show through update, hands out its component, and reports unsaved changes.
 *
 * @see JExplore
 * @see DefaultView
 */
public interface ExploreView {
	/**
	 * Shows the user object (a database key, a File or a command string such as "FT_SAV").
	 *
	 * @param userObject	what to show or do
	 * @param sql			database access
	 * @param parent		the owner of the view (a frame, panel or dialog)
	 * @param updateView	false when the selection comes from a navigator
	 */
	public void update(Object userObject, SqlUtil sql, Object parent, boolean updateView);

	/**
	 * Returns the component that displays the view.
	 */
	public Component getComponent();

	/**
	 * Saves pending edits where it can, and returns true only if unsaved changes remain.
	 */
	public boolean hasChanged();

	public void setWatcher(Watcher watcher);

	public void removeWatcher();

	/**
	 * Called by a table interface with {model, Integer row} when a table row is to be saved.
	 */
	public void tableUpdate(Object[] userObject);

	/**
	 * Called by a table interface with {model, Integer row} when a table row is to be deleted.
	 *
	 * @return true when the row may be taken away
	 */
	public boolean tableDelete(Object[] userObject);
}
