package org.belvera.util;

import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.filechooser.FileFilter;

import org.belvera.Common;
import org.belvera.util.chooser.DbkFilter;
import org.belvera.util.models.DbkTableRowData;

/**
 * The database access of the program: one HSQLDB 1.8 database at a time, unpacked by Gdb from its
 * .dbk into InstallDir/lib/<dbFldrExt>/ and packed back by Pdb. Tables are addressed by their index
 * in the table name array given to the constructor. A row is a DbkTableRowData whose key is column
 * 1 and whose fields are columns 2 on, in column order; the column names and types are read from
 * the database when it is opened. conn is null whenever no database is open.
 */
public class SqlUtil
{
	/**
	 * The java.sql.Types codes that HSQLDB 1.8 reports for the column types of the schema. It
	 * reports a BOOLEAN column as Types.BOOLEAN, so that is what BIT stands for.
	 */
	public static final int VARCHAR = Types.VARCHAR;
	public static final int INTEGER = Types.INTEGER;
	public static final int BIT = Types.BOOLEAN;
	public static final int DECIMAL = Types.DECIMAL;
	public static final int DATE = Types.DATE;

	public Properties prefs;
	/**
	 * Folder of the open database, without a trailing "/".
	 */
	public String curFolder;
	public String curDB;
	/**
	 * Work folder under InstallDir/lib/ that the open database was unpacked into.
	 */
	public String dbFldrExt = "aa";
	public Connection conn = null;

	private String[] tables;
	private dbTableData[] tableData;
	private String program = "";

	/**
	 * Columns of Tabs that hold the key of each table, by table index. A row that Tabs still
	 * points to through one of them is not deleted.
	 */
	private static final String[][] tabsRefs =
	{
		{"submitterID", "artistID"}, {"categoryID"}, {"songID"}, {"collectionID"},
		{}, {"tabType"}, {}, {}
	};
	private static final int TABS = 4;

	public SqlUtil(int count, String[] tables)
	{
		this.tables = tables;
		tableData = new dbTableData[count];
	}

	public void setProgram(String program)
	{
		this.program = program;
	}

	public Connection getConnection()
	{
		return conn;
	}

	public String getDateFormat()
	{
		return prefs.getProperty("DateFormat");
	}

	/**
	 * Unpacks folder + dbkName and connects to it. Returns false, with conn left null, when the
	 * database cannot be opened.
	 */
	public boolean doConnect(String folder, String dbkName, JLabel status)
	{
		// Gdb puts a name starting with "dat" into lib/zz, whatever folder it is given.
		dbFldrExt = dbkName.startsWith("dat") ? "zz" : "aa";
		new Gdb(dbkName, folder, dbFldrExt, prefs);
		String dbPath = new StringBuffer().append(prefs.getProperty("InstallDir")).
			append("/lib/").append(dbFldrExt).append("/").
			append(dbkName.substring(0, dbkName.lastIndexOf('.'))).toString().replace('\\', '/');
		try
		{
			Class.forName("org.hsqldb.jdbcDriver");
			conn = DriverManager.getConnection("jdbc:hsqldb:file:" + dbPath + ";ifexists=true",
				"sa", "");
			for(int i = 0; i < tableData.length; i++)
				tableData[i] = readTableData(tables[i]);
			status.setText(" Connected to: " + dbkName);
			return true;
		}
		catch(Exception e)
		{
			if(conn != null)
			{
				try
				{
					conn.close();
				}
				catch(SQLException ex)
				{}
			}
			conn = null;
			status.setText(" Not connected");
			showWarning("001 - The database [ " + dbkName + " ] could not be opened.\n", e.toString());
			return false;
		}
	}

	/**
	 * Shuts the open database down and packs it back into folder + dbkName, removing the work
	 * files. Does nothing when no database is open.
	 */
	public void doDisconnect(JLabel status, String folder, String dbkName) throws SQLException
	{
		if(conn == null)
			return;
		Statement stmt = conn.createStatement();
		stmt.execute("SHUTDOWN");
		stmt.close();
		conn.close();
		conn = null;
		new Pdb(dbkName, folder, dbFldrExt, prefs, true);
		status.setText(" Disconnected from: " + dbkName);
	}

	/**
	 * Writes the open database to its files, so Pdb can pack them.
	 */
	public void doCheckpoint()
	{
		if(conn == null)
			return;
		try
		{
			Statement stmt = conn.createStatement();
			stmt.execute("CHECKPOINT");
			stmt.close();
		}
		catch(SQLException e)
		{
			showWarning("002 - The database could not be written before saving.\n", e.toString());
		}
	}

	/**
	 * Removes what is left in InstallDir/lib/<folder> and the folder itself.
	 */
	public void cleanUp(String folder)
	{
		File dir = new File(prefs.getProperty("InstallDir") + "/lib/" + folder);
		File[] files = dir.listFiles();
		if(files == null)
			return;
		for(int i = 0; i < files.length; i++)
			files[i].delete();
		dir.delete();
	}

	/**
	 * Lets the user choose a .dbk file. Returns null on cancel.
	 */
	public File getDatabase(String title, String folder, String name)
	{
		FileFilter[] filters = { new DbkFilter() };
		return Common.fileChooser(null, title, folder, name, "Select", filters);
	}

	public Properties getDefaultPrefs(String resource)
	{
		Properties defaults = new Properties();
		try
		{
			InputStream in = getClass().getResourceAsStream(resource);
			defaults.load(in);
			in.close();
		}
		catch(Exception e)
		{
			System.out.println("Default preferences [ " + resource + " ] not read: " + e.toString());
		}
		return defaults;
	}

	/**
	 * Inserts row's fields into columns 2 on, letting the database make the key. Returns the new
	 * key, or 0 on failure.
	 */
	public int doInsertQuery(int table, DbkTableRowData row, String info)
	{
		int key = 0;
		try
		{
			dbTableData td = tableData[table];
			StringBuffer query = new StringBuffer("INSERT INTO ").append(tables[table]).append(" (");
			StringBuffer values = new StringBuffer();
			for(int i = 0; i < row.dbField.length; i++)
			{
				if(i > 0)
				{
					query.append(", ");
					values.append(", ");
				}
				query.append(td.colName[i + 1]);
				values.append("?");
			}
			query.append(") VALUES (").append(values).append(")");
			PreparedStatement ps = conn.prepareStatement(query.toString());
			setFields(ps, td, row.dbField, 1, 1);
			if(ps.executeUpdate() > 0)
			{
				Statement stmt = conn.createStatement();
				ResultSet rs = stmt.executeQuery("CALL IDENTITY()");
				if(rs.next())
					key = rs.getInt(1);
				rs.close();
				stmt.close();
			}
			ps.close();
		}
		catch(Exception e)
		{
			showWarning("003 - [ " + info + " ] could not be added to the database.\n", e.toString());
			key = 0;
		}
		return key;
	}

	/**
	 * Inserts row with its own key. Returns that key, or 0 on failure; quiet shows no warning.
	 */
	public int doInsertAllQuery(int table, DbkTableRowData row, String info, boolean quiet)
	{
		try
		{
			dbTableData td = tableData[table];
			StringBuffer query = new StringBuffer("INSERT INTO ").append(tables[table]).append(" (").
				append(td.colName[0]);
			StringBuffer values = new StringBuffer("?");
			for(int i = 0; i < row.dbField.length; i++)
			{
				query.append(", ").append(td.colName[i + 1]);
				values.append(", ?");
			}
			query.append(") VALUES (").append(values).append(")");
			PreparedStatement ps = conn.prepareStatement(query.toString());
			ps.setInt(1, row.dbKey.intValue());
			setFields(ps, td, row.dbField, 1, 2);
			int res = ps.executeUpdate();
			ps.close();
			if(res > 0)
				return row.dbKey.intValue();
		}
		catch(Exception e)
		{
			if(quiet)
				System.out.println("SQL - [ " + info + " ] not added: " + e.toString());
			else
				showWarning("003 - [ " + info + " ] could not be added to the database.\n", e.toString());
		}
		return 0;
	}

	/**
	 * Writes row's fields into columns 2 on of the row with row's key. Returns the number of rows
	 * changed, 0 on failure.
	 */
	public int doUpdateQuery(int table, DbkTableRowData row, String info)
	{
		int res = 0;
		try
		{
			dbTableData td = tableData[table];
			StringBuffer query = new StringBuffer("UPDATE ").append(tables[table]).append(" SET ");
			for(int i = 0; i < row.dbField.length; i++)
			{
				if(i > 0)
					query.append(", ");
				query.append(td.colName[i + 1]).append(" = ?");
			}
			query.append(" WHERE ").append(td.colName[0]).append(" = ?");
			PreparedStatement ps = conn.prepareStatement(query.toString());
			setFields(ps, td, row.dbField, 1, 1);
			ps.setInt(row.dbField.length + 1, row.dbKey.intValue());
			res = ps.executeUpdate();
			ps.close();
		}
		catch(Exception e)
		{
			showWarning("004 - [ " + info + " ] could not be saved to the database.\n", e.toString());
			res = 0;
		}
		return res;
	}

	/**
	 * Deletes the row with key unless Tabs still points to it. Returns the number of rows deleted,
	 * 0 when nothing was deleted; quiet shows no warning.
	 */
	public int doDeleteQuery(int table, int key, String info, boolean quiet)
	{
		try
		{
			String[] refs = tabsRefs[table];
			for(int i = 0; i < refs.length; i++)
			{
				PreparedStatement ps = conn.prepareStatement(new StringBuffer("SELECT COUNT(*) FROM ").
					append(tables[TABS]).append(" WHERE ").append(refs[i]).append(" = ?").toString());
				ps.setInt(1, key);
				ResultSet rs = ps.executeQuery();
				int count = rs.next() ? rs.getInt(1) : 0;
				rs.close();
				ps.close();
				if(count > 0)
				{
					if(!quiet)
						showWarning("005 - [ " + info + " ] is used by " + count + " tablature(s)\n" +
							"and cannot be deleted.\n", null);
					return 0;
				}
			}
			PreparedStatement ps = conn.prepareStatement(new StringBuffer("DELETE FROM ").
				append(tables[table]).append(" WHERE ").append(tableData[table].colName[0]).
				append(" = ?").toString());
			ps.setInt(1, key);
			int res = ps.executeUpdate();
			ps.close();
			return res;
		}
		catch(Exception e)
		{
			if(quiet)
				System.out.println("SQL - [ " + info + " ] not deleted: " + e.toString());
			else
				showWarning("006 - [ " + info + " ] could not be deleted.\n", e.toString());
		}
		return 0;
	}

	/**
	 * Every row of the table, ordered by column 2.
	 */
	public ResultSet doSelectAllQuery(int table) throws SQLException
	{
		return conn.createStatement().executeQuery(new StringBuffer("SELECT * FROM ").
			append(tables[table]).append(" ORDER BY ").append(tableData[table].colName[1]).toString());
	}

	/**
	 * Every row of the table; with ordered, ordered by columns 2 and 3 (Names: first, last name).
	 */
	public ResultSet doSelectAllQueryMulti(int table, boolean ordered) throws SQLException
	{
		StringBuffer query = new StringBuffer("SELECT * FROM ").append(tables[table]);
		if(ordered)
			query.append(" ORDER BY ").append(tableData[table].colName[1]).append(", ").
				append(tableData[table].colName[2]);
		return conn.createStatement().executeQuery(query.toString());
	}

	/**
	 * Column names and types of a table, from the database.
	 */
	private dbTableData readTableData(String table) throws SQLException
	{
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery("SELECT * FROM " + table + " WHERE 1 = 0");
		ResultSetMetaData rsmd = rs.getMetaData();
		int cols = rsmd.getColumnCount();
		byte[] type = new byte[cols];
		String[] name = new String[cols];
		for(int i = 0; i < cols; i++)
		{
			type[i] = (byte)rsmd.getColumnType(i + 1);
			name[i] = rsmd.getColumnName(i + 1);
		}
		rs.close();
		stmt.close();
		return new dbTableData(type, name);
	}

	/**
	 * Sets fields as parameters from param on; fields[0] goes to column col + 1 (0 based). A date
	 * column takes a java.sql.Date or a String in the DateFormat preference.
	 */
	private void setFields(PreparedStatement ps, dbTableData td, Object[] fields, int col, int param)
		throws SQLException
	{
		for(int i = 0; i < fields.length; i++)
		{
			Object value = fields[i];
			int type = td.colType[col + i];
			if(type == DATE && value instanceof String)
				value = Common.getDateObject((String)value, getDateFormat());
			if(value == null)
				ps.setNull(param + i, type);
			else
				ps.setObject(param + i, value);
		}
	}

	private void showWarning(String msg, String sysMsg)
	{
		Common.showWarning("SQL", msg, program + " Database Warning", sysMsg);
	}
}
