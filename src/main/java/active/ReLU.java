/*
 * Rectifier activation through DJ.reLU, whose derivative is 1 only for u above 0, so it is 0 at u
 * = 0.
 */
package active;

import util.DJ;

public class ReLU extends Activator {

    @Override
    double activate(double u) {
        return DJ.reLU(u);
    }

    @Override
    public double derivative(double u, double y) {
        return u > 0 ? 1.0 : 0.0;
    }
}
