package layer;

import java.util.ArrayList;

/**
 * A layer whose nodes are planes: each list holds one double[][] a plane. The subclasses'
 * initialize sets the out sizes and fills the lists.
 */
public abstract class PlaneLayer extends Layer {
    protected int inNodeRow;
    protected int inNodeCol;
    /**
     * Stay 0 until a subclass's initialize sets them.
     */
    protected int outNodeRow;
    protected int outNodeCol;
    /**
     * Index k in each list is the same plane k.
     */
    protected ArrayList<double[][]> xList = new ArrayList<>();
    protected ArrayList<double[][]> yList = new ArrayList<>();
    protected ArrayList<double[][]> dEdXList = new ArrayList<>();
    protected ArrayList<double[][]> dEdYList = new ArrayList<>();

    public PlaneLayer(int inputNodeRow, int inputNodeCol) {
        inNodeRow = inputNodeRow;
        inNodeCol = inputNodeCol;
    }

    public ArrayList<double[][]> get_xList() {
        return xList;
    }

    /**
     * Both setters replace the list itself, so neighbouring layers can share one list object.
     */
    public void set_xList(ArrayList<double[][]> xList) {
        this.xList = xList;
    }

    public ArrayList<double[][]> get_yList() {
        return yList;
    }

    public ArrayList<double[][]> get_dEdXList() {
        return dEdXList;
    }

    public ArrayList<double[][]> get_dEdYList() {
        return dEdYList;
    }

    public void set_dEdYList(ArrayList<double[][]> dEdYList) {
        this.dEdYList = dEdYList;
    }
}
