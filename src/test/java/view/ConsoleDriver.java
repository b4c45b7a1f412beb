package view;

import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Test helper: starts the program as Console.main does and works its windows as a user would,
 * answering each file dialog from the test thread.
 */
public class ConsoleDriver {
	public final Console console;

	private ConsoleDriver(Console console) {
		this.console = console;
	}

	/** Starts the program and picks the property file in the start dialog. */
	public static ConsoleDriver start(File propertyFile) throws Exception {
		// Windows shown before the call are skipped, so a Console left by an earlier test is never
		// picked.
		List<Window> before = List.of(Window.getWindows());
		Console.main(new String[0]);
		answer(propertyFile.getAbsoluteFile().getParentFile(), propertyFile.getName());
		waitFor(() -> newConsole(before) != null);
		return new ConsoleDriver(newConsole(before));
	}

	private static Console newConsole(List<Window> before) {
		for (Window window : Window.getWindows()) {
			if (window instanceof Console && window.isShowing() && !before.contains(window)) return (Console) window;
		}
		return null;
	}

	/** Answers the showing file dialog with dir/name, or with the file it proposes where name is null. */
	public static File answer(File dir, String name) throws Exception {
		FileDialog[] dialog = new FileDialog[1];
		// The one-element array lets the lambda store the dialog; the last showing FileDialog
		// wins.
		waitFor(() -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof FileDialog && window.isShowing()) dialog[0] = (FileDialog) window;
			}
			return dialog[0] != null;
		});
		// The dialog shows before its modal loop runs on the EDT; a hide in between would leave that loop waiting.
		SwingUtilities.invokeAndWait(() -> { });
		File file = new File(dir, name != null ? name : dialog[0].getFile());
		dialog[0].setDirectory(dir.getAbsolutePath() + "/");
		dialog[0].setFile(file.getName());
		// Hiding the modal dialog ends its show, and the program then reads the directory and file
		// set here.
		dialog[0].setVisible(false);
		return file;
	}

	/** Clicks a button of the window by its text, as the user does; it does not wait for the action. */
	public static void click(Window window, String text) {
		AbstractButton button = find(window, AbstractButton.class, text);
		// invokeLater keeps this thread free when the click opens a modal dialog this thread must
		// answer.
		SwingUtilities.invokeLater(button::doClick);
	}

	public void click(String text) {
		click(console, text);
	}

	public task.Task task() {
		return console.task;
	}

	public PropertyViewer propertyViewer() {
		return console.getPropertyViewer();
	}

	public String log() {
		// The log is the first JTextArea in the console.
		return find(console, JTextArea.class, null).getText();
	}

	/** Waits until the log holds the text, and returns the log. */
	public String waitForLog(String text) throws Exception {
		try {
			waitFor(() -> log().contains(text));
		} catch (AssertionError e) {
			// The timeout is rethrown with the whole log, to show what was printed instead.
			throw new AssertionError("no " + text + " in the log:\n" + log());
		}
		return log();
	}

	/** Runs the task of the property file to its end (its log still for half a second), and returns the log. */
	public String run() throws Exception {
		click("Run / Pause");
		String log = waitForLog("End of all epoch");
		// Returns only after the log stays unchanged for 500 ms, so output written after the end
		// line is included.
		do {
			log = log();
			Thread.sleep(500);
		} while (!log.equals(log()));
		return log;
	}

	/** Every number in the log that follows the label, in order. */
	public static List<Double> values(String log, String label) {
		List<Double> values = new ArrayList<>();
		// The label is quoted, so regex characters in it match literally. A match of only "-" or
		// "." makes parseDouble throw.
		Matcher matcher = Pattern.compile(Pattern.quote(label) + "\\s*([-0-9.E]+)").matcher(log);
		while (matcher.find()) values.add(Double.parseDouble(matcher.group(1)));
		return values;
	}

	public static void waitFor(BooleanSupplier condition) throws Exception {
		// Polls every 50 ms and gives up with an AssertionError after 60 seconds.
		long end = System.currentTimeMillis() + 60_000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(50);
		}
	}

	/** The first component of the type, with the text where text is not null. */
	public static <T extends Component> T find(Container container, Class<T> type, String text) {
		for (Component component : container.getComponents()) {
			// A non-null text casts to AbstractButton, so text can be given only for button types.
			if (type.isInstance(component) && (text == null || text.equals(((AbstractButton) component).getText()))) {
				return type.cast(component);
			}
			// The search is depth-first in component order; null is returned when nothing matches.
			if (component instanceof Container) {
				T found = find((Container) component, type, text);
				if (found != null) return found;
			}
		}
		return null;
	}
}
