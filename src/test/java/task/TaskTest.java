/*
 * Each test starts the program through ConsoleDriver from a task's property file under resorce,
 * runs the task to its end, and checks either the task's fields or numbers parsed from the console
 * log. The two digit tasks instead run from a copy in a temporary folder. The copy has fewer
 * epochs, and the data files are copied next to it, because data is loaded from the property
 * file's folder, as LogEditorTest shows.
 */
package task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import layer.LinearLayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import util.DJ;

import view.ConsoleDriver;

/**
 * Each task started from a property file through the Console, as the program runs it.
 */
public class TaskTest {

	/**
	 * A fresh folder per test holds saved property files and the digit copies.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static ConsoleDriver start(String task) throws Exception {
		// A null task picks the default Property.ini; "OrLogic" gives
		// resorce/DaiJaProperty_OrLogic.ini.
		return ConsoleDriver.start(new File("resorce/" + (task == null ? "Property.ini" : "DaiJaProperty_" + task + ".ini")));
	}

	@Test
	public void andLogicLearnsItsTableAndSaveKeepsTheViewerBounds() throws Exception {
		ConsoleDriver driver = start(null);
		driver.run();
		AndLogic task = (AndLogic) driver.task();

		// The last epoch's outputs equal the teachers for all four inputs.
		assertArrayEquals(task.patternData[3], task.patternData[2], 0.0);
		assertEquals(new Rectangle(0, 490, 640, 500), task.patternViewer.getBounds());
		assertEquals(new Rectangle(640, 490, 640, 500), task.graphViewer.getBounds());

		// The move runs on the event thread and finishes before Save reads the bounds.
		SwingUtilities.invokeAndWait(() -> task.patternViewer.setBounds(5, 6, 300, 200));
		ConsoleDriver.click(driver.propertyViewer(), "Save");
		// A null name accepts the file name the dialog proposes, placed in the temporary folder.
		File saved = ConsoleDriver.answer(folder.getRoot(), null);
		// Save writes after the dialog closes, so the test waits until the file has content.
		ConsoleDriver.waitFor(() -> saved.length() > 0);
		String text = Files.readString(saved.toPath());
		// Only the moved viewer's line changes, so Save writes the live window bounds.
		assertTrue(text, text.contains("BND,BoundsProperty,patternBounds,5,6,300,200,"));
		assertTrue(text, text.contains("BND,BoundsProperty,graphBounds,640,490,640,500,"));
	}

	@Test
	public void orLogicLearnsItsTable() throws Exception {
		ConsoleDriver driver = start("OrLogic");
		driver.run();
		OrLogic task = (OrLogic) driver.task();

		assertArrayEquals(task.patternData[3], task.patternData[2], 0.0);
	}

	@Test
	public void exorLogicPrintsTheWeightsOfItsLayers() throws Exception {
		ConsoleDriver driver = start("ExorLogic");
		String log = driver.run();

		for (String name : new String[] {"middleLayer", "outputLayer"}) {
			// With setAccessible, getDeclaredField reaches the field whatever its access.
			Field field = ExorLogic.class.getDeclaredField(name);
			field.setAccessible(true);
			LinearLayer layer = (LinearLayer) field.get(driver.task());
			assertTrue(log.contains(DJ.arrayToString(layer.getW())));
			assertTrue(log.contains(DJ.arrayToString(layer.getB())));
		}
	}

	@Test
	public void curveFitErrorFalls() throws Exception {
		List<Double> errors = ConsoleDriver.values(start("CurveFit").run(), "aveError = ");

		// The last error must be under a tenth of the first, e.g. a first error of 0.5 needs a
		// last one below 0.05.
		assertTrue(errors.toString(), errors.get(errors.size() - 1) < errors.get(0) / 10);
	}

	@Test
	public void classifierLearnsTheSpecies() throws Exception {
		String log = start("Classifier").run();

		List<Double> trialErrors = ConsoleDriver.values(log, "Trial SQ-Root Error = ");
		assertTrue(trialErrors.toString(), Collections.min(trialErrors) < trialErrors.get(0));
		// Samples 0, 1 and 2 get their highest probability at index 0, 1 and 2.
		for (int i = 0; i < 3; i++) {
			// The empty label collects every number after the sample's header. p.get(0) is the
			// sample index i from the header itself, so the three probabilities are p.get(1) to
			// p.get(3).
			List<Double> p = ConsoleDriver.values(log.substring(log.indexOf("推定確率）" + i + " = =\n[")), "");
			assertEquals(Collections.max(p.subList(1, 4)), p.get(i + 1));
		}
	}

	@Test
	public void imageRecognizerLearnsTheDigits() throws Exception {
		// Replacements go in old/new pairs: 300 epochs become 4 and interval 5 becomes 1, which
		// shortens the run.
		String log = runDigits("ImageRecognizer", "epoch,300,", "epoch,4,", "interval,5,", "interval,1,");

		assertTrue(log.contains("inputImage.getLength(DIM_1ST)=1797"));
		assertTrue(log.contains("inputImage.getLength(DIM_2ND)=64"));
		assertTrue(log.contains("targetNum=1797"));
		assertRatioRises(log);
	}

	@Test
	public void convNetLearnsTheDigits() throws Exception {
		String log = runDigits("ConvNet", "epoch,501,", "epoch,6,");

		assertTrue(log.contains("入力画像の枚数=1797,  入力画像の要素数=64"));
		assertTrue(log.contains("targetNum=1797"));
		assertRatioRises(log);
	}

	/** Runs the task from a copy of its property file with the replacements, beside copies of the digit files. */
	private String runDigits(String task, String... replacement) throws Exception {
		String text = Files.readString(new File("resorce/DaiJaProperty_" + task + ".ini").toPath());
		// An odd count of replacements throws on replacement[i + 1], and a text that is absent is
		// passed over with no error.
		for (int i = 0; i < replacement.length; i += 2) {
			text = text.replace(replacement[i], replacement[i + 1]);
		}
		File file = new File(folder.getRoot(), task + ".ini");
		Files.writeString(file.toPath(), text);
		// The data files sit beside the copied property file so the task finds them in that
		// folder.
		for (String data : new String[] {"input_image.txt", "target_text.txt"}) {
			Files.copy(new File("resorce", data).toPath(), new File(folder.getRoot(), data).toPath());
		}
		return ConsoleDriver.start(file).run();
	}

	private static void assertRatioRises(String log) {
		List<Double> ratio = ConsoleDriver.values(log, "正答比率=");
		double last = ratio.get(ratio.size() - 1);
		// The last ratio must beat the first and exceed 50: a run from 12 to 87 passes, but one
		// from 40 to 45 fails.
		assertTrue(ratio.toString(), last > ratio.get(0) && last > 50);
	}
}
