/*
 * Checks activations against closed forms and a numeric derivative.
 */
package active;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ActivatorTest {

	@Test
	public void softMaxGivesProbabilitiesEvenForLargeInputs() {
		double[] y = new double[3];
		// exp(1000) overflows a double, so this passes only because SoftMax shifts by the largest
		// input, 1001, giving exp(-1), exp(0) and exp(-2).
		new SoftMax().forward(new double[] {1000.0, 1001.0, 999.0}, y);

		double e = Math.E;
		// Multiplying those by e² gives e, e² and 1, each over their sum.
		assertArrayEquals(new double[] {e / (1 + e + e * e), e * e / (1 + e + e * e), 1 / (1 + e + e * e)}, y, 1.0e-12);
	}

	@Test
	public void eachActivationHasItsOwnOutputAndDerivative() {
		double[] u = {-1.0, 0.0, 2.0};
		double[] y = new double[3];
		new Step().forward(u, y);
		assertArrayEquals(new double[] {0.0, 0.0, 1.0}, y, 0.0);
		new ReLU().forward(u, y);
		assertArrayEquals(new double[] {0.0, 0.0, 2.0}, y, 0.0);
		// At u = 0 ReLU's derivative is 0, not 1.
		assertEquals(0.0, new ReLU().derivative(0.0, 0.0), 0.0);
		assertEquals(1.0, new ReLU().derivative(2.0, 2.0), 0.0);

		Sigmoid sigmoid = new Sigmoid();
		sigmoid.forward(u, y);
		// Central difference of the logistic function at u = 2 with a step of 1e-6.
		double numeric = (1 / (1 + Math.exp(-2.000001)) - 1 / (1 + Math.exp(-1.999999))) / 2.0e-6;
		assertEquals(numeric, sigmoid.derivative(2.0, y[2]), 1.0e-8);
	}
}
