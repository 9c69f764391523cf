package org.belvera.Explorer;

import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * Implementation of a JTree as an ExploreNavigator for NeXplore.
 *
 * @see ExploreNavigator
 * @see JListNavigator
 */
public class JTreeNavigator extends JTree implements ExploreNavigator, TreeSelectionListener {
	protected Vector navListeners = new Vector();

	public JTreeNavigator() {
		addTreeSelectionListener(this);
		setCellRenderer(new ExploreRenderer());
		setShowsRootHandles(true);
	}

	public JComponent getComponent() {
		return this;
	}

    public ExploreNode getDBkeyNode(Object key) {
    	// Key lookup is not supported for trees and always returns null.
    	return null;
    }

	/**
	 * Makes the JTree set the selected path
	 * 
	 * @param path. The path of the node to select.
	 */
	public void setSelectionPath(TreePath path) {
		this.getSelectionModel().setSelectionPath(path);
	}

	public ExploreNode getSelectedNode() {
		TreePath path = this.getSelectionModel().getSelectionPath();
		if (path == null) {
			return null;
		}
		// Every node in the tree model must be an ExploreNode.
		return (ExploreNode) path.getLastPathComponent();
	}

	/**
	 * Programmatic selection, and refresh below, have no effect on a tree.
	 */
	public void fireSelectedItem(int index) {
	}

	public void setSelectedNode(ExploreNode node) {
	}


	public void refresh() {
	}

	/**
	 * Listener for this JTree.
	 * 
	 * @see javax.swing.event.TreeSelectionListener
	 */
	public void valueChanged(TreeSelectionEvent event) {
		// Fires on every selection change. A cleared selection gives null, which
		// fireNavigationEvent ignores.
		fireNavigationEvent(getSelectedNode());
	}

	/**
	 * Adds a NavigatorListener to the JTree. Enables the Explorer work.
	 * 
	 * @see ExploreNavigator#addNavigationListener
	 * @see NavigationListener
	 */
	public void addNavigationListener(NavigationListener listener) {
		navListeners.addElement(listener);
	}

	/**
	 * Removes a NavigatorListener from the JTree.
	 * 
	 * @see ExploreNavigator#removeNavigationListener
	 * @see NavigationListener
	 */
	public void removeNavigationListener(NavigationListener listener) {
		navListeners.removeElement(listener);
	}

	public void fireNavigationEvent(ExploreNode node) {
    if (node == null) {
      return;
    }
		NavigationEvent event = new NavigationEvent(this, node);

		// Cloned, so listeners may unregister while events are being dispatched.
		Vector listeners = (Vector) navListeners.clone();
		for (int i = 0; i < listeners.size(); i++) {
			NavigationListener listener = (NavigationListener) listeners.elementAt(i);
			listener.viewSelected(event);
		}
	}
}
