package org.belvera.util.models;

/**
 * One database row: its key (column 1) and the other fields in column order from column 2.
 * The constructor copies the field array, so a copy made as a snapshot keeps its values when the
 * original row is edited.
 */
public class DbkTableRowData {
	public Integer dbKey;
	public Object[] dbField;

	public DbkTableRowData(Integer key, Object[] fields) {
		dbKey = key;
		dbField = new Object[fields.length];
		for (int i = 0; i < fields.length; i++)
			dbField[i] = fields[i];
	}
}
