/*
 * Keeps a growing history of points, each an epoch with one value per series, and paints a line
 * chart of it. updateGraph appends under a lock and asks for a repaint. The panel's paintComponent
 * calls drawGraph, which rereads the whole history under the same lock, rescales y to the current
 * minimum and maximum over all series, and draws one coloured line per name. The window takes
 * saved bounds from the property viewer when there are any.
 */
package view;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import util.DJ;

/**
 * Draws one line a data series against the epoch, x from 0 to epoch, y scaled to the values seen.
 */
public class GraphViewer extends JFrame {
	public static final String BOUNDS_NAME = "graphBounds";
	private static final int MARGIN = 40;
	private static final Color[] LINE_COLOR = {Color.RED, Color.BLUE, Color.GREEN.darker(), Color.MAGENTA, Color.ORANGE};
	private final int epoch;
	private final String[] dataName;
	/**
	 * epochList and dataList are parallel, so index n in both is one point; they are only touched
	 * while holding dataList's lock.
	 */
	private final ArrayList<Integer> epochList = new ArrayList<>();
	private final ArrayList<double[]> dataList = new ArrayList<>();

	GraphViewer(int epoch, String[] dataName) {
		this.epoch = epoch;
		this.dataName = dataName;
		setTitle("DaiJa : Graph viewer");
		// Closing a viewer never ends the program.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		JPanel graphPanel = new JPanel() {
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				drawGraph(g, getWidth(), getHeight());
			}
		};
		graphPanel.setBackground(Color.WHITE);
		getContentPane().add(graphPanel);

		Rectangle rect = DJ.getPropertyViewer().getBoundsValue(BOUNDS_NAME);
		if(rect != null)  setBounds(rect);
		else              setBounds(600, 400, 400, 400);
	}

	/**
	 * Adds one point a series at epoch i.
	 * @param i epoch
	 * @param graphData one value a series, in the order of dataName
	 */
	public void updateGraph(int i, double[] graphData) {
		synchronized (dataList) {
			epochList.add(i);
			// Cloned so the caller may reuse its array for the next epoch without changing points
			// already stored.
			dataList.add(graphData.clone());
		}
		repaint();
	}

	private void drawGraph(Graphics g, int width, int height) {
		synchronized (dataList) {
			double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
			for (double[] data : dataList) {
				for (double value : data) {
					min = Math.min(min, value);
					max = Math.max(max, value);
				}
			}
			// Covers no data, where min and max are still at their start values, and a flat
			// series: values all 0.3 give the range -0.2 to 0.8.
			if (!(max > min)) {
				min = dataList.isEmpty() ? 0.0 : min - 0.5;
				max = min + 1.0;
			}
			int plotWidth = width - 2 * MARGIN, plotHeight = height - 2 * MARGIN;
			g.setColor(Color.GRAY);
			g.drawRect(MARGIN, MARGIN, plotWidth, plotHeight);
			g.drawString(String.format("%.3g", max), 2, MARGIN + 5);
			g.drawString(String.format("%.3g", min), 2, MARGIN + plotHeight);
			g.drawString("0", MARGIN, height - MARGIN + 15);
			g.drawString("epoch " + epoch, MARGIN + plotWidth - 60, height - MARGIN + 15);

			for (int k = 0; k < dataName.length; k++) {
				g.setColor(LINE_COLOR[k % LINE_COLOR.length]);
				g.drawString(dataName[k], MARGIN + 10 + k * (plotWidth / dataName.length), MARGIN - 10);
				int lastX = 0, lastY = 0;
				for (int n = 0; n < dataList.size(); n++) {
					// x comes from the epoch: with a plot width of 320 and epoch 100, point 50
					// gives 40 + 160 = 200. max(epoch, 1) stops a division by 0.
					int px = MARGIN + (int) ((double) plotWidth * epochList.get(n) / Math.max(epoch, 1));
					// Screen y grows downward, so min lands on the bottom edge and max on the top.
					int py = MARGIN + plotHeight - (int) (plotHeight * (dataList.get(n)[k] - min) / (max - min));
					if (n > 0) g.drawLine(lastX, lastY, px, py);
					lastX = px;
					lastY = py;
				}
			}
		}
	}
}
