/*
 * Property holding a Double, whose type text is "double".
 */
package view;

class DoubleProperty extends Property<Double> {

	DoubleProperty() {
		type = "double";
	}
}
