package view;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

/**
 * One row of the parameter table. Its children 0 to 3 are the fields type, name, value and
 * comment, in the order that PropertyViewer.restoreParamerList reads them; only value is editable.
 * The widths are those of the title labels Type, Name, Value and Comment above the table.
 */
class PropertyStrip extends JPanel {
	private final JTextField typeField = new JTextField();
	private final JTextField nameField = new JTextField();
	private final JTextField valueField = new JTextField();
	private final JTextField commentField = new JTextField();

	/**
	 * The order of add fixes children 0 to 3, which restoreParamerList reads by index.
	 */
	PropertyStrip() {
		add(typeField);
		add(nameField);
		add(valueField);
		add(commentField);
		typeField.setEditable(false);
		nameField.setEditable(false);
		commentField.setEditable(false);

		// Fixed widths keep the columns under their title labels, and only the comment field
		// stretches.
		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		// The type field also takes the gap left of the Type label, so that "double" fits.
		layout.setHorizontalGroup(layout.createSequentialGroup()
				.addComponent(typeField, 46, 46, 46)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(nameField, 72, 72, 72)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(valueField, 53, 53, 53)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(commentField, 150, 150, Short.MAX_VALUE)
				.addContainerGap());
		// All four fields share one row.
		layout.setVerticalGroup(layout.createParallelGroup()
				.addComponent(typeField)
				.addComponent(nameField)
				.addComponent(valueField)
				.addComponent(commentField));
	}

	void setType(String type) {
		typeField.setText(type);
	}

	/**
	 * Sets the shown name text only. The component's own name is not changed.
	 */
	@Override
	public void setName(String name) {
		nameField.setText(name);
	}

	void setValue(String value) {
		valueField.setText(value);
	}

	void setComment(String comment) {
		commentField.setText(comment);
	}
}
