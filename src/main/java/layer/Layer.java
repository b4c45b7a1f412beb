/*
 * Layer contract: forward and update must be implemented, while the initialize and backward
 * overloads default to doing nothing.
 */
package layer;

public abstract class Layer {
    public static final int SGD = 0;
    public static final int ADA_GRAD = 1;
    public void initialize() {}
    public void initialize(double eta, double initialCoef, String activatorName, int gradientDescentType) {}
    public abstract void forward();
    public void backward(double[] c) {}
    public void backward() {}
    public abstract void update();
}
