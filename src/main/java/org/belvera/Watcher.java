package org.belvera;

import java.util.Observable;

/**
 * The program's message board. Views and panels that change the database post an Object[]
 * describing the change with setData, and every registered Observer receives it in update.
 */
public class Watcher extends Observable {

	/**
	 * Marks the board changed and passes data to every observer.
	 *
	 * @param data the message, usually an Object[] whose first entry is the table index
	 */
	public void setData(Object data) {
		setChanged();
		notifyObservers(data);
	}
}
