package org.belvera.Explorer;

import javax.swing.JComponent;

/**
 * The navigator half of a JExplore: a component listing ExploreNodes that tells its
 * NavigationListeners which node was selected.
 *
 * @see JListNavigator
 * @see JTreeNavigator
 */
public interface ExploreNavigator {
	/**
	 * Returns the component to show (the navigator itself).
	 */
	public JComponent getComponent();

	public ExploreNode getSelectedNode();

	public void setSelectedNode(ExploreNode node);

	/**
	 * Returns the node whose user object equals key, or null.
	 */
	public ExploreNode getDBkeyNode(Object key);

	/**
	 * Shows changes made to the nodes.
	 */
	public void refresh();

	public void addNavigationListener(NavigationListener listener);

	public void removeNavigationListener(NavigationListener listener);
}
