package org.belvera;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Takes over the console: everything printed to System.out (and System.err when asked) goes to
 * the log file Console.log in the install folder, and to a trace window when that is shown. If
 * the log file cannot be created the console is left as it was.
 */
public class RedirectedFrame extends JFrame {

	public static final String LOG_NAME = "Console.log";

	private JTextArea textArea = new JTextArea();
	private boolean showWindow;
	private OutputStream logFile;

	/**
	 * @param catchErrors true to redirect System.err as well as System.out
	 * @param show true to show the trace window
	 * @param installDir the install folder that receives the log file
	 */
	public RedirectedFrame(boolean catchErrors, boolean show, String installDir) {
		super("Console");
		this.showWindow = show;

		textArea.setEditable(false);
		textArea.setFont(new Font("DialogInput", Font.PLAIN, 12));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(textArea), BorderLayout.CENTER);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		setSize(600, 300);

		try {
			logFile = new FileOutputStream(installDir + "/" + LOG_NAME);
		}
		catch (IOException e) {
			System.out.println("No log file in " + installDir + ": " + e.toString());
			return;
		}

		PrintStream ps = new PrintStream(new FrameOutputStream(), true);
		System.setOut(ps);
		if (catchErrors) {
			System.setErr(ps);
		}

		if (show) {
			setVisible(true);
		}
	}

	/**
	 * Writes to the log file and, while the window is shown, appends the text to it.
	 */
	private class FrameOutputStream extends OutputStream {

		public void write(int b) throws IOException {
			write(new byte[] {(byte) b}, 0, 1);
		}

		public synchronized void write(byte[] b, int off, int len) throws IOException {
			logFile.write(b, off, len);
			logFile.flush();
			if (showWindow) {
				final String text = new String(b, off, len);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						textArea.append(text);
					}
				});
			}
		}
	}
}
