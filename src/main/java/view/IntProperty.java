/*
 * Property holding an Integer, whose type text is "int".
 */
package view;

class IntProperty extends Property<Integer> {

	IntProperty() {
		type = "int";
	}
}
