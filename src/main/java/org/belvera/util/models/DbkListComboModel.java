package org.belvera.util.models;

import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.MutableComboBoxModel;

import org.belvera.Common;

/**
 * Combo box model of DbkComboData entries. The combo sees each entry's text, and callers read
 * the database key of an index with getDbKey.
 * <p>
 * A new or cleared model holds one empty placeholder entry at index 0, not selected; every fill
 * adds its rows after it and ends with removeElementAt(0), which leaves only the rows (or
 * nothing). Callers choose the selection after a fill.
 * <p>
 * A selection is made with an entry's text or, through setSelectedItem(Integer), its key. A text
 * that matches no entry stays selected as typed, with the selected index -1.
 * <p>
 * Texts are put in proper case as they are added, unless setConvertToProper(false).
 */
public class DbkListComboModel extends AbstractListModel implements MutableComboBoxModel {
	protected Vector items = new Vector();
	protected Object selectedItem = null;
	protected int selectedIndex = -1;
	protected boolean convertToProper = true;

	public DbkListComboModel() {
		addElement(new DbkComboData(new Integer(-1), ""));
	}

	public int getSize() {
		return items.size();
	}

	/**
	 * Returns the text of the entry at index.
	 */
	public Object getElementAt(int index) {
		if (index < 0 || index >= items.size()) return null;
		return ((DbkComboData) items.elementAt(index)).getText();
	}

	/**
	 * Returns the database key of the entry at index, or -1 when there is no such entry.
	 */
	public int getDbKey(int index) {
		if (index < 0 || index >= items.size()) return -1;
		return ((DbkComboData) items.elementAt(index)).getKey().intValue();
	}

	public void setConvertToProper(boolean convert) {
		convertToProper = convert;
	}

	/**
	 * Adds a DbkComboData at the end. The selection is left as it is.
	 */
	public void addElement(Object obj) {
		DbkComboData data = (DbkComboData) obj;
		if (convertToProper)
			data = new DbkComboData(data.getKey(), Common.proper(data.getText()));
		items.addElement(data);
		int index = items.size() - 1;
		if (selectedIndex == -1 && selectedItem != null && data.getText().equalsIgnoreCase(selectedItem.toString()))
			selectedIndex = index;
		fireIntervalAdded(this, index, index);
	}

	/**
	 * Adds the entry unless its text is already listed; with allowDuplicate true it is always
	 * added.
	 */
	public void addElementConditional(DbkComboData data, boolean allowDuplicate) {
		String text = convertToProper ? Common.proper(data.getText()) : data.getText();
		if (allowDuplicate || indexOfText(text) == -1)
			addElement(data);
	}

	public void insertElementAt(Object obj, int index) {
		DbkComboData data = (DbkComboData) obj;
		if (convertToProper)
			data = new DbkComboData(data.getKey(), Common.proper(data.getText()));
		items.insertElementAt(data, index);
		if (selectedIndex >= index) selectedIndex++;
		fireIntervalAdded(this, index, index);
	}

	/**
	 * Removes the entry at index. When it was the selected one, nothing is selected afterwards.
	 */
	public void removeElementAt(int index) {
		if (index < 0 || index >= items.size()) return;
		items.removeElementAt(index);
		if (index == selectedIndex) {
			selectedIndex = -1;
			selectedItem = null;
		}
		if (selectedIndex > index) selectedIndex--;
		fireIntervalRemoved(this, index, index);
	}

	public void removeElement(Object obj) {
		removeElementAt(indexOfText(obj == null ? null : obj.toString()));
	}

	/**
	 * Removes every entry and puts the placeholder back. The selected text stays, as if typed, and
	 * takes its entry again when a refill adds it: a refill then fires no selection change, which
	 * the combo would pass on as an action to its listeners. With nothing selected, the empty text
	 * is selected and the placeholder goes in first: the combo passes on every removal as an
	 * action while its selection is null, but takes a new selection silently on an addition.
	 */
	public void clearComboBox() {
		if (selectedItem == null) selectedItem = "";
		selectedIndex = -1;
		items.insertElementAt(new DbkComboData(new Integer(-1), ""), 0);
		fireIntervalAdded(this, 0, 0);
		int size = items.size();
		items.setSize(1);
		if (size > 1)
			fireIntervalRemoved(this, 1, size - 1);
	}

	/**
	 * Selects by key (an Integer) or by text (any other object). A key that is not listed clears
	 * the selection.
	 */
	public void setSelectedItem(Object obj) {
		if (obj instanceof Integer) {
			int index = -1;
			for (int i = 0; i < items.size() && index == -1; i++) {
				if (((DbkComboData) items.elementAt(i)).getKey().equals(obj))
					index = i;
			}
			setSelection(index);
		} else if (obj == null) {
			setSelection(-1);
		} else {
			int index = indexOfText(obj.toString());
			if (index != -1) {
				setSelection(index);
			} else if (!obj.equals(selectedItem)) {
				selectedItem = obj;
				selectedIndex = -1;
				fireContentsChanged(this, -1, -1);
			}
		}
	}

	/**
	 * Returns the selected text (as typed when it matches no entry), or null.
	 */
	public Object getSelectedItem() {
		return selectedItem;
	}

	/**
	 * Returns the index of the selected entry, or -1.
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}

	private void setSelection(int index) {
		Object item = getElementAt(index);
		if (index == selectedIndex && (item == null ? selectedItem == null : item.equals(selectedItem)))
			return;
		selectedIndex = index;
		selectedItem = item;
		fireContentsChanged(this, -1, -1);
	}

	/**
	 * Index of the first entry with this text, ignoring case, or -1.
	 */
	private int indexOfText(String text) {
		if (text == null) return -1;
		for (int i = 0; i < items.size(); i++) {
			if (((DbkComboData) items.elementAt(i)).getText().equalsIgnoreCase(text))
				return i;
		}
		return -1;
	}
}
