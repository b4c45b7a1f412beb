/*
 * Starting the program from a copy of Property.ini in a temporary folder makes that folder the one
 * LogEditor loads from. The test writes a two-row file there and checks that both loaders read
 * every comma-separated column and return null for a missing file.
 */
package util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import view.ConsoleDriver;

public class LogEditorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void loadDataReadsEveryColumnFromTheFolderOfThePropertyFile() throws Exception {
		File property = new File(folder.getRoot(), "Property.ini");
		Files.copy(new File("resorce/Property.ini").toPath(), property.toPath());
		Files.writeString(new File(folder.getRoot(), "two.txt").toPath(), "3,1,2\n4,5,6\n");
		ConsoleDriver.start(property);

		assertArrayEquals(new double[][] {{3, 1, 2}, {4, 5, 6}}, LogEditor.loadData("two.txt"));
		assertArrayEquals(new int[][] {{3, 1, 2}, {4, 5, 6}}, LogEditor.loadIntData("two.txt"));
		// A file that is not there gives null.
		assertNull(LogEditor.loadData("missing.txt"));
		assertNull(LogEditor.loadIntData("missing.txt"));
	}
}
