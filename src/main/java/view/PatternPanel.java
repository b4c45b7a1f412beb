package view;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Draws one pattern of PatternViewer by its type:
 * 1 grey images, 2 rows x, y, c, 3 rows x0, x1, y, c, 4 rows a, b, p, k, 5 [sample][10][2].
 */
class PatternPanel extends JPanel {
	private static final int MARGIN = 20;
	private static final Color[] CLASS_COLOR = {Color.RED, Color.GREEN.darker(), Color.BLUE};
	private final int patternType;
	/**
	 * Written from the task's thread by PatternViewer.update and read on the event thread, hence
	 * volatile.
	 */
	volatile Object pattern;

	PatternPanel(int patternType, Object pattern) {
		this.patternType = patternType;
		this.pattern = pattern;
		setBackground(Color.WHITE);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Read once, so a replacement during painting cannot mix two patterns.
		Object data = pattern;
		switch (patternType) {
		case 1:
			// Type 1 takes one image or an array of them, and a single image is wrapped.
			drawImages(g, data instanceof double[][][] ? (double[][][]) data : new double[][][] {(double[][]) data});
			break;
		case 2:
			drawCurve(g, (double[][]) data);
			break;
		case 3:
			drawLogic(g, (double[][]) data);
			break;
		case 4:
			drawClasses(g, (double[][]) data);
			break;
		case 5:
			drawOutputs(g, (double[][][]) data);
			// Any other type draws nothing.
			break;
		}
	}

	/**
	 * Images side by side, in as many rows as columns, each scaled between its own minimum and
	 * maximum, the largest white.
	 */
	private void drawImages(Graphics g, double[][][] images) {
		// Example: 10 images give 4 columns and 3 rows.
		int columns = (int) Math.ceil(Math.sqrt(images.length));
		int rows = (images.length + columns - 1) / columns;
		int areaWidth = (getWidth() - MARGIN) / columns;
		int areaHeight = (getHeight() - MARGIN) / rows;
		for (int k = 0; k < images.length; k++) {
			double[][] image = images[k];
			double min = min(image, 0, image.length);
			// A constant image would divide by zero. The floor makes it all black.
			double range = Math.max(max(image, 0, image.length) - min, 1.0e-12);
			// Square cells that fit both width and height, at least 1 pixel.
			int cell = Math.max(1, Math.min((areaWidth - MARGIN / 2) / image[0].length,
					(areaHeight - MARGIN / 2) / image.length));
			int left = MARGIN + (k % columns) * areaWidth;
			int top = MARGIN + (k / columns) * areaHeight;
			for (int i = 0; i < image.length; i++) {
				for (int j = 0; j < image[i].length; j++) {
					// Example: min 0, range 2 and value 1 give grey 127.
					int level = (int) (255 * (image[i][j] - min) / range);
					g.setColor(new Color(level, level, level));
					g.fillRect(left + j * cell, top + i * cell, cell, cell);
				}
			}
		}
	}

	/**
	 * Output y (red) and teacher c (blue) against x.
	 */
	private void drawCurve(Graphics g, double[][] data) {
		double xMin = min(data, 0, 1), xMax = max(data, 0, 1);
		// y and c share one scale, rows 1 and 2.
		double yMin = min(data, 1, 3), yMax = max(data, 1, 3);
		g.setColor(Color.LIGHT_GRAY);
		g.drawRect(MARGIN, MARGIN, getWidth() - 2 * MARGIN, getHeight() - 2 * MARGIN);
		for (int j = 0; j < data[0].length; j++) {
			int px = toX(data[0][j], xMin, xMax);
			g.setColor(Color.BLUE);
			// The teacher is drawn first, so the output covers it where they meet.
			g.fillOval(px - 2, toY(data[2][j], yMin, yMax) - 2, 5, 5);
			g.setColor(Color.RED);
			g.fillOval(px - 2, toY(data[1][j], yMin, yMax) - 2, 5, 5);
		}
		g.drawString("y", MARGIN, MARGIN - 5);
		g.setColor(Color.BLUE);
		g.drawString("c", MARGIN + 20, MARGIN - 5);
	}

	/**
	 * Each sample at (x0, x1): the outer disc is the teacher c, the inner disc the output y, from
	 * blue (0) to red (1).
	 */
	private void drawLogic(Graphics g, double[][] data) {
		int radius = Math.max(4, Math.min(getWidth(), getHeight()) / 12);
		for (int j = 0; j < data[0].length; j++) {
			// The fixed range -0.25 to 1.25 leaves room around inputs 0 and 1.
			int px = toX(data[0][j], -0.25, 1.25);
			int py = toY(data[1][j], -0.25, 1.25);
			g.setColor(level(data[3][j]));
			g.fillOval(px - radius, py - radius, 2 * radius, 2 * radius);
			g.setColor(level(data[2][j]));
			g.fillOval(px - radius / 2, py - radius / 2, radius, radius);
		}
		g.setColor(Color.BLACK);
		g.drawString("outer: c, inner: y (blue 0, red 1)", MARGIN, MARGIN - 5);
	}

	/**
	 * Each sample at (a, b), coloured by its class index k, as strong as its probability p.
	 */
	private void drawClasses(Graphics g, double[][] data) {
		double aMin = min(data, 0, 1), aMax = max(data, 0, 1);
		double bMin = min(data, 1, 2), bMax = max(data, 1, 2);
		g.setColor(Color.LIGHT_GRAY);
		g.drawRect(MARGIN, MARGIN, getWidth() - 2 * MARGIN, getHeight() - 2 * MARGIN);
		for (int j = 0; j < data[0].length; j++) {
			// The class index is the row value cast to int, and colours repeat after three.
			Color color = CLASS_COLOR[(int) data[3][j] % CLASS_COLOR.length];
			// Clamped to 0.1..1, so unlikely samples stay visible.
			int alpha = (int) (255 * Math.min(1.0, Math.max(0.1, data[2][j])));
			g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha));
			g.fillOval(toX(data[0][j], aMin, aMax) - 4, toY(data[1][j], bMin, bMax) - 4, 9, 9);
		}
	}

	/**
	 * A row of ten cells a sample: the darker, the higher the output; the teacher's digit is
	 * marked red.
	 */
	private void drawOutputs(Graphics g, double[][][] data) {
		int cellWidth = Math.max(1, (getWidth() - 2 * MARGIN) / 10);
		// A fractional row height, so the rows span the panel exactly.
		double rowHeight = (double) (getHeight() - 2 * MARGIN) / data.length;
		for (int s = 0; s < data.length; s++) {
			int top = MARGIN + (int) (s * rowHeight);
			// Rounded boundaries let rows meet without gaps, with a height of at least 1 pixel.
			int height = Math.max(1, (int) ((s + 1) * rowHeight) - (int) (s * rowHeight));
			for (int k = 0; k < data[s].length; k++) {
				// Output 1 is black and 0 is white. Values outside 0..1 are clamped.
				int level = 255 - (int) (255 * Math.min(1.0, Math.max(0.0, data[s][k][0])));
				g.setColor(new Color(level, level, level));
				g.fillRect(MARGIN + k * cellWidth, top, cellWidth, height);
				// A teacher value of 0.5 or more marks the cell with a red strip.
				if (data[s][k][1] >= 0.5) {
					g.setColor(Color.RED);
					g.fillRect(MARGIN + k * cellWidth, top, Math.max(1, cellWidth / 6), height);
				}
			}
		}
		g.setColor(Color.BLACK);
		// Always labels ten columns, 0 to 9.
		for (int k = 0; k < 10; k++) {
			g.drawString(Integer.toString(k), MARGIN + k * cellWidth + cellWidth / 2, MARGIN - 5);
		}
	}

	private int toX(double value, double min, double max) {
		// The floor keeps an equal min and max from dividing by zero.
		return MARGIN + (int) ((getWidth() - 2 * MARGIN) * (value - min) / Math.max(max - min, 1.0e-12));
	}

	private int toY(double value, double min, double max) {
		// Screen y grows downward, so min sits at the bottom margin.
		return getHeight() - MARGIN - (int) ((getHeight() - 2 * MARGIN) * (value - min) / Math.max(max - min, 1.0e-12));
	}

	private static Color level(double value) {
		float v = (float) Math.min(1.0, Math.max(0.0, value));
		// 0 is blue and 1 is red. The clamp keeps the Color components within 0..1.
		return new Color(v, 0.2f, 1.0f - v);
	}

	/**
	 * Smallest value of rows from to to-1.
	 */
	private static double min(double[][] data, int from, int to) {
		// Rows with no values leave Double.MAX_VALUE.
		double min = Double.MAX_VALUE;
		for (int i = from; i < to; i++) {
			for (double value : data[i]) {
				min = Math.min(min, value);
			}
		}
		return min;
	}

	private static double max(double[][] data, int from, int to) {
		double max = -Double.MAX_VALUE;
		for (int i = from; i < to; i++) {
			for (double value : data[i]) {
				max = Math.max(max, value);
			}
		}
		return max;
	}
}
