/*
 * Sigmoid activation through DJ.sigmoid; its derivative y(1 - y) is taken from the output, so u is
 * unused.
 */
package active;

import util.DJ;

public class Sigmoid extends Activator {

    @Override
    double activate(double u) {
        return DJ.sigmoid(u);
    }

    @Override
    public double derivative(double u, double y) {
        return y * (1.0 - y);
    }
}
