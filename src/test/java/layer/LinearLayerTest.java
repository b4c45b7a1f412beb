/*
 * Checks LinearLayer's backward pass and both descent rules against hand-worked or numeric
 * results. Every layer is built with eta 1 and an initial coefficient of 0.5, so an SGD step moves
 * a weight by exactly minus its gradient. Numeric derivatives come from central differences that
 * change a value in place, rerun the forward pass and restore the value.
 */
package layer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.function.DoubleSupplier;

import org.junit.Test;

public class LinearLayerTest {

	private static LinearLayer layer(int in, int out, String activator, int gradientDescentType) {
		LinearLayer layer = new LinearLayer(in, out);
		layer.initialize(1.0, 0.5, activator, gradientDescentType);
		return layer;
	}

	/** dE/dv[k] by central difference, v[k] being changed in place. */
	private static double numeric(double[] v, int k, DoubleSupplier error) {
		double keep = v[k];
		v[k] = keep + 1.0e-6;
		double plus = error.getAsDouble();
		v[k] = keep - 1.0e-6;
		double minus = error.getAsDouble();
		// Restoring the value keeps later differences and the final backward pass on the original
		// input.
		v[k] = keep;
		return (plus - minus) / 2.0e-6;
	}

	@Test
	public void backwardGivesTheGradientOfTheSquareErrorThroughTwoLayers() {
		LinearLayer middle = layer(3, 4, "active.Sigmoid", Layer.SGD);
		LinearLayer output = layer(4, 2, "active.Identity", Layer.SGD);
		// Chains the layers through shared arrays: output reads middle's y directly, and output's
		// dEdX is middle's dEdY, so output.backward feeds middle.backward without copying.
		output.setX(middle.getY());
		middle.setdEdY(output.getdEdX());
		double[] x = middle.getX();
		// Copied into the layer's own x array, so numeric can change the entries of x that forward
		// reads.
		System.arraycopy(new double[] {0.5, -0.3, 0.8}, 0, x, 0, 3);
		double[] c = {0.2, -0.1};
		DoubleSupplier error = () -> {
			middle.forward();
			output.forward();
			double sum = 0.0;
			for (int k = 0; k < 2; k++) sum += 0.5 * (output.getY()[k] - c[k]) * (output.getY()[k] - c[k]);
			return sum;
		};
		double[] expectedX = new double[3];
		for (int k = 0; k < 3; k++) expectedX[k] = numeric(x, k, error);
		double[] w0 = middle.getW()[0].clone();
		double[] expectedW = new double[3];
		for (int k = 0; k < 3; k++) expectedW[k] = w0[k] - numeric(middle.getW()[0], k, error);

		// One more forward pass with all values restored, so u, y and x are current before
		// backward.
		error.getAsDouble();
		output.backward(c);
		middle.backward();
		middle.update();

		assertArrayEquals(expectedX, middle.getdEdX(), 1.0e-6);
		// With eta 1 and SGD the weights move by minus their gradient.
		assertArrayEquals(expectedW, middle.getW()[0], 1.0e-6);
	}

	@Test
	public void softMaxOutputGivesTheGradientOfTheCrossEntropy() {
		LinearLayer output = layer(3, 3, "active.SoftMax", Layer.SGD);
		double[] x = output.getX();
		System.arraycopy(new double[] {0.4, -0.7, 0.9}, 0, x, 0, 3);
		double[] c = {0.0, 1.0, 0.0};
		DoubleSupplier entropy = () -> {
			output.forward();
			// For a one-hot teacher at index 1, the cross entropy is -log y[1].
			return -Math.log(output.getY()[1]);
		};
		double[] expected = new double[3];
		for (int k = 0; k < 3; k++) expected[k] = numeric(x, k, entropy);

		entropy.getAsDouble();
		output.backward(c);

		assertArrayEquals(expected, output.getdEdX(), 1.0e-6);
	}

	@Test
	public void gradientsAddUpOverABatchAndUpdateClearsThem() {
		LinearLayer output = layer(2, 1, "active.Identity", Layer.SGD);
		double w0 = output.getW()[0][0], b = output.getB()[0];
		double[][] samples = {{1.0, 2.0, 0.5}, {-1.0, 0.5, 0.0}};
		double expected = w0;
		for (double[] sample : samples) {
			// Both samples use the starting weights and bias because nothing moves until update.
			double y = w0 * sample[0] + output.getW()[0][1] * sample[1] + b;
			// With an Identity output, dE/dw00 is (y - c) times x0, summed over the batch.
			expected -= (y - sample[2]) * sample[0];
			System.arraycopy(sample, 0, output.getX(), 0, 2);
			output.forward();
			output.getC()[0] = sample[2];
			output.backward(output.getC());
		}
		output.update();
		assertEquals(expected, output.getW()[0][0], 1.0e-12);
		// The second update finds the sums cleared, so the weight stays put.
		output.update();
		assertEquals(expected, output.getW()[0][0], 1.0e-12);
	}

	@Test
	public void adaGradFirstStepIsEtaAgainstTheGradient() {
		LinearLayer output = layer(2, 1, "active.Identity", Layer.ADA_GRAD);
		double[] w = output.getW()[0].clone();
		System.arraycopy(new double[] {0.3, -2.0}, 0, output.getX(), 0, 2);
		output.forward();
		double e = output.getY()[0] - 10.0;
		output.backward(new double[] {10.0});
		output.update();

		// The gradient of w[j] is e * x[j]; AdaGrad's first step with eta 1 moves each weight by 1
		// against that gradient's sign.
		assertArrayEquals(new double[] {w[0] - Math.signum(e * 0.3), w[1] - Math.signum(e * -2.0)}, output.getW()[0], 1.0e-6);
	}
}
