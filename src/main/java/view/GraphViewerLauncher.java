package view;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import util.LogEditor;

/**
 * Builds a GraphViewer on the Swing event thread and waits for it, so that getGraphViewer()
 * returns it.
 */
public class GraphViewerLauncher {
	private GraphViewer graphViewer;

	public GraphViewerLauncher(int epoch, int interval, String[] dataName, double[] graphData) {
		try {
			// Blocks until the frame is shown, so it must not be called on the event thread. On
			// failure only a log line is written, and getGraphViewer returns null.
			SwingUtilities.invokeAndWait(() -> {
				graphViewer = new GraphViewer(epoch, dataName);
				graphViewer.setVisible(true);
			});
		} catch (InterruptedException | InvocationTargetException e) {
			LogEditor.print("***** ERROR ***** GraphViewerLauncher: " + e);
		}
	}

	public GraphViewer getGraphViewer() {
		return graphViewer;
	}
}
