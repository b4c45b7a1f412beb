/*
 * Packs one or two pattern type codes and arrays into two parallel arrays, matched by index, and
 * passes them to launch, which creates and shows the window. getPatternViewer hands the window out
 * afterwards.
 */
package view;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import util.LogEditor;

/**
 * Builds a PatternViewer on the Swing event thread and waits for it, so that getPatternViewer()
 * returns it.
 */
public class PatternViewerLauncher {
	private PatternViewer patternViewer;

	public PatternViewerLauncher(int patternType0, double[][] pattern0) {
		launch(new int[] {patternType0}, new Object[] {pattern0});
	}

	public PatternViewerLauncher(int patternType0, double[][] pattern0, int patternType1, double[][] pattern1) {
		launch(new int[] {patternType0, patternType1}, new Object[] {pattern0, pattern1});
	}

	public PatternViewerLauncher(int patternType0, double[][][] pattern0, int patternType1, double[][] pattern1) {
		launch(new int[] {patternType0, patternType1}, new Object[] {pattern0, pattern1});
	}

	public PatternViewerLauncher(int patternType0, double[][][] pattern0, int patternType1, double[][][] pattern1) {
		launch(new int[] {patternType0, patternType1}, new Object[] {pattern0, pattern1});
	}

	private void launch(int[] patternType, Object[] pattern) {
		try {
			// invokeAndWait throws an Error if called on the event thread itself, so these
			// constructors must be called from another thread.
			SwingUtilities.invokeAndWait(() -> {
				patternViewer = new PatternViewer(patternType, pattern);
				patternViewer.setVisible(true);
			});
		} catch (InterruptedException | InvocationTargetException e) {
			// After an interruption or a failure inside the viewer's constructor only this log
			// line remains, and getPatternViewer may return null.
			LogEditor.print("***** ERROR ***** PatternViewerLauncher: " + e);
		}
	}

	public PatternViewer getPatternViewer() {
		return patternViewer;
	}
}
