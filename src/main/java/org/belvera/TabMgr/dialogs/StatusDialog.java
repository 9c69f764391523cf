package org.belvera.TabMgr.dialogs;

import com.jgoodies.forms.factories.ButtonBarFactory;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

import org.belvera.TabMgr.TabMgr;
import org.belvera.util.SqlUtil;

/**
 * Moves or renames the saved files of the tabs and lists each file it handled.<br>
 * Move (rename false): the files of every program whose Save File folder is oldFN go, under
 * their names, to newFN.<br>
 * Rename (rename true, after the Alternate Naming option changed to altName): the files of every
 * program are renamed in their own folder from the other name format to the altName one, where
 * the alternate name puts the artist in front ("First Last - Song-00.ext").<br>
 * The work is done when the dialog is built; Close dismisses the list.
 */
public class StatusDialog extends JDialog implements ActionListener {

	private TabMgr app;
	private SqlUtil sql;
	private JTextArea txtStatus = new JTextArea();

	public StatusDialog(TabMgr app, boolean modal, SqlUtil sql, File oldFN, File newFN,
			boolean rename, boolean altName) {
		super(app, rename ? "Renaming Files" : "Moving Files", modal);
		this.app = app;
		this.sql = sql;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		txtStatus.setEditable(false);
		txtStatus.setFont(new Font("DialogInput", Font.PLAIN, 12));
		JScrollPane scr = new JScrollPane(txtStatus);
		scr.setBorder(new EmptyBorder(4, 4, 4, 4));
		JButton btnClose = new JButton("Close");
		btnClose.setMnemonic('C');
		btnClose.addActionListener(this);
		JPanel buttons = ButtonBarFactory.buildCenteredBar(btnClose);
		buttons.setBorder(new EmptyBorder(4, 4, 8, 4));
		getContentPane().add(scr, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);

		doFiles(oldFN, newFN, rename, altName);
	}

	/**
	 * Program folders starting with app.folderBase are relative to the install folder.
	 */
	private void doFiles(File oldFN, File newFN, boolean rename, boolean altName) {
		int count = 0;
		txtStatus.append(rename ? "Renaming files\n\n" : "Moving files\n  From: " + oldFN +
				"\n  To  : " + newFN + "\n\n");
		try {
			// the programs whose files are handled, with their folders
			Vector ids = new Vector();
			Vector folders = new Vector();
			PreparedStatement ps = sql.getConnection().prepareStatement(
					"SELECT programID, path FROM Programs ORDER BY programID");
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				String path = rs.getString(2);
				if (path == null || path.equals(""))
					continue;
				if (path.startsWith(app.folderBase))
					path = app.installDir + path;
				if (rename || new File(path).equals(oldFN)) {
					ids.addElement(new Integer(rs.getInt(1)));
					folders.addElement(new File(path));
				}
			}
			rs.close();

			ps = sql.getConnection().prepareStatement(
					"SELECT Songs.name, tabSuffix, tabExt, firstname, lastname FROM Tabs, Songs, Names " +
					"WHERE Tabs.songID = Songs.songID AND Tabs.artistID = Names.nameID " +
					"AND Tabs.tabType = ? ORDER BY Songs.name, tabSuffix");
			for (int i = 0; i < ids.size(); i++) {
				File folder = (File) folders.elementAt(i);
				ps.setInt(1, ((Integer) ids.elementAt(i)).intValue());
				rs = ps.executeQuery();
				while (rs.next()) {
					String name = app.buildFileName(rs.getString(1), rs.getInt(2));
					String alt = app.getNameString((rs.getString(4) + " " + rs.getString(5)).trim()) + name;
					String ext = rs.getString(3);
					File curFile;
					File newFile;
					if (rename) {
						curFile = new File(folder, (altName ? name : alt) + ext);
						newFile = new File(folder, (altName ? alt : name) + ext);
					} else {
						curFile = new File(folder, (altName ? alt : name) + ext);
						newFile = new File(newFN, curFile.getName());
					}
					String ret = app.renameFile(curFile, newFile);
					if (ret.equals("")) {
						count++;
						app.renameZipFile(((Integer) ids.elementAt(i)).intValue(), curFile.getName(),
								((Integer) ids.elementAt(i)).intValue(), newFile.getName());
						txtStatus.append((rename ? "Renamed: " + curFile.getName() + " -> " : "Moved: ") +
								newFile.getName() + "\n");
					} else
						txtStatus.append(ret + curFile.getName() + "\n");
				}
				rs.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			txtStatus.append("\nDatabase error: " + e.toString() + "\n");
		}
		txtStatus.append("\n" + count + (rename ? " files renamed\n" : " files moved\n"));
		txtStatus.setCaretPosition(0);
	}

	public void actionPerformed(ActionEvent evt) {
		dispose();
	}
}
