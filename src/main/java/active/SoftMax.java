package active;

/**
 * SoftMax over the whole vector. With a one-hot teacher, y - c passed through unchanged is the
 * gradient of the cross entropy.
 */
public class SoftMax extends Activator {

    @Override
    double activate(double u) {
        // Called only by forward below, on inputs shifted by the largest.
        return Math.exp(u);
    }

    @Override
    public void forward(double[] u, double[] y) {
        // The largest input is taken off first, so exp never overflows.
        double max = u[0];
        // u must not be empty, since u[0] starts the search.
        for (double value : u) {
            max = Math.max(max, value);
        }
        double sum = 0.0;
        for (int i = 0; i < u.length; i++) {
            y[i] = activate(u[i] - max);
            sum += y[i];
        }
        for (int i = 0; i < u.length; i++) {
            // sum is at least 1, because the largest input gives exp(0) = 1.
            y[i] /= sum;
        }
    }
}
