/*
 * Implements max pooling over several planes, each handled by its own PoolingFrame using
 * non-overlapping windows. initialize must run first. It fixes the output size that the frames
 * allocate with and adds each frame's x, y, dEdX and dEdY to the inherited lists. set_xList can
 * later point the frames at other input arrays. forward records each window's maximum and where it
 * sat, backward sends each output gradient back to only that cell, and update does nothing because
 * there are no parameters.
 */
package layer;

import java.util.ArrayList;
import java.util.Arrays;

public class PoolingLayer extends PlaneLayer {
    private int padding;
    private int allNodeNum;
    private int frameNum;
    private final ArrayList<PoolingFrame> frameList = new ArrayList<>();

    public PoolingLayer(int inputNodeRow, int inputNodeCol) {
        super(inputNodeRow, inputNodeCol);
    }

    public void initialize(int frameNum, int padding, int poolingRow, int poolingCol) {
        this.frameNum = frameNum;
        this.padding = padding;
        // Padding adds that many cells of 0 on each side; they are not stored, the frames skip
        // them. Example: 24 rows, padding 0, pool 2 give 12.
        outNodeRow = (inNodeRow + padding * 2) / poolingRow;
        outNodeCol = (inNodeCol + padding * 2) / poolingCol;
        // Counts output cells over all frames; for example, 6 frames of 12 by 12 give 864.
        allNodeNum = frameNum * outNodeRow * outNodeCol;

        for (int i = 0; i < frameNum; i++) {
            // Each frame gets its own input array sized to the unpadded input, built only after
            // the output sizes above are set.
            PoolingFrame pf = new PoolingFrame(inNodeRow, inNodeCol, poolingRow, poolingCol);
            frameList.add(pf);
            xList.add(pf.getX());
            yList.add(pf.getY());
            dEdXList.add(pf.get_dEdX());
            dEdYList.add(pf.get_dEdY());
        }
    }

    @Override
    public void set_xList(ArrayList<double[][]> xList) {
        this.xList = xList;
        // Points each frame's x at the given array. More arrays than frames makes get(k) throw,
        // and fewer leaves the later frames on their previous arrays.
        for (int k = 0; k < xList.size(); k++) {
            frameList.get(k).setX(xList.get(k));
        }
    }

    @Override
    public void forward() {
        for (int i = 0; i < frameNum; i++) {
            frameList.get(i).calcuOutput();
        }
    }

    @Override
    public void backward() {
        for (int i = 0; i < frameNum; i++) {
            frameList.get(i).backward();
        }
    }

    @Override
    public void update() {}

    class PoolingFrame {
        private final int poolingRow;
        private final int poolingCol;
        private double[][] x;
        private double[][] y;
        private double[][] dEdX;
        private double[][] dEdY;
        /**
         * Offsets of each window's winner within its window, not absolute positions; backward adds
         * the window origin back.
         */
        private final int[][] maxRow;
        private final int[][] maxCol;

        public PoolingFrame(int inputNodeRow, int inputNodeCol, int poolingRow, int poolingCol) {
            this.poolingRow = poolingRow;
            this.poolingCol = poolingCol;
            x = new double[inputNodeRow][inputNodeCol];
            y = new double[outNodeRow][outNodeCol];
            dEdX = new double[inputNodeRow][inputNodeCol];
            dEdY = new double[outNodeRow][outNodeCol];
            maxRow = new int[outNodeRow][outNodeCol];
            maxCol = new int[outNodeRow][outNodeCol];
        }

        public double[][] getX() {
            return x;
        }

        public void setX(double[][] x) {
            this.x = x;
        }

        public double[][] getY() {
            return y;
        }

        public void setY(double[][] y) {
            this.y = y;
        }

        public double[][] get_dEdX() {
            return dEdX;
        }

        public void set_dEdX(double[][] dEdX) {
            this.dEdX = dEdX;
        }

        public double[][] get_dEdY() {
            return dEdY;
        }

        public void set_dEdY(double[][] dEdY) {
            this.dEdY = dEdY;
        }

        /**
         * 计算输出
         */
        private void calcuOutput() {
            for (int i = 0; i < outNodeRow; i++) {
                for (int j = 0; j < outNodeCol; j++) {
                    // Starting at 0.0 means a window with no positive value outputs 0 and records
                    // offset (0, 0), which with padding can be a padded cell. The strict > keeps
                    // the first of equal maxima in row-major order, so [[1, 3], [3, 2]] records
                    // (0, 1).
                    double max = 0.0;
                    int maxI = 0, maxJ = 0;

                    for (int m = 0; m < poolingRow; m++) {
                        for (int n = 0; n < poolingCol; n++) {
                            // Window step equals window size, so windows never overlap. Padded
                            // cells lie outside x and count as 0, which never beats max.
                            int p = i * poolingRow + m - padding;
                            int q = j * poolingCol + n - padding;
                            // The bounds come from the current x, which set_xList may have
                            // replaced.
                            if (p < 0 || q < 0 || p >= x.length || q >= x[0].length) continue;
                            double val = x[p][q];
                            if (val > max) {
                                max = val;
                                maxI = m;
                                maxJ = n;
                            }
                        }
                    }

                    y[i][j] = max;
                    maxRow[i][j] = maxI;
                    maxCol[i][j] = maxJ;
                }
            }
        }

        private void backward() {
            // Every cell that is not its window's maximum gets 0.
            for (double[] row : dEdX) Arrays.fill(row, 0.0);
            for (int i = 0; i < outNodeRow; i++) {
                for (int j = 0; j < outNodeCol; j++) {
                    // Example: pool 2, padding 0, i = 3 and a maxRow of 1 give row 7.
                    int p = poolingRow * i + maxRow[i][j] - padding;
                    int q = poolingCol * j + maxCol[i][j] - padding;
                    // Only the recorded max position gets the gradient; a padded one has no cell
                    // to take it.
                    if (p < 0 || q < 0 || p >= dEdX.length || q >= dEdX[0].length) continue;
                    // Plain assignment is enough because the windows never overlap, so no two
                    // outputs reach the same cell.
                    dEdX[p][q] = dEdY[i][j];
                }
            }
        }

        public void update() {}
    }
}
