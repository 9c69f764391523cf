package org.belvera.util.renderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Table header renderer: each header is a button, drawn pressed while clicked, with an arrow
 * showing the sort state of the column last sorted (DOWN after the first click, then UP, and so
 * on). The other columns show no arrow.
 */
public class SortButtonRenderer extends JButton implements TableCellRenderer {
	public static final int NONE = 0;
	public static final int DOWN = 1;
	public static final int UP = 2;

	private int pressedColumn = -1;
	private Hashtable state = new Hashtable();

	public SortButtonRenderer() {
		setMargin(new java.awt.Insets(0, 2, 0, 2));
		setHorizontalTextPosition(SwingConstants.LEFT);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		setText(value == null ? "" : value.toString());
		int sort = getState(column);
		setIcon(sort == NONE ? null : new ArrowIcon(sort == DOWN));
		getModel().setPressed(column == pressedColumn);
		getModel().setArmed(column == pressedColumn);
		return this;
	}

	public void setPressedColumn(int column) {
		pressedColumn = column;
	}

	/**
	 * Makes column the sorted one: DOWN if it was not sorted or UP, otherwise UP.
	 */
	public void setSelectedColumn(int column) {
		if (column < 0)
			return;
		int sort = (getState(column) == DOWN) ? UP : DOWN;
		state.clear();
		state.put(new Integer(column), new Integer(sort));
	}

	public int getState(int column) {
		Integer sort = (Integer) state.get(new Integer(column));
		return sort == null ? NONE : sort.intValue();
	}

	/**
	 * A small triangle, pointing down or up.
	 */
	static class ArrowIcon implements Icon {
		private boolean down;

		ArrowIcon(boolean down) {
			this.down = down;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			Color old = g.getColor();
			g.setColor(c.getForeground());
			for (int i = 0; i < 4; i++) {
				int line = down ? i : 3 - i;
				g.drawLine(x + 1 + i, y + 2 + line, x + 7 - i, y + 2 + line);
			}
			g.setColor(old);
		}

		public int getIconWidth() {
			return 9;
		}

		public int getIconHeight() {
			return 8;
		}
	}
}
