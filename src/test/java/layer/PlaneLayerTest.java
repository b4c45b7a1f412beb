/*
 * Each test writes inputs and output gradients straight into the arrays the pooling or convolution
 * layer exposes, runs forward and backward, and compares the layer's outputs and input gradients
 * with expected arrays. The convolution test builds its expected input gradient by central
 * differences of a weighted sum of the outputs.
 */
package layer;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class PlaneLayerTest {

	@Test
	public void poolingBackwardLeavesZeroEverywhereButTheLatestMaxima() {
		PoolingLayer pool = new PoolingLayer(2, 4);
		pool.initialize(1, 0, 2, 2);
		// These arrays are fetched once and filled in place on every pass, so the test relies on
		// the layer reading these same arrays on each forward and backward.
		double[][] x = pool.get_xList().get(0);
		double[][] dEdY = pool.get_dEdYList().get(0);

		// Both samples give 9 in each pooled cell. The first has its maxima at (0,0) and (1,3),
		// the second at (1,1) and (1,2).
		for (double[][] sample : new double[][][] {{{9, 1, 1, 1}, {1, 1, 1, 9}}, {{1, 1, 1, 1}, {1, 9, 9, 1}}}) {
			for (int i = 0; i < 2; i++) System.arraycopy(sample[i], 0, x[i], 0, 4);
			pool.forward();
			dEdY[0][0] = 0.5;
			dEdY[0][1] = 0.25;
			pool.backward();
		}

		assertArrayEquals(new double[][] {{9, 9}}, pool.get_yList().get(0));
		// The first sample's maxima at (0,0) and (1,3) must end at zero, so each backward replaces
		// the earlier routing instead of adding to it. The 0.5 lands on (1,1) and the 0.25 on
		// (1,2).
		assertArrayEquals(new double[][] {{0, 0, 0, 0}, {0, 0.5, 0.25, 0}}, pool.get_dEdXList().get(0));
	}

	@Test
	public void poolingWithPaddingCountsThePaddedCellsAsZero() {
		PoolingLayer pool = new PoolingLayer(2, 2);
		pool.initialize(1, 1, 2, 2);
		double[][] x = pool.get_xList().get(0);
		x[0] = new double[] {1, 2};
		x[1] = new double[] {-3, 4};
		pool.forward();
		double[][] dEdY = pool.get_dEdYList().get(0);
		dEdY[0] = new double[] {0.1, 0.2};
		dEdY[1] = new double[] {0.3, 0.4};
		pool.backward();

		// The -3 cell pools to 0 because a padded zero beats it, so its gradient 0.3 reaches no
		// input cell.
		assertArrayEquals(new double[][] {{1, 2}, {0, 4}}, pool.get_yList().get(0));
		assertArrayEquals(new double[][] {{0.1, 0.2}, {0, 0.4}}, pool.get_dEdXList().get(0));
	}

	@Test
	public void convolutionBackwardGivesTheSummedInputGradient() {
		ConvoluteLayer convo = new ConvoluteLayer(5, 5);
		convo.initialize(0.1, 0.5, 1, 3, 3, 1, Layer.SGD);
		double[][] x = convo.get_xList().get(0);
		double[][] a = convo.get_dEdYList().get(0);
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 5; j++) {
				// The values run from -0.3 to 0.7, e.g. i=1, j=2 gives 13 % 11 = 2, so -0.1.
				x[i][j] = 0.1 * ((i * 7 + j * 3) % 11) - 0.3;
				if (i < 3 && j < 3) a[i][j] = 0.2 * i - 0.1 * j + 0.3;
			}
		}
		// E = sum of a times y, so dE/dY is a.
		double[][] expected = new double[5][5];
		// Central difference with h = 1e-6: (E(x+h) - E(x-h)) / 2h. The input is restored to keep
		// before the next cell is perturbed.
		for (int p = 0; p < 5; p++) {
			for (int q = 0; q < 5; q++) {
				double keep = x[p][q];
				x[p][q] = keep + 1.0e-6;
				double plus = weighted(convo, a);
				x[p][q] = keep - 1.0e-6;
				double minus = weighted(convo, a);
				x[p][q] = keep;
				expected[p][q] = (plus - minus) / 2.0e-6;
			}
		}

		// The last weighted call left the layer run on a perturbed input, so forward runs again on
		// the restored x before backward.
		convo.forward();
		convo.backward();
		// The second backward must leave dEdX equal to the one-pass gradient, so it may not
		// accumulate into it.
		convo.backward();

		for (int p = 0; p < 5; p++) {
			assertArrayEquals(expected[p], convo.get_dEdXList().get(0)[p], 1.0e-6);
		}
	}

	/**
	 * The layer is run again first so that y reflects the current x, then a·y is summed over the
	 * 3x3 output.
	 */
	private static double weighted(ConvoluteLayer convo, double[][] a) {
		convo.forward();
		double sum = 0.0;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) sum += a[i][j] * convo.get_yList().get(0)[i][j];
		}
		return sum;
	}
}
