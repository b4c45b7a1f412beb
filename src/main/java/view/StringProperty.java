/*
 * A Property whose constructor sets the inherited type to String, the value PropertyViewer's parse
 * and display switches match on.
 */
package view;

class StringProperty<T> extends Property {
	
	StringProperty() {
		type = "String";
	}
}
