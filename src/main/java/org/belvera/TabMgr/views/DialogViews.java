package org.belvera.TabMgr.views;

import com.jgoodies.forms.factories.ButtonBarFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.belvera.Explorer.ExploreView;
import org.belvera.Explorer.TextView;
import org.belvera.util.SqlUtil;

/**
 * A dialog that hosts one view.<br>
 * Type 5 shows a text file (the userObject, a File) in a TextView with Print and Close.<br>
 * Types 1 (song), 2 (genre), 3 (name) and 4 (group) host SongsView, CategoryView, NamesView or
 * CollectionView for an inline add from a TabView (the parent): the userObject, when not null,
 * is the text typed for the new entry. Ok saves it (the view reports the new key to the TabView
 * through dialogResults) and closes; Cancel closes without saving.<br>
 * The last argument makes the dialog resizable.
 */
public class DialogViews extends JDialog implements ActionListener {

	private int type;
	private Object parent;
	private SqlUtil sql;
	private ExploreView view;
	private TextView textView;
	private JButton btnOk;
	private JButton btnCancel;

	public DialogViews(Frame owner, boolean modal, int type, Object userObject, String title,
			Object parent, SqlUtil sql, boolean resizable) {
		super(owner, title, modal);
		this.type = type;
		this.parent = parent;
		this.sql = sql;
		setResizable(resizable);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		Component content;
		if (type == 5) {
			btnOk = createButton("Print", 'P', "Print the text");
			btnCancel = createButton("Close", 'C', "Close the window");
			textView = new TextView();
			textView.update(userObject, sql, parent, true);
			content = textView;
		} else {
			btnOk = createButton("Ok", 'O', "Save the new entry");
			btnCancel = createButton("Cancel", 'C', "Close without saving");
			view = createView(type);
			view.update("FT_INI", sql, parent, false);
			if (userObject != null)
				view.update(userObject, sql, parent, true);
			content = view.getComponent();
		}

		JPanel buttons = ButtonBarFactory.buildCenteredBar(btnOk, btnCancel);
		buttons.setBorder(new EmptyBorder(4, 4, 4, 4));
		getContentPane().add(content, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
	}

	/**
	 * The view gets Ok as its save button before FT_INI, as MaintainPanel does, and its Select
	 * row is hidden: a TabView parent only adds a new entry.
	 */
	private ExploreView createView(int type) {
		if (type == 1) {
			SongsView v = new SongsView();
			v.btnSave = btnOk;
			hideSelect(v.lblSelect, v.cboSelect, v.btnNew);
			return v;
		} else if (type == 2) {
			CategoryView v = new CategoryView();
			v.btnSave = btnOk;
			hideSelect(v.lblSelect, v.cboSelect, v.btnNew);
			return v;
		} else if (type == 3) {
			NamesView v = new NamesView();
			v.btnSave = btnOk;
			hideSelect(v.lblSelect, v.cboSelect, v.btnNew);
			return v;
		} else {
			CollectionView v = new CollectionView();
			v.btnSave = btnOk;
			hideSelect(v.lblSelect, v.cboSelect, v.btnNew);
			return v;
		}
	}

	private void hideSelect(JLabel label, JComboBox combo, JButton button) {
		label.setVisible(false);
		combo.setVisible(false);
		button.setVisible(false);
	}

	private JButton createButton(String text, char mnem, String tooltip) {
		JButton button = new JButton(text);
		button.setMnemonic(mnem);
		button.setToolTipText(tooltip);
		button.addActionListener(this);
		return button;
	}

	/**
	 * The views' own FT_SAV also reselects their Select combo, which a TabView parent never
	 * wires, so the new entry is saved through updateParent.
	 */
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == btnCancel) {
			dispose();
		} else if (type == 5) {
			textView.update("FT_PRT", sql, parent, false);
		} else {
			boolean saved;
			if (view instanceof SongsView)
				saved = ((SongsView) view).updateParent();
			else if (view instanceof CategoryView)
				saved = ((CategoryView) view).updateParent();
			else if (view instanceof NamesView)
				saved = ((NamesView) view).updateParent();
			else
				saved = ((CollectionView) view).updateParent();
			if (saved)
				dispose();
		}
	}
}
