/*
 * Combines a file view and a tab view side by side in a split pane. The file view is handed the
 * tab view and this panel so the two can work together. Activation, database open and close, and
 * change checks are passed on to the two views. The last status text set here is kept so it can be
 * shown again whenever the panel is reactivated.
 */
package org.belvera.TabMgr.panels;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;

import org.belvera.Constant;
import org.belvera.TabMgr.TabMgr;
import org.belvera.TabMgr.views.FileView;
import org.belvera.TabMgr.views.TabView;
import org.belvera.util.SqlUtil;

public class AddPanel extends JPanel implements Constant, org.belvera.TabMgr.Constant {

	private SqlUtil sql;
	private TabMgr app;
	private boolean dbOpen = false;
	private TabView tabView;
	private FileView fileView;
	private JSplitPane split;

	public AddPanel(TabMgr parent, SqlUtil sql) {
		app = parent;
		this.sql = sql;

		// Must run before the split is configured below, because this is where the split pane is
		// created.
		initComponents();

		tabView = new TabView();
		fileView = new FileView(app, sql, tabView, this);

		// initialize the explorer view with a split panel
		// containing the file view and the tab view
		split.setBorder(new EmptyBorder(5,0,0,0));
		split.setLeftComponent(fileView);
		split.setRightComponent(tabView);
		// Placing the divider at the file view's preferred width gives the left side its natural
		// size.
		split.setDividerLocation(fileView.getPreferredSize().width);
	}

	private void initComponents() {
		split=new JSplitPane();

		setLayout(new BorderLayout());
		add(split, BorderLayout.CENTER);
	}

	public boolean hasChanged() {
		if (tabView == null) return false;
		return tabView.hasChanged();
	}

	public void tabPanelActive(boolean activate) {
		if (tabView != null) tabView.tabPanelActive(activate);
		if (fileView != null) fileView.tabPanelActive(activate);
		if (activate) {
			app.setPanelStatusBar(((String)pnlText[0]), 
								  ((String)pnlText[1]));
		}
	}

	public void setDbOpen(boolean state) {
		if (fileView != null) fileView.setDbOpen(state);
		if (!state && tabView != null) tabView.update("FT_CLR", sql, app, true);
	}

	public void setStatusBar(String text1, String text2) {
		pnlText[0] = text1;
		pnlText[1] = text2;
		app.setPanelStatusBar(text1, text2);
	}

	/* instance variables */
	private Object[] pnlText = {" ", " "};
}
