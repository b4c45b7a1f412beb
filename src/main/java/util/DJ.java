package util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import view.Console;
import view.GraphViewerLauncher;
import view.PatternViewerLauncher;
import view.PropertyViewer;

/**
 * Static helpers for activation functions, statistics and logging. The console is stored
 * statically when an instance is constructed.
 */
public class DJ {

    private static Console console;
    private static Random random;

    /**
     * Registers the console used by the static helpers.
     * @param aConsole console
     */
    public DJ(Console aConsole) {
        // The field is static, so the console of the most recently constructed DJ is used by every
        // caller.
        console = aConsole;
    }

    public static boolean checkDJ(){
        return console!= null;
    }
    /**
     * Create return random number with fixed seed
     * @return Random number
     */
    public static Random getRandom(){
        if(random == null){
            // The fixed seed makes this shared sequence the same on every run. Every caller draws
            // from the same Random.
            random = new Random(314159265L);
        }
        return random;
    }

    /**
     * Returns the numbers 0 to num-1 in shuffled order.
     * @param num count
     * @return shuffled list
     */
    public static ArrayList<Integer> permutationRandom(int num){
        ArrayList<Integer> list = new ArrayList<Integer>();
        for(int i = 0; i < num; i++)
            list.add(i);

        // shuffle(list) uses its own random source, not getRandom(), so this order differs between
        // runs. If num is zero or negative, the result is an empty list.
        Collections.shuffle(list);

        return list;
    }

    /**
     * Sigmoid Function.
     * @param x Input
     * @return Output
     */
    public static double sigmoid(double x) {
        // Example: sigmoid(0) = 0.5. For a very negative x, exp overflows to Infinity and the
        // result becomes 0.
        return 1 / (1 + Math.exp(-x));
    }

    /**
     * Hyperbolic tangent; output is in the range (-1, +1).
     * 
     * @param x Input
     * @return Output
     */
    public static double tanh(double x) {
        return Math.tanh(x);
    }

    /**
     * ReLU is Rectified Linear Unit, also called ramp function;
     * @param x input
     * @return output
     */
    public static double reLU(double x){
        double y;

        // x = 0 falls into this branch and gives 0.
        if(x <= 0)
            y = 0;
        else
            y = x;

        return y;
    }

    /**
     * LeakyReLU: like ReLU, but returns 0.01*x for x <= 0.
     * @param x input
     * @return output
     */
    public static double leakyReLU(double x){
        double y;

        // Example: leakyReLU(-2) = -0.02, while leakyReLU(3) = 3.
        if(x <= 0)
            y = 0.01*x;
        else
            y = x;

        return y;
    }

    /**
     * If parameter is true then return 1.
     * If parameter is false then return 0.
     * @param b input parameter 
     * @return 1 or 0
     */
    public static int boolToInt(boolean b){
        int i;
        if(b)
            i = 1;
        else
            i = 0;
        return i;
    }

    /**
     * 
     * @param original
     * @return average
     */
    public static double average(double[][] original) {
        double sum = 0.0;
        // Reading original[0] throws on an empty outer array. Every row is assumed to be as long
        // as row 0. Example: {{1,2},{3,4}} gives sum 10 over 4 elements, so the average is 2.5.
        int row = original.length;
        int col = original[0].length;

        for (int i = 0; i < row; i++) {
            for (int j = 0; j < col; j++) {
                sum += original[i][j];
            }
        }

        int elementNumber = row * col;
        if (sum != 0 && elementNumber <= 0) {
            LogEditor.print("***** ERROR ***** DJ.avarage(): ");
            LogEditor.print("Element number of array <= 0.");
            return Double.NaN;
        }

        return sum / elementNumber;
    }

    /**
     * Standard deviation, called stdDev
     * 
     * @param original
     * @return stdDev
     */
    public static double stdDev(double[][] original) {
        // This is the population deviation, dividing by N rather than N-1. Example: for
        // {{1,2},{3,4}} the squared differences sum to 5, 5/4 = 1.25, and sqrt(1.25) ≈ 1.118.
        double average = average(original);
        double sum = 0.0;
        int row = original.length;
        int col = original[0].length;

        for (int i = 0; i < row; i++) {
            for (int j = 0; j < col; j++) {
                double diff = original[i][j] - average;
                sum += diff * diff;
            }
        }

        int elementNumber = row * col;
        if (sum != 0 && elementNumber <= 0) {
            LogEditor.print("***** ERROR ***** DJr.stdDev(): ");
            LogEditor.print("Element number of array <= 0.");
            return Double.NaN;
        }

        return Math.sqrt(sum / elementNumber);
    }

    /**
     * Normalization is making mean of 0 and standard deviation of 1.
     * Returns null if the standard deviation is nearly zero.
     * @param original
     * @return normalized array
     */
    public static double[][] normalize(double[][] original) {
        double average = average(original);
        double stdDev = stdDev(original);

        // Double.MIN_VALUE is the smallest positive double, so only a deviation of exactly zero
        // returns null here. Callers must check for null.
        if (stdDev <= Double.MIN_VALUE) {
            LogEditor.print("***** ERROR ***** DJ.normalize(): ");
            LogEditor.print("Standard Deviation is neary Zero.");
            return null;
        }

        int row = original.length;
        int col = original[0].length;

        double[][] normalizedArray = new double[row][col];

        for (int i = 0; i < row; i++) {
            for (int j = 0; j < col; j++) {
                // Example: with average 2.5 and deviation 1.118, the value 1 becomes (1-2.5)/1.118
                // ≈ -1.342.
                normalizedArray[i][j] = (original[i][j] - average) / stdDev;
            }
        }
        return normalizedArray;
    }

    /**
     * Re-arrange numerical data sequence as resultRow*resultCol
     *
     * @param original
     * @param resultRow
     * @param resultCol
     * @return result
     */
    public static double[][] reshape(double[] original, int resultRow, int resultCol) {
        // Elements are read in row-major order. original must hold at least resultRow*resultCol
        // values, and any extra values are ignored. Example: six values reshaped to 2x3 put values
        // 0..2 in row 0.
        double[][] result = new double[resultRow][resultCol];

        int k = 0;
        for (int i = 0; i < resultRow; i++) {
            for (int j = 0; j < resultCol; j++) {
                result[i][j] = original[k];
                k++;
            }
        }
        return result;
    }

    /**
     * Square error. Make positive numericals all, and also can emphasize big
     * numerical difference.
     * @param y 
     * @param teach You should set teacher data.
     * @return sum of squared differences
     */
    public static double getSquareError(double[] y, double[] teach) {
        double sum = 0.0;
        int nodeNum = y.length;
        for (int k = 0; k < nodeNum; k++) {
            // teach must be at least as long as y. The sum is not halved or averaged.
            double deff = y[k] - teach[k];
            sum += deff * deff;
        }
        return sum;
    }

    /**
     * If use this, you should set one hot vector to teacher data.
     * 
     * @param y
     * @param teach
     * @return cross entropy error
     */
    public static double getEntropyError(double[] y, double[] teach) {
        double sum = 0.0;
        int nodeNum = y.length;
        // With a one-hot teach vector, only the target index contributes. Example: teach {0,1} and
        // y {0.3,0.7} give -ln(0.7000001) ≈ 0.357.
        for (int k = 0; k < nodeNum; k++) {
            // A small delta (10^-7) is added to y[] so that Math.log()
            // is never called with 0.
            sum -= teach[k] * Math.log(y[k] + 0.0000001);
        }
        return sum;
    }

    /**
     * Default print(data) method without "\n"
     * 
     * @param val data
     */
    public static void print_(int val) {
        // A trailing underscore in a method name means no line break. A leading underscore routes
        // the text to LogEditor's _print family instead of its print family.
        LogEditor.print_(Integer.toString(val));
    }

    /**
     * Default print(data) method with "\n"
     *
     * @param val data
     */
    public static void print(int val) {
        LogEditor.print(Integer.toString(val));
    }

    /**
     * Default _print(data) method without "\n"
     *
     * @param val data
     */
    public static void _print_(int val) {
        LogEditor._print_(Integer.toString(val));
    }

    /**
     * Default _print(data) method with "\n"
     *
     * @param val data
     */
    public static void _print(int val) {
        LogEditor._print(Integer.toString(val));
    }

    /**
     * Default print(data) method without "\n"
     *
     * @param val data
     */
    public static void print_(float val) {
        LogEditor.print_(Float.toString(val));
    }

    /**
     * Default print(data) method with "\n"
     *
     * @param val data
     */
    public static void print(float val) {
        LogEditor.print(Float.toString(val));
    }

    /**
     * Default _print(data) method without "\n"
     *
     * @param val data
     */
    public static void _print_(float val) {
        LogEditor._print_(Float.toString(val));
    }

    /**
     * Default _print(data) method with "\n"
     *
     * @param val data
     */
    public static void _print(float val) {
        LogEditor._print(Float.toString(val));
    }

    /**
     * Default print(data) method without "\n"
     *
     * @param val data
     */
    public static void print_(double val) {
        LogEditor.print_(Double.toString(val));
    }

    /**
     * Default print(data) method with "\n"
     *
     * @param val data
     */
    public static void print(double val) {
        LogEditor.print(Double.toString(val));
    }

    /**
     * Default _print(data) method without "\n"
     *
     * @param val data
     */
    public static void _print_(double val) {
        LogEditor._print_(Double.toString(val));
    }

    /**
     * Default _print(data) method with "\n"
     *
     * @param val data
     */
    public static void _print(double val) {
        LogEditor._print(Double.toString(val));
    }

    /**
     * Default print(String) method without "\n"
     *
     * @param message string
     */
    public static void print_(String message) {
        LogEditor.print_(message);
    }

    /**
     * Default print(String) method with "\n"
     *
     * @param message string
     */
    public static void print(String message) {
        LogEditor.print(message);
    }

    /**
     * Default _print(String) method without "\n"
     *
     * @param message string
     */
    public static void _print_(String message) {
        LogEditor._print_(message);
    }

    /**
     * Default _print(String) method with "\n"
     *
     * @param message
     */
    public static void _print(String message) {
        LogEditor._print(message);
    }

    /**
     * Default print(String, String) method without "\n"
     *
     * @param message string 1
     * @param val string 2
     */
    public static void print_(String message, String val) {
        LogEditor.print_(message + val);
    }

    /**
     * Default print(String, String) method with "\n"
     *
     * @param message string 1
     * @param val string 2
     */
    public static void print(String message, String val) {
        LogEditor.print(message + val);
    }

    /**
     * Default _print(String, String) method without "\n"
     *
     * @param message string 1
     * @param val string 2
     */
    public static void _print_(String message, String val) {
        LogEditor._print_(message + val);
    }

    /**
     * Default _print(String, String) method with "\n"
     *
     * @param message string 1
     * @param val string 2
     */
    public static void _print(String message, String val) {
        LogEditor._print(message + val);
    }

    /**
     * Default print(String, int) method without "\n"
     *
     * @param message string
     * @param val int
     */
    public static void print_(String message, int val) {
        LogEditor.print_(message + Integer.toString(val));
    }

    /**
     * Default print(String, int) method with "\n"
     *
     * @param message string
     * @param val int
     */
    public static void print(String message, int val) {
        LogEditor.print(message + Integer.toString(val));
    }

    /**
     * Default _print(String, int) method without "\n"
     *
     * @param message string
     * @param val int
     */
    public static void _print_(String message, int val) {
        LogEditor._print_(message + Integer.toString(val));
    }

    /**
     * Default _print(String, int) method with "\n"
     *
     * @param message string
     * @param val int
     */
    public static void _print(String message, int val) {
        LogEditor._print(message + Integer.toString(val));
    }

    /**
     * Default print(String, float) method without "\n"
     *
     * @param message string
     * @param val float
     */
    public static void print_(String message, float val) {
        LogEditor.print_(message + Float.toString(val));
    }

    /**
     * Default print(String, float) method with "\n"
     *
     * @param message string
     * @param val float
     */
    public static void print(String message, float val) {
        LogEditor.print(message + Float.toString(val));
    }

    /**
     * Default _print(String, float) method without "\n"
     *
     * @param message string
     * @param val float
     */
    public static void _print_(String message, float val) {
        LogEditor._print_(message + Float.toString(val));
    }

    /**
     * Default _print(String, float) method with "\n"
     * @param message string
     * @param val float
     */
    public static void _print(String message, float val) {
        LogEditor._print(message + Float.toString(val));
    }

    /**
     *Default print(String, double) method without "\n"
     * @param message string
     * @param val double
     */
    public static void print_(String message, double val) {
        LogEditor.print_(message + Double.toString(val));
    }

    /**
     * Default print(String, double) method with "\n"
     *
     * @param message string
     * @param val double
     */
    public static void print(String message, double val) {
        LogEditor.print(message + Double.toString(val));
    }

    /**
     * Default _print(String, double) method without "\n"
     *
     * @param message string
     * @param val double
     */
    public static void _print_(String message, double val) {
        LogEditor._print_(message + Double.toString(val));
    }

    /**
     * Default _print(String, double) method with "\n"
     *
     * @param message string
     * @param val double
     */
    public static void _print(String message, double val) {
        LogEditor._print(message + Double.toString(val));
    }

    /**
     * Default print(String, int[]) method without "\n"
     *
     * @param message string
     * @param val int1d[]
     */
    public static void print_(String message, int[] val) {
        LogEditor.print_(message + arrayToString(val));
    }

    /**
     * Default print(String, int[]) method with "\n"
     *
     * @param message string
     * @param val int1d[]
     */
    public static void print(String message, int[] val) {
        LogEditor.print(message + arrayToString(val));
    }

    /**
     * Default _print(String, int[]) method without "\n"
     *
     * @param message string
     * @param val int1d[]
     */
    public static void _print_(String message, int[] val) {
        LogEditor._print_(message + arrayToString(val));
    }

    /**
     * Default _print(String, int[]) method with "\n"
     *
     * @param message string
     * @param val int1d[]
     */
    public static void _print(String message, int[] val) {
        LogEditor._print(message + arrayToString(val));
    }

    /**
     * Trans type convert of array to array
     * int[]to String
     * @param array int[]
     * @return StringBuilder.toString();.
     */
    public static String arrayToString(int[] array) {
        StringBuilder sb = new StringBuilder();

        sb.append("=\n");
        // array[0] is read first, so an empty array throws. Example: {1,2,3} becomes "=\n[1, 2,
        // 3]".
        sb.append("[").append(array[0]);
        for (int i = 1; i < array.length; i++) {
            sb.append(", ").append(array[i]);
        }
        sb.append("]");

        return sb.toString();
    }

    /**
     * Default print(String, int[][]) method without "\n"
     *
     * @param message string
     * @param val int2d[][]
     */
    public static void print_(String message, int[][] val) {
        LogEditor.print_(message + arrayToString(val));
    }

    /**
     * Default print(String, int[][]) method with "\n"
     *
     * @param message string
     * @param val int2d[][]
     */
    public static void print(String message, int[][] val) {
        LogEditor.print(message + arrayToString(val));
    }

    /**
     * Default _print(String, int[][]) method without "\n"
     *
     * @param message string
     * @param val int2d[][]
     */
    public static void _print_(String message, int[][] val) {
        LogEditor._print_(message + arrayToString(val));
    }

    /**
     * Default _print(String, int[][]) method with "\n"
     *
     * @param message string
     * @param val int2d[][]
     */
    public static void _print(String message, int[][] val) {
        LogEditor._print(message + arrayToString(val));
    }

    /**
     * Trans type convert of array to array
     * int[][] to String
     * @param array int2d[][]
     * @return StringBuilder.toString();
     */
    public static String arrayToString(int[][] array) {
        StringBuilder sb = new StringBuilder();

        sb.append("=\n");
        // Example: {{1,2},{3,4}} becomes "=\n[[1, 2]\n[3, 4]\n]". Each row may have its own
        // length, but it must not be empty.
        sb.append("[[").append(array[0][0]);
        for (int j = 1; j < array[0].length; j++) {
            sb.append(", ").append(array[0][j]);
        }

        sb.append("]\n");
        for (int i = 1; i < array.length; i++) {
            sb.append("[").append(array[i][0]);
            for (int j = 1; j < array[i].length; j++) {
                sb.append(", ").append(array[i][j]);
            }
            sb.append("]\n");
        }
        sb.append("]");

        return sb.toString();
    }

    /**
     * Default print(String, float[]) method without "\n"
     *
     * @param message string
     * @param val float1d[]
     */
    public static void print_(String message, float[] val) {
        LogEditor.print_(message + arrayToString(val));
    }

    /**
     * Default print(String, float[]) method with "\n"
     *
     * @param message string
     * @param val float1d[]
     */
    public static void print(String message, float[] val) {
        LogEditor.print(message + arrayToString(val));
    }

    /**
     * Default _print(String, float[]) method without "\n"
     *
     * @param message string
     * @param val float1d[]
     */
    public static void _print_(String message, float[] val) {
        LogEditor._print_(message + arrayToString(val));
    }

    /**
     * Default _print(String, float[]) method with "\n"
     * @param message string
     * @param val float1d[]
     */
    public static void _print(String message, float[] val) {
        LogEditor._print(message + arrayToString(val));
    }

    /**
     * Trans type convert of array to array
     * float[] to String
     * @param array
     * @return formatted string
     */
    public static String arrayToString(float[] array) {
        StringBuilder sb = new StringBuilder();

        sb.append("=\n");
        // This uses the same layout as the int version. Float.toString always prints a decimal
        // point, so 1f shows as 1.0.
        sb.append("[").append(array[0]);
        for (int i = 1; i < array.length; i++) {
            sb.append(", ").append(array[i]);
        }
        sb.append("]");

        return sb.toString();
    }

    /**
     * Default print(String, float[][]) method without "\n"
     *
     * @param message message string
     * @param val 2d float[][]
     */
    public static void print_(String message, float[][] val) {
        LogEditor.print_(message + arrayToString(val));
    }

    /**
     * Default print(String, float[][]) method with "\n"
     *
     * @param message message string
     * @param val 2d float[][]
     */
    public static void print(String message, float[][] val) {
        LogEditor.print(message + arrayToString(val));
    }

    /**
     * Default _print(String, float[][]) method without "\n"
     *
     * @param message message string
     * @param val 2d float[][]
     */
    public static void _print_(String message, float[][] val) {
        LogEditor._print_(message + arrayToString(val));
    }

    /**
     * Default _print(String, float[][]) method with "\n"
     *
     * @param message message string
     * @param val 2d float[][]
     */
    public static void _print(String message, float[][] val) {
        LogEditor._print(message + arrayToString(val));
    }

    /**
     * Trans type convert of array to array
     * float[][] to String
     * @param array
     * @return formatted string
     */
    public static String arrayToString(float[][] array) {
        StringBuilder sb = new StringBuilder();

        sb.append("=\n");
        sb.append("[[").append(array[0][0]);
        for (int j = 1; j < array[0].length; j++) {
            sb.append(", ").append(array[0][j]);
        }

        sb.append("]\n");
        for (int i = 1; i < array.length; i++) {
            sb.append("[").append(array[i][0]);
            for (int j = 1; j < array[i].length; j++) {
                sb.append(", ").append(array[i][j]);
            }
            sb.append("]\n");
        }
        sb.append("]");

        return sb.toString();
    }

    public static void print_(String message, double[] val) {
        LogEditor.print_(message + arrayToString(val));
    }

    public static void print(String message, double[] val) {
        LogEditor.print(message + arrayToString(val));
    }

    public static void _print_(String message, double[] val) {
        LogEditor._print_(message + arrayToString(val));
    }

    public static void _print(String message, double[] val) {
        LogEditor._print(message + arrayToString(val));
    }

    /**
     * Trans type convert of array to array
     * double[] to String
     * @param array
     * @return formatted string
     */
    public static String arrayToString(double[] array) {
        StringBuilder sb = new StringBuilder();

        sb.append("=\n");
        sb.append("[").append(array[0]);
        for (int i = 1; i < array.length; i++) {
            sb.append(", ").append(array[i]);
        }
        sb.append("]");

        return sb.toString();
    }

    public static void print_(String message, double[][] val) {
        LogEditor.print_(message + arrayToString(val));
    }

    public static void print(String message, double[][] val) {
        LogEditor.print(message + arrayToString(val));
    }

    public static void _print_(String message, double[][] val) {
        LogEditor._print_(message + arrayToString(val));
    }

    public static void _print(String message, double[][] val) {
        LogEditor._print(message + arrayToString(val));
    }

    /**
     * Trans type convert of array to array
     * double[][] to String
     * @param array
     * @return formatted string
     */
    public static String arrayToString(double[][] array) {
        StringBuilder sb = new StringBuilder();

        sb.append("=\n");
        // This uses the same layout as the int[][] version. An empty outer array or an empty first
        // row throws.
        sb.append("[[").append(array[0][0]);
        for (int j = 1; j < array[0].length; j++) {
            sb.append(", ").append(array[0][j]);
        }

        sb.append("]\n");
        for (int i = 1; i < array.length; i++) {
            sb.append("[").append(array[i][0]);
            for (int j = 1; j < array[i].length; j++) {
                sb.append(", ").append(array[i][j]);
            }
            sb.append("]\n");
        }
        sb.append("]");

        return sb.toString();
    }

    /**
     * Prints the elements of a list without "\n".
     * 
     * @param message
     * @param list
     */
    public static void printList_(String message, ArrayList list) {
        StringBuilder sb = listToStringBuffer(list);
        LogEditor.print_(message + sb.toString());
    }

    /**
     * Prints the elements of a list with "\n".
     *
     * @param message
     * @param list
     */
    public static void printList(String message, ArrayList list) {
        StringBuilder sb = listToStringBuffer(list);
        LogEditor.print(message + sb.toString());
    }

    public static void _printList_(String message, ArrayList list) {
        StringBuilder sb = listToStringBuffer(list);
        LogEditor._print_(message + sb.toString());
    }

    public static void _printList(String message, ArrayList list) {
        StringBuilder sb = listToStringBuffer(list);
        LogEditor._print(message + sb.toString());
    }

    /**
     * Appends each list element, preceded by ", ".
     *
     * @param list
     * @return StringBuilder with the elements
     */
    public static StringBuilder listToStringBuffer(ArrayList list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            // Every element is preceded by ", ", including the first. Example: [a, b] gives ", a,
            // b", and an empty list gives "".
            sb.append(", ").append(list.get(i));
        }
        return sb;
    }

    public static PatternViewerLauncher pattern(
            int patternType0, double[][] patternArray0) {

        // A new launcher is created on every call; nothing here keeps or reuses it.
        return new PatternViewerLauncher(
                patternType0, patternArray0);
    }

    public static PatternViewerLauncher pattern(
            int patternType0, double[][] patternTensor0,
            int patternType1, double[][] patternTensor1) {

        return new PatternViewerLauncher(
                patternType0, patternTensor0,
                patternType1, patternTensor1);
    }

    public static PatternViewerLauncher pattern(
            int patternType0, double[][][] patternTensor0,
            int patternType1, double[][] patternTensor1) {

        return new PatternViewerLauncher(
                patternType0, patternTensor0,
                patternType1, patternTensor1);
    }

    /**
     * Launches a pattern viewer for two pattern tensors.
     * 
     * @param patternType0
     * @param patternTensor0
     * @param patternType1
     * @param patternTensor1
     * @return launcher
     */
    public static PatternViewerLauncher pattern(
            int patternType0, double[][][] patternTensor0,
            int patternType1, double[][][] patternTensor1) {

        return new PatternViewerLauncher(
                patternType0, patternTensor0,
                patternType1, patternTensor1);
    }

    /**
     * Launches a graph viewer for the given data.
     * 
     * @param epoch Numbers of epoch
     * @param interval Interval of epoch
     * @param dataName 
     * @param graphData
     * @return launcher
     */
    public static GraphViewerLauncher graph(
            int epoch, int interval, String[] dataName, double[] graphData) {
        return new GraphViewerLauncher(epoch, interval, dataName, graphData);
    }

    public static PropertyViewer getPropertyViewer() {
        // This throws NullPointerException if no console has been registered; checkDJ() reports
        // whether one has.
        return console.getPropertyViewer();
    }
}
