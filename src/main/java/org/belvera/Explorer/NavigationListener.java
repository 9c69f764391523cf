/*
 * Callback that navigators call with a NavigationEvent when a node is selected.
 */
package org.belvera.Explorer;

import java.util.EventListener;

public interface NavigationListener extends EventListener {
	public void viewSelected(NavigationEvent event);
}
