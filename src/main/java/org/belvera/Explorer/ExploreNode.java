package org.belvera.Explorer;

import javax.swing.Icon;
import javax.swing.JFrame;

import org.belvera.util.SqlUtil;

/**
 * A node of an explorer navigator: a text with two icons (on-hold and type), a user object
 * (the database key) and the view that shows it.
 *
 * @see DefaultNode
 * @see ExploreNavigator
 */
public interface ExploreNode {
	public Object getUserObject();

	public String getText();

	public void setText(String text);

	/**
	 * Icons drawn, side by side, while the node is selected (list) or expanded (tree).
	 */
	public Icon[] getOpenIcon();

	public void setOpenIcon(Icon[] icons);

	/**
	 * Icons drawn, side by side, in every other state.
	 */
	public Icon[] getClosedIcon();

	public void setClosedIcon(Icon[] icons);

	/**
	 * The view that displays this node, or null for the explorer's default view.
	 */
	public ExploreView getView();

	public void setView(ExploreView view);

	public SqlUtil getUserSql();

	public JFrame getParentFrame();
}
