package active;

/**
 * Activation function of a layer. LinearLayer creates it by class name, for example
 * "active.Sigmoid".
 */
public abstract class Activator {

    /**
     * Output of one node from its input u.
     * @param u input
     * @return output
     */
    abstract double activate(double u);

    /**
     * Calculates y = f(u) node by node.
     * @param u input
     * @param y output
     */
    public void forward(double[] u, double[] y) {
        // y must be at least as long as u. Each node uses only its own input; an activation over
        // the whole vector overrides this method.
        for (int i = 0; i < u.length; i++) {
            y[i] = activate(u[i]);
        }
    }

    /**
     * dy/du, the factor by which dE/dy becomes dE/du. It is 1 where the error passes through
     * unchanged.
     * @param u input
     * @param y output
     * @return derivative
     */
    public double derivative(double u, double y) {
        return 1.0;
    }
}
