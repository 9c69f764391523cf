package org.belvera.Explorer;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.tree.DefaultMutableTreeNode;

import org.belvera.util.SqlUtil;

/**
 * The usual ExploreNode. Being a tree node as well, it serves both the list and the tree
 * navigator. The same icons are used for the open and the closed state until set apart.
 */
public class DefaultNode extends DefaultMutableTreeNode implements ExploreNode {
	protected String text;
	protected Icon[] openIcon;
	protected Icon[] closedIcon;
	protected ExploreView view;
	protected SqlUtil sql;
	protected JFrame parent;

	/**
	 * @param text			text shown for the node
	 * @param icons			icons shown before the text
	 * @param userObject	the node's key
	 * @param view			view showing the node (null: the explorer's default view)
	 * @param sql			database access handed to the view
	 * @param parent		top level window handed to the view
	 */
	public DefaultNode(String text, Icon[] icons, Object userObject, ExploreView view,
					   SqlUtil sql, JFrame parent) {
		super(userObject);
		this.text = text;
		this.openIcon = icons;
		this.closedIcon = icons;
		this.view = view;
		this.sql = sql;
		this.parent = parent;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Icon[] getOpenIcon() {
		return openIcon;
	}

	public void setOpenIcon(Icon[] icons) {
		openIcon = icons;
	}

	public Icon[] getClosedIcon() {
		return closedIcon;
	}

	public void setClosedIcon(Icon[] icons) {
		closedIcon = icons;
	}

	public ExploreView getView() {
		return view;
	}

	public void setView(ExploreView view) {
		this.view = view;
	}

	public SqlUtil getUserSql() {
		return sql;
	}

	public JFrame getParentFrame() {
		return parent;
	}

	public String toString() {
		return text;
	}
}
