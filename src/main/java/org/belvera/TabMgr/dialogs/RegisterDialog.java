/*
 * Lays out a name field and a key field under a "Registration" separator with a JGoodies form, and
 * puts Register and Cancel in a centred bar below. The dialog itself listens to both buttons.
 * Closing the window or pressing Cancel disposes it, while Register leaves it open.
 */
package org.belvera.TabMgr.dialogs;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import org.belvera.Common;
import org.belvera.TabMgr.TabMgr;
import org.belvera.util.DefaultFormBuilder;

/**
 * The Help > Register dialog: a name and a key. The program holds no registration logic, so no
 * key is accepted: Register always answers with a refusal, and nothing is stored.
 */
public class RegisterDialog extends JDialog implements ActionListener {

	private JTextField tfName;
	private JTextField tfKey;
	private JButton btnRegister;
	private JButton btnCancel;

	public RegisterDialog(TabMgr app, boolean modal) {
		super(app, "Register TabOrganizer", modal);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// The label column takes its preferred width, then comes a 3dlu gap, then a field column
		// at least 150dlu wide. No rows are given because the builder adds a row with each append.
		FormLayout layout = new FormLayout("pref, 3dlu, max(150dlu;min)", "");
		DefaultFormBuilder builder = new DefaultFormBuilder(new JPanel(), layout);
		builder.setListeners(this, null, null, null);
		builder.setDefaultDialogBorder();
		builder.appendSeparator("Registration");
		builder.append("Name", tfName = builder.createTextField("", false, true));
		builder.append("Key", tfKey = builder.createTextField("", false, true));

		btnRegister = new JButton("Register");
		btnRegister.setMnemonic('R');
		btnRegister.addActionListener(this);
		btnCancel = new JButton("Cancel");
		btnCancel.setMnemonic('C');
		btnCancel.addActionListener(this);

		getContentPane().add(builder.getPanel(), BorderLayout.CENTER);
		JPanel buttons = ButtonBarFactory.buildCenteredBar(btnRegister, btnCancel);
		buttons.setBorder(new EmptyBorder(4, 4, 8, 4));
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	public void actionPerformed(ActionEvent evt) {
		// The buttons are told apart by source identity. The warning quotes the name with
		// surrounding blanks trimmed, so "  Ann " shows as [ Ann ]. Focus then returns to the key
		// field for another try.
		if (evt.getSource() == btnRegister) {
			Common.showWarning("REG", "001 - The key entered is not valid.\n" +
					"    Name: [ " + tfName.getText().trim() + " ]\n\n",
					"Registration Warning", null);
			tfKey.requestFocus();
		} else if (evt.getSource() == btnCancel) {
			dispose();
		}
	}
}
