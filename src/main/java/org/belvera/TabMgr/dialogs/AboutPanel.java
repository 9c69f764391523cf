/*
 * Builds a small dialog owned by the main frame: a single column of centred labels above a centred
 * bar with one OK button. The caller chooses modality and supplies the version text, and sql is
 * read for the database folder and name only while app.dbOpen is set.
 */
package org.belvera.TabMgr.dialogs;

import com.jgoodies.forms.factories.ButtonBarFactory;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.belvera.Constant;
import org.belvera.TabMgr.TabMgr;
import org.belvera.util.SqlUtil;

/**
 * The Help > About dialog: program name, version, copyright and, while one is open, the current
 * database. OK closes it.
 */
public class AboutPanel extends JDialog implements ActionListener {

	public AboutPanel(TabMgr app, boolean modal, SqlUtil sql, String version) {
		super(app, "About TabOrganizer", modal);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// Zero rows with one column gives each added label its own row of equal height, so the
		// optional database line simply becomes a fourth row.
		JPanel panel = new JPanel(new GridLayout(0, 1));
		panel.setBorder(new EmptyBorder(20, 20, 20, 20));
		JLabel name = new JLabel("TabOrganizer", SwingConstants.CENTER);
		name.setFont(name.getFont().deriveFont(Font.BOLD, 20f));
		panel.add(name);
		panel.add(new JLabel("Version " + version, SwingConstants.CENTER));
		panel.add(new JLabel(Constant.copyright, SwingConstants.CENTER));
		if (app.dbOpen)
			panel.add(new JLabel("Database: " + sql.curFolder + "/" + sql.curDB, SwingConstants.CENTER));

		JButton btnOK = new JButton("OK");
		btnOK.addActionListener(this);
		JPanel buttons = ButtonBarFactory.buildCenteredBar(btnOK);
		buttons.setBorder(new EmptyBorder(4, 4, 8, 4));

		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Making OK the default button lets Enter close the dialog the same way a click does.
		getRootPane().setDefaultButton(btnOK);
	}

	public void actionPerformed(ActionEvent evt) {
		dispose();
	}
}
