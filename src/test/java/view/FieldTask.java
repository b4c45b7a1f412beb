package view;

import task.Task;

/** Test helper: a task with one field of each PRM type. */
public class FieldTask extends Task {
	/**
	 * The names and starting values match the PRM lines in PropertyViewerTest; the test checks
	 * them as the Before values.
	 */
	int count = 1;
	double rate = 0.5;
	float level = 0.25f;
	String label = "none";
}
