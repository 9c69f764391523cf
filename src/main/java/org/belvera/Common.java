/*
 * Static helpers shared by Swing screens: walking component trees, cleaning up and re-casing text,
 * keeping a most-recently-used menu, scaling images and writing JPEG, file and folder choosers,
 * file copying and zip extraction, placing dialogs, message boxes, and turning currency, dates,
 * minutes and one-line key files to and from text. The methods hold no shared state. Each works
 * only on its arguments, the default locale and time zone, and the file system. Several methods
 * mirror one another, such as getTimeObject with getTimeString and getDateObject with
 * getDateString. proper relies on replaceString for its word fixes.
 */
package org.belvera;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class Common
{
	/**
	 * Starts from the component's parent, so a JFrame passed in is not itself returned. Climbs
	 * until a JFrame is found and returns null when the chain ends without one.
	 */
	public static Component getApp(Component cmp)
	{
		Component parent;

		parent = cmp.getParent();
		while(parent != null && !(parent instanceof JFrame))
			parent = parent.getParent();
		return parent;
	}

	public static String replace(String original, String searchFor, String replaceWith)
	{
		// Empty original or empty search text returns the original unchanged. Matching is
		// case-sensitive.
		if(original.equals("") || searchFor.equals(""))
		{
			return original;
		}
		else
		{
			String replacement = original;
			int indexAdjuster, index;
			StringBuffer buffer;
			index = 0;
			indexAdjuster = replaceWith.length() - searchFor.length();
			while(replacement.indexOf(searchFor, index) >= 0)
			{
				index = replacement.indexOf(searchFor, index);
				buffer = new StringBuffer();
				buffer.append(replacement.substring(0, index));
				buffer.append(replaceWith);
				buffer.append(replacement.substring(index + searchFor.length()));
				replacement = buffer.toString();
				// Resumes the search just past the inserted text, so it is not searched again. For
				// example, replacing "a" with "bb" in "aa" gives "bba" and resumes at 2.
				index += indexAdjuster + searchFor.length();
			}
			return replacement;
		}
	}

	/**
	 * Rewrites every case-insensitive match of name in buf with name's own casing, so "NW" turns
	 * "Main St Nw" into "Main St NW". The upper-cased copy is taken once. Because each replacement
	 * has the match's length, positions in the copy stay aligned with buf. Stepping one past each
	 * hit moves the search on.
	 */
	public static void replaceString(StringBuffer buf, String name)
	{
		String tmp = buf.toString().toUpperCase();
		int pos = 0;

		while(pos < tmp.length() && pos != -1)
		{
			pos = tmp.indexOf(name.toUpperCase(), pos);
			if(pos != -1)
			{
				buf.replace(pos, pos + name.length(), name);
				pos++;
			}
		}
	}

	public static String proper(String text)
	{
		// Works on a lower-cased copy. j is the matching index in buf, which falls behind i each
		// time a character is deleted.
		StringBuffer buf = new StringBuffer(text.toLowerCase());
		// True at the start and after each separator, so the next letter is capitalised. A leading
		// digit clears it, so "2nd" keeps its "n" lower case.
		boolean toUpper = true;
		// Holds whether the character two places back was a space, and is true at the first two
		// positions. It decides how an apostrophe is treated.
		boolean isFirst = true;
		char prev = ' ';
		char ch;
		int j = 0;
		int pos = 0;
		// A backslash is deleted and forces the next letter up, and the second of two spaces is
		// deleted. Any other character below 'a' that is neither a digit nor an upper-case letter
		// starts a new word. Letters met while toUpper is false fall to the last branch and keep
		// buf's lower case.
		for(int i = 0; i < text.length(); i++)
		{
			// get the next character value
			ch = text.charAt(i);
			// is it a letter
			if(toUpper && (ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z'))
			{
				ch = Character.toUpperCase(ch);
				buf.setCharAt(j, ch);
				toUpper = false;
				j++;
			}
			else
				// is it a number
			if(toUpper && (ch >= '0' && ch <= '9'))
			{
				toUpper = false;
				j++;
			}
			else
				// is it a backslash   
			if(ch == '\\')
			{
				// eliminate the backslash
				toUpper = true;
				// j stays put, so the next character lands on this index and is capitalised: "a\b"
				// gives "AB".
				buf.deleteCharAt(j);
			}
			else
				// are the two characters blank
			if(i > 0 && ch == ' ' && prev == ' ')
			{
				// eliminate one of them
				buf.deleteCharAt(j);
			}
			else
				// is the character some other type
			if(ch < 'a' && (ch < 'A' || ch > 'Z') && (ch < '0' || ch > '9'))
			{
				// An apostrophe starts a new word only when it is in the first two positions or
				// two places after a space. So "o'clock" gives "O'Clock", but "dog's" gives
				// "Dog's".
				toUpper = true;
				// keep the letter after a possessive apostrophe lower case
				if(ch == '\'' && !isFirst)
					toUpper = false;
				j++;
			}
			else
			{
				j++;
			}
			// capture the prior character
			if(prev == ' ')
				isFirst = true;
			else
				isFirst = false;
			prev = ch;
		}
		// did we convert possessives
		if(buf.toString().indexOf("A'S") != -1)
			replaceString(buf, "A's");
		// did we convert Roman numerals
		if(buf.toString().endsWith("Ii") || buf.indexOf("Ii,") != -1)
			replaceString(buf, "II");
		// Each fix is triggered by a test on the current buf, but replaceString then rewrites
		// every case-insensitive match anywhere in the text. Roman numerals are tested only at the
		// end or before a comma, so "chapter iii" becomes "Chapter III".
		if(buf.toString().endsWith("Iii") || buf.indexOf("Iii,") != -1)
			replaceString(buf, "III");
		if(buf.toString().endsWith("Iv") || buf.indexOf("Iv,") != -1)
			replaceString(buf, "IV");
		if(buf.toString().endsWith("Vi") || buf.indexOf("Vi,") != -1)
			replaceString(buf, "VI");
		if(buf.toString().endsWith("Vii") || buf.indexOf("Vii,") != -1)
			replaceString(buf, "VII");
		if(buf.toString().endsWith("Viii") || buf.indexOf("Viii,") != -1)
			replaceString(buf, "VIII");
		if(buf.toString().endsWith("Ix") || buf.indexOf("Ix,") != -1)
			replaceString(buf, "IX");
		// did we convert to N.W., N.E. 
		if(buf.toString().endsWith(" Nw"))
			replaceString(buf, "NW");
		// Compass suffixes count only when they end the text after a space: "elm st nw" becomes
		// "Elm St NW".
		if(buf.toString().endsWith(" Ne"))
			replaceString(buf, "NE");
		if(buf.toString().endsWith(" Se"))
			replaceString(buf, "SE");
		if(buf.toString().endsWith(" Sw"))
			replaceString(buf, "SW");
		// clothing sizes
		if(buf.toString().startsWith("Ogso "))
			replaceString(buf, "OGSO ");
		// Size codes count only at the very start and followed by a space: "xl shirt" becomes "XL
		// Shirt".
		if(buf.toString().startsWith("Yxs "))
			replaceString(buf, "YXS ");
		if(buf.toString().startsWith("Ys "))
			replaceString(buf, "YS ");
		if(buf.toString().startsWith("Ym "))
			replaceString(buf, "YM ");
		if(buf.toString().startsWith("Yl "))
			replaceString(buf, "YL ");
		if(buf.toString().startsWith("Yxl "))
			replaceString(buf, "YXL ");
		if(buf.toString().startsWith("Xl "))
			replaceString(buf, "XL ");
		if(buf.toString().startsWith("2xl "))
			replaceString(buf, "2XL ");
		if(buf.toString().startsWith("3xl "))
			replaceString(buf, "3XL ");
		if(buf.toString().startsWith("4xl "))
			replaceString(buf, "4XL ");
		// allow the short hand nomenclatures i.e. A/C,A/F
		pos = buf.indexOf(" - ");
		// A prefix of at most two characters before " - " is upper-cased whole, so "ac - unit"
		// becomes "AC - Unit". Longer prefixes are left alone.
		if(pos != -1 && pos <= 2)
			buf.replace(0, pos, buf.substring(0, pos).toUpperCase());
		// did we do anything about contractions.
		if(buf.toString().indexOf("I'D") != -1)
			replaceString(buf, "I'd");
		// The loop capitalises the letter after an apostrophe near a word start, turning "i'm"
		// into "I'M". These lines restore the lower-case letter.
		if(buf.toString().indexOf("I'M") != -1)
			replaceString(buf, "I'm");
		if(buf.toString().indexOf("I'L") != -1)
			replaceString(buf, "I'l");
		if(buf.toString().indexOf("I'V") != -1)
			replaceString(buf, "I'v");
		if(buf.toString().indexOf("O'E") != -1)
			replaceString(buf, "O'e");
		if(buf.toString().indexOf("E'R") != -1)
			replaceString(buf, "E'r");
		// did we clean up the ordinal numbers
		if(buf.toString().indexOf("1ST") != -1)
			replaceString(buf, "1st");
		// Ordinal suffixes are forced to lower case wherever they appear.
		if(buf.toString().indexOf("2ND") != -1)
			replaceString(buf, "2nd");
		if(buf.toString().indexOf("3RD") != -1)
			replaceString(buf, "3rd");
		if(buf.toString().indexOf("4TH") != -1)
			replaceString(buf, "4th");
		if(buf.toString().indexOf("5TH") != -1)
			replaceString(buf, "5th");
		if(buf.toString().indexOf("6TH") != -1)
			replaceString(buf, "6th");
		if(buf.toString().indexOf("7TH") != -1)
			replaceString(buf, "7th");
		if(buf.toString().indexOf("8TH") != -1)
			replaceString(buf, "8th");
		if(buf.toString().indexOf("9TH") != -1)
			replaceString(buf, "9th");
		// did we fix a hyphenated EE
		if(buf.toString().indexOf("- Ee") != -1)
			replaceString(buf, "- EE");
		// "Ee" joined by a hyphen becomes "EE", with or without a space after the dash.
		if(buf.toString().indexOf("-Ee") != -1)
			replaceString(buf, "-EE");

		// did we fix names starting with Mc
		if(buf.toString().indexOf("Mc") != -1)
		{
			// Only the first "Mc" is handled. The letter after it is upper-cased, so "mcx" becomes
			// "McX". A trailing "Mc" is left as is.
			pos = buf.toString().indexOf("Mc");
			if(pos + 2 < buf.length())
				buf.setCharAt(pos + 2, Character.toUpperCase(buf.charAt(pos + 2)));
		}

		return buf.toString();
	}

	/**
	 * Only when ext occurs nowhere in fn: strips the last dot suffix, appends ext, then turns
	 * spaces into underscores. "my report.txt" with ".csv" gives "my_report.csv", while "a b.csv"
	 * is returned untouched.
	 */
	public static String verifyExtension(String fn, String ext)
	{
		if(fn.indexOf(ext) == -1)
		{
			if(fn.lastIndexOf('.') != -1)
				fn = fn.substring(0, fn.lastIndexOf('.'));
			fn = fn.concat(ext);
			fn = fn.replace(' ', '_');
		}
		return fn;
	}

	/**
	 * Moves path to the front of the recent list, which holds at most four entries (one per
	 * character in chars). Then relabels every menu item from the list.
	 */
	static public void addToMRU(int cmd, String path, Vector mru, JMenuItem[] miFileMru)
	{
		String chars = "1234";
		char ch;
		boolean visible;
		String fn;

		// Searches for an existing copy of path so that a re-opened file moves up instead of
		// appearing twice. With [a,b,c,d], adding b gives [b,a,c,d].
		int i = mru.size() - 1;
		boolean found = false;
		while(i >= 0)
		{
			if(path.equals(mru.elementAt(i)))
			{
				mru.removeElementAt(i);
				mru.trimToSize();
				found = true;
				break;
			}
			i--;
		}
		// A full list drops its oldest entry before the insert: adding e to [a,b,c,d] gives
		// [e,a,b,c].
		if(mru.size() == chars.length())
			mru.removeElementAt(chars.length() - 1);
		mru.trimToSize();
		mru.insertElementAt(path, 0);
		// Each item gets its digit as label prefix and mnemonic, so miFileMru must not be longer
		// than chars or charAt throws. Items with no entry are hidden. With cmd 3 and path x, the
		// first action command is "3-1 x". A negative cmd leaves action commands alone.
		for(i = 0; i < miFileMru.length; i++)
		{
			ch = chars.charAt(i);
			fn = "";
			if(i < mru.size())
				fn = (String)mru.elementAt(i);
			visible = true;
			if(fn == null || fn.equals(""))
			{
				fn = "" + i;
				visible = false;
			}
			miFileMru[i].setText("" + ch + " " + fn);
			miFileMru[i].setMnemonic(ch);
			miFileMru[i].setVisible(visible);
			if(cmd > -1)
				miFileMru[i].setActionCommand("" + cmd + "-" + ch + " " + fn);
		}
	}

	/**
	 * Stretches the whole image to newW by newH inside a new image compatible with the component's
	 * screen configuration. The aspect ratio is not kept.
	 */
	public static Image getScaledImage(Component frame, Image oldImg, int newW, int newH)
	{

		GraphicsConfiguration gc = frame.getGraphicsConfiguration();
		BufferedImage newImage = gc.createCompatibleImage(newW, newH);
		Graphics2D g = (Graphics2D)newImage.getGraphics();
		g.drawImage(oldImg, 0, 0, newW, newH, null);
		g.dispose();
		return newImage;
	}

	/**
	 * Uses the first registered JPEG writer; if there is none, next() throws. Only the image
	 * stream is closed here, and os stays with the caller.
	 */
	public static void writeImage(BufferedImage outImage, OutputStream os) throws Exception
	{
		Iterator writers = ImageIO.getImageWritersByFormatName("jpg");
		ImageWriter writer = (ImageWriter)writers.next();
		ImageOutputStream ios = ImageIO.createImageOutputStream(os);
		writer.setOutput(ios);
		writer.write(outImage);
		ios.close();
	}

	/**
	 * Shows a directory-only chooser with a "Select" button. Returns the folder, or null when the
	 * dialog is cancelled or closed.
	 */
	static public File folderChooser(Component parent, String title, String folder, FileFilter filter)
	{

		JFileChooser fc = new JFileChooser(folder);
		fc.setDialogTitle(title);
		fc.addChoosableFileFilter(filter);
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// Show it.
		int returnVal = fc.showDialog(parent, "Select");
		// Process the results.
		if(returnVal == JFileChooser.APPROVE_OPTION)
		{
			return fc.getSelectedFile();
		}
		else
			return null;
	}

	static public File fileChooser(Component parent, String title, String folder, String file, String button, FileFilter[] filters)
	{
		return fileChooser(parent, title, folder, file, button, filters, null);
	}

	/**
	 * Opens in folder with file preselected and every filter offered. accessory, when given,
	 * appears beside the list. Returns the selected file or directory, or null on cancel or close.
	 */
	static public File fileChooser(Component parent, String title, String folder, String file, String button, FileFilter[] filters, JComponent accessory)
	{
		File fldr = new File(folder);
		File f = new File(file);
		JFileChooser fc = new JFileChooser(fldr + "/" + file);
		fc.setDialogTitle(title);
		for(int i = 0; i < filters.length; i++)
			fc.addChoosableFileFilter(filters[i]);
		fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		fc.setCurrentDirectory(fldr);
		fc.setSelectedFile(f);
		if(accessory != null)
			fc.setAccessory(accessory);
		// Show it.
		int returnVal = fc.showDialog(parent, button);
		// Process the results.
		if(returnVal == JFileChooser.APPROVE_OPTION)
		{
			return fc.getSelectedFile();
		}
		else
			return null;
	}

	/**
	 * Copies in 2048-byte blocks and closes the streams in finally. An IOException reaches the
	 * caller before the delete step, so a failed copy never removes srce. Returns true once the
	 * copy completes.
	 */
	public static boolean copyFile(String srce, String dest, boolean deleteSrce)
		throws IOException
	{
		FileInputStream fis = null;
		FileOutputStream fos = null;
		int byteCount;
		try
		{
			fis = new FileInputStream(srce);
			fos = new FileOutputStream(dest);
			byte[] data = new byte[2048];
			while((byteCount = fis.read(data, 0, 2048)) != -1)
				fos.write(data, 0, byteCount);
			fos.flush();
		}
		finally
		{
			if(fos != null)
				fos.close();
			if(fis != null)
				fis.close();
		}
		if(deleteSrce)
		{
			File srceFile = new File(srce);
			srceFile.delete();
		}
		return true;
	}

	/**
	* Extract a zip archive to a specified folder.
	*/
	public static boolean unzipIt(final String srceFolder, final String destFolder, String zip)
	{

		final int DATA_BLOCK_SIZE = 2048;
		InputStream fis = null;
		FileOutputStream fos = null;
		BufferedOutputStream destStream;
		byte[] data;
		int byteCount;
		ZipInputStream srceStream;
		ZipEntry theEntry = null;
		String entryName = null;

		// Gives both folders a trailing slash, accepting either slash style already present, so
		// entry names can be appended directly. "out" becomes "out/", while "out\" stays as it is.
		String src = srceFolder;
		if(!src.replace('\\', '/').endsWith("/"))
			src = src.concat("/");
		String dest = destFolder;
		if(!dest.replace('\\', '/').endsWith("/"))
			dest = dest.concat("/");

		try
		{
			// Canonical destination used to check that each entry, after ".." and links are
			// resolved, still lies inside it.
			File destDir = new File(dest).getCanonicalFile();
			fis = new BufferedInputStream(new FileInputStream(src + zip));
			srceStream = new ZipInputStream(fis);
			while((theEntry = srceStream.getNextEntry()) != null)
			{
				entryName = theEntry.getName();
				// check for directory ??
				if(entryName.lastIndexOf('/') == entryName.length() - 1)
					continue;
				// Folder entries are skipped above, and folders are created on demand for the
				// files inside them. An entry resolving outside the destination, such as
				// "../x.txt", ends extraction with false. Files already written stay.
				if(!isWithinFolder(destDir, new File(dest + entryName)))
					throw new IOException("Entry is outside of the target folder: " + entryName);
				// the direcory might not exist.
				try
				{
					// Opening fails when the entry's parent folders are missing. buildDirectory
					// creates them, and the open is tried once more.
					fos = new FileOutputStream(dest + entryName);
				}
				catch(FileNotFoundException exc)
				{
					buildDirectory(dest + entryName);
					fos = new FileOutputStream(dest + entryName);
				}
				destStream = new BufferedOutputStream(fos, DATA_BLOCK_SIZE);
				data = new byte[DATA_BLOCK_SIZE];
				// ZipInputStream reads stop at the end of the current entry, so exactly one
				// entry's bytes are copied.
				while((byteCount = srceStream.read(data, 0, DATA_BLOCK_SIZE)) != -1)
				{
					destStream.write(data, 0, byteCount);
				}
				destStream.flush();
				destStream.close();
			}
			srceStream.close();
		}
		catch(IOException e)
		{
			// Any IOException, whether from the archive or from an entry, is printed and becomes
			// false.
			System.out.println("Common.unzipIt() - " + e.getMessage());
			return false;
		}
		finally
		{
			try
			{
				if(fos != null)
					fos.close();
				if(fis != null)
					fis.close();
			}
			catch(IOException e)
			{}
		}
		return true;
	}

	/**
	 * Adds a trailing separator to the folder so that "/data/out" does not accept
	 * "/data/output/x".
	 */
	private static boolean isWithinFolder(File folder, File f)
		throws IOException
	{
		String folderPath = folder.getCanonicalPath();
		if(!folderPath.endsWith(File.separator))
			folderPath = folderPath + File.separator;
		return f.getCanonicalPath().startsWith(folderPath);
	}

	public static void buildDirectory(String entryName)
		throws IOException
	{
		// tokenize the directory
		StringTokenizer st = new StringTokenizer(entryName, "/");
		// how many levels to create
		int levels = st.countTokens() - 1;
		// build a directory string, keeping an absolute path absolute
		StringBuffer directory = new StringBuffer(entryName.startsWith("/") ? "/" : "");
		// do the building;
		for(int i = 0; i < levels; i++)
		{
			// Joins every token but the last, which is the file name. "out/a/b.txt" gives
			// "out/a/", and mkdirs creates both folders.
			directory.append(st.nextToken() + "/");
		}
		// i hope the path is valid <g>
		File newDir = new File(directory.toString());
		// and if it worked.
		newDir.mkdirs();
	}

	/**
	 * Copies a class-path resource to fn. A missing resource returns without creating the file,
	 * and read or write errors are ignored.
	 */
	public static void copyResourceFile(ClassLoader cl, String resource, String fn)
	{
		InputStream fis = null;
		FileOutputStream fos = null;
		try
		{
			fis = cl.getResourceAsStream(resource);
			if(fis == null)
				return;
			fos = new FileOutputStream(fn);
			int byteCount;
			byte[] data = new byte[2048];
			while((byteCount = fis.read(data, 0, 2048)) != -1)
				fos.write(data, 0, byteCount);
			fos.flush();
		}
		catch(IOException ex)
		{}
		finally
		{
			try
			{
				if(fos != null)
					fos.close();
				if(fis != null)
					fis.close();
			}
			catch(IOException ex)
			{}
		}
	}

	/**
	 * Returns the top-left point that centres a box of mySize over parent. A parent at (100, 50)
	 * sized 800x600 and a 400x300 box give (300, 200). On any axis where the box is not smaller,
	 * it aligns with the parent's edge. getLocationOnScreen needs parent to be showing.
	 */
	public static Point centerOnParent(Container parent, Dimension mySize)
	{

		int x, y;

		Point topLeft = parent.getLocationOnScreen();
		Dimension parentSize = parent.getSize();

		if(parentSize.width > mySize.width)
			x = ((parentSize.width - mySize.width) / 2) + topLeft.x;
		else
			x = topLeft.x;

		if(parentSize.height > mySize.height)
			y = ((parentSize.height - mySize.height) / 2) + topLeft.y;
		else
			y = topLeft.y;

		return new Point(x, y);
	}

	/**
	 * Centres on the whole screen and ignores parent's position. A 1920x1080 screen and a 400x300
	 * dialog give (760, 390). A dialog larger than the screen gets negative coordinates.
	 */
	public static Point centerOnScreen(Container parent, JDialog me)
	{

		Dimension dim = parent.getToolkit().getScreenSize();
		Rectangle bounds = me.getBounds();

		return new Point((dim.width - bounds.width) / 2, (dim.height - bounds.height) / 2);
	}

	/**
	 * Beeps and logs to standard output when sysMsg is given, then shows a modal warning titled
	 * title or "Data Access Warning". The log uses msg's first six characters, so msg must be at
	 * least six long whenever sysMsg is non-null.
	 */
	public static void showWarning(String prefix, String msg, String title, String sysMsg)
	{
		Toolkit.getDefaultToolkit().beep();
		if(sysMsg != null)
			printSysMessage(prefix + msg.substring(0, 6) + sysMsg);
		String text = "Data Access Warning";
		if(title != null)
			text = title;
		JOptionPane.showMessageDialog(null, prefix + msg, text, JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Returns YES_OPTION, NO_OPTION, or CLOSED_OPTION when the dialog is dismissed. Only sysMsg is
	 * logged.
	 */
	public static int getDialogResult(String prefix, String msg, String title, String sysMsg)
	{
		Toolkit.getDefaultToolkit().beep();
		if(sysMsg != null)
			printSysMessage(sysMsg);
		return JOptionPane.showOptionDialog(null,
			prefix + msg,
			title,
			JOptionPane.YES_NO_OPTION,
			JOptionPane.QUESTION_MESSAGE,
			null, null, null);
	}

	/**
	 * Adds a Cancel button, so CANCEL_OPTION is also possible.
	 */
	public static int getDialogResultYNC(String prefix, String msg, String title, String sysMsg)
	{
		Toolkit.getDefaultToolkit().beep();
		if(sysMsg != null)
			printSysMessage(sysMsg);
		return JOptionPane.showOptionDialog(null,
			prefix + msg,
			title,
			JOptionPane.YES_NO_CANCEL_OPTION,
			JOptionPane.QUESTION_MESSAGE,
			null, null, null);
	}
	/**
	 * Prefixes the message with the current date and time in the default locale's medium format.
	 */
	private static void printSysMessage(String sysMsg)
	{
		Date now = new Date();
		DateFormat dateFormatter = DateFormat.getDateTimeInstance(
			DateFormat.MEDIUM, DateFormat.MEDIUM);
		System.out.println(dateFormatter.format(now) + " -- " + sysMsg);
	}

	/**
	 * Blanks out dollar signs and parses with the default locale's number format, so "$1,234.50"
	 * gives 1234.5 under an English locale. Parsing stops at the first unusable character, and
	 * text with no leading number gives zero.
	 */
	public static BigDecimal getCurrencyObject(String text)
	{
		NumberFormat formatter = NumberFormat.getInstance();
		text = text.replace('$', ' ');
		text = text.trim();
		Number value;
		try
		{
			value = formatter.parse(text);
		}
		catch(ParseException e)
		{
			return new BigDecimal(0.0);
		}
		return new BigDecimal(value.toString());
	}

	/**
	 * obj must be a Number, as NumberFormat.format requires. Uses the default locale's currency
	 * style.
	 */
	public static String getCurrencyString(Object obj)
	{
		NumberFormat formatter = NumberFormat.getCurrencyInstance();
		return formatter.format(obj);
	}

	/**
	 * Slashes become dashes, so "12/31/2003" matches "MM-dd-yyyy" from Constant.dateFormats. Null,
	 * empty or unparseable text gives null. Time fields are zeroed before the value is wrapped as
	 * a java.sql.Date.
	 */
	public static java.sql.Date getDateObject(String text, String format)
	{
		if(text == null)
			return null;
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		text = text.replace('/', '-');
		if(text.equals(""))
			return null;
		Date date;
		try
		{
			date = formatter.parse(text);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			cal.set(Calendar.HOUR, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			date = cal.getTime();
		}
		catch(ParseException e)
		{
			return null;
		}
		return new java.sql.Date(date.getTime());
	}

	/**
	 * Formats the date moved forward to the following Sunday, at midnight.
	 */
	public static String getDateString(Object obj, String format)
	{
		return getDateStringConditional(obj, format, true);
	}

	/**
	 * Formats the date itself at midnight, with no move to Sunday.
	 */
	public static String getCurrDateString(Object obj, String format)
	{
		return getDateStringConditional(obj, format, false);
	}

	/**
	 * With sunday set, the date first moves forward to the following Sunday. Formatting in the
	 * local time zone keeps the result on the same calendar day as the date that was normalized.
	 * Anything other than a Date gives "".
	 */
	public static String getDateStringConditional(Object obj, String format, boolean sunday)
	{
		if(obj == null)
			return "";

		if(obj instanceof java.util.Date || obj instanceof java.sql.Date)
		{
			SimpleDateFormat formatter = new SimpleDateFormat(format);
			formatter.setTimeZone(TimeZone.getDefault());
			return formatter.format(normalizeToMidnight((java.util.Date)obj, sunday));
		}
		return "";
	}

	public static Date normalizeToMidnight(java.util.Date date, boolean sunday)
	{
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		cal.setTime(date);
		// DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so adding 8 - day lands on the next
		// Sunday; a Wednesday (4) moves 4 days. A Sunday stays put.
		int day = cal.get(Calendar.DAY_OF_WEEK);
		if(sunday && day > Calendar.SUNDAY)
			cal.add(Calendar.DAY_OF_WEEK, 8 - day);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/**
	 * Reads "h:mm" as total minutes: "1:30" gives 90, ":45" gives 45 and "1:" gives 60. Text with
	 * no colon gives 0.
	 */
	public static Integer getTimeObject(String text)
	{
		int iValue, dValue, pos;
		iValue = dValue = 0;
		pos = text.indexOf(':');
		try
		{
			if(pos > 0)
				iValue = Integer.parseInt(text.substring(0, pos));
			if(pos != -1 && pos != text.length() - 1)
				dValue = Integer.parseInt(text.substring(pos + 1, text.length()));
			iValue = iValue * 60 + dValue;
		}
		catch(NumberFormatException e)
		{}
		return new Integer(iValue);
	}

	/**
	 * Zero-pads the minutes: 90 gives "1:30" and 5 gives "0:05". Anything but an Integer gives
	 * "0:00".
	 */
	public static String getTimeString(Object obj)
	{
		String intValue, decValue;
		int hours, minutes;
		if(obj != null && obj instanceof Integer)
		{
			hours = ((Integer)obj).intValue() / 60;
			minutes = ((Integer)obj).intValue() % 60;
			intValue = "" + hours;
			decValue = "" + minutes;
			if(decValue.length() == 1)
				decValue = "0" + decValue;
			intValue = intValue.concat(":" + decValue);
			return intValue.trim();
		}
		return "0:00";
	}

	/**
	 * Writes key as the file's single line, replacing any existing content. Errors are ignored.
	 */
	public static void saveKey(File f, String key)
	{
		try
		{
			BufferedWriter w = new BufferedWriter(new FileWriter(f));
			w.write(key);
			w.newLine();
			w.flush();
			w.close();
		}
		catch(Exception e)
		{}
	}

	/**
	 * Returns the first line, null for an empty file, or "" when the file cannot be read.
	 */
	public static String getKey(File f)
	{
		try
		{
			BufferedReader r = new BufferedReader(new FileReader(f));
			String line = r.readLine();

			r.close();
			return line;
		}
		catch(Exception e)
		{
			return "";
		}
	}
}
