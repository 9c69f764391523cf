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

/**
 * The Groups page of Maintain Tables: selects, adds, edits and deletes rows of the Collections
 * table (3) through app.cboCollectionModel. Hosted by a TabView it adds a group inline and reports
 * the new key with dialogResults(4, id). It follows CategoryView step by step, whose comments
 * explain the flow.
 */
public class CollectionView extends JPanel implements ExploreView,
	ActionListener, FocusListener, KeyListener, Constant,
	org.belvera.TabMgr.Constant {


	public JLabel lblSelect;
	public JComboBox cboSelect;
	private JTextField tfCollection;
	public JButton btnNew;

	public DbkListComboModel cboCollectionModel = new DbkListComboModel();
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
	private SqlUtil sql;
	private int collectionID = -1;


	/**
	 *	Initialize the class instance.
	 */
	public CollectionView() {
		initComponents();
	}

	/**
	 * Method: initComponents
	 * Description: Create the gui components.
	 */
	private void initComponents() {

		FormLayout layout = new FormLayout(
			"pref, 3dlu, 40dlu, 2dlu, max(80dlu;min), 2dlu, min", "");

		JPanel panel = new JPanel();
		DefaultFormBuilder builder = new DefaultFormBuilder(panel, layout);
		builder.setListeners(this, this, this, null);
		builder.setDefaultDialogBorder();
		builder.setLineGapSize(Sizes.DLUY1);

		// Select Group /////////////////////////////////////////////
		lblSelect = builder.append("Select Group",
			cboSelect = builder.createComboBox(true), 3);

		builder.append(btnNew =
			builder.createNarrowButton("New", "Add new Group"));

		// Collection Data ///////////////////////////////////////////////////
		builder.append("Group",
			tfCollection = builder.createTextField("", false, false), 3);

		setStatus(false);
		setLayout(new BorderLayout());

		JScrollPane scr = new JScrollPane(panel);
		scr.setBorder(new EmptyBorder(2, 2, 2, 2));
		add(scr, BorderLayout.CENTER);
	}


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

		if (!activeTab)
			return;

		if (!init) return;
		if (doingNotFound) return;

		Object srce = evt.getSource();

		if (srce == btnNew) {
			if (hasChanged()) return;
			collectionID = -1;
			setStatus(true);
			doClear();
			requestFocusLater(tfCollection);
		}
		else if (srce == cboSelect && !stopAction) {
			if (hasChanged()) return;

			setStatus(true);
			requestFocusLater(tfCollection);
		}

		if (srce instanceof JTextField) {
			Component next =
				((JTextField)srce).getNextFocusableComponent();

			if (activeTab && next != null) {
				next.requestFocus();
			}
		}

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

		if (doingNotFound) return;

		Object srce = evt.getSource();

		if (srce == tfCombo) {
			if (hasChanged()) return;
			doClear();
			setButtons(true);
			setStatus(false);
		}

		if (srce instanceof JTextField) {
			JTextField tf = (JTextField)evt.getSource();
			tfOldValue = tf.getText();
			tf.setSelectionStart(0);
			tf.setSelectionEnd(tf.getText().length());
		}

		curTextField = (JTextComponent)srce;
	}


	/**
	 * Method: focusLost
	 * Description: Loads the selected group when the combo loses
	 * focus, or marks the data changed when the field was edited.
	 *
	 * @param evt the event.
	 */
	public void focusLost(FocusEvent evt) {

		if (!activeTab)
			return;

		if (doingNotFound) return;

		Object srce = evt.getSource();

		if (srce == tfCombo) {
			cboSelect.removeActionListener(this);
			int index = cboSelect.getSelectedIndex();
			collectionID = app.cboCollectionModel.getDbKey(index);
			cboSelect.addActionListener(this);

			if (index == -1) {
				doingNotFound = true;
				doNotFound(tfCombo);
				return;
			}

			update(new Integer(collectionID), sql, parent, true);
		}
		else if (srce instanceof JTextField) {
			if (!tfCollection.getText().equals(tfOldValue)) {
				changed = true;
				tfCollection.setText(Common.proper(tfCollection.getText()));
			}
		}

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
	 * Description: Handles a group entered in the combo that does not
	 * exist. The user may create a new record from the entered text, or
	 * resume editing in the combo field.
	 *
	 * @param tf The combo text field from which we searched.
	 */
	private void doNotFound(final JTextField tf) {
		tf.removeFocusListener(this);

		int res = Common.getDialogResult("NAM",
			"002 -- The group entered was not found.\n" +
			"Do you want to enter a new group?\n\n",
			"Group Not Found Warning", null);

		if (res == 0) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					doClear();
					setStatus(true);
					String txt = tf.getText();
					// Text containing a comma is not copied, which leaves the new group empty.
					int pos = txt.indexOf(",");
					if (pos == -1)
					 	tfCollection.setText(txt);
					doingNotFound = false;
					tfCollection.requestFocus();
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

		// Did we pick a group from the Select combo box?
		if (userObject instanceof Integer) {
			collectionID = ((Integer)userObject).intValue();

			if (collectionID != -1) {
				setStatus(true);
				try {
					// Assemble the query using the collectionID
					StringBuffer query =
						new StringBuffer("SELECT * FROM Collections WHERE " +
						"collectionID = ?");

					PreparedStatement ps =
						sql.getConnection().prepareStatement(query.toString());
					ps.setInt(1, collectionID);
					ResultSet rs = ps.executeQuery();

					if (rs.next())
						tfCollection.setText(rs.getString(2));
					rs.close();
					ps.close();
				}
				catch (Exception e) {
					System.err.println("Collection load data error: " +
						e.toString());
					doClear();
				}
			}
		}

		else if (userObject instanceof String) {

			if (((String)userObject).equals("FT_CLR")) {
				doClear();
				requestFocusLater(tfCollection);
			}
			else if (((String)userObject).equals("FT_DEL")) {
				doDelete();
				requestFocusLater(tfCombo);
			}
			else if (((String)userObject).equals("FT_SAV")) {
				changed = !updateParent();
				if (!changed)
					setComboItem(collectionID);
				requestFocusLater(tfCombo);
			}
			else if (((String)userObject).equals("FT_CAN")) {
				if (changed) {
					doingNotFound = true;
					if (app.doCancelWarning("NAM") == 1) {
						doingNotFound = false;
						return;
					}
					doingNotFound = false;
				}
				doClear();
				// After a cancel, the selection falls back to the system group.
				collectionID = 1;
				setComboItem(collectionID);
				requestFocusLater(tfCombo);
			}
			else if (((String)userObject).equals("FT_INI")) {
				this.sql = sql;
				this.parent = parent;

				if (this.parent instanceof TabView) {
					app = ((TabView)this.parent).getApp();
					activeTab = true;
					activePanel = true;
				}
				else {
					app = ((MaintainPanel)this.parent).getApp();
					tfCombo = initCombo(cboSelect,
						app.cboCollectionModel, false, this, this);
				}

				tfCollection.setNextFocusableComponent(btnSave);

				init = true;
			}
			else {
				setStatus(true);
				String tmp = userObject.toString();

				int pos = tmp.indexOf(',');
				if (pos == -1)
				 	tfCollection.setText(tmp);
			}
		}
	}


	/**
	 * Method: doClear
	 * Description: Clear all data elements.
	 */
	private void doClear() {
		tfCollection.setText("");
		changed = false;
	}


	/**
	 * Method: doDelete
	 * Description: Deletes this record from the database.
	 */
	private void doDelete() {
		String title = "Delete Group Warning";

		// Prevent the system group from being deleted
		if (collectionID == 1) {
			app.doSystemRecWarning("deleted");
			return;
		}

		// Only delete existing groups
		if (collectionID > 1) {
			String info = tfCollection.getText();

			int res = Common.getDialogResult("NAM",
				"002" +
				" - Delete Group [ " + info + " ]\n\n" +
				"This will permanently remove the group from the " +
				"database.\nIf you need it in the future, you must " +
				"re-add it.\n\nDelete the group?", title, null);

			if (res == 0) {

				// Delete the group record
				res = sql.doDeleteQuery(
					3, collectionID, info, false);

				if (res > 0) {
					app.fillCombo(3,
						app.cboCollectionModel);
					collectionID = 1;
					setComboItem(collectionID);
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

		// Prevent the system group from being updated
		if (collectionID == 1) {
			app.doSystemRecWarning("modified");
			return true;
		}

		short type = 3;

		DbkTableRowData data = new DbkTableRowData(
			new Integer(collectionID),
			new Object[] {
				tfCollection.getText().trim()} );

		int result = 0;

		if (collectionID == -1) {
			result = sql.doInsertQuery(type, data, tfCollection.getText());
			if (result > 0)
				collectionID = result;
		}
		else
			result =
				sql.doUpdateQuery(
					type, data, tfCollection.getText());

		if (result > 0) {
			if (app != null)
				app.fillCombo(3, app.cboCollectionModel);
			if (parent instanceof TabView)
				((TabView)parent).dialogResults(4, collectionID);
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
		tfCollection.setEnabled(status);
	}


	/**
	 * Method: setViewState
	 * Description: Set the "tab active" flag, and perform any loading
	 * and refreshing of the panel combo boxes, restoring the current
	 * "Select" [collectionID] focus.
	 *
	 * @param active true if we're active.
	 */
	public void setViewState(boolean active) {
		activeTab = active;

		if (active && activePanel) {
			cboSelect.setModel(app.cboCollectionModel);
			setComboItem(collectionID);
		}
		else {
			hasChanged();
			cboSelect.setModel(cboCollectionModel);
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
	 * @param id The new the combo selection.
	 */
	private void setComboItem(int id) {

		cboSelect.removeActionListener(this);
		tfCombo.removeActionListener(this);

		cboSelect.setSelectedItem(new Integer(id));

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
			if (force) {
				p.btnOk.setEnabled(false);
				p.btnCancel.setEnabled(false);
				p.btnDelete.setEnabled(false);
			}
			else {
				p.btnOk.setEnabled(changed);
				p.btnCancel.setEnabled(changed);
				p.btnDelete.setEnabled(collectionID > 1);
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

		tf.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent evt) {
				CollectionView.this.keyReleased(evt);
			}
		});

		return tf;
	}
}
