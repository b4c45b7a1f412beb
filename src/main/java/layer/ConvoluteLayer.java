/*
 * Implements a convolution layer where several filters slide over one shared input plane, and each
 * filter produces its own output plane through ReLU. initialize must run first. It sets the output
 * size that the filters use to allocate their arrays, and it adds each filter's x, y, dEdX and
 * dEdY arrays to the inherited lists. forward, backward and update each loop over the filters in
 * order. backward adds weight and bias gradients into per-filter sums, and update passes those
 * sums to the chosen optimizer, which applies them and then zeroes them.
 */
package layer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import util.DJ;

public class ConvoluteLayer extends PlaneLayer {
    private double eta;
    private double initialCoef;
    private Random randum;
    private int filterNum;
    private final ArrayList<Filter> filterList = new ArrayList<>();
    /**
     * Holds each filter's own filterWeight array, not a copy, added in the same order as
     * filterList.
     */
    private ArrayList<double[][]> filterWeightList = new ArrayList<>();

    public ConvoluteLayer(int inputNodeRow, int inputNodeCol) {
        super(inputNodeRow, inputNodeCol);
    }

    public void initialize(double eta, double initialCoef,
                           int filterNum, int filterHight, int filterWidth,
                           int filterStride, int gradientDescentType) {
        this.eta = eta;
        this.initialCoef = initialCoef;
        this.filterNum = filterNum;

        // This is convolution without padding, and integer division drops a partial last window.
        // Example: 28 rows, filter 5, stride 2 give 23 / 2 + 1 = 12. These sizes must be set
        // before the Filter constructors below read them.
        outNodeRow = (inNodeRow - filterHight) / filterStride + 1;
        outNodeCol = (inNodeCol - filterWidth) / filterStride + 1;

        randum = DJ.getRandom();
        // One input array is shared by every filter and is added to the input list once per
        // filter, so writing into it feeds all filters.
        double[][] x = new double[inNodeRow][inNodeCol];
        for (int i = 0; i < filterNum; i++) {
            Filter filter = new Filter(filterHight, filterWidth, filterStride);
            filter.initialize(gradientDescentType);
            filterList.add(filter);
            filter.setX(x);
            xList.add(filter.getX());
            yList.add(filter.getY());
            dEdXList.add(filter.get_dEdX());
            dEdYList.add(filter.get_dEdY());
            filterWeightList.add(filter.getFilterWeight());
        }
    }

    @Override
    public void set_dEdYList(ArrayList<double[][]> dEdYList) {
        this.dEdYList = dEdYList;
        // Points each filter's dEdY at the matching incoming array. A list longer than filterList
        // makes get(k) throw, and a shorter one leaves the remaining filters on their old arrays.
        for (int k = 0; k < dEdYList.size(); k++) {
            filterList.get(k).set_dEdY(dEdYList.get(k));
        }
    }

    /**
     * Returns the live arrays, so changing a value in one changes that filter's weights.
     */
    public ArrayList<double[][]> getFilterWeightList() {
        return filterWeightList;
    }

    /**
     * Replaces only the list kept here; each Filter's filterWeight field still points at the array
     * it already holds.
     */
    public void setFilterWeightList(ArrayList<double[][]> filterWeightList) {
        this.filterWeightList = filterWeightList;
    }

    @Override
    public void forward() {
        for (int i = 0; i < filterNum; i++) {
            filterList.get(i).calcuOutput();
        }
    }

    @Override
    public void backward() {
        for (int i = 0; i < filterNum; i++) {
            filterList.get(i).calcuGradient();
        }
    }

    @Override
    public void update() {
        for (int i = 0; i < filterNum; i++) {
            // If backward ran several times before this, the summed gradients of all those calls
            // are applied in one step.
            filterList.get(i).gradientDescent.descent();
        }
    }

    /**
     * Holds one kernel, its bias, its forward state and its gradient sums; it reads eta,
     * initialCoef, the random source and the output size from the enclosing layer.
     */
    class Filter {
        private final int filterHight;
        private final int filterWidth;
        private final int filterStride;
        private double[][] x;
        private double[][] y;
        private double[][] filterWeight;
        private double filterBias;
        /**
         * Pre-activation values kept from forward so that backward can apply the ReLU slope.
         */
        private final double[][] u;
        private double[][] dEdX;
        private double[][] dEdY;
        /**
         * These sums grow across backward calls and are zeroed only by descent.
         */
        private final double[][] dEdW_sum;
        private double dEdB_sum;
        /**
         * Running sums of squared gradients for AdaGrad; initialize starts them at 1.0e-8, so the
         * first square root is not zero.
         */
        private final double[][] hWeight;
        private double hBias;
        private GradientDescent gradientDescent;

        public Filter(int filterHight, int filterWidth, int filterStride) {
            this.filterHight = filterHight;
            this.filterWidth = filterWidth;
            this.filterStride = filterStride;
            filterWeight = new double[filterHight][filterWidth];
            filterBias = 0.0;
            u = new double[outNodeRow][outNodeCol];
            y = new double[outNodeRow][outNodeCol];
            dEdX = new double[inNodeRow][inNodeCol];
            dEdY = new double[outNodeRow][outNodeCol];
            dEdW_sum = new double[filterHight][filterWidth];
            dEdB_sum = 0.0;
            hWeight = new double[filterHight][filterWidth];
            hBias = 0.0;
        }

        public void initialize(int gradientDescentType) {
            for (int i = 0; i < filterHight; i++) {
                for (int j = 0; j < filterWidth; j++) {
                    filterWeight[i][j] = initialCoef * randum.nextGaussian();
                    hWeight[i][j] = 1.0e-8;
                }
                filterBias = initialCoef * randum.nextGaussian();
                hBias = 1.0e-8;
            }

            // ADA_GRAD selects AdaGrad; SGD and any other code fall through to plain SGD.
            switch (gradientDescentType) {
                case ADA_GRAD:
                    gradientDescent = new AdaGrad();
                    break;
                case SGD:
                default:
                    gradientDescent = new SGD();
                    break;
            }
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

        public double[][] getFilterWeight() {
            return filterWeight;
        }

        public void setFilterWeight(double[][] filterWeight) {
            this.filterWeight = filterWeight;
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
            // The largest row read is (outNodeRow - 1) * stride + filterHight - 1, which the size
            // formula keeps inside x. Example: stride 2, i = 3, m = 1 reads row 7.
            for (int i = 0; i < outNodeRow; i++) {
                for (int j = 0; j < outNodeCol; j++) {
                    u[i][j] = filterBias;
                    for (int m = 0; m < filterHight; m++) {
                        for (int n = 0; n < filterWidth; n++) {
                            int p = i * filterStride + m;
                            int q = j * filterStride + n;
                            u[i][j] += x[p][q] * filterWeight[m][n];
                        }
                    }

                    // 激活函数 relu
                    if (u[i][j] <= 0.0) {
                        y[i][j] = 0.0;
                    } else {
                        y[i][j] = u[i][j];
                    }
                }
            }
        }

        /**
         * 反向传播梯度
         */
        private void calcuGradient() {
            // dE/dX is the sum over the windows that hold the cell, so it starts from 0 each pass.
            for (double[] row : dEdX) Arrays.fill(row, 0.0);
            for (int i = 0; i < outNodeRow; i++) {
                for (int j = 0; j < outNodeCol; j++) {
                    double delta = dEdY[i][j];

                    // ReLU derivative: cells whose pre-activation was not positive pass no
                    // gradient.
                    if (u[i][j] > 0.0) {
                        for (int m = 0; m < filterHight; m++) {
                            for (int n = 0; n < filterWidth; n++) {
                                int p = i * filterStride + m;
                                int q = j * filterStride + n;
                                double deltaX = delta * x[p][q];
                                // Weight gradient is the input cell times the output error, summed
                                // over every window position.
                                dEdW_sum[m][n] += deltaX;
                                dEdX[p][q] += delta * filterWeight[m][n];
                            }
                        }
                        dEdB_sum += delta;
                    }
                }
            }
        }

        /**
         * Each parameter drops by eta times its summed gradient. Example: eta 0.1 and a sum of 2.0
         * lower it by 0.2. The sum is zeroed afterwards so the next batch starts from 0.
         */
        class SGD extends GradientDescent {
            @Override
            void descent() {
                filterBias -= eta * dEdB_sum;
                dEdB_sum = 0.0;
                for (int i = 0; i < filterHight; i++) {
                    for (int j = 0; j < filterWidth; j++) {
                        filterWeight[i][j] -= eta * dEdW_sum[i][j];
                        dEdW_sum[i][j] = 0.0;
                    }
                }
            }
        }

        class AdaGrad extends GradientDescent {
            @Override
            void descent() {
                // The squared gradient is added before the step, so the divisor already includes
                // it. Example: a first gradient of 2.0 gives h of about 4.0 and a change of eta /
                // 2 * 2 = eta, and later steps shrink as h grows.
                hBias += dEdB_sum * dEdB_sum;
                filterBias -= eta / Math.sqrt(hBias) * dEdB_sum;
                dEdB_sum = 0.0;
                for (int i = 0; i < filterHight; i++) {
                    for (int j = 0; j < filterWidth; j++) {
                        hWeight[i][j] += dEdW_sum[i][j] * dEdW_sum[i][j];
                        filterWeight[i][j] -= eta / Math.sqrt(hWeight[i][j]) * dEdW_sum[i][j];
                        dEdW_sum[i][j] = 0.0;
                    }
                }
            }
        }
    }
}
