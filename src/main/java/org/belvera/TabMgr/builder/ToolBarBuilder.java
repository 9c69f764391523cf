package org.belvera.TabMgr.builder;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import org.belvera.TabMgr.TabMgr;
import org.belvera.TabMgr.panels.TabsPanel;
import org.belvera.util.Settings;

/**
 * Builds TabOrganizer's toolbar and stores its parts in the frame's fields: the New, Open, Save,
 * Print, Prefs and Help buttons, the Display combo of programs (starts with "All Files"), the
 * Filter combo with its eight filters, the editable sub-selection combo the Artist, Genre, Group
 * and Creator filters show, and the Clear button that takes every tab off hold. Every button and
 * combo reports to the listener given.
 */
public class ToolBarBuilder {

	/**
	 * The order is the filter index TabsPanel reads: 0 all, 1 on hold, 2 learnStatus 1,
	 * 3 learnStatus 2, then 4 to 7 with a sub-selection.
	 */
	private static final String []filterItems =
	{
		"All Tabs", "On Hold", "Learning", "Learned",
		"By Artist", "By Genre", "By Group", "By Creator"
	};

	private ActionListener listener;

	/**
	 * @param tm the frame whose fields receive the parts
	 * @param settings the look settings
	 * @param listener the listener of every button and combo
	 * @return the toolbar
	 */
	public JToolBar buildToolBar(TabMgr tm, Settings settings, ActionListener listener) {
		this.listener = listener;
		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);
		toolbar.setRollover(true);

		toolbar.add(tm.btnNew = createButton("New", "New16.gif", "Create a new database"));
		toolbar.add(tm.btnOpen = createButton("Open", "Open16.gif", "Open a database"));
		toolbar.add(tm.btnSave = createButton("Save", "Save16.gif", "Save the database"));
		toolbar.add(tm.btnPrint = createButton("Print", "Print16.gif", "Print"));
		toolbar.addSeparator();
		toolbar.add(tm.btnPrefs = createButton("Prefs", "Prefs16.gif", "Preferences"));
		toolbar.add(tm.btnHelp = createButton("Help", "Help16.gif", "Help contents"));
		toolbar.addSeparator();

		toolbar.add(tm.lblDisplay = new JLabel("Display "));
		toolbar.add(tm.cboDisplay = createComboBox(TabsPanel.displayItems, false));
		tm.cboDisplay.setToolTipText("Show the tabs of one program");
		toolbar.addSeparator();

		toolbar.add(tm.lblFilter = new JLabel("Filter "));
		toolbar.add(tm.cboFilter = createComboBox(filterItems, false));
		tm.cboFilter.setToolTipText("Show only the tabs that match");
		toolbar.addSeparator();

		// TabsPanel names the label and shows both for the filters with a sub-selection
		toolbar.add(tm.lblSubSelect = new JLabel("Artist "));
		toolbar.add(tm.cboSubSelect = createComboBox(new Object[0], true));
		tm.lblSubSelect.setVisible(false);
		tm.cboSubSelect.setVisible(false);
		toolbar.addSeparator();

		toolbar.add(tm.btnClear = createButton("Clear", "Clear16.gif",
			"Take all tabs off hold"));
		return toolbar;
	}

	/**
	 * A button with its icon above its text; the frame blanks the text when the toolbar shows
	 * icons only.
	 */
	private AbstractButton createButton(String text, String icon, String tooltip) {
		JButton button = new JButton(text, MenuBuilder.readImageIcon(icon));
		button.setVerticalTextPosition(SwingConstants.BOTTOM);
		button.setHorizontalTextPosition(SwingConstants.CENTER);
		button.setToolTipText(tooltip);
		button.setFocusable(false);
		button.addActionListener(listener);
		return button;
	}

	/**
	 * A combo on a mutable model that grows no wider than it needs in the toolbar.
	 */
	private JComboBox createComboBox(Object[] items, boolean editable) {
		JComboBox combo = new JComboBox(items) {
			public Dimension getMaximumSize() {
				return getPreferredSize();
			}
		};
		combo.setEditable(editable);
		combo.addActionListener(listener);
		return combo;
	}
}
