package task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;
import java.io.File;

import org.junit.Test;

import view.ConsoleDriver;

public class AndLogicTest {

	@Test
	public void learnsTheAndTableFromTheShippedPropertyFile() throws Exception {
		ConsoleDriver driver = ConsoleDriver.start(new File("resorce/Property.ini"));
		driver.run();
		AndLogic task = (AndLogic) driver.task();

		// The last epoch's outputs equal the teachers for all four inputs.
		assertArrayEquals(task.patternData[3], task.patternData[2], 0.0);
		assertEquals(new Rectangle(0, 490, 640, 500), task.patternViewer.getBounds());
		assertEquals(new Rectangle(640, 490, 640, 500), task.graphViewer.getBounds());
	}
}
