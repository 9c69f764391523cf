package org.belvera.TabMgr.panels;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import org.belvera.Constant;
import org.belvera.Explorer.ExploreNode;
import org.belvera.Explorer.ExploreView;
import org.belvera.Explorer.JExplore;
import org.belvera.Explorer.JListNavigator;
import org.belvera.TabMgr.TabMgr;
import org.belvera.TabMgr.views.TabView;
import org.belvera.Watcher;
import org.belvera.util.SqlUtil;
import org.belvera.util.editors.AutoFillEditor;
import org.belvera.util.models.DbkComboData;
import org.belvera.util.models.DbkListComboModel;

public class TabsPanel extends JPanel implements Observer, FocusListener, Constant, org.belvera.TabMgr.Constant {
	// Arguments
	protected Watcher watcher;
	private SqlUtil sql;
	private TabMgr app;

	// UI Members
	private JExplore explorer;		// explorer bar for title list
	private JPanel explorerPanel;

  public TabsPanel (TabMgr parent, SqlUtil util, Watcher watcher) {
  	app = parent;
  	sql = util;
  	explrSize = Integer.parseInt(sql.prefs.getProperty("ExplorerWidth", "150"));
  	this.watcher = watcher;

  	initComponents();

  	// Registered only after the components exist; update still returns early until an explorer has
  	// been built.
  	watcher.addObserver(this);
  }

  //Initialize the contents of the panel.
  private void initComponents () {
    setLayout(new BorderLayout());
    setBorder(new EmptyBorder(2,2,2,2));

    explorerPanel = new JPanel(new BorderLayout());
    explorerPanel.setBorder(new EmptyBorder(0,0,0,0));
    add(explorerPanel, BorderLayout.CENTER);
  }

  /**
   *	Action method for Clear button on main view. Removes the on-hold state from all tabs
   */
  public void clearButtonAction() {
  String cmd = "SELECT tabid FROM Tabs WHERE onhold = true";

    try {
      PreparedStatement psGetKey = sql.getConnection().prepareStatement(cmd);
      ResultSet rs = psGetKey.executeQuery();

      while (rs.next()) doRemoveOnHold(rs.getInt(1));
      psGetKey.close();
    } catch (Exception e) { System.out.println(e.toString());
    }
    // The explorer is refreshed even if the query failed, so the list matches whatever updates
    // went through.
    updateExplorer(null);
  }

  /**
   *	Action method for any combo changes. Filter and Program control which tab titles
   * are visible in the explorer bar
   */
  public void comboAction(Object srce) {

  	// ignore combo changes if no DB is open
    if (!dbOpen) return;

    // prevent any combo changes while write access to text is enabled
    TabView view = (TabView)tabView;
    if ((view != null) && view.hasChanged()) return;

    if (srce instanceof JComboBox) {
      if (srce == app.cboDisplay) {
        displayID = app.cboDisplay.getSelectedIndex();

      } else if (srce == app.cboFilter) {
        filterID = app.cboFilter.getSelectedIndex();

        boolean subSelect = false;
        // Filters 0 to 3 need no sub-selection. Filters 4 to 7 choose a label and a source table,
        // and 7 falls to the else branch.
        if (filterID > 3) {
        	if (filterID == 4) {
            app.lblSubSelect.setText ("Artist ");
            cboTable = 0;
        	} else if (filterID == 5) {
            app.lblSubSelect.setText ("Genre ");
            cboTable = 1;
        	} else if (filterID == 6) {
            app.lblSubSelect.setText ("Group ");
            cboTable = 3;
        	} else {
            app.lblSubSelect.setText ("Creator ");
            cboTable = 0;
        	}
          subSelect = true;
        }

        app.lblSubSelect.setEnabled(subSelect);
        app.lblSubSelect.setVisible(subSelect);
        app.cboSubSelect.setEnabled(subSelect);
        app.cboSubSelect.setVisible(subSelect);

        if (subSelect) {
        	if (!comboInit) {
        		initCombo(app.cboSubSelect, cboSelectModel);
        		comboInit = true;
        	}
        	comboFilled = fillCombo(cboTable, cboSelectModel, comboFilled);
        	app.cboSubSelect.setSelectedIndex(0);

      		// focus cursor to text entry to allow auto-fill
          ((JTextField)app.cboSubSelect.getEditor().getEditorComponent()).requestFocus();
          // Returns before updateExplorer, so the title list is rebuilt only once a sub-select
          // item is chosen and the cboSubSelect branch runs.
          return;
        }
      } else if (srce == app.cboSubSelect) {
        subselectID = app.cboSubSelect.getSelectedIndex();
      }
    }

    updateExplorer (null);
  }

  /**
   *	Event handler for auto-filled combo text boxes. When text field gains focus, select text
   *
   *	@param	evt		focus event generated
   */
  public void focusGained (FocusEvent evt) {
    JTextField tf = (JTextField)evt.getSource();

    // Selects all the text so typing replaces it, which the auto-fill editor relies on.
    tf.setSelectionStart(0);
    tf.setSelectionEnd(tf.getText().length());
  }

  public void focusLost (FocusEvent focusEvent) {
  }


  /**
   * @return whether this panel has any data that requires saving before navigation to another panel
   */
  public boolean hasChanged() {
  	if (tabView == null) return false;
    return tabView.hasChanged();
  }

  public int getExplorerWidth() {
    if (explorer != null) explrSize = explorer.getNavSize();
    return explrSize;
  }

  /**
   * Create and fill a new JExplore object
   *
   * @param node	currently selected node ; maybe null
   */
  private void updateExplorer (ExploreNode node) {
  	DbkListComboModel cboSearchModel = new DbkListComboModel();
    JTextField tfSearch = new JTextField();

    if (explorer != null) {
      // Saves the current navigator width before discarding the old explorer, so the rebuilt one
      // keeps the user's width.
      explrSize = explorer.getNavSize();
      explorerPanel.remove(explorer);
    	explorer.removeWatcher();
      explorer = null;
    }

  	explorer = new JExplore (createSongNavigator (4, cboSearchModel),
  														 0, explrSize,
  														 tfSearch, cboSearchModel);
    explorerPanel.add(explorer, BorderLayout.CENTER);
    updateUI();

    explorer.setSelectedNode(node);
    // Stored so tabPanelActive can restore this panel's status text later.
    pnlText = app.getPanelStatusBar();
  }


  public JListNavigator createSongNavigator (int tableID, DbkListComboModel model) {
  String cmd = "SELECT Tabs.tabID, Songs.name, Tabs.status, Tabs.onhold, "+
               														"Tabs.tabSuffix, tabs.tabType, tabs.learnStatus from "+
               														"Tabs, Songs, Collections, Categories WHERE "+
               														"Songs.songid = Tabs.songid AND "+
               														"Tabs.collectionID = Collections.collectionID AND "+
               														"Tabs.categoryID = Categories.categoryID";
    if (displayID > 0) {
      // fileType runs parallel to the cboDisplay items. Index 0 ("All Files") holds -1 and is
      // never used, because displayID must be above 0.
      cmd = cmd.concat(" AND Tabs.tabType = "+((Integer)fileType.elementAt(displayID)).intValue());
    }
    if (filterID == 1) {
      cmd = cmd.concat(" AND Tabs.onHold  = true");
    } else if ((filterID == 2) || (filterID == 3)) {
      // Filter 2 selects learnStatus 1 and filter 3 selects learnStatus 2.
      cmd = cmd.concat(" AND tabs.learnStatus = "+(filterID-1));
    } else if (filterID == 4) {
      // The key comes from the sub-select entry currently shown, so the combo must be filled
      // before these filters build a query.
      cmd = cmd.concat(" AND Tabs.artistID  = "+
      	cboSelectModel.getDbKey(app.cboSubSelect.getSelectedIndex()));
    } else if (filterID == 5) {
      cmd = cmd.concat(" AND Categories.categoryID  = "+
      	cboSelectModel.getDbKey(app.cboSubSelect.getSelectedIndex()));
    }	else if (filterID == 6) {
      cmd = cmd.concat(" AND Collections.collectionID  = "+
      	cboSelectModel.getDbKey(app.cboSubSelect.getSelectedIndex()));
    } else if (filterID == 7) {
      cmd = cmd.concat(" AND Tabs.submitterID  = "+
      	cboSelectModel.getDbKey(app.cboSubSelect.getSelectedIndex()));
    }

    // if application is in demo mode, limit Tab titles
    if (app.demo) cmd = cmd.concat(" AND Tabs.tabID < 50051");

   	cmd = cmd.concat (" order by Songs.name, Tabs.tabSuffix");

	  // A new TabView is made with every navigator; hasChanged and comboAction always consult the
	  // latest one.
	  tabView = new TabView();
	  tabView.setWatcher (watcher);
    return new SongNavigator (sql, model, cmd, tabView, app);
  }


  /**
   *	Fill the sub-selection list combo with all possible values from a given table
   *
   *	@param	table		table id of which field contents to add to combo
   */
  public boolean fillCombo (int table, DbkListComboModel model, boolean filled) {
    String cmd = "SELECT * FROM "+org.belvera.TabMgr.Constant.tabTitle[table];

  	// Clears the model only when it was filled before. The returned flag is stored in comboFilled
  	// and passed back in, so repeated filter changes never stack entries.
  	if (filled) model.clearComboBox();

  	int w=0, h=0;
    try {
      // Table 0 is the names table. The Artist filter (4) lists nameType 2, the Creator filter (7)
      // lists nameType 1, and nameType 3 appears under both.
      if (table == 0) {
      	cmd = cmd.concat(" WHERE Names.nameType  = ");
      	if (filterID == 4) {
        	cmd = cmd.concat("2");
      	} else cmd = cmd.concat("1");
      	cmd = cmd.concat(" OR Names.nameType = 3 ORDER BY Names.firstName, Names.lastName");

      } else if (filterID == 5) {
      	cmd = cmd.concat(" ORDER BY Categories.name");
      } else {
      	cmd = cmd.concat(" ORDER BY Collections.name");
      }

      PreparedStatement ps = sql.getConnection().prepareStatement(cmd);
      ResultSet results = ps.executeQuery();

      boolean isFirst = true;
      while (results.next()) {
        String text = results.getString(2);
        // Name rows show columns 2 and 3 joined by a space, e.g. "Ann" and "Lee" give "Ann Lee".
        if (table == 0) text = results.getString(2)+" "+results.getString(3);

        model.addElement(new DbkComboData(new Integer(results.getInt(1)), text));
        JTextField tf = new JTextField (text);
        Dimension dim = tf.getPreferredSize();
        // Keeps the widest preferred width seen. The combo is then sized to it plus 20, e.g. a
        // widest item of 130 gives 150.
        w = (dim.width > w) ?  dim.width : w;
        h = dim.height;
      }
      // Drops the model's empty entry at index 0 after filling, so only the rows stay listed.
      model.removeElementAt(0);
      results.close();
      ps.close();
      app.cboSubSelect.setPreferredSize (new Dimension (w + 20, h));
    }
    catch (Exception e) {
      e.printStackTrace();
      System.err.println ("Subelect combo fill error: "+e.toString());
      return false;
    }
    return true;
  }

  /**
   * Enables/Disables the combos, the clear button and the explorer
   *
   * @param open true if a database is open, otherwise false
   */
  public void setDbOpen (boolean open) {
    app.cboDisplay.setEnabled(open);
    app.cboFilter.setEnabled(open);
    app.cboSubSelect.setEnabled(open);
    app.btnClear.setEnabled(open);

    if (!open) {
      if (explorer != null) {
        // Width is saved and the watcher detached before removal, so a later reopen keeps the
        // width and the closed explorer stops receiving updates.
        explrSize = explorer.getNavSize();
        explorer.removeWatcher();
        explorerPanel.remove(explorer);
        explorer = null;
        repaint();
      }
      dbOpen = false;
    } else {
      try {
			String cmd = "SELECT * FROM Programs WHERE programID  > 1 AND dropDownShow = true ORDER BY name";
			PreparedStatement ps = sql.getConnection().prepareStatement(cmd);
			ResultSet rs = ps.executeQuery();

        app.cboDisplay.removeAllItems();
        app.cboDisplay.addItem("All Files");
        // Entry -1 keeps fileType indexes aligned with the "All Files" item added just above.
        fileType = new Vector();
        fileType.add (new Integer (-1));

        while (rs.next()) {
          fileType.add(new Integer(rs.getInt(1)));
          app.cboDisplay.addItem (rs.getString(2));
        }
        ps.close();
      } catch (Exception e) {
        e.printStackTrace();
        System.err.println ("Program combo fill erro: "+e.toString());
      }

      app.cboDisplay.setSelectedItem(app.defType);
      displayID = app.cboDisplay.getSelectedIndex();

      String tmp = sql.prefs.getProperty("ExplorerWidth");
      // Falls back to a width of 150 when no preference is stored. A non-numeric value makes
      // parseInt throw out of this method.
      explrSize = (tmp == null) ? 150 : Integer.parseInt(tmp);
      dbOpen = true;

      updateExplorer (null);
    }
  }

	public void initCombo (JComboBox combo, DbkListComboModel model) {
		combo.setModel(model);
  	new AutoFillEditor (combo, model);
		((JTextField)combo.getEditor().getEditorComponent()).addFocusListener (this);
  }

  /**
   * Marks this panel as active or inactive; when activated, restores the status bar
   * and rebuilds the explorer
   */
  public void tabPanelActive (boolean active) {
  	panelActive = active;

  	TabView view = (TabView)tabView;
  	if (view != null) view.tabPanelActive (active);

  	if (active) app.setPanelStatusBar((String)pnlText[0], (String)pnlText[1]);
  	// Rebuilds only with a database open, passing the current selection so it survives the
  	// refresh.
  	if (active && app.dbOpen) {
	  	ExploreNode node = explorer.getSelectedNode();
	  	updateExplorer (node);
  	}
  }


  /**
   *	Perform the action of removing a title from the on-hold state
   *
   *	@param	key		key of the title to be set as not on-hold
   */

  private void doRemoveOnHold (int key) {
  String cmd = "UPDATE Tabs set onhold = false where tabID = "+key;

    try {
      PreparedStatement ps = sql.getConnection().prepareStatement(cmd);
      ps.executeUpdate();
      ps.close();
    } catch (Exception e) {
      System.out.println(e.toString());
    }

  }

	/**
   * This is the event handler for changes made to the database. The watcher notifies all
   * views of the significant changes. The method then handles the updates that this view
   * is responsible for.
   *
   * @param observable object that has changed and triggered this update method
   * @param data information about the updated object
   */
	public void update (Observable observable, Object data) {
  	// if the explorer is null, there's no view to update - bail out
  	if (explorer == null) return;

  	// the explorer is valid, but the panel isn't the one being viewed - not enough
  	// to force a construction of a new explorer list.
  	if (!panelActive) return;

		Object[] arg = (Object[])data;

		// Only type 4 (tab changes) is handled. arg[1] is the key, arg[3] the action, arg[4] the
		// title, and arg[5] and arg[6] feed the icons.
		if (((Integer)arg[0]).intValue() == 4) {

			// A change has occured to the tab database - figure out what has happened
			// If a title has been changed and the on-hold filter isn't active, just modify the text,
			// otherwise refresh the explorer

			if (arg[3].equals("U") && app.cboFilter.getSelectedIndex() != 1) {
				// for speed, just modify the text field for the title change
		  	tabExplorerUpdate (arg, sql, explorer);

			} else {
				// could cause box contents change or title selection
		  	ExploreNode node = explorer.getSelectedNode();
		  	// Inserts, deletes, or any change while the on-hold filter is active can alter which
		  	// titles appear, so the whole list is rebuilt.
		  	updateExplorer (node);
			}
		}
	}


	/**
   *	In the case where an existing Tab is renamed, simply change the node title on screen rather than
   *	refreshing the entire explorer.
   *
   *	@param	arg		set of arguments shared between modules that describes the item changed
   *	@param	sql		database access
   *	@param	explorer	explorer holding the node to update
   */
  public static void tabExplorerUpdate (Object[] arg, SqlUtil sql, JExplore explorer) {

  	// The selection is captured first and restored after the node is edited, if there was one.
  	ExploreNode node = explorer.getSelectedNode();

  	SongNavigator nav = (SongNavigator)explorer.getNavigator();
  	Icon[] icons = nav.getExplorerIcons ((Integer)arg[6], (Boolean)arg[5]);
  	ExploreNode updateNode = explorer.getDBkeyNode (arg[1]);

  	// A tab missing from the current filtered list has no node, so nothing changes on screen.
  	if (updateNode != null) explorer.updateNode (updateNode, arg[4].toString(), icons, icons);

  	if (node != null) explorer.setSelectedNode(node);
	  explorer.refresh();
  }

  public TabMgr getApp() {return app;}

  private DbkListComboModel cboSelectModel = new DbkListComboModel();
  private int cboTable = 0;
  private boolean comboInit = false;
  private boolean comboFilled = false;
  private boolean dbOpen = false;
  private boolean panelActive = true;
  public int explrSize;
  private ExploreView tabView;

  private int displayID = 0;
  private int filterID = 0;
  private int subselectID = 0;
  private Object[] pnlText = {" ", " "};
  private Vector fileType;
	public static Object[] displayItems = {"All Files"};
}
