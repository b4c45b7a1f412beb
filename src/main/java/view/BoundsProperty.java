package view;

import java.awt.Rectangle;

/**
 * Bounds of a window. PropertyViewer creates it by reflection from the BND line's second field.
 */
class BoundsProperty extends Property<Rectangle> {

	BoundsProperty() {
		// The class name, unlike the primitive names of the other properties.
		type = "BoundsProperty";
	}
}
