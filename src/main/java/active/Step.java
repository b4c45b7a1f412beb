package active;

/**
 * Step function. The error passes through unchanged, which gives the perceptron rule.
 */
public class Step extends Activator {

    @Override
    double activate(double u) {
        // Zero counts as off: u = 0 gives 0.
        return u > 0 ? 1.0 : 0.0;
    }
}
