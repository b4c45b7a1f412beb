/*
 * Trains a single linear layer with a step activation to reproduce two-input AND, then prints its
 * weights and timing. runTask opens the pattern and graph viewers and calls andLogic. andLogic
 * builds the four-row truth table and runs epoch + 1 passes. Each pass shuffles the sample order,
 * and for each sample it writes the inputs into the layer, runs forward, sets the target, runs
 * backward and updates the parameters at once. On interval passes it records half the squared
 * error and the pattern columns, pushes them to the viewers, and may block while the inherited
 * pause flag is set.
 */
package task;

import java.util.ArrayList;
import java.util.Collections;

import layer.Layer;
import layer.LinearLayer;

import util.DJ;
import util.TimeStamp;

import view.GraphViewer;
import view.GraphViewerLauncher;
import view.PatternViewer;
import view.PatternViewerLauncher;

/**
 * AND論理回路の表現を単純パーセプトロン(ステップ関数)で学習<br>
 */
public class AndLogic extends Task {

    // 学習パラメータ
    int epoch = 20;          // 学習の実行回数エポック
    /**
     * With interval = 1, i % 1 is always 0, which equals interval - 1, so every pass is an
     * interval pass.
     */
    int interval = 1;      // 学習経過表示のエポック間隔
    double initialCoef = 0.01; // 初期値の係数
    double eta = 0.1;       // 学習係数

    // ニューラルネットのパラメータ
    int dataNum = 4; // 学習データ数
    int inNodeNum = 2;  // 入力層のノード数
    int outNodeNum = 1; // 出力層のノード数

    // ニューラルネットの各層
    private LinearLayer outputLayer; // 出力層

    // 実行時間計測用
    private boolean intervalFlag = false; // インターバル判定用のフラグ
    /**
     * beginTime and finishTime are wall-clock milliseconds for the whole task, while startTime and
     * endTime are nanoTime readings around a single pass; lapTime and totalTime hold milliseconds.
     */
    private long beginTime = 0, finishTime = 0;
    private long startTime = 0, endTime = 0;
    private double lapTime = 0, totalTime = 0;

    // ビュワ
    PatternViewerLauncher patternViewerLauncher;
    PatternViewer patternViewer;
    /**
     * Holds four rows of dataNum columns (x0, x1, the network output y and the target c), with one
     * column per position in the pass's shuffled order.
     */
    double[][] patternData;   // 学習経過モニタ用データ
    GraphViewerLauncher graphViewerLauncher;
    GraphViewer graphViewer;
    /**
     * Slot 0 receives the last sample's half squared error and slot 1 the mean over the pass,
     * matching the two names given to the graph.
     */
    double[] graphData;  // 学習経過モニタ用データ


    // 親クラスからのオーバライド
    @Override
    public void runTask() {
        // タスク開始日時
        DJ._print("・タスク開始日時：", TimeStamp.getTimeFormated());
        this.beginTime = System.currentTimeMillis();

        // パターン表示ビュワの初期化
        patternData = new double[4][dataNum];
        // The launcher is created before training, and andLogic fetches the viewer from it later;
        // if the viewer is not ready yet, the fetch is retried on interval passes.
        patternViewerLauncher = DJ.pattern(3, patternData);

        // グラフ表示ビュワの初期化
        graphData = new double[2];
        String[] dataName = {"squareError", "aveError"};
        // Receives the same epoch and interval the training loop uses, and the two names label
        // graphData's two slots in order.
        graphViewerLauncher = DJ.graph(epoch, interval, dataName, graphData);

        // タスク実行
        andLogic();

    }


    //------------------------------------------------------------//
    //                   タスク本体部分                            //
    //------------------------------------------------------------//

    public void andLogic() {
        DJ._print("AndLogic.andLogic() ==================");

        // 表示用のパラメータの値を表示する
        DJ.print("・パラメータ");
        DJ.print_(" initialCoef=", initialCoef);
        DJ.print_(", eta=", eta);
        DJ.print_(", epoch=", epoch);
        DJ.print_(", interval=", interval);
        DJ.print(", 学習データ数：", dataNum);
        DJ._print_(" 入力の個数：", inNodeNum);
        DJ.print(", 出力の個数：", outNodeNum);

        // -------------------------------
        // ◆入力データ(x0, x1)と正解データの作成
        //--------------------------------

        DJ._print("・入力データと正解データを作成");
        int[][] inputData;   // 学習データ
        int[] correctData; // 教師データ
        inputData = new int[dataNum][2];
        correctData = new int[dataNum];

        // テスト用入力データのテーブル
        boolean[][] booleanData = new boolean[4][2];
        booleanData[0] = new boolean[]{false, false};
        booleanData[1] = new boolean[]{false, true};
        booleanData[2] = new boolean[]{true, false};
        booleanData[3] = new boolean[]{true, true};

        boolean bVal;
        for (int i = 0; i < dataNum; i++) {
            // Row i of booleanData supplies x0 and x1, and AND is true only for row 3 {true,
            // true}. So inputData becomes {{0,0},{0,1},{1,0},{1,1}} and correctData becomes
            // {0,0,0,1}.
            bVal = booleanData[i][0] & booleanData[i][1];  // AND論理回路
            inputData[i][0] = DJ.boolToInt(booleanData[i][0]); // x0に格納
            inputData[i][1] = DJ.boolToInt(booleanData[i][1]); // x1に格納
            correctData[i] = DJ.boolToInt(bVal);            // 教師データに格納

        }

        // console  表示
        ArrayList<Integer> indexList = DJ.permutationRandom(dataNum);
        DJ.print("inputData", inputData);
        DJ.print("correctData", correctData);

        // 表示データ用の配列を定義(x0, x1, 実際の出力, 正解)
        patternData = new double[4][dataNum];

        // ------------------------
        // 各層の初期化
        // -------------------------
        DJ._print("・ニューラルネットの各層の初期化");
        //  出力層を作成、初期化
        DJ.print(" outLayer  = new Layer(inNodeNum, outNodeNum)");
        // The layer has two inputs and one output. initialize gets the learning rate eta, the
        // initial-value coefficient, the step activation named by class, and plain SGD updates.
        outputLayer = new LinearLayer(inNodeNum, outNodeNum);
        outputLayer.initialize(eta, initialCoef, "active.Step", Layer.SGD);
        // 各層の変数のポインタを取り出す
        double[] x = outputLayer.getX();
        // The loop writes x and c and reads y and e around forward, backward and update without
        // handing them back, so these references must be the layer's own arrays for training to
        // see the data.
        double[] y = outputLayer.getY();
        double[] e = outputLayer.getE();
        double[] c = outputLayer.getC();

        // ビューアのインスタンスを取り出す
        patternViewer = patternViewerLauncher.getPatternViewer();
        graphViewer = graphViewerLauncher.getGraphViewer();

        // epoch群の実行  ------------------------------
        double squareError = 0;
        double aveError = 0, meanError = 0;

        DJ._print("・実行開始時刻：", TimeStamp.getTimeFormated());
        DJ._print(" ##### ニューラルネットの学習開始 #####");
        // 指定回数だけ学習のループ
        for (int i = 0; i < (epoch + 1); i++) {  // epoch+1回の実行

            // 実行時間計測スタート
            this.startTime = System.nanoTime();

            // 表示間隔毎に学習経過を表示
            intervalFlag = (i % interval == (interval - 1));

            // 入力データのインデクスリストをシャッフル
            Collections.shuffle(indexList);

            // 入力データセットの数だけ実行
            for (int j = 0; j < dataNum; j++) {
                // 学習データのインデクスをランダムに指定
                int index = indexList.get(j);

                // 該当する変数に学習データを代入
                for (int k = 0; k < inputData[0].length; k++) {
                    // Copies the 0/1 inputs of the shuffled sample into the layer input; each int
                    // widens to double.
                    x[k] = inputData[index][k];
                }

                //********************************* 出力層
                // 順方向実行　出力値　Y の計算
                outputLayer.forward();
                // 正解データをセット
                c[0] = correctData[index];
                // 出力層を逆伝播(出力値の誤差を入力層に向かって伝える、dedxを計算)
                outputLayer.backward(c);
                // 出力層のパラメータを更新
                outputLayer.update();


                // Recording happens only on interval passes. Column j follows the shuffled
                // position, not the truth-table row, so the pattern shows the samples in this
                // pass's order.
                if (intervalFlag) {
                    // to View ⇒ graph view
                    // 二乗誤差の半分
                    squareError = e[0] * e[0] / 2;
                    // Sums the half squared errors of all four samples in the pass. For example,
                    // if only one sample has e[0] = 1, squareError is 0.5, the sum is 0.5 and
                    // aveError becomes 0.125.
                    meanError += squareError;

                    // to View ⇒ pattern view
                    patternData[0][j] = x[0];
                    patternData[1][j] = x[1];
                    patternData[2][j] = y[0];
                    patternData[3][j] = c[0];

                }
            }

            // On passes that are not interval passes meanError stays 0, so aveError is 0; the
            // value is only shown on interval passes.
            aveError = meanError / dataNum;
            // Resetting here makes the next pass's sum start from zero.
            meanError = 0;

            // 実行時間計測エンド
            this.endTime = System.nanoTime();
            double lapTime_ = (endTime - startTime) / 1000000.0;
            // A measured lap of 0 ms (timer resolution) keeps the previous lapTime, so totalTime
            // still grows by the last nonzero lap.
            if (lapTime_ > 0) lapTime = lapTime_;
            totalTime += lapTime;

            // ビューワに表示するインターバル毎に学習経過を更新、表示
            if (intervalFlag) {

                DJ._print_(" i=" + i);
                DJ.print_(", squareError = ", squareError);
                DJ.print(", aveError = ", aveError);

                // ビュワ1・パターンビューア　学習経過表示部分------------------------------
                if (patternViewer == null) {  // ビュワがインスタンス化されて無い場合に
                    patternViewer = patternViewerLauncher.getPatternViewer();  // インスタンス化
                }
                // The launcher may not have built the viewer yet; in that case the update is
                // skipped and the fetch is tried again on the next interval pass.
                if (patternViewer != null)
                    patternViewer.updatePattern(patternData);

                // ビュワ2・グラフビューア　学習経過表示部分------------------------------
                if (graphViewer == null) {  // ビュワがインスタンス化されて無い場合に
                    graphViewer = graphViewerLauncher.getGraphViewer();
                }
                if (graphViewer != null) {
                    graphData[0] = squareError;
                    graphData[1] = aveError;
                    graphViewer.updateGraph(i, graphData);
                }

                // lap時間を表示
                DJ.print_(" lapTime = ", lapTime);
                DJ.print("[msec]");

                // インターバル間を空けるためにスリープ
                synchronized (this) {
                    try {
                        // wait(1L) releases this task's monitor for about a millisecond. If the
                        // inherited pauseFlag is set, wait() blocks until another thread notifies
                        // this task. An InterruptedException is only printed, and training goes
                        // on.
                        wait(1L);
                        if (pauseFlag) wait();
                    } catch (InterruptedException ex) {
                        DJ.print("***** ERROR ***** " + this.getClass().getName() + "\n Exception occur in wait(sleepTime):" + ex.toString());
                    }
                }
            }
            // 中断要求時はepochを現在値にしてループを終える
            if (abortFlag) {
                DJ._print("##### Abort action requested");
                this.epoch = i;
            }
        }


        // -----------------------------
        // 各層の変数の最終値を表示
        // -----------------------------
        DJ._print(" End of all epoch ---------------");
        DJ._print("・各層の変数の最終値");
        DJ.print(" Last epoch = ", epoch);
        DJ._print("　出力層のバイアスと重み");
        // The bias and weights come from the output layer after its last update.
        DJ.print("outputLayer.b", outputLayer.getB());
        DJ.print("outputLayer.w", outputLayer.getW());

        // 実行時間を表示
        DJ._print_("・総実行時間：" + (totalTime / 1000.0) + " [sec]");
        // The loop runs epoch + 1 passes, also after an abort, which sets epoch to the last i.
        double aveTime = totalTime / (epoch + 1);
        DJ.print(", 平均実行時間：" + aveTime + " [msec/epoch]");

        // タスク終了時刻　
        DJ.print_("・タスク終了日時：", TimeStamp.getTimeFormated());
        // The span from beginTime covers viewer setup, table building and training, whereas
        // totalTime sums only the per-pass laps.
        this.finishTime = System.currentTimeMillis();
        DJ.print(", タスク処理時間：" + (finishTime - beginTime) / 1000.0 + " [sec]");

    }


}
