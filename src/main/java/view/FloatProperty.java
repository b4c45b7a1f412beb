/*
 * Property holding a Float, whose type text is "float".
 */
package view;

class FloatProperty extends Property<Float> {

	FloatProperty() {
		type = "float";
	}
}
