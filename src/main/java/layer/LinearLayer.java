/*
 * Runs one fully connected layer through three phases that must come in order. forward fills u and
 * y from x. backward turns dE/dy into dE/dx and adds this sample's weight and bias gradients to
 * running sums. update hands those sums to an inner SGD or AdaGrad object, which moves w and b and
 * zeroes the sums. initialize must run first, since it allocates every array, draws Gaussian
 * weights, loads the activator by class name and picks the descent type; layers are chained by
 * sharing arrays through setX and setdEdY.
 */
package layer;

import java.util.Random;

import active.Activator;

import util.DJ;
import util.LogEditor;

/**
 * Fully connected layer: u = w x + b, y = f(u). Gradients add up over backward calls until
 * update applies and clears them, so several samples can make one batch.
 */
public class LinearLayer extends Layer {
    private final int inNodeNum;
    private final int outNodeNum;
    private double eta;
    /**
     * Input vector; after setX it is the caller's array itself, so writes on either side are seen
     * by both.
     */
    private double[] x;
    private double[] u;
    private double[] y;
    private double[] c;
    private double[] e;
    private double[] dEdX;
    private double[] dEdY;
    private double[][] w;
    private double[] b;
    /**
     * Running sums of dE/dw and dE/db over every backward call since the last update; the descent
     * classes zero them.
     */
    private double[][] dEdW_sum;
    private double[] dEdB_sum;
    /**
     * AdaGrad's per-weight sums of squared batch gradients, never reset after initialize.
     */
    private double[][] hWeight;
    private double[] hBias;
    private Activator activator;
    private GradientDescent gradientDescent;

    public LinearLayer(int inNodeNum, int outNodeNum) {
        this.inNodeNum = inNodeNum;
        this.outNodeNum = outNodeNum;
    }

    @Override
    public void initialize(double eta, double initialCoef, String activatorName, int gradientDescentType) {
        this.eta = eta;
        x = new double[inNodeNum];
        u = new double[outNodeNum];
        y = new double[outNodeNum];
        c = new double[outNodeNum];
        e = new double[outNodeNum];
        dEdX = new double[inNodeNum];
        dEdY = new double[outNodeNum];
        w = new double[outNodeNum][inNodeNum];
        b = new double[outNodeNum];
        dEdW_sum = new double[outNodeNum][inNodeNum];
        dEdB_sum = new double[outNodeNum];
        hWeight = new double[outNodeNum][inNodeNum];
        hBias = new double[outNodeNum];

        Random randum = DJ.getRandom();
        for (int i = 0; i < outNodeNum; i++) {
            for (int j = 0; j < inNodeNum; j++) {
                w[i][j] = initialCoef * randum.nextGaussian();
                // A start above 0 keeps eta / sqrt(h) finite; with h at 0 and a zero gradient the
                // step would be infinity times 0, which is NaN.
                hWeight[i][j] = 1.0e-8;
            }
            b[i] = initialCoef * randum.nextGaussian();
            hBias[i] = 1.0e-8;
        }

        try {
            // The name must be the full class name of an Activator subclass with a no-argument
            // constructor; on failure the error is logged and activator is left unset.
            activator = (Activator) Class.forName(activatorName).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            LogEditor.print("***** ERROR ***** LinearLayer.initialize():");
            LogEditor.print("There is no activator " + activatorName + ".");
        }

        switch (gradientDescentType) {
            case ADA_GRAD:
                gradientDescent = new AdaGrad();
                break;
            case SGD:
            // Any type other than ADA_GRAD gets plain SGD.
            default:
                gradientDescent = new SGD();
                break;
        }
    }

    @Override
    public void forward() {
        for (int i = 0; i < outNodeNum; i++) {
            u[i] = b[i];
            for (int j = 0; j < inNodeNum; j++) {
                u[i] += w[i][j] * x[j];
            }
        }
        // The activator gets the whole vector because SoftMax's outputs depend on every u.
        activator.forward(u, y);
    }

    /**
     * Output layer: the error e = y - c is dE/dy.
     */
    @Override
    public void backward(double[] c) {
        for (int i = 0; i < outNodeNum; i++) {
            e[i] = y[i] - c[i];
            dEdY[i] = e[i];
        }
        backward();
    }

    @Override
    public void backward() {
        // dEdX is cleared on each call because it belongs to this sample only, while the weight
        // and bias sums keep adding up.
        for (int j = 0; j < inNodeNum; j++) {
            dEdX[j] = 0.0;
        }
        for (int i = 0; i < outNodeNum; i++) {
            // delta is dE/du; for example, dEdY 0.2 with a Sigmoid output y of 0.5 gives 0.2 *
            // 0.25 = 0.05.
            double delta = dEdY[i] * activator.derivative(u[i], y[i]);
            dEdB_sum[i] += delta;
            for (int j = 0; j < inNodeNum; j++) {
                dEdW_sum[i][j] += delta * x[j];
                // Uses w as it stands before update, so the gradient passed down matches this
                // forward pass.
                dEdX[j] += w[i][j] * delta;
            }
        }
    }

    @Override
    public void update() {
        gradientDescent.descent();
    }

    public double[] getX() {
        return x;
    }

    public void setX(double[] x) {
        this.x = x;
    }

    public double[] getY() {
        return y;
    }

    public double[] getC() {
        return c;
    }

    public double[] getE() {
        return e;
    }

    public double[] getdEdX() {
        return dEdX;
    }

    public void setdEdY(double[] dEdY) {
        this.dEdY = dEdY;
    }

    public double[] getB() {
        return b;
    }

    public double[][] getW() {
        return w;
    }

    class SGD extends GradientDescent {
        @Override
        void descent() {
            for (int i = 0; i < outNodeNum; i++) {
                // A plain step against the batch sum: eta 0.1 and a sum of 2 lower b by 0.2.
                b[i] -= eta * dEdB_sum[i];
                dEdB_sum[i] = 0.0;
                for (int j = 0; j < inNodeNum; j++) {
                    w[i][j] -= eta * dEdW_sum[i][j];
                    dEdW_sum[i][j] = 0.0;
                }
            }
        }
    }

    class AdaGrad extends GradientDescent {
        @Override
        void descent() {
            // Squared gradients build up over the whole run, so the step eta / sqrt(h) only
            // shrinks.
            for (int i = 0; i < outNodeNum; i++) {
                hBias[i] += dEdB_sum[i] * dEdB_sum[i];
                // On the first step h is 1e-8 + g², so the step is about eta times the sign of g:
                // with g = -3 and eta 1, b rises by almost exactly 1.
                b[i] -= eta / Math.sqrt(hBias[i]) * dEdB_sum[i];
                dEdB_sum[i] = 0.0;
                for (int j = 0; j < inNodeNum; j++) {
                    hWeight[i][j] += dEdW_sum[i][j] * dEdW_sum[i][j];
                    w[i][j] -= eta / Math.sqrt(hWeight[i][j]) * dEdW_sum[i][j];
                    dEdW_sum[i][j] = 0.0;
                }
            }
        }
    }
}
