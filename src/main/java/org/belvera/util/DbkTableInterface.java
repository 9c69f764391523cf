/*
 * Contract for loading a table model from a query, saving or deleting one of its rows, and handing
 * out the SQL helper those steps use.
 */
package org.belvera.util;

import org.belvera.util.models.DbkTableModel;

public interface DbkTableInterface {
	public boolean tableUpdate(int row,DbkTableModel model,boolean forceUpdate);
	public int tableFill(DbkTableModel model,String query);
	public boolean tableDelete(int row,DbkTableModel model);
	public SqlUtil getSql();
}
