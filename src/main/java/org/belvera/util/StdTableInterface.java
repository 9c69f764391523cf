/*
 * Links a Swing table model to one database table through SqlUtil: tableFill loads query rows,
 * tableUpdate writes an edited row back when the selection leaves it, and tableDelete removes one.
 * The current row index and a snapshot of its values are kept; on a row change or forceUpdate, the
 * snapshot is compared with the row, an insert (key -1) or an update is issued, and the watcher is
 * notified. When doUpdates is false, updates and deletes are handed to the ExploreView instead.
 * createTable ties a JTable to the model and makes this object its interface.
 */
package org.belvera.util;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ToolTipManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.belvera.Common;
import org.belvera.Explorer.ExploreView;
import org.belvera.Watcher;
import org.belvera.util.models.DbkTableModel;
import org.belvera.util.models.DbkTableRowData;
import org.belvera.util.renderer.ButtonRenderer;
import org.belvera.util.renderer.SortButtonRenderer;

public class StdTableInterface implements DbkTableInterface{
	
	private boolean doUpdates;
	SqlUtil sql;
	int tableID;
	/**
	 * A value of -1 means no row is current; dbData is a copy of that row's values from when it
	 * became current.
	 */
	int dbRow = -1;
	DbkTableRowData dbData;
	ExploreView view;
	Object parent;
    /**
     * Must be set before any change or delete succeeds, because setData is called on it with no
     * null check.
     */
    protected Watcher watcher;
    
    public StdTableInterface(SqlUtil sql, int tableID,ExploreView view,boolean doUpdates) {
		this.sql = sql;
		this.tableID = tableID;
		this.view = view;
        this.doUpdates = doUpdates;
	}
	
	public SqlUtil getSql() {
		return sql;
	}
	
	public void setView(ExploreView view) {
		this.view = view;
	}
	
	public void setWatcher(Watcher watcher) {
		this.watcher = watcher;
	}
		
	public void setParent(Object parent) {
		this.parent = parent;
	}
	
    /**
     * Column 1 must be the integer key, and the others become typed fields; for example, "SELECT
     * id,name,active" gives key id and fields [name, active]. Returns 0 when rows were read, 1
     * when none were, and -1 on any error.
     */
    public int tableFill(DbkTableModel model,String query) {   
		int result = 0;
		Vector rowVector = model.getDataVector();
		try {
			Statement stmt = sql.getConnection().createStatement();
			ResultSet results = stmt.executeQuery(query);
			ResultSetMetaData rsmd = results.getMetaData();
			int cols = rsmd.getColumnCount();
			boolean hasData = false;
	
			// Old rows are cleared only after the query and its metadata succeed, so a failing
			// query leaves them in place.
			rowVector.removeAllElements();
			while(results.next()) {
				if(!hasData)
					hasData = true;
				// An SQL NULL key reads as 0.
				Integer dbKey = new Integer(results.getInt(1));
				Object[] dbFields = new Object[(cols - 1)];
				for(int i=2;i<=cols;i++) {
					if(rsmd.getColumnType(i) == SqlUtil.VARCHAR) {
						dbFields[i - 2] = results.getString(i);
						if(dbFields[(i - 2)] == null)
							dbFields[i - 2] = "";
					}
					else if(rsmd.getColumnType(i) == SqlUtil.INTEGER) {
						dbFields[i - 2] = new Integer(results.getInt(i));
					}
					else if(rsmd.getColumnType(i) == SqlUtil.BIT) {
						dbFields[i - 2] = new Boolean(results.getBoolean(i));
					}
					else if(rsmd.getColumnType(i) == SqlUtil.DECIMAL) {
						dbFields[i - 2] = results.getBigDecimal(i);
					}
					else if(rsmd.getColumnType(i) == SqlUtil.DATE) {
						// A null VARCHAR or DATE becomes "" so that cells and later equality
						// checks never see null for these types.
						if(results.getDate(i) == null)
							dbFields[i - 2] = "";
						else							
							dbFields[i - 2] = Common.getDateString(results.getDate(i),sql.getDateFormat());
					}
					else {
						dbFields[i - 2] = results.getString(i);
					}
				}
				rowVector.addElement(new DbkTableRowData(dbKey,dbFields));
			}
			results.close();
			stmt.close();
			if(!hasData)
				result = 1;
		}
		catch(Exception e) {    
			showWarning("001 - Error retrieving data for the table. It is highly recommended\n" +
				"that you terminate the program and resore the backup.\n",e.toString());
	    	result = -1;
		}
		return result;		
    }
    
    /**
     * Returns false only when the insert or update query returns 0.
     */
    public boolean tableUpdate(int row,DbkTableModel model,boolean forceUpdate) {

		Vector rowVector = model.getDataVector();
		int resultOK = 1;
		int watchKey = 0;
		String watchType = "";
		
		if(!doUpdates) {
			if(view != null) {
				Object[] info = new Object[2];
				info[0] = model;
				info[1] = new Integer(row);
				view.tableUpdate(info);
			}
			return true;
		}
		
		// The first call only takes a snapshot, with row clamped to the last index, and writes
		// nothing.
		if(dbRow == -1) {
			if(row >= rowVector.size())
				row = rowVector.size() - 1;
			dbRow = row;
			DbkTableRowData temp = (DbkTableRowData)rowVector.elementAt(row);
			dbData = new DbkTableRowData(temp.dbKey, temp.dbField);
		}
		else if(dbRow != row && row != -1 || forceUpdate) {
			if(forceUpdate)
				row = dbRow;
			boolean changed = false;
			boolean compare = true;
			// If rows were removed so dbRow is past the end, it moves to the last row and the
			// comparison is skipped, so nothing is written.
			if(dbRow >= rowVector.size()) {
				dbRow--;
				compare = false;
			}
			DbkTableRowData newData = (DbkTableRowData)rowVector.elementAt(dbRow);
			if(compare) {
				// Stops at the first differing field and compares null-safely.
				for(int i=0;i<dbData.dbField.length && !changed;i++) {
					changed = dbData.dbField[i] == null ? newData.dbField[i] != null
						: !dbData.dbField[i].equals(newData.dbField[i]);
				}
				if(changed) {
					int dbKey = dbData.dbKey;
					watchKey = dbKey;
					// The first field must be a String, otherwise the cast throws a
					// ClassCastException; it is passed to the queries as info.
					String info = (String)dbData.dbField[0];
					// Key -1 marks an unsaved row; a positive insert result is its new key and is
					// stored back into the row.
					if(dbKey == -1) {
						resultOK = sql.doInsertQuery(tableID,newData,info);
						if(resultOK > 0) {
							newData.dbKey = new Integer(resultOK);
							watchKey = resultOK;
							watchType = "A";
							rowVector.setElementAt(newData,dbRow);
						}
					}
					else {
						resultOK = sql.doUpdateQuery(tableID,newData,info);
						watchType = "U";
					}
				}
			}
			// If the query fails, dbRow stays put so the next move retries; for example, dbRow 2
			// with row 5 and a successful update makes row 5 current and copies its values into
			// the existing snapshot arrays.
			if(resultOK > 0) {
				dbRow = row;
				newData = (DbkTableRowData)rowVector.elementAt(row);
				dbData.dbKey = newData.dbKey;
				for(int i=0;i<dbData.dbField.length;i++) {
					dbData.dbField[i] = newData.dbField[i];
				}
				if(changed) {
					// The watcher gets the table ID, the key, parent and "A" for an insert or "U"
					// for an update.
					Object[] obj = new Object[] {
						new Integer(tableID),new Integer(watchKey),parent,watchType
					};
					watcher.setData(obj);
				}
			}
		}
		
		return resultOK != 0;
		
    }
    
	public boolean tableDelete(int row,DbkTableModel model) {
		Vector rowVector = model.getDataVector();
	
		if(!doUpdates) {
			if(view != null) {
				Object[] info = new Object[2];
				info[0] = model;
				info[1] = new Integer(row);
				return view.tableDelete(info);
			}
			return true;
		}
		
		// The key-1 check and the delete both use the key at row.
		int key = ((DbkTableRowData)rowVector.elementAt(row)).dbKey;
		boolean resultOK = true;
		if(view != null) {
			Object[] info = new Object[2];
			info[0] = model;
			info[1] = new Integer(row);
			resultOK = view.tableDelete(info);
		}
		else if(key != -1) {
			if(key == 1) {
				showWarning("002 - This is a system record and cannot be deleted\n",null);
				return false;
			}
			
			DbkTableRowData rowData = (DbkTableRowData)rowVector.elementAt(row);
			String info = (String)rowData.dbField[0];
			resultOK = sql.doDeleteQuery(tableID,rowData.dbKey, info, false) > 0;
		}
		
		// On success the watcher gets "D" with key -1, and the snapshot is reset so the next
		// tableUpdate starts fresh.
		if(resultOK) {
			Object[] obj = new Object[] {
				new Integer(tableID),new Integer(-1),parent,"D"
			};
			watcher.setData(obj);
			dbData = null;
			dbRow = -1;
		}
		return resultOK;
	}
	
	public void createTable(JTable table,DbkTableModel model,boolean isEditable,
		boolean sortable) {
                // Removes the table from the shared ToolTipManager so it shows no cell tooltips.
                javax.swing.ToolTipManager.sharedInstance().unregisterComponent(table);
                javax.swing.ToolTipManager.sharedInstance().unregisterComponent(table);
		model.setIsEditable(isEditable);
		// Columns are built by hand from model.columns widths; turning auto-creation off keeps
		// setModel from replacing them.
		table.setAutoCreateColumnsFromModel(false);
		table.setModel(model);
		model.setInterface(this);
		
		table.setShowVerticalLines(true);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		TableCellRenderer butRenderer = new ButtonRenderer();
		SortButtonRenderer hdrRenderer = new SortButtonRenderer();
		for(int k=0;k<model.columns.length;k++) {
			// Column 0 renders cells with ButtonRenderer, and every header shares one
			// SortButtonRenderer, which the ColumnListener also receives when sortable.
			if(k == 0) {
				TableColumn butColumn = new TableColumn(k,model.columns[k].width,butRenderer,null);
				butColumn.setHeaderRenderer(hdrRenderer);
	    		table.addColumn(butColumn);
			}
			else {
				TableColumn column = new TableColumn(k,model.columns[k].width);
				column.setHeaderRenderer(hdrRenderer);
				table.addColumn(column);
			}
		}
		
		JTableHeader header = table.getTableHeader();
		if(sortable) {
			header.addMouseListener(model.new ColumnListener(header, hdrRenderer));
		}
		header.setUpdateTableInRealTime(true);
		header.setReorderingAllowed(false);
		
	}
	
	private void showWarning(String msg,String sysMsg) {
		Common.showWarning("STI", msg,"Standard DB Interface Warning", sysMsg);
	}
	
}
