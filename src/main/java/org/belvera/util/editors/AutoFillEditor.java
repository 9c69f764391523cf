package org.belvera.util.editors;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.belvera.util.models.DbkListComboModel;

/**
 * Auto-completion for a text field or the editor of a combo box. As the user types, the text is
 * completed with the first entry of the model whose text starts with what was typed (ignoring
 * case); the completed part is selected, so typing on replaces it. A text matching no entry is
 * left as typed.
 * <p>
 * For a combo box, the combo is made editable and the selection is left to the combo, which takes
 * the text on Enter or when the field loses focus. For a plain text field, the model's selection
 * follows the text, so getSelectedIndex tells which entry (if any) is shown.
 */
public class AutoFillEditor {
	private JTextField field;
	private DbkListComboModel model;
	private boolean followSelection;

	public AutoFillEditor(JComboBox combo, DbkListComboModel model) {
		combo.setEditable(true);
		init((JTextField) combo.getEditor().getEditorComponent(), model, false);
	}

	public AutoFillEditor(JTextField field, DbkListComboModel model) {
		init(field, model, true);
	}

	private void init(JTextField field, DbkListComboModel model, boolean followSelection) {
		this.field = field;
		this.model = model;
		this.followSelection = followSelection;
		String text = field.getText();
		field.setDocument(new AutoFillDocument());
		field.setText(text);
	}

	/**
	 * Index of the entry equal to text, else of the first entry starting with it (both ignoring
	 * case), else -1.
	 */
	private int lookup(String text) {
		int size = model.getSize();
		for (int i = 0; i < size; i++) {
			if (model.getElementAt(i).toString().equalsIgnoreCase(text))
				return i;
		}
		for (int i = 0; i < size; i++) {
			String item = model.getElementAt(i).toString();
			if (item.regionMatches(true, 0, text, 0, text.length()))
				return i;
		}
		return -1;
	}

	/**
	 * The field's document: completes each insertion from the model.
	 */
	class AutoFillDocument extends PlainDocument {

		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
			super.insertString(offs, str, a);
			if (str == null || str.length() == 0)
				return;
			String text = getText(0, getLength());
			int index = text.length() == 0 ? -1 : lookup(text);
			if (index == -1) {
				if (followSelection)
					model.setSelectedItem(text);
				return;
			}
			String item = model.getElementAt(index).toString();
			if (!item.equals(text)) {
				super.remove(0, getLength());
				super.insertString(0, item, a);
			}
			if (followSelection)
				model.setSelectedItem(item);
			// Select the completed part, leaving the caret after the typed text.
			int typed = Math.min(offs + str.length(), item.length());
			field.setCaretPosition(item.length());
			field.moveCaretPosition(typed);
		}

		public void remove(int offs, int len) throws BadLocationException {
			super.remove(offs, len);
			if (followSelection)
				model.setSelectedItem(getText(0, getLength()));
		}
	}
}
