/*
 * Builds a list of song entries from a database query and fills a combo data model from the same
 * rows. It then reports the row count on the application status bar. Each row is expected to carry
 * an integer key in column 1, display text in column 2, a pending flag in column 4 and a type code
 * in column 6. The flag and the type code select the two icons shown for the entry.
 */
package org.belvera.TabMgr.panels;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;

import org.belvera.Explorer.DefaultNode;
import org.belvera.Explorer.ExploreView;
import org.belvera.Explorer.JListNavigator;
import org.belvera.TabMgr.TabMgr;
import org.belvera.util.SqlUtil;
import org.belvera.util.models.DbkComboData;
import org.belvera.util.models.DbkListComboModel;

public class SongNavigator extends JListNavigator {
	
	public Icon emptyIcon = new ImageIcon(getClass().getResource("/org/belvera/images/Empty16.gif"));
	public Icon holdIcon = new ImageIcon(getClass().getResource("/org/belvera/images/OnHold16.gif"));
	public Icon tablEditIcon = new ImageIcon(getClass().getResource("/org/belvera/images/TablEdit16.gif"));
	public Icon gproIcon = new ImageIcon(getClass().getResource("/org/belvera/images/GuitarPro16.gif"));
	public Icon powerTabIcon = new ImageIcon(getClass().getResource("/org/belvera/images/PowerTab16.gif"));
	public Icon asciiIcon = new ImageIcon(getClass().getResource("/org/belvera/images/TextTab16.gif"));
	public Icon chordIcon = new ImageIcon(getClass().getResource("/org/belvera/images/CrdTab16.gif"));
	public Icon midiIcon = new ImageIcon(getClass().getResource("/org/belvera/images/Midi16.gif"));
	public Icon mp3Icon = new ImageIcon(getClass().getResource("/org/belvera/images/MP316.gif"));

	/**
	 * Constructor. Creates data query, populates the data model,
	 * and creates a ListNavigator for the view.
	 * 
	 * @param sql			SqlUtil for accessing dbase
	 * @param data			data model
	 * @param query			query to fill the list
	 * @param view			ExploreView for displaying the data
	 * @param parent		top level window
	 */
	public SongNavigator(SqlUtil sql, DbkListComboModel data, String query, 
						 ExploreView view, JFrame parent) {
		super();

		Vector items = new Vector();
		int tabCount = 0;

		Statement stmt = null;
		// A failure during the query is only printed; the list, the status bar and the model
		// trimming below still run with whatever rows were read.
		try {
    		stmt = sql.getConnection().createStatement();
    		ResultSet results;

			results = stmt.executeQuery(query);
			while (results.next()) {
				++tabCount;
				String text = results.getString(2).trim();
				Icon[] thisIcon = getExplorerIcons(
									results.getInt(6), results.getBoolean(4));
				data.addElement(new DbkComboData(new Integer(results.getInt(1)),
					  text));
				items.addElement(new DefaultNode(
									 text, thisIcon,
									 new Integer(results.getInt(1)), 
									 view, sql, parent));
			}

			results.close();
		}
		catch (Exception e) {
			e.printStackTrace();
			System.err.println("Load data error: "+e.toString());
		}
		finally {
			try {
				// Closing the statement in finally runs even after an error, and any failure while
				// closing is ignored.
				if (stmt != null) stmt.close();
			}
			catch (Exception e) {}
		}

		((TabMgr)parent).setPanelStatusBar(pnlText + tabCount, " ");
		setListData(items);

		// remove the first record of the model
		data.removeElementAt(0);
	}

	/**
	 * Returns two icons: index 0 shows the pending state (hold icon or empty icon) and index 1
	 * shows the type code. For example, type 3 with pending true gives holdIcon and gproIcon. Type
	 * 1, or any code outside 2 to 8, puts emptyIcon in the second slot.
	 */
	public Icon[] getExplorerIcons(int tabType, boolean pending) {
		Icon[] thisIcon = new Icon[2];

		if (pending) thisIcon[0] = holdIcon;
		else thisIcon[0] = emptyIcon;

		switch (tabType) {
			case 1:		thisIcon[1] = emptyIcon;
						break;
			case 2:		thisIcon[1] = tablEditIcon;
						break;
			case 3:		thisIcon[1] = gproIcon;
						break;
			case 4:		thisIcon[1] = powerTabIcon;
						break;
			case 5:		thisIcon[1] = asciiIcon;
						break;
			case 6:		thisIcon[1] = chordIcon;
						break;
			case 7:		thisIcon[1] = midiIcon;
						break;
			case 8:		thisIcon[1] = mp3Icon;
						break;
			default:	thisIcon[1] = emptyIcon;
		}

		return thisIcon;
	}


	// ** Instance variables ** //
	private String pnlText = " Total Tabs: ";
}
