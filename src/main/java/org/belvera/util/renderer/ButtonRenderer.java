package org.belvera.util.renderer;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Table cell renderer that draws the cell's value as a button (the row button of a table).
 */
public class ButtonRenderer extends JButton implements TableCellRenderer {

	public ButtonRenderer() {
		setMargin(new java.awt.Insets(0, 2, 0, 2));
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		setText(value == null ? "" : value.toString());
		setSelected(isSelected);
		return this;
	}
}
