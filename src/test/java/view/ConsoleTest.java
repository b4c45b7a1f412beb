/*
 * Each test drives the Console by clicking its buttons through ConsoleDriver, and waits for the
 * log lines the program writes after each click. It checks the property viewer opening and
 * closing, run, pause, resume and abort, and the log's dump, clear, load and on/off.
 */
package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import util.LogEditor;

public class ConsoleTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void startOpensTheWindowsAtTheBoundsOfTheFile() throws Exception {
		ConsoleDriver driver = ConsoleDriver.start(new File("resorce/Property.ini"));
		// The console opens at the bounds the property file gives it.
		assertEquals(new Rectangle(0, 0, 640, 480), driver.console.getBounds());

		driver.click("Property");
		driver.waitForLog("PropertyFrame is opened.");
		assertTrue(driver.propertyViewer().isShowing());
		assertEquals(new Rectangle(640, 0, 640, 480), driver.propertyViewer().getBounds());
		PropertyStrip strip = ConsoleDriver.find(driver.propertyViewer(), PropertyStrip.class, null);
		// Child 1 of the first strip holds the parameter name and child 2 its value.
		assertEquals("epoch", ((JTextField) strip.getComponent(1)).getText());
		assertEquals("20", ((JTextField) strip.getComponent(2)).getText());
		assertTrue(ConsoleDriver.find(driver.propertyViewer(), JTextArea.class, null).getText().contains("APL,task.AndLogic\n"));

		driver.click("Property");
		driver.waitForLog("PropertyFrame is closed.");
		assertFalse(driver.propertyViewer().isShowing());
	}

	@Test
	public void runPausesResumesAndAborts() throws Exception {
		File file = folder.newFile("Long.ini");
		// Raising epoch from 20 to 1000000 keeps the run going while pause and abort are clicked.
		Files.writeString(file.toPath(), Files.readString(new File("resorce/Property.ini").toPath()).replace("epoch,20,", "epoch,1000000,"));
		ConsoleDriver driver = ConsoleDriver.start(file);
		driver.click("Run / Pause");
		driver.waitForLog(" i=5,");

		driver.click("Run / Pause");
		String click = "<Run / Pause> button is clicked.";
		// The click message appears twice once the second Run / Pause click is logged.
		ConsoleDriver.waitFor(() -> driver.log().indexOf(click) != driver.log().lastIndexOf(click));
		// The sleep lets work already under way finish; after it, an unchanged log over half a
		// second shows the run is paused.
		Thread.sleep(300);
		String paused = driver.log();
		Thread.sleep(500);
		assertEquals(paused, driver.log());

		driver.click("Run / Pause");
		// More than 1000 new characters show the run resumed.
		ConsoleDriver.waitFor(() -> driver.log().length() > paused.length() + 1000);
		driver.click("Abort");
		String log = driver.waitForLog("End of all epoch");
		assertTrue(log.contains("##### Abort action requested"));
	}

	@Test
	public void dumpClearLoadAndOnOff() throws Exception {
		// The dump goes to this file in the working folder, and deleting it first makes the read
		// below check this run's dump.
		File dump = new File("OlodiLog.dat");
		dump.delete();
		ConsoleDriver driver = ConsoleDriver.start(new File("resorce/Property.ini"));
		LogEditor.print("marker one");

		driver.click("Dump");
		driver.waitForLog("Log is dumped.");
		assertTrue(Files.readString(dump.toPath()).contains("marker one"));

		driver.click("Clear");
		ConsoleDriver.waitFor(() -> driver.log().startsWith("Console: <Clear> button is clicked.\nConsole: Logs are cleared."));
		assertFalse(driver.log().contains("marker one"));

		driver.click("Load");
		// The Load button's file dialog is answered with the dumped file.
		ConsoleDriver.answer(dump.getAbsoluteFile().getParentFile(), dump.getName());
		driver.waitForLog("Log is loaded.");
		assertTrue(driver.log().contains("marker one"));
		dump.delete();

		driver.click("On / Off");
		driver.waitForLog("Logging is going to reset.");
		LogEditor.print("marker two");
		driver.click("On / Off");
		driver.waitForLog("Logging is set.");
		LogEditor.print("marker three");
		// Text printed while logging was off never reaches the log.
		assertFalse(driver.log().contains("marker two"));
		assertTrue(driver.log().contains("marker three"));
	}
}
