/*
 * Runs a Swing dialog that finishes an install by extracting zip archives from the class path into
 * a folder the user picks, or, when built with no archive names, removes the files an earlier
 * install logged. In install mode Continue runs chooseDirectory, which fills dirField and shows
 * Install; Install runs performInstall, which unzips each archive into that folder and appends one
 * "CREATED: path" line per file to logArea. On exit confirmExit writes logArea to a log file in
 * the folder held by the shared settings property InstallDir. The un-installer reads those CREATED
 * lines back from InstallInfo.txt and deletes each path, so that log format ties both modes
 * together.
 */
package org.belvera.install;

import java.awt.Frame;
import java.awt.GridBagConstraints;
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
import java.text.DateFormat;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * The mode is fixed at construction by whether archiveNames is null; completed and the settings
 * property InstallDir carry progress between button clicks and the exit path.
 */
public class Installer extends JDialog {

	/**
	 * Resource names of the zip archives to extract, in order; null switches every handler to
	 * un-install mode.
	 */
	String[] archiveNames;

	/**
	 * Prefix put before "/Uninstall.txt" when that text is loaded as a class-path resource; set
	 * through setResPath.
	 */
	String resPath;

	/**
	 * In install mode, the folder where an existing config file is parked during extraction; in
	 * un-install mode, the folder holding InstallInfo.txt.
	 */
	String installDir;

	/**
	 * Only used to build the extra CREATED line logged after a successful install.
	 */
	String subDir;

	/**
	 * Name of the config file that performInstall keeps across extraction.
	 */
	String fileName;

	String newline = System.getProperty("line.separator");

	/**
	 * Name of the log written by saveLog; the constructor changes it to DeleteInfo.txt for
	 * un-install.
	 */
	String logFileName = "InstallInfo.txt";

	/**
	 * Appended to the default chooser folder, and substituted for %1 in the log text.
	 */
	String progName = "";

	private JButton cancelButton;

	private JButton installButton;

	private JButton continueButton;

	private JLabel dirLabel;

	private JPanel buttonPanel;

	private JPanel formPanel;

	private JScrollPane textScroll;

	private JTextField dirField;

	private JTextArea logArea;

	/**
	 * Set once every archive has been extracted or an un-install pass has run; it turns the
	 * Install button into an exit and skips the abort question.
	 */
	private boolean completed = false;

	/**
	 * Shared with the caller; performInstall and confirmExit write its InstallDir property, and
	 * saveLog reads it.
	 */
	Properties settings;

	/**
	 * Buffer size in bytes for every stream copy in this class.
	 */
	protected final int DATA_BLOCK_SIZE = 2048;

	/** Creates new form Installer */
	public Installer(Frame frame, boolean modal, Properties settings, String[] archiveNames,
			String installDir, String subDir, String fileName) {
		super(frame, modal);
		this.archiveNames = archiveNames;
		this.settings = settings;
		this.installDir = installDir;
		this.subDir = subDir;
		this.fileName = fileName;
		initComponents();
		// Un-install mode shows the given folder at once and hides Continue; install mode hides
		// Install until chooseDirectory has set a folder.
		if (archiveNames == null) {// this is the uninstaller!
			setTitle("Harborline Un-installer");
			logArea
					.setText("The Un-installer will delete all files created by the installer when the program was first executed.  None of the files or folders you have added will be affected.  The results will be saved in [ DeleteInfo.txt ] in your installation directory.  Click the \"Un-install\" button to continue.\n\n");
			logFileName = "DeleteInfo.txt";
			dirField.setText(installDir);
			continueButton.setVisible(false);
			installButton.setText("Un-Install");
			installButton.setEnabled(true);
			cancelButton.setVisible(true);
		} else {
			cancelButton.setVisible(true);
			installButton.setVisible(false);
		}
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		formPanel = new JPanel();
		dirLabel = new JLabel();
		dirField = new JTextField();
		textScroll = new JScrollPane();
		logArea = new JTextArea();
		buttonPanel = new JPanel();
		installButton = new JButton();
		continueButton = new JButton();
		cancelButton = new JButton();

		// Closing the window goes through onWindowClosing and confirmExit, so an unfinished task
		// can ask before the dialog is disposed.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		setTitle("Harborline Installer");
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				onWindowClosing(evt);
			}
		});

		formPanel.setLayout(new java.awt.GridBagLayout());

		dirLabel.setText("Install Directory:");
		dirLabel.setMaximumSize(new java.awt.Dimension(92, 20));
		dirLabel.setMinimumSize(new java.awt.Dimension(92, 20));
		dirLabel.setPreferredSize(new java.awt.Dimension(92, 20));
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints1.insets = new java.awt.Insets(10, 12, 10, 0);
		formPanel.add(dirLabel, gridBagConstraints1);

		dirField.setEditable(false);
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 100.0;
		gridBagConstraints.insets = new java.awt.Insets(10, 6, 10, 10);
		formPanel.add(dirField, gridBagConstraints);

		textScroll.setPreferredSize(new java.awt.Dimension(50, 50));
		logArea.setEditable(false);
		logArea.setFont(new java.awt.Font("DialogInput", java.awt.Font.PLAIN, 12));
		logArea.setLineWrap(true);
		logArea.setTabSize(4);
		logArea
				.setText("WebStart has successfully installed the program files.  This step will finalize the installation by creating and populating the configuration, documentation and data folders. The recommended location for the folder is in \"My Documents\" for Windows and user home for non-Wiindows, although you may install in any folder. Click the \"Contunue\" button to select your installation folder. If the folder you enter does not exist, it will be created for you.");
		logArea.setWrapStyleWord(true);
		logArea.setMargin(new java.awt.Insets(5, 5, 5, 5));
		textScroll.setViewportView(logArea);

		// REMAINDER in both directions gives the text area the rest of the panel, and the weights
		// let it take extra space on resize.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints.gridheight = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 100.0;
		gridBagConstraints.weighty = 100.0;
		formPanel.add(textScroll, gridBagConstraints);

		getContentPane().add(formPanel, java.awt.BorderLayout.CENTER);

		installButton.setMnemonic('I');
		installButton.setText("Install");
		installButton.setMaximumSize(new java.awt.Dimension(90, 21));
		installButton.setMinimumSize(new java.awt.Dimension(90, 21));
		installButton.setPreferredSize(new java.awt.Dimension(90, 21));
		installButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onInstall(evt);
			}
		});

		buttonPanel.add(installButton);

		continueButton.setMnemonic('D');
		continueButton.setText("Continue");
		continueButton.setToolTipText("Select directory");
		continueButton.setMaximumSize(new java.awt.Dimension(90, 21));
		continueButton.setMinimumSize(new java.awt.Dimension(90, 21));
		continueButton.setPreferredSize(new java.awt.Dimension(90, 21));
		continueButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				chooseDirectory(evt);
			}
		});

		buttonPanel.add(continueButton);

		cancelButton.setMnemonic('C');
		cancelButton.setText("Cancel");
		cancelButton.setMaximumSize(new java.awt.Dimension(90, 21));
		cancelButton.setMinimumSize(new java.awt.Dimension(90, 21));
		cancelButton.setPreferredSize(new java.awt.Dimension(90, 21));
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onCancel(evt);
			}
		});

		buttonPanel.add(cancelButton);

		getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

		pack();
	}

	private void onCancel(java.awt.event.ActionEvent evt) {
		confirmExit();
	}

	private void chooseDirectory(java.awt.event.ActionEvent evt) {
		JFileChooser chooser = new JFileChooser();
		String userhome = System.getProperty("user.home").replace('\\',
				'/');
		if (userhome.endsWith("/"))
			userhome = userhome.substring(0, userhome.length() - 1);
		// A null directory makes the chooser fall back to the user's default folder, which is read
		// back as the starting point.
		chooser.setCurrentDirectory(null);
		String start = chooser.getCurrentDirectory().toString();
		System.out.println(progName);
		System.out.println("Begin: " + start);
		String target = start.replace('\\', '/');
		if (target.endsWith("/"))
			target = target.substring(0, target.length() - 1);
		// Example: with home /home/user as the default folder and progName Foo, target becomes
		// /home/user/Foo; any other default folder is used as it is.
		if (target.endsWith("My Documents") || target.equals(userhome))
			target += "/" + progName;
		System.out.println("End: " + target);
		File tmpDir = new File(target);
		boolean isNew = false;
		// The folder is created only so that the chooser can open inside it. It is removed again
		// below, after a choice or a cancel, when it was new.
		if (!tmpDir.exists()) {
			tmpDir.mkdir();
			isNew = true;
		}
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setCurrentDirectory(new File(target));
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		chooser.setDialogTitle("Select Installation Directory");
		chooser.setMultiSelectionEnabled(false);
		if (chooser.showDialog(this, "Select") == JFileChooser.APPROVE_OPTION) {
			File dir = chooser.getSelectedFile();
			// If the user picked the temporary folder itself, deleting it here leaves dir missing,
			// so the create prompt below appears and mkdir makes it again.
			if (isNew) {
				System.out.println("INST " + tmpDir.delete());
			}
			// Sleep 5 seconds
			try {
				Thread.sleep(5000);
			} catch (Exception e) {/* ignore */}
			if (dir.exists()) {
			} else {
				int res = JOptionPane
						.showOptionDialog(
								null,
								"INST01 -- Create installation folder:\n\n  "
										+ dir.toString() + "\n\n"
										+ "YES to Create    NO to enter a new folder\n\n",
								"Software Instal/", JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE, null, null, null);
				// Any answer except YES, including closing the dialog, leaves Continue shown
				// so another folder can be chosen.
				if (res != JOptionPane.YES_OPTION)
					return;
				// mkdir adds only the last level of the chosen path.
				dir.mkdir();
			}
			// From here the chosen folder is held only in dirField, which performInstall reads.
			dirField.setText(dir.toString());
			continueButton.setVisible(false);
			installButton.setVisible(true);
			logArea
					.setText("The installer is now ready to finish the installation in folder:\n\n    "
							+ dirField.getText()
							+ "\n\nClick the \"Install\" button to complete the installation.\n\n");
		} else {
			if (isNew)
				tmpDir.delete();
		}
	}

	private void onInstall(java.awt.event.ActionEvent evt) {
		// Three cases: a finished task of either mode exits through confirmExit, an unfinished
		// install runs the extraction, and an unfinished un-install runs doUninstall.
		if (completed || archiveNames != null) {
			continueButton.setEnabled(false);
			if (!completed) {
				// On failure completed stays false, so another click on the button, now labelled
				// Exit, runs the extraction again.
				if (!performInstall()) {
					settings.setProperty("InstallDir", "");
					return;
				}
				// This extra line goes into the saved log too, so the un-installer will also try
				// to delete installDir/subDir.
				logArea.append("CREATED: " + installDir + "/" + subDir
						+ newline);
				showWarning(
						"INST01 -- The installation results have been saved in your\ninstall directory in [ "
								+ logFileName + " ].", null);
				cancelButton.setVisible(false);
			} else {
				confirmExit();
			}
		} else {// doing uninstaller!
			doUninstall();
		}
	}

	private void onWindowClosing(java.awt.event.WindowEvent evt) {
		confirmExit();
	}

	private void confirmExit() {
		if (!completed) {
			String phrase = "installation";
			if (archiveNames == null)
				phrase = "un-install";
			// Ask whether to abort the unfinished task
			int res = JOptionPane
					.showOptionDialog(
							null,
							"INST03 -- The "
									+ phrase
									+ " has not been completed. Do you\n"
									+ "want to exit and terminate the " + phrase
									+ "?\n\n" + "YES -Abort the " + phrase
									+ "    NO - Complete the " + phrase,
							"Software Install / Un-Install",
							JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE, null, null, null);
			// Only NO keeps the dialog; YES or closing the question box aborts.
			if (res == JOptionPane.NO_OPTION) {
				setVisible(true);
				return;
			}
			// Only install mode clears it; an aborted un-install keeps the log in the InstallDir
			// the caller set.
			if (archiveNames != null)
				settings.setProperty("InstallDir", "");
		} 
		// The log is written into InstallDir on every exit path (the working folder once an
		// aborted install has cleared it).
		saveLog(logArea);
		setVisible(false);
		dispose();
	}

	private boolean performInstall() {
		// Example: a chosen folder C:\Docs\App gives configDir C:/Docs/App/config.
		String configDir = dirField.getText().replace('\\', '/') + "/config";
		settings.setProperty("InstallDir", dirField.getText().replace('\\',
				'/'));
		File tmp = new File(configDir + "/" + fileName);
		// An existing config file is copied out to installDir before extraction so the archives
		// cannot leave it replaced.
		if (tmp.exists()) {
			copyFile(configDir, installDir, fileName, false);
		}
		// Every archive is extracted, and the install is complete only when each of them was.
		for (int i = 0; i < archiveNames.length; i++)
			completed = unzipIt(dirField.getText().replace('\\', '/'),
					archiveNames[i]) && (i == 0 || completed);
		// Whatever file of that name now sits in installDir is copied into config and then removed
		// from installDir, overwriting any version an archive just extracted.
		tmp = new File(installDir + "/" + fileName);
		if (tmp.exists()) {
			copyFile(installDir, configDir, fileName, true);
		}
		// Set on success and failure alike; onInstall decides from completed what the next click
		// does.
		installButton.setText("Exit");
		// False if any unzipIt call failed: with three archives and the second failing, the loop
		// yields true, false, then true && false = false; an empty archive list leaves it false.
		return completed;
	}

	/**
	 * Reads the archive as a class-path resource and writes each file entry below directory; the
	 * first IOException shows a warning, skips the remaining entries of that archive and returns
	 * false.
	 */
	public boolean unzipIt(String directory, String archiveName) {
		byte[] buffer = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		ZipEntry entry = null;
		directory += "/";
		try {
			InputStream fis = getClass().getClassLoader()
					.getResourceAsStream(archiveName);
			ZipInputStream zis = new ZipInputStream(fis);
			while ((entry = zis.getNextEntry()) != null) {
				String zipName = entry.getName();
				// Directory entries end in '/' and are skipped, since folders are made on demand
				// below; an empty name is skipped too, as -1 equals length - 1.
				if (zipName.lastIndexOf('/') == zipName.length() - 1) {
					continue;
				}
				try {
					// A missing parent folder makes the open fail; buildDirectory creates it and
					// the open is retried once, so a second failure ends the archive with the
					// warning.
					fos = new FileOutputStream(directory + zipName);
				} catch (FileNotFoundException fnf) {
					buildDirectory(directory + zipName);
					fos = new FileOutputStream(directory + zipName);
				}
				bos = new BufferedOutputStream(fos, DATA_BLOCK_SIZE);
				buffer = new byte[DATA_BLOCK_SIZE];
				int read = 0;
				while ((read = zis.read(buffer, 0, DATA_BLOCK_SIZE)) != -1)
					bos.write(buffer, 0, read);
				// Each line logged here is one that doUninstall later parses back into a path.
				logArea.append("CREATED: " + directory + zipName + newline);
				bos.flush();
				bos.close();
				bos = null;
			}
			zis.close();
		} catch (IOException e) {
			showWarning(
					"INST02 -- Installation incomplete. There was an IO error during the install.",
					e.getMessage());
			return false;
		}
		return true;
	}

	protected void buildDirectory(String zipName) throws IOException {
		// Example: /opt/App/docs/a.txt has four tokens; the first three give /opt/App/docs/, which
		// mkdirs creates with any missing parents. Empty tokens from doubled slashes are skipped.
		StringTokenizer st = new StringTokenizer(zipName, "/");
		int dirParts = st.countTokens();
		// Keep an absolute path absolute
		StringBuffer convertBuffer = new StringBuffer(zipName.startsWith("/") ? "/" : "");
		for (int i = 0; i < dirParts - 1; i++)
			// Last part is the file name
			convertBuffer.append(st.nextToken() + "/");
		File dirTemplate = new File(convertBuffer.toString());
		dirTemplate.mkdirs();
	}

	public void doUninstall() {
		// Always reads InstallInfo.txt, whatever logFileName holds, because that is the install
		// log saveLog wrote.
		String delNames = installDir + "/InstallInfo.txt";
		try {
			// read the file of installed files to delete
			BufferedReader conFile = new BufferedReader(new FileReader(
					delNames));
			String inLine = "";
			String dirName = "";
			while (((inLine = conFile.readLine()) != null)) {
				if (inLine.startsWith("CREATED: ")) {
					// 9 is the length of the "CREATED: " prefix.
					delNames = inLine.substring(9);
					File delFile = new File(delNames);
					if (delFile.exists()) {
						// Instal files creates directory list ahead of files
						// so delete files in directory then delete directory
						if (!dirName.equals(delFile.getParent())) {
							// A folder is tried only when the parent changes, and File.delete
							// removes a folder only when it is empty, so one still holding files
							// is reported NOT deleted.
							if (!dirName.equals("")) {
								File doDir = new File(dirName);
								boolean result = doDir.delete();
								reportFile(doDir, result, true);
							}
							dirName = delFile.getParent();
						}
						boolean result = delFile.delete();
						reportFile(delFile, result, true);
					} else {
						// Missing paths are logged as NOT found and leave dirName unchanged.
						reportFile(delFile, false, false);
					}
				}
			}
			// The last remembered folder is tried after the loop; if no logged file existed,
			// dirName is empty and is reported NOT found.
			File doDir = new File(dirName);
			if (doDir.exists()) {
				boolean result = doDir.delete();
				reportFile(doDir, result, true);
			} else {
				reportFile(doDir, false, false);
			}
			conFile.close();
			// Set before the Uninstall.txt text is loaded, so a failure there still lets the next
			// click exit.
			completed = true;
			// Update delete record
			ClassLoader loader = getClass().getClassLoader();
			String srcName = "/Uninstall.txt";
			// copyResourceFile drops its own errors; a missing resource then surfaces as the
			// FileReader below failing, which gives the INST03 warning.
			copyResourceFile(loader, resPath+srcName, installDir + srcName);
			BufferedReader tmpFile = new BufferedReader(new FileReader(
					installDir + srcName));
			while (((inLine = tmpFile.readLine()) != null))
				logArea.append(inLine + newline);
			tmpFile.close();
			tmpFile = null;
			File delTmp = new File(installDir + srcName);
			delTmp.delete();
		} catch (IOException e) {
			showWarning(
					"INST03 -- Un-install incomplete. There was an IO error during the un-install.",
					e.getMessage());
		}
		installButton.setText("Exit");
		cancelButton.setVisible(false);
	}

	/**
	 * Example: (f, false, true) logs "f -- NOT deleted" and (f, false, false) logs "f -- NOT
	 * found".
	 */
	private void reportFile(File delFile, boolean result, boolean isDelete) {
		logArea.append(delFile.toString() + " -- ");
		if (!result)
			logArea.append("NOT ");
		if (!isDelete)
			logArea.append("found" + newline);
		else
			logArea.append("deleted" + newline);
	} 

	public void copyResourceFile(ClassLoader loader, String srcName, String dstName) {
		// Any IOException ends the copy without a report.
		try {
			InputStream fis = loader.getResourceAsStream(srcName);
			FileOutputStream fos = new FileOutputStream(dstName);
			byte[] buffer = new byte[DATA_BLOCK_SIZE];
			int read;
			while ((read = fis.read(buffer, 0, DATA_BLOCK_SIZE)) != -1)
				fos.write(buffer, 0, read);
			fos.flush();
			fos.close();
			fis.close();
		} catch (IOException e) {}
	}

	public void showWarning(String message, String detail) {
		// The detail goes only to standard output through logMessage, not to the dialog or
		// logArea.
		if (detail != null)
			logMessage(message + newline + detail);
		JOptionPane.showMessageDialog(null, message, "Software Installation",
				JOptionPane.INFORMATION_MESSAGE);
	}

	private void logMessage(String output) {
		java.util.Date date = new java.util.Date();
		DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
				DateFormat.MEDIUM);
		System.out.println(formatter.format(date) + " -- " + output);
	}

	private void saveLog(JTextArea content) {
		// Precondition: settings must hold InstallDir; a null value makes the replace call throw
		// NullPointerException.
		String saveBasePath = settings.getProperty("InstallDir").replace(
				'\\', '/');
		// An empty InstallDir (an aborted install) means the working folder, as for the program.
		if (saveBasePath.equals(""))
			saveBasePath = System.getProperty("user.dir").replace('\\', '/');
		String filename = saveBasePath + "/" + logFileName;
		String newline = System.getProperty("line.separator");
		File saveFile = new File(filename);
		BufferedWriter writer;
		try {
			// FileWriter replaces any earlier log of the same name.
			writer = new BufferedWriter(new FileWriter(saveFile));
			// This is the editor-kit end-of-line property; setting it makes write use the platform
			// separator instead of the document's \n.
			logArea.getDocument().putProperty("__EndOfLine__", newline);
			logArea.write(writer);
			writer.flush();
			writer.close();
		} catch (IOException e) {
			showWarning(
					"001 - There was an write IO error saving the installation results",
					e.toString());
		}
	}

	private void copyFile(String fromPath, String toPath, String fileName,
			boolean doDelete) {
		// IO errors end the copy with no report; the source is deleted only after the whole copy
		// succeeded, and toDir is made with mkdir, one level only.
		try {
			File toDir = new File(toPath);
			if (!toDir.exists())
				toDir.mkdir();
			FileInputStream fis = new FileInputStream(fromPath + "/"
					+ fileName);
			FileOutputStream fos = new FileOutputStream(toPath + "/"
					+ fileName);
			byte[] buffer = new byte[DATA_BLOCK_SIZE];
			int read;
			while ((read = fis.read(buffer, 0, DATA_BLOCK_SIZE)) != -1)
				fos.write(buffer, 0, read);
			fos.flush();
			fos.close();
			fis.close();
			if (doDelete) {
				File delFile = new File(fromPath + "/"
						+ fileName);
				delFile.delete();
			}
		} catch (IOException e) {}
	}

	public void setResPath(String path) {
		resPath = path;
	}

	public void setInstallerTitle(String str) {
		// Example: a title of Harborline Installer and str Setup gives "Harborline Installer -
		// Setup".
		setTitle(getTitle() + " - " + str);
	}

	public void setProgName(String str) {
		progName = str;
		// Example: My_App becomes My App wherever %1 appears in the current log text.
		logArea.setText(replace(logArea.getText(), "%1", progName.replace('_', ' ')));
	}

	public String replace(String fullString, String toReplace, String replaceWith) {
		// Empty input or an empty search string returns the input unchanged, which also keeps the
		// loop from matching the empty string forever.
		if (fullString.equals("") || toReplace.equals(""))
			return fullString;
		String result = fullString;
		int findPos = 0;
		int offsetAdjust = replaceWith.length() - toReplace.length();
		do {
			findPos = result.indexOf(toReplace, findPos);
			if (findPos < 0)
				return result;
			StringBuffer sb = new StringBuffer();
			sb.append(result.substring(0, findPos));
			sb.append(replaceWith);
			sb.append(result.substring(findPos + toReplace.length()));
			result = sb.toString();
			// Restarts the search just past the start of the replacement, shifted by the length
			// difference. Example: "Run %1 %1" with "Foo" has offsetAdjust 1; the match at 4 gives
			// "Run Foo %1" and a restart at 6, and the match at 8 gives "Run Foo Foo".
			findPos += (offsetAdjust + 1);
		} while (true);
	}
}
