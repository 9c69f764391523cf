package org.belvera.util;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens a URL in the desktop's web browser: through java.awt.Desktop where the platform supports
 * browsing, otherwise by running xdg-open.
 */
public class BrowserLauncher {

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
				// fall through to xdg-open
			}
		}

		try {
			Runtime.getRuntime().exec(new String[] {"xdg-open", url});
		}
		catch (IOException e) {
			throw new IOException("No browser found to open " + url);
		}
	}
}
