package org.belvera.util.models;

/**
 * One entry of a DbkListComboModel: a database key and the text shown for it.
 */
public class DbkComboData {
	protected Integer key;
	protected String text;

	public DbkComboData(Integer key, String text) {
		this.key = key;
		this.text = text;
	}

	public Integer getKey() {
		return key;
	}

	public String getText() {
		return text;
	}

	public String toString() {
		return text;
	}
}
