package org.belvera.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Vector;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Prints the plain text of a text component's document through java.awt.print. The user picks
 * the printer in the print dialog; the text is printed line by line in the chosen font, and a
 * line wider than the page is continued on the next printed line.
 */
public class DocumentRenderer implements Printable {

	private Font font = new Font("Monospaced", Font.PLAIN, 10);
	private String text = "";
	private Vector lines;		// printed lines, built on the first page

	public DocumentRenderer() {
	}

	public void setFont(Font font) {
		this.font = font;
	}

	/**
	 * Shows the print dialog and prints the document of the component when the user confirms.
	 * Print errors are reported on the console.
	 */
	public void print(JTextComponent pane) {
		Document doc = pane.getDocument();
		try {
			text = doc.getText(0, doc.getLength());
		} catch (Exception e) {
			text = pane.getText();
		}
		lines = null;

		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable(this);
		if (job.printDialog()) {
			try {
				job.print();
			} catch (PrinterException e) {
				System.err.println("Print error: " + e.toString());
			}
		}
	}

	public int print(Graphics g, PageFormat pf, int pageIndex) {
		g.setFont(font);
		FontMetrics fm = g.getFontMetrics();
		int width = (int) pf.getImageableWidth();
		if (lines == null)
			lines = splitLines(fm, width);

		int lineHeight = fm.getHeight();
		int perPage = Math.max(1, (int) pf.getImageableHeight() / lineHeight);
		int first = pageIndex * perPage;
		if (first >= lines.size())
			return NO_SUCH_PAGE;

		g.setColor(Color.black);
		int x = (int) pf.getImageableX();
		int y = (int) pf.getImageableY() + fm.getAscent();
		for (int i = first; i < first + perPage && i < lines.size(); i++) {
			g.drawString((String) lines.elementAt(i), x, y);
			y += lineHeight;
		}
		return PAGE_EXISTS;
	}

	/**
	 * Tabs become spaces to the next multiple of four (as on screen), and each text line is cut
	 * into pieces that fit the page width.
	 */
	private Vector splitLines(FontMetrics fm, int width) {
		Vector v = new Vector();
		String[] src = text.split("\r\n|\r|\n", -1);
		for (int i = 0; i < src.length; i++) {
			StringBuffer line = new StringBuffer();
			for (int j = 0; j < src[i].length(); j++) {
				char c = src[i].charAt(j);
				if (c == '\t') {
					do line.append(' '); while (line.length() % 4 != 0);
				} else
					line.append(c);
			}
			String s = line.toString();
			while (s.length() > 1 && fm.stringWidth(s) > width) {
				int n = s.length() - 1;
				while (n > 1 && fm.stringWidth(s.substring(0, n)) > width)
					n--;
				v.addElement(s.substring(0, n));
				s = s.substring(n);
			}
			v.addElement(s);
		}
		return v;
	}
}
