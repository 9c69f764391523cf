/*
 * Shows a text file read-only in a scrolled monospaced text area and can print that text. The
 * constructor builds the titled panel once. Each update delegates to the parent view, then either
 * loads a File into the area or, for the FT_PRT string, prints whatever text the area already
 * holds.
 */
package org.belvera.Explorer;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Insets;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.PlainDocument;
import javax.swing.text.SimpleAttributeSet;

import org.belvera.Watcher;
import org.belvera.util.DocumentRenderer;
import org.belvera.util.SqlUtil;

public class TextView extends FileView {
	protected JTextArea text = new JTextArea();

	public TextView() {
		JPanel panel = new JPanel(new BorderLayout());

		text.setFont(new Font("DialogInput", Font.PLAIN, 12));
		text.setTabSize(4);
		text.setMargin(new Insets(4, 4, 4, 4));
		panel.add("Center", new JScrollPane(text));
		panel.setBorder(new TitledBorder("Text"));
		add("Center", panel);
		// Make the text not editable
		text.setEditable(false);
	}

	/**
	 * Updates the view display.
	 * 
	 * Shows the content of a File, or prints the text when the user object
	 * is "FT_PRT".
	 * 
	 * @param userObject
	 *            The file to display or the print command.
	 */
	public void update(Object userObject, SqlUtil sql, Object parent, boolean updateView) {
		super.update(userObject, sql, parent, updateView);

		((TitledBorder) getBorder()).setTitle("Text File Attributes");
		// A null or any other object leaves the previous text in place.
		if (userObject != null) {
			if (userObject instanceof File) {
				text.setText(readTextFile((File) userObject));
				// Moving the caret to the start keeps the scroll pane on the top of the file.
				text.setCaretPosition(0);
			} else if (userObject instanceof String && ((String) userObject).equals("FT_PRT"))
				doPrint();

		}
	}

	/**
	 * Reads a File and returns it as a String.
	 * 
	 */
	static public String readTextFile(File file) {
		try {
			FileInputStream input = new FileInputStream(file);

			ByteArrayOutputStream output = new ByteArrayOutputStream();

			int count = 0;
			byte[] buffer = new byte[4096];
			try {
				// read returns -1 only at end of stream, so the whole file is buffered in memory
				// before conversion.
				while ((count = input.read(buffer)) > -1) {
					output.write(buffer, 0, count);
				}
			} finally {
				// Closing in finally releases the file even when a read fails.
				input.close();
			}
			output.close();

			// Bytes are decoded with the platform default charset.
			return output.toString();
		} catch (FileNotFoundException e) {
			// Failures come back as text to display rather than as exceptions, so update always
			// gets a string.
			return "ERROR: File Not Found Exception!";
		} catch (IOException e) {
			return "ERROR: IO Exception!";
		}
	}
	/**
	 * Copies the area's current text into a new plain document for the renderer, so printing
	 * reflects the last loaded file.
	 */
	private void doPrint() {
	   JEditorPane je = new JEditorPane();
	   MutableAttributeSet attr = new SimpleAttributeSet();
     attr.addAttribute("MY_OWN_FONT", new Font("Courier", Font.PLAIN, 12));
     PlainDocument document = new PlainDocument();
     try { document.insertString(0, text.getText(),attr); } catch (Exception e) {}
    	je.setDocument(document);
			DocumentRenderer renderer = new DocumentRenderer();
      renderer.setFont(new Font("Monospaced", Font.PLAIN, 8));
			renderer.print(je);
	}
	/**
	 * No watcher is kept, so this call has no effect.
	 */
	public void setWatcher(Watcher watcher) {
	}
}
