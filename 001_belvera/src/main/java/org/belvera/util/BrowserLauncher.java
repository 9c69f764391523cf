package org.belvera.util;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens a URL in the desktop's web browser: through java.awt.Desktop where the platform supports
 * browsing, otherwise by running xdg-open or one of the common browser commands.
 */
public class BrowserLauncher {

	/**
	 * Commands tried in turn when java.awt.Desktop cannot browse.
	 */
	private static final String []browsers =
	{
		"xdg-open", "gnome-open", "kde-open", "firefox", "chromium", "google-chrome", "mozilla"
	};

	private BrowserLauncher() {
	}

	/**
	 * @param url the address to show, e.g. "file:///opt/TabOrganizer/doc/index.htm"
	 * @throws IOException when no browser could be started
	 */
	public static void openURL(String url) throws IOException {
		if (Desktop.isDesktopSupported() &&
			Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			try {
				Desktop.getDesktop().browse(new URI(url.replace(" ", "%20")));
				return;
			}
			catch (URISyntaxException e) {
				throw new IOException("Bad URL: " + url);
			}
			catch (IOException e) {
				// fall through to the commands below
			}
		}

		for (int i = 0; i < browsers.length; i++) {
			try {
				Runtime.getRuntime().exec(new String[] {browsers[i], url});
				return;
			}
			catch (IOException e) {
				// not installed, try the next one
			}
		}
		throw new IOException("No browser found to open " + url);
	}
}
