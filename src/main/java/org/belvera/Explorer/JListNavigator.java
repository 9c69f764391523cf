package org.belvera.Explorer;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Implementation of a JList as an ExploreNavigator for NeXplore.
 * 
 * @see ExploreNavigator
 * @see JTreeNavigator
 */
public class JListNavigator extends JList implements ExploreNavigator, ListSelectionListener {
	/**
	 * Cloned before dispatch, so listeners may add or remove themselves while being notified.
	 */
	protected Vector navListeners = new Vector();
    // Index selected last
	private int cur = 0;

	public JListNavigator() {
		addListSelectionListener(this);
		setCellRenderer(new ExploreRenderer());
	}

	public JComponent getComponent() {
		return this;
	}

	public void refresh() {
		repaint();
	}

	/**
	 * Linear scan. Every node's user object must be an Integer, and key must be an Integer to
	 * match. Returns null for an empty list or no match.
	 */
	public ExploreNode getDBkeyNode(Object key) {
		ExploreNode node;

		if (getModel().getSize() == 0)
			return null;

		for (int i = 0; i < getModel().getSize(); i++) {
			node = (ExploreNode) getModel().getElementAt(i);
			if (((Integer) node.getUserObject()).equals(key)) {
				return node;
			}
		}

		return null;
	}

	/**
	 * Retrieves the selected node.
	 *
	 * @return The selected node.
	 */
	public ExploreNode getSelectedNode() {
		if (getModel().getSize() > 0)
			return (ExploreNode) getSelectedValue();

		return null;
	}

	/**
	 * Forces the node to be selected
	 *
	 * @param node
	 *            . The node to select.
	 */
	public void setSelectedNode(ExploreNode node) {

		if (node != null) {
			if (getModel().getSize() > 0) {
				// Nodes are matched by user object equality, not identity.
				for (int i = 0; i < getModel().getSize(); i++) {
					if (node.getUserObject().equals(((ExploreNode) getModel().getElementAt(i)).getUserObject())) {
						fireSelectedItem(i);
						return;
					}
				}
			}
		}

		// A null or unmatched node selects row 0. On an empty list nothing happens.
		fireSelectedItem(0);
	}

	/**
	 * Listener for this JList.
	 * 
	 * @see javax.swing.event.ListSelectionListener
	 */
	public void valueChanged(ListSelectionEvent event) {
		// Ignore intermediate events while a drag selection is still in progress.
		if (!event.getValueIsAdjusting()) {
	  	     fireNavigationEvent(getSelectedNode());
		}
	}

	/**
	 * Adds a NavigatorListener to the JList. Enables the Explorer work.
	 * 
	 * @see ExploreNavigator#addNavigationListener
	 * @see NavigationListener
	 */
	public void addNavigationListener(NavigationListener listener) {
		navListeners.addElement(listener);
	}

	/**
	 * Removes a NavigatorListener from the JList.
	 * 
	 * @see ExploreNavigator#removeNavigationListener
	 * @see NavigationListener
	 */
	public void removeNavigationListener(NavigationListener listener) {
		navListeners.removeElement(listener);
	}

	public void fireSelectedItem(int index) {
		if (getModel().getSize() > 0) {
			int old = getSelectedIndex();
			setSelectedIndex(index);
			
			Dimension d = getParent().getSize();
			Rectangle r = getCellBounds(0, 0);
			// Visible rows, assuming every row is as tall as row 0. Example: viewport 200 px and
			// rows 20 px give 10 rows.
			int num = d.height / r.height;
			int total = getModel().getSize();
			int offset = num;
			// Near the end, scroll only to the last row. Example: total 50, index 45, num 10 gives
			// offset 5, so row 49 is made visible.
			if (index + num > total) {
				offset = total - index;
			}

			// Moving up shows the row at the top edge. Moving down reveals num-1 rows below it, so
			// with index 30 and num 10, row 39 is made visible and row 30 sits at the top.
			if (index < cur)
			  ensureIndexIsVisible(index);
			else if (index > 0 ) 
                ensureIndexIsVisible(index + offset - 1);
			else 
			  ensureIndexIsVisible(index);
			// Stored so the next call can tell the scroll direction.
			cur = getSelectedIndex();
			ExploreNode node = (ExploreNode) getSelectedValue();
    
			// A changed row has already been announced through valueChanged.
			if (cur == old)
				fireNavigationEvent(node);
		}
	}

	public void fireNavigationEvent(ExploreNode node) {
	    // No selection produces no event.
	    if (node == null) {
	      return;
	    }

		NavigationEvent event = new NavigationEvent(this, node);

		Vector listeners = (Vector) navListeners.clone();
		for (int i = 0; i < listeners.size(); i++) {
			NavigationListener listener = (NavigationListener) listeners.elementAt(i);
			listener.viewSelected(event);
		}
	}
}
