package org.belvera.util.models;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;

import org.belvera.util.DbkTableInterface;
import org.belvera.util.renderer.SortButtonRenderer;

/**
 * Table model over a Vector of DbkTableRowData. Column 0 is the row button (it shows the row
 * number); column k (k > 0) shows the row's dbField[k - 1]. The column titles and widths come
 * from the columns array.
 * <p>
 * With a DbkTableInterface set, every edit first calls its tableUpdate for the row, so the row
 * is remembered before it changes and the row edited before is saved.
 */
public class DbkTableModel extends AbstractTableModel {
	/**
	 * Title and width (pixels) of each table column, column 0 included.
	 */
	public ColumnData[] columns;

	protected Vector dataVector = new Vector();
	protected boolean isEditable = true;
	protected DbkTableInterface dbInterface;

	public DbkTableModel(ColumnData[] columns) {
		this.columns = columns;
	}

	/**
	 * The rows, DbkTableRowData each; filled by DbkTableInterface.tableFill.
	 */
	public Vector getDataVector() {
		return dataVector;
	}

	public void setIsEditable(boolean isEditable) {
		this.isEditable = isEditable;
	}

	public void setInterface(DbkTableInterface dbInterface) {
		this.dbInterface = dbInterface;
	}

	public int getRowCount() {
		return dataVector.size();
	}

	public int getColumnCount() {
		return columns.length;
	}

	public String getColumnName(int column) {
		return columns[column].title;
	}

	/**
	 * The class of the column's values in the first row, so that numbers and booleans get their
	 * own editors.
	 */
	public Class getColumnClass(int column) {
		if (column == 0 || dataVector.size() == 0)
			return Object.class;
		Object value = getValueAt(0, column);
		return value == null ? Object.class : value.getClass();
	}

	public boolean isCellEditable(int row, int column) {
		return isEditable && column > 0;
	}

	public Object getValueAt(int row, int column) {
		if (column == 0)
			return String.valueOf(row + 1);
		return ((DbkTableRowData) dataVector.elementAt(row)).dbField[column - 1];
	}

	public void setValueAt(Object value, int row, int column) {
		if (column == 0)
			return;
		if (dbInterface != null)
			dbInterface.tableUpdate(row, this, false);
		((DbkTableRowData) dataVector.elementAt(row)).dbField[column - 1] = value;
		fireTableCellUpdated(row, column);
	}

	/**
	 * Sorts the rows on a column (column 0 sorts on the key). With an interface set, the row it
	 * remembers is saved first, and remembered afresh at its index once the rows have moved.
	 */
	private void sortByColumn(int column, boolean ascending) {
		if (dbInterface != null && dataVector.size() > 0)
			dbInterface.tableUpdate(0, this, true);
		for (int i = 1; i < dataVector.size(); i++) {
			Object row = dataVector.elementAt(i);
			int j = i - 1;
			while (j >= 0 && compareRows(dataVector.elementAt(j), row, column, ascending) > 0) {
				dataVector.setElementAt(dataVector.elementAt(j), j + 1);
				j--;
			}
			dataVector.setElementAt(row, j + 1);
		}
		if (dbInterface != null && dataVector.size() > 0)
			dbInterface.tableUpdate(0, this, true);
		fireTableDataChanged();
	}

	private int compareRows(Object row1, Object row2, int column, boolean ascending) {
		DbkTableRowData r1 = (DbkTableRowData) row1;
		DbkTableRowData r2 = (DbkTableRowData) row2;
		Object o1 = column == 0 ? r1.dbKey : r1.dbField[column - 1];
		Object o2 = column == 0 ? r2.dbKey : r2.dbField[column - 1];
		int result;
		if (o1 == null || o2 == null)
			result = (o1 == null ? 0 : 1) - (o2 == null ? 0 : 1);
		else if (o1 instanceof String)
			result = ((String) o1).compareToIgnoreCase(o2.toString());
		else if (o1 instanceof Comparable)
			result = ((Comparable) o1).compareTo(o2);
		else
			result = o1.toString().compareTo(o2.toString());
		return ascending ? result : -result;
	}

	/**
	 * Title and width of one column.
	 */
	public static class ColumnData {
		public String title;
		public int width;

		public ColumnData(String title, int width) {
			this.title = title;
			this.width = width;
		}
	}

	/**
	 * Header mouse listener: a click on a column header sorts the rows on that column, down
	 * first, and up on the next click; the renderer shows the state.
	 */
	public class ColumnListener extends MouseAdapter {
		private JTableHeader header;
		private SortButtonRenderer renderer;

		public ColumnListener(JTableHeader header, SortButtonRenderer renderer) {
			this.header = header;
			this.renderer = renderer;
		}

		public void mousePressed(MouseEvent e) {
			int col = header.columnAtPoint(e.getPoint());
			if (col == -1)
				return;
			JTable table = header.getTable();
			if (table.isEditing())
				table.getCellEditor().stopCellEditing();
			renderer.setPressedColumn(col);
			renderer.setSelectedColumn(col);
			header.repaint();
			sortByColumn(table.convertColumnIndexToModel(col),
						 renderer.getState(col) == SortButtonRenderer.DOWN);
		}

		public void mouseReleased(MouseEvent e) {
			renderer.setPressedColumn(-1);
			header.repaint();
		}
	}
}
