/*
 * Provides a tabbed editor with Names, Songs, Genre and Groups tabs and a shared row of Ok, Delete
 * and Cancel buttons. The tabs start as empty panels. The views that fill them exist only while
 * the database is open: setDbOpen(true) builds them and setDbOpen(false) discards them. Switching
 * tabs records the selected index and makes that tab's view the one that receives the save, cancel
 * or delete command when a button is pressed.
 */
package org.belvera.TabMgr.panels;

import com.jgoodies.forms.factories.ButtonBarFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.belvera.Constant;
import org.belvera.Explorer.ExploreView;
import org.belvera.TabMgr.TabMgr;
import org.belvera.TabMgr.views.CategoryView;
import org.belvera.TabMgr.views.CollectionView;
import org.belvera.TabMgr.views.NamesView;
import org.belvera.TabMgr.views.SongsView;
import org.belvera.Watcher;
import org.belvera.util.SqlUtil;

public class MaintainPanel extends JPanel implements Observer, 
													 FocusListener,
													 Constant, 
													 org.belvera.TabMgr.Constant {

	protected Watcher watcher;
	private SqlUtil sql;
	public TabMgr app;

	private JPanel pnlNames;
	private JPanel pnlSongs;
	private JPanel pnlGenre;
	private JPanel pnlCollections;

	private JTabbedPane tabPane;

	public JButton btnOk;
	public JButton btnDelete;
	public JButton btnCancel;

	private ExploreView view;

	private CollectionView collectionsView;
	private NamesView namesView;
	private SongsView songsView;
	private CategoryView genreView;

	public MaintainPanel(TabMgr parent, SqlUtil sql, Watcher watcher) {
		app = parent;
		this.sql = sql;
		this.watcher = watcher;

		initComponents();
	}

	private void initComponents() {

		setLayout(new BorderLayout());

		tabPane=new JTabbedPane(JTabbedPane.TOP);
		tabPane.addChangeListener(new ChangeListener()
			{
				public void stateChanged(ChangeEvent evt) {
					tabPaneChanged(evt);
				}
			});
		tabPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		addTabs(tabPane);

		tabPane.setBorder(new EmptyBorder(10,10,5,10));

		add(tabPane, BorderLayout.CENTER);

		// buttons
		JPanel btnPanel = ButtonBarFactory.buildCenteredBar(
							(btnOk=
								createNarrowButton("Ok", 
												   "Save the current record")),
							(btnDelete=
								createNarrowButton("Delete", 
												   "Delete the current record")),
							(btnCancel=
								createNarrowButton("Cancel", 
												   "Cancel all changes")));
		// All three buttons start disabled; the views created later are given btnOk as their save
		// button.
		btnOk.setEnabled(false);
		btnDelete.setEnabled(false);
		btnCancel.setEnabled(false);

		add(btnPanel, BorderLayout.SOUTH);
	}

	/**
	 * The tab order here fixes the indexes used elsewhere: 0 Names, 1 Songs, 2 Genre, 3 Groups.
	 */
	protected void addTabs(JTabbedPane tabbedPane) {
		tabbedPane.addTab("Names", 
						  (pnlNames = new JPanel(new BorderLayout())));
		tabbedPane.addTab("Songs", 
						  (pnlSongs = new JPanel(new BorderLayout())));
		tabbedPane.addTab("Genre", 
						  (pnlGenre = new JPanel(new BorderLayout())));
		tabbedPane.addTab("Groups", 
						  (pnlCollections = new JPanel(new BorderLayout())));
	}

	public JButton createNarrowButton(String text, String tooltip) {
		JButton button = new JButton(text);
		// The tooltip must not be null, since equals is called on it; an empty string leaves the
		// button without a tooltip.
		if (!tooltip.equals("")) button.setToolTipText(tooltip);
		button.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					buttonAction(evt);
				}
			});
		return button;
	}

	/**
	 * Each view is told whether it is now active. With index 2 selected, only genreView gets true
	 * and becomes the target of the buttons. Before the database is opened all views are null, so
	 * the target becomes null.
	 */
	private void tabPaneChanged(ChangeEvent evt) {
		activeTab = tabPane.getSelectedIndex();
		setActiveView(namesView, activeTab == 0);
		setActiveView(songsView, activeTab == 1);
		setActiveView(genreView, activeTab == 2);
		setActiveView(collectionsView, activeTab == 3);
	}

	private void buttonAction(ActionEvent evt) {
		Object srce = evt.getSource();
		if (srce == btnOk) {
			// Commands go to whichever view setActiveView last made active, and this panel is
			// passed along as the caller.
			view.update("FT_SAV", sql, this, true);
		}
		else if (srce == btnCancel) {
			view.update("FT_CAN", sql, this, true);
		}
		else if (srce == btnDelete) {
			view.update("FT_DEL", sql, this, true);
		}
	}

	private void setActiveView(ExploreView v, boolean active) {
		// Only an active view replaces the target, so with one active view among the four the call
		// order does not matter. The identity checks pick the concrete type on which setViewState
		// is called.
		if (active) view = v;
		if (v != null) {
			if (v == namesView) namesView.setViewState(active);
			if (v == collectionsView) collectionsView.setViewState(active);
			if (v == songsView) songsView.setViewState(active);
			if (v == genreView) genreView.setViewState(active);
		}
	}

	// implements FocusListener
	public void focusGained(FocusEvent focusEvent){}
	public void focusLost(FocusEvent focusEvent){}

	// implements Observer
	public void update(Observable observable, Object obj) {}

	public void tabPanelActive(boolean activate) {
		if (namesView != null) namesView.tabPanelActive(activate);
		if (collectionsView != null) collectionsView.tabPanelActive(activate);
		if (songsView != null) songsView.tabPanelActive(activate);
		if (genreView != null) genreView.tabPanelActive(activate);
		// pnlText is never changed in this class, so activation resets the status bar to blank
		// text.
		if (activate) {
			app.setPanelStatusBar(((String)pnlText[0]), 
								  ((String)pnlText[1]));
		}
	}

	public void setDbOpen(boolean state) {
		if (state) {
			namesView = new NamesView();
			namesView.btnSave = btnOk;
			pnlNames.add(namesView);
			// Each view gets the shared Ok button before its initial FT_INI update is run against
			// the database.
			namesView.update("FT_INI", sql, this, false);

			collectionsView = new CollectionView();
			collectionsView.btnSave = btnOk;
			pnlCollections.add(collectionsView);
			collectionsView.update("FT_INI", sql, this, false);

			genreView = new CategoryView();
			genreView.btnSave = btnOk;
			pnlGenre.add(genreView);
			genreView.update("FT_INI", sql, this, false);

			songsView = new SongsView();
			songsView.btnSave = btnOk;
			songsView.setWatcher(watcher);
			pnlSongs.add(songsView);
			songsView.update("FT_INI", sql, this, false);

			// Reapplies the tab remembered in activeTab, so opening the database restores the view
			// of the tab that is already selected.
			setActiveView(namesView, activeTab == 0);
			setActiveView(songsView, activeTab == 1);
			setActiveView(genreView, activeTab == 2);
			setActiveView(collectionsView, activeTab == 3);

			// Passing false only reaches the views; the status bar is updated only on activation.
			tabPanelActive(false);
		}
		else {
				// Each view is removed from its tab and dropped, so the tabs are empty panels
				// again until the next open.
				pnlNames.remove(namesView);
				namesView = null;

				pnlCollections.remove(collectionsView);
				collectionsView = null;

				pnlSongs.remove(songsView);
				songsView = null;

				pnlGenre.remove(genreView);
				genreView = null;
		}
		repaint();
	}

	public TabMgr getApp()
	{
		return app;
	}

	private int activeTab=0;
	private Object[] pnlText = {" ", " "};
}
