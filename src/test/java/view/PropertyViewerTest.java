/*
 * A property file for FieldTask is written with one parameter of each PRM type, the program is
 * started from it, and the viewer's value fields are edited to check Cancel, Set, Save and
 * Re-read. FieldTask's defaults (1, 0.5, 0.25, "none") differ from the file's values (3, 1.5, 2.5,
 * "text"), so each check tells which source a value came from.
 */
package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertyViewerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ConsoleDriver start() throws Exception {
		File file = folder.newFile("Field.ini");
		// A BND line gives x, y, width, height and a caption; APL names the task class; a PRM line
		// gives type, field name, value and description.
		Files.writeString(file.toPath(), String.join("\n",
				"BND,BoundsProperty,consoleBounds,10,20,500,300,Console",
				"BND,BoundsProperty,propertyBounds,520,20,450,400,Property viewer",
				"APL,view.FieldTask",
				"PRM,int,count,3,a count",
				"PRM,double,rate,1.5,a rate",
				"PRM,float,level,2.5,a level",
				"PRM,String,label,text,a label"));
		return ConsoleDriver.start(file);
	}

	/** The value field of the strip of the row. */
	private static JTextField value(ConsoleDriver driver, int row) {
		PropertyStrip strip = ConsoleDriver.find(driver.propertyViewer(), PropertyStrip.class, null);
		// The strips share one parent in the order of the PRM lines: 0 count, 1 rate, 2 level, 3
		// label.
		Component component = strip.getParent().getComponent(row);
		return (JTextField) ((PropertyStrip) component).getComponent(2);
	}

	private static void edit(ConsoleDriver driver, int row, String text) throws Exception {
		// The edit runs on the event thread and finishes before the next click.
		SwingUtilities.invokeAndWait(() -> value(driver, row).setText(text));
	}

	@Test
	public void cancelRestoresAndSetReachesTheTaskAtRun() throws Exception {
		ConsoleDriver driver = start();
		assertEquals(new Rectangle(10, 20, 500, 300), driver.console.getBounds());
		assertEquals("2.5", value(driver, 2).getText());
		assertEquals("text", value(driver, 3).getText());

		edit(driver, 0, "9");
		// Cancel brings back the file's 3, dropping the unset 9.
		ConsoleDriver.click(driver.propertyViewer(), "Cancel");
		ConsoleDriver.waitFor(() -> value(driver, 0).getText().equals("3"));

		edit(driver, 0, "7");
		ConsoleDriver.click(driver.propertyViewer(), "Set");
		driver.click("Run / Pause");
		JTextArea textPage = ConsoleDriver.find(driver.propertyViewer(), JTextArea.class, null);
		// Label is the last PRM line, so the test waits for its before/after line on the text
		// page.
		ConsoleDriver.waitFor(() -> textPage.getText().contains("label Before: none,  After:text"));
		// Count gets the 7 given by Set, not the file's 3 or the default 1.
		assertTrue(textPage.getText().contains("count Before: 1,  After:7"));
		FieldTask task = (FieldTask) driver.task();
		// Unedited fields take the file's values, not FieldTask's defaults 0.5 and 0.25.
		assertEquals(1.5, task.rate, 0.0);
		assertEquals(2.5f, task.level, 0.0f);

		ConsoleDriver.click(driver.propertyViewer(), "Next Page");
		// Next Page switches pages, and the test waits until the text page shows along with the
		// viewer.
		ConsoleDriver.waitFor(() -> driver.propertyViewer().isShowing() == textPage.isShowing());
	}

	@Test
	public void saveWritesAFileThatReReadReadsBack() throws Exception {
		ConsoleDriver driver = start();
		SwingUtilities.invokeAndWait(() -> driver.console.setBounds(30, 40, 520, 330));
		edit(driver, 1, "0.25");
		ConsoleDriver.click(driver.propertyViewer(), "Set");

		ConsoleDriver.click(driver.propertyViewer(), "Save");
		File saved = ConsoleDriver.answer(folder.getRoot(), null);
		// The proposed name is DaiJaProperty_, the task class, then digit groups of eight and six,
		// then .ini.
		assertTrue(saved.getName(), saved.getName().matches("DaiJaProperty_view\\.FieldTask_\\d{8}_\\d{6}\\.ini"));
		ConsoleDriver.waitFor(() -> saved.length() > 0);

		// The value is changed after saving, so only Re-read can bring back 0.25.
		edit(driver, 1, "9.0");
		ConsoleDriver.click(driver.propertyViewer(), "Re-read");
		ConsoleDriver.answer(folder.getRoot(), saved.getName());
		ConsoleDriver.waitFor(() -> value(driver, 1).getText().equals("0.25"));
		// The console bounds read back are the moved ones, not the file's 10,20,500,300.
		assertEquals(new Rectangle(30, 40, 520, 330), driver.propertyViewer().getBoundsValue(Console.BOUNDS_NAME));
		assertEquals("text", value(driver, 3).getText());
	}
}
