package view;

import java.awt.GridLayout;
import java.awt.Rectangle;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import util.DJ;

/**
 * Shows a task's patterns, one panel a pattern side by side. The task hands over its arrays at
 * each reporting epoch; their sizes may differ from the first ones.
 */
public class PatternViewer extends JFrame {
	public static final String BOUNDS_NAME = "patternBounds";
	private final PatternPanel[] panels;

	PatternViewer(int[] patternType, Object[] pattern) {
		setTitle("DaiJa : Pattern viewer");
		// Closing a viewer never ends the program.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// One row, with one column for each pattern.
		getContentPane().setLayout(new GridLayout(1, pattern.length));
		panels = new PatternPanel[pattern.length];
		for (int i = 0; i < pattern.length; i++) {
			panels[i] = new PatternPanel(patternType[i], pattern[i]);
			getContentPane().add(panels[i]);
		}

		Rectangle rect = DJ.getPropertyViewer().getBoundsValue(BOUNDS_NAME);
		if(rect != null)  setBounds(rect);
		else              setBounds(0, 400, 600, 400);
	}

	/**
	 * Each call must hold a pattern for every panel. Extra patterns are ignored.
	 */
	public void updatePattern(double[][] pattern0) {
		update(new Object[] {pattern0});
	}

	public void updatePattern(double[][] pattern0, double[][] pattern1) {
		update(new Object[] {pattern0, pattern1});
	}

	public void updatePattern(double[][][] pattern0, double[][] pattern1) {
		update(new Object[] {pattern0, pattern1});
	}

	public void updatePattern(double[][][] pattern0, double[][][] pattern1) {
		update(new Object[] {pattern0, pattern1});
	}

	private void update(Object[] pattern) {
		for (int i = 0; i < panels.length; i++) {
			// Only the reference changes, and the panel reads it when it paints.
			panels[i].pattern = pattern[i];
		}
		// repaint may be called from the task's thread.
		repaint();
	}
}
