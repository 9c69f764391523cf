package org.belvera.Explorer;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.TreeCellRenderer;

/**
 * Cell renderer for the list and tree navigators: a node's icons (on-hold, then type) side by
 * side, followed by its text. The open icons are used for a selected list row or an expanded
 * tree node, the closed icons otherwise.
 */
public class ExploreRenderer extends JLabel implements ListCellRenderer, TreeCellRenderer {

	public ExploreRenderer() {
		setOpaque(true);
		setBorder(new EmptyBorder(1, 2, 1, 2));
	}

	public Component getListCellRendererComponent(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus) {
		setNode(value, isSelected);
		setFont(list.getFont());
		setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
		return this;
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {
		setNode(value, expanded);
		setFont(tree.getFont());
		setBackground(selected ? UIManager.getColor("Tree.selectionBackground") : tree.getBackground());
		setForeground(selected ? UIManager.getColor("Tree.selectionForeground") : tree.getForeground());
		return this;
	}

	private void setNode(Object value, boolean open) {
		if (value instanceof ExploreNode) {
			ExploreNode node = (ExploreNode) value;
			setText(node.getText());
			Icon[] icons = open ? node.getOpenIcon() : node.getClosedIcon();
			setIcon(icons == null ? null : new IconRow(icons));
		} else {
			setText(value == null ? "" : value.toString());
			setIcon(null);
		}
	}

	/**
	 * Paints a row of icons as one icon; null entries are skipped.
	 */
	static class IconRow implements Icon {
		private Icon[] icons;

		IconRow(Icon[] icons) {
			this.icons = icons;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			int h = getIconHeight();
			for (int i = 0; i < icons.length; i++) {
				if (icons[i] != null) {
					icons[i].paintIcon(c, g, x, y + (h - icons[i].getIconHeight()) / 2);
					x += icons[i].getIconWidth();
				}
			}
		}

		public int getIconWidth() {
			int w = 0;
			for (int i = 0; i < icons.length; i++)
				if (icons[i] != null) w += icons[i].getIconWidth();
			return w;
		}

		public int getIconHeight() {
			int h = 0;
			for (int i = 0; i < icons.length; i++)
				if (icons[i] != null && icons[i].getIconHeight() > h) h = icons[i].getIconHeight();
			return h;
		}
	}
}
