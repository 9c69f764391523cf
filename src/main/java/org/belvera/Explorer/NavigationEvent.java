/*
 * Carries the navigator node whose selection changed, and hands listeners the view that node
 * holds.
 */
package org.belvera.Explorer;

import java.util.EventObject;

public class NavigationEvent extends EventObject {
	protected ExploreNode node;


	public NavigationEvent(Object source, ExploreNode node) {
		super(source);
		this.node = node;
	}


	public ExploreNode getNode() {
		return node;
	}

  public ExploreView getView() {
    return node.getView();
  }

}
