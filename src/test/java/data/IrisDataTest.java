/*
 * Checks that IrisData splits 150 standardized samples into 75 learn rows and 75 trial rows, with
 * one-hot group rows in blocks of 25.
 */
package data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IrisDataTest {

	@Test
	public void alternateSamplesOfEachSpeciesOnTheStandardScale() {
		double[][] learn = IrisData.getLearnData();
		double[][] trial = IrisData.getTrialData();
		double[][] group = IrisData.getGroupData();

		// Classifier's sample 0 is the second setosa, the first of the trial rows.
		assertArrayEquals(new double[] {-1.14, -0.132, -1.34, -1.32}, trial[0], 0.006);
		for (int k = 0; k < 4; k++) {
			double sum = 0.0, square = 0.0;
			// Mean and mean square are taken over both halves together, so only the combined 150
			// rows must be standardized.
			for (int i = 0; i < 75; i++) {
				sum += learn[i][k] + trial[i][k];
				square += learn[i][k] * learn[i][k] + trial[i][k] * trial[i][k];
			}
			assertEquals(0.0, sum / 150, 1.0e-9);
			assertEquals(1.0, square / 150, 1.0e-9);
		}
		for (int i = 0; i < 75; i++) {
			double[] oneHot = new double[3];
			// i / 25 gives class 0 for rows 0 to 24, class 1 for rows 25 to 49 and class 2 for
			// rows 50 to 74.
			oneHot[i / 25] = 1.0;
			assertArrayEquals(oneHot, group[i], 0.0);
		}
	}
}
