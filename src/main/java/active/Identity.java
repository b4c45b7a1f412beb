/*
 * Identity activation: y equals u, and the inherited derivative 1 passes the error through
 * unchanged.
 */
package active;

public class Identity extends Activator {

    @Override
    double activate(double u) {
        return u;
    }
}
