/*
 * Subclasses implement descent as one parameter update from accumulated gradients.
 */
package layer;

abstract class GradientDescent {
    abstract void descent();
}
