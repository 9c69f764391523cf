package org.belvera.util;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ConstantSize;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.plaf.Options;

/**
 * The program's form builder. It fills a FormLayout row by row like JGoodies' own
 * DefaultFormBuilder: append places a label and its component(s) at the cursor, moves the cursor
 * past the following gap column and starts a new line, with a line gap row above it, when the
 * columns run out. It also creates the controls of the forms and gives each the listeners set
 * with setListeners: buttons, check boxes, radio buttons and combo boxes get the action listener,
 * text fields the action, focus and key listeners, text areas the focus and key listeners.
 */
public class DefaultFormBuilder extends PanelBuilder {

	private RowSpec lineGapSpec = FormFactory.LINE_GAP_ROWSPEC;
	private RowSpec paragraphGapSpec = FormFactory.PARAGRAPH_GAP_ROWSPEC;
	private int leadingColumnOffset = 0;

	private ActionListener actionListener;
	private FocusListener focusListener;
	private KeyListener keyListener;
	private ActionListener comboListener;

	/**
	 * @param panel the panel to fill; it gets the layout
	 * @param layout the columns of the form; rows are added as components are appended
	 */
	public DefaultFormBuilder(JPanel panel, FormLayout layout) {
		super(layout, panel);
	}

	/**
	 * Sets the listeners the create methods give the controls they make. Any of them may be null.
	 *
	 * @param action listener for buttons, check boxes, radio buttons and text fields
	 * @param focus listener for text fields and text areas
	 * @param key listener for text fields and text areas
	 * @param combo listener for combo boxes; when null they get the action listener
	 */
	public void setListeners(ActionListener action, FocusListener focus, KeyListener key,
		ActionListener combo) {
		this.actionListener = action;
		this.focusListener = focus;
		this.keyListener = key;
		this.comboListener = combo;
	}

	/**
	 * @param size height of the gap row put between two lines from now on
	 */
	public void setLineGapSize(ConstantSize size) {
		this.lineGapSpec = FormFactory.createGapRowSpec(size);
	}

	/**
	 * @param columnOffset columns left free at the start of each new line, e.g. 1 for an indent
	 */
	public void setLeadingColumnOffset(int columnOffset) {
		this.leadingColumnOffset = columnOffset;
	}

	protected int getLeadingColumn() {
		return super.getLeadingColumn() + leadingColumnOffset * getColumnIncrementSign();
	}

	// Appending -------------------------------------------------------------------------------

	public void append(Component component) {
		append(component, 1);
	}

	/**
	 * Adds the component at the cursor over columnSpan columns and moves the cursor past the gap
	 * column that follows.
	 */
	public void append(Component component, int columnSpan) {
		ensureCursorColumnInGrid();
		ensureHasGapRow(lineGapSpec);
		ensureHasComponentLine();
		add(component, createLeftAdjustedConstraints(columnSpan));
		nextColumn(columnSpan + 1);
	}

	public void append(Component c1, Component c2) {
		append(c1);
		append(c2);
	}

	/**
	 * @return the label made from text
	 */
	public JLabel append(String text, Component component) {
		return append(text, component, 1);
	}

	/**
	 * @return the label made from text, placed before the component
	 */
	public JLabel append(String text, Component component, int columnSpan) {
		JLabel label = appendLabel(text);
		label.setLabelFor(component);
		append(component, columnSpan);
		return label;
	}

	/**
	 * @return the label made from text; c2 spans columnSpan columns
	 */
	public JLabel append(String text, Component c1, Component c2, int columnSpan) {
		JLabel label = append(text, c1);
		append(c2, columnSpan);
		return label;
	}

	/**
	 * @return the label made from text
	 */
	public JLabel append(String text, Component c1, Component c2, Component c3) {
		JLabel label = append(text, c1);
		append(c2);
		append(c3);
		return label;
	}

	/**
	 * Puts a titled separator over the whole width on a line of its own, after a paragraph gap.
	 *
	 * @return the separator
	 */
	public JComponent appendSeparator(String text) {
		ensureCursorColumnInGrid();
		ensureHasGapRow(paragraphGapSpec);
		ensureHasComponentLine();
		setColumn(super.getLeadingColumn());
		int columnSpan = getColumnCount();
		setColumnSpan(columnSpan);
		JComponent separator = addSeparator(text);
		setColumnSpan(1);
		nextColumn(columnSpan);
		return separator;
	}

	private JLabel appendLabel(String text) {
		JLabel label = getComponentFactory().createLabel(text);
		append(label);
		return label;
	}

	/**
	 * Past the last column the cursor goes to the next line.
	 */
	private void ensureCursorColumnInGrid() {
		if ((isLeftToRight() && getColumn() > getColumnCount()) ||
			(!isLeftToRight() && getColumn() < 1)) {
			nextLine();
		}
	}

	/**
	 * A cursor below the last row gets a gap row before its line; the first row gets none.
	 */
	private void ensureHasGapRow(RowSpec gapRowSpec) {
		if (getRow() == 1 || getRow() <= getRowCount()) {
			return;
		}
		appendRow(gapRowSpec);
		nextLine();
	}

	private void ensureHasComponentLine() {
		if (getRow() <= getRowCount()) {
			return;
		}
		appendRow(FormFactory.PREF_ROWSPEC);
	}

	// Creating the controls -------------------------------------------------------------------

	/**
	 * @param text the starting text
	 * @param center true to centre the text
	 * @param enabled false to create the field disabled
	 */
	public JTextField createTextField(String text, boolean center, boolean enabled) {
		JTextField tf = new JTextField(text);
		if (center) {
			tf.setHorizontalAlignment(JTextField.CENTER);
		}
		tf.setEnabled(enabled);
		if (actionListener != null) {
			tf.addActionListener(actionListener);
		}
		addTextListeners(tf);
		return tf;
	}

	/**
	 * Sets up the text area and wraps it in a scroll pane.
	 *
	 * @param area the text area
	 * @param rows rows the area shows, or -1 to leave the height to the layout
	 * @return the scroll pane to append
	 */
	public JComponent createTextArea(JTextArea area, int rows) {
		if (rows != -1) {
			area.setRows(rows);
		}
		addTextListeners(area);
		return new JScrollPane(area);
	}

	/**
	 * @param text the button text
	 * @param tooltip the tool tip, or "" for none
	 * @return a button with narrow margins
	 */
	public JButton createNarrowButton(String text, String tooltip) {
		JButton button = new JButton(text);
		button.putClientProperty(Options.IS_NARROW_KEY, Boolean.TRUE);
		if (!tooltip.equals("")) {
			button.setToolTipText(tooltip);
		}
		addAction(button);
		return button;
	}

	/**
	 * @param editable true for a combo that can be typed in
	 */
	public JComboBox createComboBox(boolean editable) {
		JComboBox combo = new JComboBox();
		combo.setEditable(editable);
		if (comboListener != null) {
			combo.addActionListener(comboListener);
		}
		else if (actionListener != null) {
			combo.addActionListener(actionListener);
		}
		return combo;
	}

	public JCheckBox createCheckBox(String text, boolean selected) {
		JCheckBox box = new JCheckBox(text, selected);
		addAction(box);
		return box;
	}

	/**
	 * @param group the group the button joins
	 */
	public JRadioButton createRadioButton(String text, boolean selected, ButtonGroup group) {
		JRadioButton radio = new JRadioButton(text, selected);
		group.add(radio);
		addAction(radio);
		return radio;
	}

	private void addAction(AbstractButton button) {
		if (actionListener != null) {
			button.addActionListener(actionListener);
		}
	}

	private void addTextListeners(JTextComponent text) {
		if (focusListener != null) {
			text.addFocusListener(focusListener);
		}
		if (keyListener != null) {
			text.addKeyListener(keyListener);
		}
	}
}
