package org.belvera.TabMgr.views;

import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.Sizes;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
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
import javax.swing.JRadioButton;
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
 * The Names page of Maintain Tables: selects, adds, edits and deletes rows of the Names table (0)
 * through app.cboNamesModel. A name is a first and a last name, a type (1 creator, 2 artist,
 * 3 both), an e-mail and a web address; the last column is kept as it was read. Hosted by a
 * TabView it adds a name inline and reports the new key with dialogResults(3, id); from Add Tabs
 * it fills the e-mail and web address from the loaded file.
 */
public class NamesView extends JPanel implements ExploreView,
	ActionListener, FocusListener, KeyListener, Constant,
	org.belvera.TabMgr.Constant {


	// COMPONENTS
	public JLabel lblSelect;
	public JComboBox cboSelect;
	private ButtonGroup grpType;
	private JRadioButton radCreator;
	private JRadioButton radArtist;
	private JRadioButton radBoth;
	private JTextField tfFirstName;
	private JTextField tfLastName;
	private JTextField tfEmail;
	private JTextField tfWeb;
	public JButton btnNew;

	// DATA
	public DbkListComboModel cboNamesModel = new DbkListComboModel();
	private boolean activeTab = false;
	private boolean activePanel = false;
	private boolean stopAction = true;
	private boolean changed = false;
	private boolean init = false;
	private boolean doingNotFound = false;
	private String tfOldValue;
	private JTextComponent curTextField;
	private Object parent;
	private TabMgr app;
	private JTextField tfCombo;
	public JButton btnSave;
	private SqlUtil sql;
	private int nameID = -1;
	private String note = "";


	/**
	 *	Initialize the class instance.
	 */
	public NamesView() {
		initComponents();
	}

	/**
	 * Method: initComponents
	 * Description: Create the gui components.
	 */
	private void initComponents() {

		// Create the panel JGoodies Layout.
		FormLayout layout = new FormLayout(
			"pref, 3dlu, 60dlu, 2dlu, max(140dlu;min), 2dlu, min", "");

		JPanel panel = new JPanel();
		DefaultFormBuilder builder = new DefaultFormBuilder(panel, layout);
		builder.setListeners(this, this, this, null);
		builder.setDefaultDialogBorder();
		builder.setLineGapSize(Sizes.DLUY1);

		// Select Name /////////////////////////////////////////////
		lblSelect = builder.append("Select Name",
			cboSelect = builder.createComboBox(true), 3);

		builder.append(btnNew =
			builder.createNarrowButton("New", "Add new Name"));

		// Name Data ///////////////////////////////////////////////////
		builder.append("First Name",
			tfFirstName = builder.createTextField("", false, false), 3);
		builder.nextLine();

		builder.append("Last Name",
			tfLastName = builder.createTextField("", false, false), 3);
		builder.nextLine();

		grpType = new ButtonGroup();
		JPanel pnlType = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		pnlType.add(radCreator =
			builder.createRadioButton("Creator", false, grpType));
		pnlType.add(radArtist =
			builder.createRadioButton("Artist", false, grpType));
		pnlType.add(radBoth =
			builder.createRadioButton("Both", true, grpType));
		builder.append("Type", pnlType, 3);
		builder.nextLine();

		builder.append("E-mail",
			tfEmail = builder.createTextField("", false, false), 3);
		builder.nextLine();

		builder.append("Web",
			tfWeb = builder.createTextField("", false, false), 3);

		// Enter moves through the fields to the save button.
		tfFirstName.setNextFocusableComponent(tfLastName);
		tfLastName.setNextFocusableComponent(radCreator);
		tfEmail.setNextFocusableComponent(tfWeb);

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

		if (!activeTab)
			return;

		if (!init) return;
		if (doingNotFound) return;

		Object srce = evt.getSource();

		if (srce == btnNew) {
			if (hasChanged()) return;
			nameID = -1;
			setStatus(true);
			doClear();
			requestFocusLater(tfFirstName);
		}
		else if (srce == cboSelect && !stopAction) {
			if (hasChanged()) return;

			setStatus(true);
			requestFocusLater(tfFirstName);
		}
		else if (srce instanceof JRadioButton) {
			// Choosing a name type is an edit.
			changed = true;
			setButtons(false);
		}

		// Enter in a text field moves focus on.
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

		// Ignore focus changes if the NotFound dialog is active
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

		// The radio buttons have no text to restore.
		if (srce instanceof JTextComponent)
			curTextField = (JTextComponent)srce;
	}


	/**
	 * Method: focusLost
	 * Description: Loads the selected name when the combo loses
	 * focus, or marks the data changed when a field was edited.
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
			nameID = app.cboNamesModel.getDbKey(index);
			cboSelect.addActionListener(this);

			if (index == -1) {
				doingNotFound = true;
				doNotFound(tfCombo);
				return;
			}

			update(new Integer(nameID), sql, parent, true);
		}
		else if (srce instanceof JTextField) {
			if (!((JTextField)srce).getText().equals(tfOldValue))
				changed = true;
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
	 * Description: Handles a name entered in the combo that does not
	 * exist. The user may create a new record from the entered text, or
	 * resume editing in the combo field.
	 *
	 * @param tf The combo text field from which we searched.
	 */
	private void doNotFound(final JTextField tf) {
		tf.removeFocusListener(this);

		int res = Common.getDialogResult("NAM",
			"002 -- The name entered was not found.\n" +
			"Do you want to enter a new name?\n\n",
			"Name Not Found Warning", null);

		if (res == 0) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					doClear();
					setStatus(true);
					setNames(tf.getText());
					doingNotFound = false;
					tfFirstName.requestFocus();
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

		// Did we pick a name from the Select combo box?
		if (userObject instanceof Integer) {
			nameID = ((Integer)userObject).intValue();

			if (nameID != -1) {
				setStatus(true);
				try {
					PreparedStatement ps = sql.getConnection().prepareStatement(
						"SELECT * FROM Names WHERE nameID = ?");
					ps.setInt(1, nameID);
					ResultSet rs = ps.executeQuery();

					if (rs.next()) {
						tfFirstName.setText(rs.getString(2));
						tfLastName.setText(rs.getString(3));
						setNameType(rs.getInt(4));
						tfEmail.setText(rs.getString(5));
						tfWeb.setText(rs.getString(6));
						note = rs.getString(7);
					}
					rs.close();
					ps.close();
				}
				catch (Exception e) {
					System.err.println("Name load data error: " +
						e.toString());
					doClear();
				}
			}
		}

		// Are we passing values from the table to the interface?
		else if (userObject instanceof String) {

			if (((String)userObject).equals("FT_CLR")) {
				doClear();
				requestFocusLater(tfFirstName);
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
					setComboItem(nameID);
				requestFocusLater(tfCombo);
			}
			// Did the user hit Cancel button?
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
				nameID = 1;
				setComboItem(nameID);
				requestFocusLater(tfCombo);
			}
			// Has this form been initialized yet?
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
						app.cboNamesModel, false, this, this);
				}

				tfWeb.setNextFocusableComponent(btnSave);

				init = true;
			}
			else {
				setStatus(true);
				setNames(userObject.toString());

				// Added inline from Add Tabs, the loaded file may hold the
				// name's e-mail and web address: FileView answers these requests.
				if (this.parent instanceof TabView &&
					((TabView)this.parent).fileView != null) {
					requestFileData("FGE", tfEmail);
					requestFileData("FGW", tfWeb);
				}
			}
		}
	}


	/**
	 * Method: setNames
	 * Description: Splits a full name into the first and last name fields.
	 *
	 * @param text The full name.
	 */
	private void setNames(String text) {
		Object[] names = app.getFirstLastNames(text);
		tfFirstName.setText((String)names[0]);
		tfLastName.setText((String)names[1]);
	}


	/**
	 * Method: requestFileData
	 * Description: Asks the watcher's FileView to put a value of the loaded
	 * file into a field ("FGE" its e-mail, "FGW" its web address).
	 *
	 * @param type The request.
	 * @param tf The field that receives the value.
	 */
	private void requestFileData(String type, JTextField tf) {
		Object[] obj = new Object[9];

		obj[0] = new Integer(-1);
		obj[1] = new Integer(-1);
		obj[2] = this;
		obj[3] = type;
		obj[5] = tf;

		app.getWatcher().setData(obj);
	}


	/**
	 * Method: setNameType
	 * Description: Selects the radio button of a name type.
	 *
	 * @param type 1 creator, 2 artist, 3 both.
	 */
	private void setNameType(int type) {
		if (type == 1)
			radCreator.setSelected(true);
		else if (type == 2)
			radArtist.setSelected(true);
		else
			radBoth.setSelected(true);
	}


	/**
	 * Method: getNameType
	 * Description: Returns the name type of the selected radio button.
	 *
	 * @return 1 creator, 2 artist, 3 both.
	 */
	private int getNameType() {
		if (radCreator.isSelected())
			return 1;
		if (radArtist.isSelected())
			return 2;
		return 3;
	}


	/**
	 * Method: doClear
	 * Description: Clear all data elements.
	 */
	private void doClear() {
		tfFirstName.setText("");
		tfLastName.setText("");
		setNameType(3);
		tfEmail.setText("");
		tfWeb.setText("");
		note = "";
		changed = false;
	}


	/**
	 * Method: doDelete
	 * Description: Deletes this record from the database.
	 */
	private void doDelete() {
		String title = "Delete Name Warning";

		// Prevent the system name from being deleted
		if (nameID == 1) {
			app.doSystemRecWarning("deleted");
			return;
		}

		// Only delete existing names
		if (nameID > 1) {
			String info = getFullName();

			// Prompt user about removing the record.
			int res = Common.getDialogResult("NAM",
				"002" +
				" - Delete Name [ " + info + " ]\n\n" +
				"This will permanently remove the name from the " +
				"database.\nIf you need it in the future, you must " +
				"re-add it.\n\nDelete the name?", title, null);

			// Did the user choose the Delete button?
			if (res == 0) {
				res = sql.doDeleteQuery(0, nameID, info, false);

				if (res > 0) {
					app.fillCombo(0, app.cboNamesModel);
					nameID = 1;
					setComboItem(nameID);
				}
			}
		}
	}


	private String getFullName() {
		return (tfFirstName.getText().trim() + " " +
			tfLastName.getText().trim()).trim();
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
	 * Description: The requests to FileView go through the application's
	 * watcher.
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

		// Prevent the system name from being updated
		if (nameID == 1) {
			app.doSystemRecWarning("modified");
			return true;
		}

		DbkTableRowData data = new DbkTableRowData(
			new Integer(nameID),
			new Object[] {
				tfFirstName.getText().trim(),
				tfLastName.getText().trim(),
				new Integer(getNameType()),
				tfEmail.getText().trim(),
				tfWeb.getText().trim(),
				note} );

		int result = 0;

		// Now actually do the insert or update
		if (nameID == -1) {
			result = sql.doInsertQuery(0, data, getFullName());
			if (result > 0)
				nameID = result;
		}
		else
			result = sql.doUpdateQuery(0, data, getFullName());

		// On success the shared combo models are refilled and a TabView parent
		// is told the ID with code 3.
		if (result > 0) {
			if (app != null)
				app.fillCombo(0, app.cboNamesModel);
			if (parent instanceof TabView)
				((TabView)parent).dialogResults(3, nameID);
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
		tfFirstName.setEnabled(status);
		tfLastName.setEnabled(status);
		radCreator.setEnabled(status);
		radArtist.setEnabled(status);
		radBoth.setEnabled(status);
		tfEmail.setEnabled(status);
		tfWeb.setEnabled(status);
	}


	/**
	 * Method: setViewState
	 * Description: Set the "tab active" flag, and perform any loading
	 * and refreshing of the panel combo boxes, restoring the current
	 * "Select" [nameID] focus.
	 *
	 * @param active true if we're active.
	 */
	public void setViewState(boolean active) {
		activeTab = active;

		if (active && activePanel) {
			cboSelect.setModel(app.cboNamesModel);
			setComboItem(nameID);
		}
		else {
			hasChanged();
			cboSelect.setModel(cboNamesModel);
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
	 * @param nameID The new the combo selection.
	 */
	private void setComboItem(int nameID) {

		cboSelect.removeActionListener(this);
		tfCombo.removeActionListener(this);

		cboSelect.setSelectedItem(new Integer(nameID));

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
				p.btnDelete.setEnabled(nameID > 1);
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
				NamesView.this.keyReleased(evt);
			}
		});

		return tf;
	}
}
