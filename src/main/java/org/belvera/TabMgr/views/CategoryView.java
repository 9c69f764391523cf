package org.belvera.TabMgr.views;

import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.Sizes;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

import org.belvera.Common;
import org.belvera.Constant;
import org.belvera.Explorer.ExploreView;
import org.belvera.TabMgr.TabMgr;
import org.belvera.TabMgr.panels.MaintainPanel;
import org.belvera.Watcher;
import org.belvera.util.DefaultFormBuilder;
import org.belvera.util.SqlUtil;
import org.belvera.util.models.DbkListComboModel;
import org.belvera.util.models.DbkTableRowData;

public class CategoryView extends JPanel implements ExploreView,
	ActionListener, FocusListener, KeyListener, Constant,
	org.belvera.TabMgr.Constant {


	// COMPONENTS
	public JLabel lblSelect;
	public JComboBox cboSelect;
	private ButtonGroup grpType;
	private JTextField tfCategory;
	public JButton btnNew;

	// DATA
	public DbkListComboModel cboCategoryModel = new DbkListComboModel();
	private boolean activeTab = false;
	private boolean activePanel = false;
	private boolean stopAction = true;
	private boolean changed = false;
	private boolean init = false;
	private boolean doingNotFound = false;
	private String tfOldValue;
	private String tfCurValue;
	private JTextComponent curTextField;
	private Object parent;
	private TabMgr app;
	private JTextField tfCombo;
	public JButton btnSave;
	public JButton btnSaveHold;
	private SqlUtil sql;
	private int categoryID = -1;


	/**
	 *	Initialize the class instance.
	 */
	public CategoryView() {
		initComponents();
	}

	/**
	 * Method: initComponents
	 * Description: Create the gui components.
	 */
	private void initComponents() {

		// Create the panel JGoodies Layout.
		FormLayout layout = new FormLayout(
			"pref, 3dlu, 40dlu, 2dlu, max(80dlu;min), 2dlu, min", "");

		JPanel panel = new JPanel();
		DefaultFormBuilder builder = new DefaultFormBuilder(panel, layout);
		builder.setListeners(this, this, this, null);
		builder.setDefaultDialogBorder();
		builder.setLineGapSize(Sizes.DLUY1);

		// Select Genre /////////////////////////////////////////////
		lblSelect = builder.append("Select Genre",
			cboSelect = builder.createComboBox(true), 3);

		builder.append(btnNew =
			builder.createNarrowButton("New", "Add new Genre"));

		// Category Data ///////////////////////////////////////////////////
		builder.append("Genre",
			tfCategory = builder.createTextField("", false, false), 3);

		// Disable the fields and set the layout
		setStatus(false);
		setLayout(new BorderLayout());

		// Add the panel to the scroll pane
		JScrollPane scr = new JScrollPane(panel);
		scr.setBorder(new EmptyBorder(2, 2, 2, 2));
		add(scr, BorderLayout.CENTER);
	}


	// Listener Methods --------------------------------------------
	/**
	 * Method: keyReleased
	 * Description: Restores the previous text of the current field
	 * when Escape is released.
	 *
	 * @param evt The key event.
	 */
	public void keyReleased(KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_ESCAPE)
			if (curTextField != null)
				curTextField.setText(tfOldValue);
	}


	/**
	 * Method: keyPressed
	 * Description: Not used.
	 *
	 * @param e The key event.
	 */
	public void keyPressed(KeyEvent e) {}


	/**
	 * Method: keyTyped
	 * Description: Not used.
	 *
	 * @param e The key event.
	 */
	public void keyTyped(KeyEvent e) {}


	/**
	 * Method: actionPerformed
	 * Description: This is the main event dispatcher. It is called whenever
	 * an action occurs on a registered object.
	 *
	 * @param evt The action event that occurred.
	 */
	public void actionPerformed(ActionEvent evt) {

		// Events are ignored until the view is active, initialized, and not showing the not-found
		// dialog.
		if (!activeTab)
			return;

		if (!init) return;
		if (doingNotFound) return;

		Object srce = evt.getSource();

		if (srce == btnNew) {
			// Pending edits are saved first. If that fails, the new record is not started.
			if (hasChanged()) return;
			// -1 marks an unsaved record, so updateParent will insert rather than update.
			categoryID = -1;
			setStatus(true);
			doClear();
			// The focus request is queued so it runs after the current event and the enabling have
			// been processed.
			requestFocusLater(tfCategory);
		}
		else if (srce == cboSelect && !stopAction) {
			if (hasChanged()) return;

			setStatus(true);
			requestFocusLater(tfCategory);
		}

		// Enter in a text field moves focus on. For the category field, the next component is the
		// save button set in FT_INI.
		if (srce instanceof JTextField) {
			Component next =
				((JTextField)srce).getNextFocusableComponent();

			if (activeTab && next != null) {
				next.requestFocus();
			}
		}

		// stopAction starts true, so the first combo action event reaching here does not open
		// editing. Any event that passes the guards clears it.
		stopAction = false;
	}


	/**
	 * Method: focusGained
	 * Description: Remembers the field's text and selects it.
	 *
	 * @param evt the event.
	 */
	public void focusGained(FocusEvent evt) {

		if (!activeTab)
			return;

		// Ignore focus changes if the NotFound dialog is active
		if (doingNotFound) return;

		Object srce = evt.getSource();

		// Entering the combo's text field first saves or keeps pending edits. Only when nothing is
		// pending is the form cleared and locked.
		if (srce == tfCombo) {
			if (hasChanged()) return;
			doClear();
			setButtons(true);
			setStatus(false);
		}

		if (srce instanceof JTextField) {
			JTextField tf = (JTextField)evt.getSource();
			// The old text is kept for Escape to restore and for change detection in focusLost.
			tfOldValue = tf.getText();
			tf.setSelectionStart(0);
			tf.setSelectionEnd(tf.getText().length());
		}

		curTextField = (JTextComponent)srce;
	}


	/**
	 * Method: focusLost
	 * Description: Loads the selected category when the combo loses
	 * focus, or marks the data changed when the field was edited.
	 *
	 * @param evt the event.
	 */
	public void focusLost(FocusEvent evt) {

		if (!activeTab)
			return;

		// Ignore focus changes if the NotFound dialog is active
		if (doingNotFound) return;

		Object srce = evt.getSource();

		if (srce == tfCombo) {
			cboSelect.removeActionListener(this);
			int index = cboSelect.getSelectedIndex();
			categoryID = app.cboCategoryModel.getDbKey(index);
			cboSelect.addActionListener(this);

			if (index == -1) {
				// The typed text matched no combo entry. The flag mutes focus and action events
				// until the dialog's queued runnable clears it.
				doingNotFound = true;
				doNotFound(tfCombo);
				return;
			}

			update(new Integer(categoryID), sql, parent, true);
		}
		else if (srce instanceof JTextField) {
			// A change is judged on the category field's text. Changed text is recased with
			// Common.proper.
			if (!tfCategory.getText().equals(tfOldValue)) {
				changed = true;
				tfCategory.setText(Common.proper(tfCategory.getText()));
			}
		}

		// Update the button panels
		setButtons(false);
	}


	private void requestFocusLater(final JTextField tf) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				tf.requestFocus();
			}
		});
	}


	/**
	 * Method: doNotFound
	 * Description: Handles a category entered in the combo that does not
	 * exist. The user may create a new record from the entered text, or
	 * resume editing in the combo field.
	 *
	 * @param tf The combo text field from which we searched.
	 */
	private void doNotFound(final JTextField tf) {
		// The focus listener is removed while the modal dialog runs, so focus moving to the dialog
		// and back does not re-enter focusLost for this field. It is added back before the queued
		// runnables run.
		tf.removeFocusListener(this);

		int res = Common.getDialogResult("NAM",
			"002 -- The category entered was not found.\n" +
			"Do you want to enter a new category?\n\n",
			"Category Not Found Warning", null);

		if (res == 0) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					doClear();
					setStatus(true);
					String txt = tf.getText();
					// Text containing a comma is not copied, which leaves the new category empty.
					int pos = txt.indexOf(",");
					if (pos == -1)
					 	tfCategory.setText(txt);
					doingNotFound = false;
					tfCategory.requestFocus();
					changed = true;
					setButtons(false);
				}
			});
		}
		else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					doingNotFound = false;
					tf.requestFocus();
				}
			});
		}
		tf.addFocusListener(this);
	}


	/**
	 * Method: hasChanged
	 * Description: Test to see if anything changed. If anything has
	 * changed, try to save the changes.
	 *
	 * @return true if changed
	 */
	public boolean hasChanged() {
		// This tries to save pending edits. The flag stays true only if the save fails, so callers
		// that return on true keep the user on the unsaved record.
		if (changed)
			changed = !updateParent();
		return changed;
	}


	/**
	 * Method: update
	 * Description: Update controls and field with new data. The object
	 * data will determine if this is the Select or New button, or a reload
	 * from the database interface.
	 *
	 * @param userObject User object.
	 * @param sql The database interface reference.
	 */
	public void update(Object userObject, SqlUtil sql, Object parent,
		boolean updateView) {

		// Did we pick a category from the Select combo box?
		if (userObject instanceof Integer) {
			categoryID = ((Integer)userObject).intValue();

			// An ID of -1 loads nothing and leaves the fields as they are.
			if (categoryID != -1) {
				setStatus(true);
				try {
					// Assemble the query using the categoryID
					StringBuffer query =
						new StringBuffer("SELECT * FROM Categories WHERE " +
						"categoryID = ").append(categoryID);

					PreparedStatement ps =
						sql.getConnection().prepareStatement(query.toString());
					ResultSet rs = ps.executeQuery();

					if (rs.next())
						tfCategory.setText(rs.getString(2));
					rs.close();
					ps.close();
				}
				catch (Exception e) {
					System.err.println("Category load data error: " +
						e.toString());
					doClear();
				}
			}
		}

		// Are we passing values from the table to the interface?
		else if (userObject instanceof String) {

			if (((String)userObject).equals("FT_CLR")) {
				doClear();
				requestFocusLater(tfCategory);
			}
			// Did the user hit the Delete button
			else if (((String)userObject).equals("FT_DEL")) {
				doDelete();
				requestFocusLater(tfCombo);
			}
			// Did the user hit the Save button?
			else if (((String)userObject).equals("FT_SAV")) {
				changed = !updateParent();
				if (!changed)
					setComboItem(categoryID);
				requestFocusLater(tfCombo);
			}
			// Did the user hit Cancel button?
			else if (((String)userObject).equals("FT_CAN")) {
				if (changed) {
					// The flag mutes focus events while the cancel warning is open. An answer of 1
					// keeps the edits.
					doingNotFound = true;
					if (app.doCancelWarning("NAM") == 1) {
						doingNotFound = false;
						return;
					}
					doingNotFound = false;
				}
				doClear();
				// After a cancel, the selection falls back to the system category.
				categoryID = 1;
				setComboItem(categoryID);
				requestFocusLater(tfCombo);
			}
			// Has this form been initialized yet?
			else if (((String)userObject).equals("FT_INI")) {
				this.sql = sql;
				this.parent = parent;

				// A TabView parent makes the view active at once. A MaintainPanel parent instead
				// wires the combo's editor field and waits for setViewState and tabPanelActive.
				if (this.parent instanceof TabView) {
					app = ((TabView)this.parent).getApp();
					activeTab = true;
					activePanel = true;
				}
				else {
					app = ((MaintainPanel)this.parent).getApp();
					tfCombo = initCombo(cboSelect,
						app.cboCategoryModel, false, this, this);
				}

				tfCategory.setNextFocusableComponent(btnSave);
				btnSaveHold = btnSave;

				init = true;
			}
			else {
				setStatus(true);
				String tmp = userObject.toString();

				int pos = tmp.indexOf(',');
				if (pos == -1)
				 	tfCategory.setText(tmp);
			}
		}
	}


	/**
	 * Method: doClear
	 * Description: Clear all data elements.
	 */
	private void doClear() {
		tfCategory.setText("");
		changed = false;
	}


	/**
	 * Method: doDelete
	 * Description: Deletes this record from the database.
	 */
	private void doDelete() {
		String title = "Delete Category Waring";

		// Prevent the system category from being deleted
		if (categoryID == 1) {
			app.doSystemRecWarning("deleted");
			return;
		}

		// Only delete existing categories
		if (categoryID > 1) {
			String info = tfCategory.getText();

			// Prompt user about removing the record.
			int res = Common.getDialogResult("NAM",
				"002" +
				" - Delete Category [ " + info + " ]\n\n" +
				"This will permanently remove the category from the " +
				"database.\nIf you need it in the future, you must " +
				"re-add it.\n\nDelete the category?", title, null);

			// Did the user choose the Delete button?
			if (res == 0) {

				// Delete the category record
				res = sql.doDeleteQuery(
					1, categoryID, info, false);

				if (res > 0) {
					// Refill the model to rebuild the combo.
					app.fillCombo(1,
						app.cboCategoryModel);
					// After a delete, the combo is rebuilt and the selection falls back to the
					// system category.
					categoryID = 1;
					setComboItem(categoryID);
				}
			}
		}
	}


	/**
	 * Method: getComponent
	 * Description: Returns the editor component GUI representation.
	 *
	 * @return JPanel the GUI used by this subclass.
	 */
	public Component getComponent() { return this; }


	/**
	 * Method: removeWatcher
	 * Description: No background watcher is used by this view.
	 */
	public void removeWatcher() {}


	/**
	 * Method: setWatcher
	 * Description: No background watcher is used by this view.
	 */
	public void setWatcher(Watcher watcher) {}


	/**
	 * Method: tableDelete
	 * Description: Table row deletion is not used by this view.
	 *
	 * @return always true.
	 */
	public boolean tableDelete(Object[] userObject) { return true; }


	/**
	 * Method: tableUpdate
	 * Description: Table updates are not used by this view.
	 */
	public void tableUpdate(Object[] userObject) {}


	/**
	 * Method: updateParent
	 * Description: Saves the interface changes to the database.
	 *
	 * @return true if update was accepted and saved. Otherwise false.
	 */
	public boolean updateParent() {

		// Prevent the system category from being updated
		if (categoryID == 1) {
			app.doSystemRecWarning("modified");
			return true;
		}

		// Determine which table we're updating
		short type = 1;

		DbkTableRowData data = new DbkTableRowData(
			new Integer(categoryID),
			new Object[] {
				tfCategory.getText().trim()} );

		int result = 0;

		// Now actually do the insert or update
		if (categoryID == -1) {
			// The insert's result becomes the new key. A failed insert (0) leaves the ID -1, so the
			// next save inserts again.
			result = sql.doInsertQuery(type, data, tfCategory.getText());
			if (result > 0)
				categoryID = result;
		}
		else
			result =
				sql.doUpdateQuery(
					type, data, tfCategory.getText());

		// On success the shared combo model is refilled and a TabView parent is told the ID with
		// code 2.
		if (result > 0) {
			if (app != null)
				app.fillCombo(1, app.cboCategoryModel);
			if (parent instanceof TabView)
				((TabView)parent).dialogResults(2, categoryID);
			setStatus(false);
		}
		return (result > 0);
	}



	/**
	 * Enable or disable all the user interface components
	 *
	 * @param status <CODE> true </CODE> to enable
	 */
	private void setStatus(boolean status) {
		tfCategory.setEnabled(status);
	}


	/**
	 * Method: setViewState
	 * Description: Set the "tab active" flag, and perform any loading
	 * and refreshing of the panel combo boxes, restoring the current
	 * "Select" [categoryID] focus.
	 *
	 * @param active true if we're active.
	 */
	public void setViewState(boolean active) {
		activeTab = active;

		// Only when both tab and panel are active does the combo show the shared model. Otherwise
		// pending edits are saved and the view's own model is shown.
		if (active && activePanel) {
			cboSelect.setModel(app.cboCategoryModel);
			setComboItem(categoryID);
		}
		else {
			hasChanged();
			cboSelect.setModel(cboCategoryModel);
		}
	}


	/**
	 * Method: tabPanelActive
	 * Description: Set the tab/panel active flag, and refresh the view
	 * when both the tab and the panel are active.
	 *
	 * @param active true, if we are installed now.
	 */
	public void tabPanelActive(boolean active) {
		activePanel = active;

		// Deactivating the panel tries to save pending edits.
		if (active && activeTab)
			setViewState(true);
		else if (!active)
			hasChanged();
	}


	/**
	 * Method: setComboItem
	 * Description: Change the combo selection without prompting a
	 * selection action event.
	 *
	 * @param categoryID The new the combo selection.
	 */
	private void setComboItem(int categoryID) {

		cboSelect.removeActionListener(this);
		tfCombo.removeActionListener(this);

		cboSelect.setSelectedItem(new Integer(categoryID));

		// Listeners are detached around the selection change so that setting it programmatically
		// fires no action event back into this view and reopens no editing. Each is added back
		// exactly once.
		cboSelect.addActionListener(this);
		tfCombo.addActionListener(this);
	}

	/**
	 * Method: setButtons
	 * Description: Disable/enable the tab buttons
	 *
	 * @param force true to disable.
	 */
	private void setButtons(boolean force) {
		if (parent instanceof MaintainPanel) {
			MaintainPanel p = (MaintainPanel)parent;
			// force disables all three buttons. Otherwise OK and Cancel follow the changed flag,
			// and Delete is offered only for IDs above 1.
			if (force) {
				p.btnOk.setEnabled(false);
				p.btnCancel.setEnabled(false);
				p.btnDelete.setEnabled(false);
			}
			else {
				p.btnOk.setEnabled(changed);
				p.btnCancel.setEnabled(changed);
				p.btnDelete.setEnabled(categoryID > 1);
			}
		}
	}

	/**
	 * Method: initCombo
	 * Description: Set the model for the combo, and set any options or
	 * listeners not set through the combo creation method
	 *
	 * @param combo The JComboBox to be initialized.
	 * @param model The model that will be used in the combo.
	 */
	public JTextField initCombo(JComboBox combo, DbkListComboModel model,
		boolean colored, ActionListener action, FocusListener focus) {

		JTextField tf = app.initCombo(
			combo, model, colored, this, this);

		// The combo's editor field gets Escape handling too, restoring its text from the last
		// focus gain.
		tf.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent evt) {
				CategoryView.this.keyReleased(evt);
			}
		});

		return tf;
	}
}
