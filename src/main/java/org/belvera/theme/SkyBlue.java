/*
 * Plastic sky theme that only changes the name it reports.
 */
package org.belvera.theme;

import com.jgoodies.plaf.plastic.theme.AbstractSkyTheme;

public class SkyBlue extends AbstractSkyTheme{
	public String getName() {
		return "Sky Blue";
	}
};
