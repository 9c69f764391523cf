package org.belvera.Explorer;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.belvera.util.SqlUtil;
import org.belvera.util.editors.AutoFillEditor;
import org.belvera.util.models.DbkListComboModel;

/**
 * A component used to display a navigator and viewer connected together for
 * effecient database explorering.
 */
public class JExplore extends JPanel implements SwingConstants, NavigationListener, FocusListener, ActionListener {

	/**
	 * Shared by every JExplore and used whenever a selected node carries no view of its own.
	 */
	final static private ExploreView defaultView = new DefaultView();

	protected int orientation = HORIZONTAL;
	protected JComponent nav;
	protected JComponent panel;
	protected JComponent navPlus;
	protected JComponent search;

	protected JSplitPane split;

	protected ExploreView view;
	protected int size = 150;
	protected JScrollPane navPane;
	protected JButton btnSearch;

	/**
	 * Index of the next list row searchAnywhere examines. It is reset to 0 for each new typed
	 * search and after a failed scan.
	 */
	protected int searchIDX = 0;

	/**
	 * Records whether any match was made since the last restart. It selects which warning
	 * searchAnywhere shows.
	 */
	private boolean wasFound = false;
	protected JTextField tfSearch;
	private DbkListComboModel cboModel = new DbkListComboModel();

	/**
	 * Creates a component with the given navigator and orientation between the
	 * navigator and the viewer.
	 *
	 * @param navigator
	 *            - ExploreNavigator to display in the component.
	 * @param orientation
	 *            - Orientation of the component.
	 * @param size
	 *            - Size of the navigator in pixels
	 * 
	 * @see ExploreNavigator
	 * @see DefaultView
	 */
	public JExplore(ExploreNavigator navigator, int orientation, int size, Object textBox, DbkListComboModel model) {
        // tfSearch and cboModel must be assigned before setNavigator, which configures them.
        // textBox must be a JTextField.
        this.orientation = orientation;
    	tfSearch = (JTextField)textBox;
    	cboModel = model;
        this.size = size;
		setLayout(new BorderLayout());
		// With a null navigator no split pane or view panel is built, so getNavSize returns size.
		if (navigator != null) {
		    setNavigator(navigator);
		}
	}

  public void removeWatcher() {
    // The shared default view is skipped.
    if (view == null || view instanceof DefaultView) {
      return;
    }
    view.removeWatcher();
  }

	public ExploreView getView() {
		return view;
	}

	/**
	 * Returns the navigator component of the explorer.
	 *
	 * @return The navigator component (JTree or JList).
	 */
	public JComponent getNavigator() {
		return nav;
	}

	public int getNavSize() {
		// Once the split pane exists, the divider position reflects user dragging rather than the
		// initial size.
		if (split != null) {
			return split.getDividerLocation();
		} else {
			return size;
		}
	}

	/**
	 * Retrieves the selected node.
	 *
	 * @return The selected node.
	 */
	public ExploreNode getSelectedNode() {
		// The navigator's component must itself implement ExploreNavigator. Both shown navigators
		// return this.
		return ((ExploreNavigator) nav).getSelectedNode();
	}

	/**
	 * Forces the node to be selected
	 *
	 * @param node
	 *            . The node to select.
	 */
	public void setSelectedNode(ExploreNode node) {
		((ExploreNavigator) nav).setSelectedNode(node);
	}

	public void updateNode(ExploreNode node, String name, Icon[] openIcon, Icon[] closeIcon) {
		node.setText(name);
		// Without open icons, the closed icons are used for the open state too.
		if (openIcon == null)
			node.setOpenIcon(closeIcon);
		else
			node.setOpenIcon(openIcon);
		node.setClosedIcon(closeIcon);
		node.setView(view);
	}

	public ExploreNode getDBkeyNode(Object key) {
		return ((ExploreNavigator) nav).getDBkeyNode(key);
	}

	/**
	 * Updates the navigator if necessary.
	 */
	public void refresh() {
		((ExploreNavigator) nav).refresh();
	}

	/**
	 * Installs the navigator with its search bar and the view panel in a
	 * split pane.
	 *
	 * @param navigator
	 *            - ExploreNavigator to display in the component.
	 * 
	 * @see JTreeNavigator
	 * @see DefaultView
	 */
	public void setNavigator(ExploreNavigator navigator) {

		// Each call builds a fresh set of panels and a fresh split pane.
		panel = new JPanel();
		panel.setLayout(new BorderLayout());

		navPlus = new JPanel();
		navPlus.setLayout(new BorderLayout());

		search = new JPanel();
		search.setLayout(new GridBagLayout());

		btnSearch = new JButton("Find");
		btnSearch.setToolTipText("Find next");
		btnSearch.addActionListener(this);
		
	  //----- Find -----
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets = new Insets(2,2,2,2);
    search.add(btnSearch,gbc);
    
    tfSearch.setEditable(true);
    // Width 26 is only a base. The HORIZONTAL fill and weightx below stretch the field across the
    // spare width, while the height stays at 21.
    tfSearch.setPreferredSize(new java.awt.Dimension(26,21));
    tfSearch.setMinimumSize(new java.awt.Dimension(26,21));
    tfSearch.setMaximumSize(new java.awt.Dimension(26,21));
    new AutoFillEditor(tfSearch,cboModel);
    // focusGained selects the whole text, so typing replaces the previous search.
    tfSearch.addFocusListener(this);
    // Enter in the field starts a new search through actionPerformed.
    tfSearch.addActionListener(this);

    gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(2,2,2,2);
    gbc.weightx = 100;
		search.add(tfSearch,gbc);
				
		navPlus.add("North", search);

		nav = navigator.getComponent();
		navPane = new JScrollPane(nav);

		navPlus.add("Center", navPane);

		// The initial size is applied only to a horizontal split. A vertical split keeps the split
		// pane's default divider position.
		if (orientation == VERTICAL) {
			split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			
			split.setTopComponent(navPlus);
			split.setBottomComponent(panel);
		} else {
			split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			split.setLeftComponent(navPlus);
			split.setRightComponent(panel);
			split.setDividerLocation(size);
		}

		add("Center", split);
		// Registered last, so navigation events arrive only after panel exists.
		navigator.addNavigationListener(this);
	}

	/**
	 * Listener implementation for navigation changes.
	 *
	 * @param event
	 *            . The navigation event that occured.
	 */
	public void viewSelected(NavigationEvent event) {
		ExploreNode node = event.getNode();
		view = event.getView();
		if (view == null)
			view = defaultView;
		// false is passed as updateView for selections coming from the navigator.
		view.update(node.getUserObject(), node.getUserSql(), node.getParentFrame(), false);

		if (panel.getComponentCount() > 0)
			for (int i = 0; i < panel.getComponentCount(); i++)
				panel.remove(panel.getComponent(i));

		panel.add("Center", view.getComponent());

		// Revalidate so the layout is recomputed after the view component is swapped.
		revalidate();
		panel.repaint();
	}

	/**
	 * Shows a caller-chosen view directly, bypassing the navigator. view must be non-null.
	 */
	public void viewActivate(ExploreView view, Object userObject, SqlUtil sql, Object parent, boolean updateView) {
		this.view = view;
		view.update(userObject, sql, parent, updateView);

		if (panel.getComponentCount() > 0)
			for (int i = 0; i < panel.getComponentCount(); i++)
				panel.remove(panel.getComponent(i));

		panel.add("Center", view.getComponent());

		revalidate();
		panel.repaint();
	}

  public void actionPerformed(ActionEvent ev){
    Object source = ev.getSource();
    if(source == tfSearch){
      // Lower-casing both sides makes matching case-insensitive.
      String find = tfSearch.getText().toLowerCase();
      searchIDX = 0;
      wasFound = false;
      // -1 means the model's selected entry has no database key, so only the substring search
      // runs.
      int newID = cboModel.getDbKey(cboModel.getSelectedIndex());
      if(newID != -1){
        ExploreNode node = getDBkeyNode(new Integer(newID));
       	String item = node.getText().toLowerCase();
       	if(item.equals(find)){
       	  setSelectedNode(getDBkeyNode(new Integer(newID)));
       	  // Continue after the exact match, so Find next does not land on it again. nav must be a
       	  // JListNavigator here.
       	  searchIDX = ((JListNavigator)nav).getSelectedIndex() + 1;
       	  wasFound = true;
       		return;
       	}
      }
      // If there is no exact match, do a substring search starting from the top.
      searchAnywhere();
    } else if (source == btnSearch){
      // Find continues from where the previous match left off.
      searchAnywhere();
    }
  }
  
  private void searchAnywhere(){
    JListNavigator lNav = (JListNavigator)nav;
    // Shadows the size field. This is the row count of the list.
    int size = lNav.getModel().getSize();
    String find = tfSearch.getText().toLowerCase();
    boolean found = false;
    while(searchIDX < size){
      ExploreNode node = (ExploreNode)lNav.getModel().getElementAt(searchIDX);
      String item = node.getText().toLowerCase();
      // Incremented before the test, so a match at row 3 leaves searchIDX at 4 and the next search
      // starts after it. An empty search text matches the next row.
      searchIDX++;
      if(item.indexOf(find) != -1){
        found = true;
        wasFound = true;
        setSelectedNode(node);
        break;
      }
    }
    if(!found){
      java.awt.Toolkit.getDefaultToolkit().beep();
      // If an earlier match exists, the end of the list was reached. Otherwise nothing matched at
      // all.
      String msg = wasFound? 
                   "EXP001 - The search reached " +
                   "the end of the nexploer.\nNext saerch " +
                   "will be from the beginning.\n":
                   "EXP002 - [ " + tfSearch.getText() 
                   + " ]  not found";
      javax.swing.JOptionPane.showMessageDialog(
       null,msg,"Search Explorer",
      javax.swing.JOptionPane.WARNING_MESSAGE);
      // The next search wraps to the top.
      searchIDX = 0;
    }
  }


  public void focusGained(FocusEvent evt){
    // Only tfSearch registers this listener, so the source is always a JTextField.
    JTextField tf = (JTextField)evt.getSource();
    tf.setSelectionStart(0);
    tf.setSelectionEnd(tf.getText().length());
  }

  public void focusLost(FocusEvent focusEvent){
  }

}
