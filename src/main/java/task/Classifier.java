/*
 * Trains a network with four inputs, two ReLU hidden layers of 50 nodes and a softmax output of 3,
 * all updated by AdaGrad, on the iris learning rows. After each learning sample it runs the trial
 * row with the same index forward only, and accumulates square and entropy errors for both.
 * classifier chains the layers by sharing arrays: each layer reads the previous layer's Y as its X
 * and the next layer's dEdX as its dEdY, so forward must run from middleLayer0 to outputLayer and
 * backward must run the reverse way. Interval passes push trial inputs, true-class probabilities
 * and class indices to the pattern viewer and the four averages to the graph viewer. After
 * training, four fixed samples are run forward and their outputs printed.
 */
package task;

import data.IrisData;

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
 * アヤメの分類クラスを、多クラス分類ニューラルネットで学習する<br>
 * 隠れ層が2層<br>
 */
public class Classifier extends Task {

    // パラメータ
    private boolean trialFlag = false;
    /**
     * Counts full passes over the learning samples; an abort lowers it to the number of passes
     * actually run.
     */
    int epoch = 300; //学習の実行回数エポック
    /**
     * Parameters update when j % batchNum == 0. With 10 and 75 samples that happens at j = 0, 10,
     * …, 70, giving eight updates per pass, the first right after the first sample.
     */
    int batchNum = 10; // 学習パラメータ変更するためのバッチ数
    /**
     * With interval 5, the passes i = 4, 9, 14, … are interval passes because i % 5 == 4; 300
     * epochs give 60 such passes.
     */
    int interval = 5; // 学習経過表示のエポック間隔
    double initialCoef = 0.01; // 初期値の係数
    double eta = 0.05;       // 学習係数
    double dropOutRate = 0.0;

    // ニューラルネットのパラメータ
    int inNodeNum = 4;  // 入力層のノード数
    /**
     * Both hidden layers use this width, so middleLayer1 maps 50 nodes to 50.
     */
    int midNodeNum = 50; // 隠れ層1層のノード数
    int outNodeNum = 3; // 出力層のノード数

    // ニューロネットワークの各層
    private LinearLayer middleLayer0; // 隠れ層
    private LinearLayer middleLayer1; // 隠れ層
    private LinearLayer outputLayer;  // 出力層

    // 実行時間計測用
    private boolean intervalFlag = false; // インターバル判定用のフラグ
    private long beginTime = 0, finishTime = 0;
    private long startTime = 0, endTime = 0;
    private double lapTime = 0, totalTime = 0;

    // ビュワ
    PatternViewerLauncher patternViewerLauncher;
    PatternViewer        patternViewer;
    /**
     * Rows 0 and 1 hold the trial x0 and x1, and rows 2 and 3 hold the predicted probability of
     * the true class and that class index, one column per shuffled position j. patternData1 has
     * the same layout with x2 and x3 in rows 0 and 1.
     */
    double[]             [] patternData0; // アヤメのデータのうち、x0,x1に相当するするものを表示するためのデータ
    double[][] patternData1; // x2,x3成分を表示するためのデータ
    GraphViewerLauncher graphViewerLauncher;
    GraphViewer       graphViewer;
    /**
     * Filled in this order: learn error, learn entropy, trial error, trial entropy, matching
     * dataName.
     */
    double[]          graphData; // 学習経過をグラフ化するデータ


    // 親クラスからのオーバライド　起動時の開始メソッド
    @Override
    public void runTask() {

        // タスク開始日時
        DJ._print("・タスク開始日時：", TimeStamp.getTimeFormated());
        this.beginTime = System.currentTimeMillis();

        // ビューアを準備
        // パターンビューア
        patternData0 = new double[4][75]; //アヤメの４種類のデータの内、x0,x1に相当するする２次元表示用
        patternData1 = new double[4][75]; //アヤメの４種類のデータの内、x2,x3に相当するする２次元表示用
        patternViewerLauncher = DJ.pattern(4, patternData0, 4, patternData1);

        // グラフ表示ビュワの初期化
        graphData = new double[4];
        String[] dataName = {"LearnError", "LearnEntropy", "TrialError", "TrialEntropy"};
        graphViewerLauncher = DJ.graph(epoch, interval, dataName, graphData);

        // タスクの開始
        classifier();
    }


    //------------------------------------------------------------//
    //                   タスク本体部分                            //
    //------------------------------------------------------------//

    /*
     * アヤメのデータを多クラス分類ニューラルネットで学習する
     */
    public void classifier() {
        DJ._print("Classifier.classifier() ==============================");

        // 表示用のパラメータの値を表示する
        DJ.print("・パラメータ");
        DJ.print_(" initialCoef=", initialCoef);
        DJ.print_(", eta=", eta);
        DJ.print(" epoch=", epoch);
        DJ.print_(", batchNum=", batchNum);
        DJ.print_(", dropOutRate=", dropOutRate);
        DJ.print(", interval=", interval);

        DJ._print("　各層のノード数");
        DJ.print_(" inNodeNum=", inNodeNum);
        DJ.print_(", midNodeNum=", midNodeNum);
        DJ.print(", outNodeNum=", outNodeNum);

        // -------------------------------
        // ◆入力データと教師データを作成
        //--------------------------------

        DJ._print("・入力データと教師データを作成");
        // 入力データの個数
        int partNum = 25;  // 分割数
        // Indices from randomIndexList run from 0 to dataNum - 1 and select rows of learnData,
        // trialData and groupData alike, so each of them needs at least dataNum rows.
        int dataNum = 75;  // 学習データ数
        DJ.print_(" partNum=", partNum);
        DJ.print(", dataNum=", dataNum);

        // 学習データ、教師データ, 抽出データ
        double[][] learnData = IrisData.getLearnData(); // 測定データ
        double[][] trialData = IrisData.getTrialData(); // 評価データ
        // Each groupData row supplies outNodeNum target values, and the display loop treats the
        // entry equal to 1 as the true class.
        double[][] groupData = IrisData.getGroupData(); // 品種データ

        // 学習用のデータのインデクスの配列をランダム化
        ArrayList<Integer> randomIndexList = DJ.permutationRandom(dataNum);

        // 表示データ用の配列を定義(2成分, 推定確率, 品種インデクス)
        patternData0 = new double[4][dataNum];
        patternData1 = new double[4][dataNum];

        // ------------------------
        // 各層の初期化
        // -------------------------

        // ニューラルネットの各層を作成、初期化する

        DJ._print("・ニューラルネットの各層の初期化");

        // 隠れ層を作成,初期化する
        middleLayer0 = new LinearLayer(inNodeNum, midNodeNum);
        // All three layers share eta and initialCoef; this one uses the ReLU activation named by
        // class and AdaGrad updates.
        middleLayer0.initialize(eta, initialCoef, "active.ReLU", Layer.ADA_GRAD);
        double[] mid0X = middleLayer0.getX();
        double[] mid0Y = middleLayer0.getY();

        // 隠れ層2を作成,初期化する
        middleLayer1 = new LinearLayer(midNodeNum, midNodeNum);
        middleLayer1.initialize(eta, initialCoef, "active.ReLU", Layer.ADA_GRAD);
        double[] mid1Y = middleLayer1.getY();
        // These arrays are fetched once, and the linking calls below hand them between layers, so
        // later forward and backward calls work through the same arrays.
        double[] mid1dEdX = middleLayer1.getdEdX();

        // 出力層を作成、初期化
        outputLayer = new LinearLayer(midNodeNum, outNodeNum);
        outputLayer.initialize(eta, initialCoef, "active.SoftMax", Layer.ADA_GRAD);
        double[] outY = outputLayer.getY();
        double[] outC = outputLayer.getC();
        double[] outdEdX = outputLayer.getdEdX();

        // 連結
        middleLayer0.setdEdY(mid1dEdX);
        // middleLayer0 reads middleLayer1's input gradient as its output gradient, and
        // middleLayer1 reads the output layer's, which is why backward runs output, middleLayer1,
        // middleLayer0.
        middleLayer1.setdEdY(outdEdX);

        middleLayer1.setX(mid0Y);
        // middleLayer1 takes middleLayer0's Y as its X and the output layer takes middleLayer1's
        // Y, so only mid0X needs filling from the data.
        outputLayer.setX(mid1Y);


        // ビューアのインスタンスを取り出す
        patternViewer = patternViewerLauncher.getPatternViewer();
        graphViewer = graphViewerLauncher.getGraphViewer();

        // epoch群の実行  ------------------------------
        double learnErrorVal = 0, trialErrorVal = 0;
        double learnEntropyVal = 0, trialEntropyVal = 0;
        double errorSum = 0, trialErrorSum = 0;
        double entropySum = 0, trialEntropySum = 0;


        DJ._print(" ##### ニューラルネットの学習開始 #####");
        // 指定回数だけ学習のループ
        for (int i = 0; i < (epoch); i++) {

            // 実行時間計測スタート
            this.startTime = System.nanoTime();

            // 表示間隔毎に学習経過を表示
            intervalFlag = (i % interval == (interval - 1));

            // 入力データのインデクスリストをランダムにシャッフル
            Collections.shuffle(randomIndexList);

            // 入力データセットの数だけ実行
            for (int j = 0; j < dataNum; j++) {

                // 学習モード
                this.trialFlag = false;

                // 学習データのインデクスをランダムに指定
                int randomIndex = randomIndexList.get(j);

                // 学習データを該当する変数にコピーする
                System.arraycopy(learnData[randomIndex], 0,
                        mid0X, 0, inNodeNum);

                //********************** 順方向実行　出力値　Y の計算
                middleLayer0.forward();
                // The order matters: each forward reads the Y just produced by the layer before
                // it.
                middleLayer1.forward();
                outputLayer.forward();

                // 正解データをセット
                System.arraycopy(groupData[randomIndex], 0, outC, 0, outNodeNum);

                //*********************** 逆伝播　誤差を含めた、Eの微分値dEdXを計算する
                outputLayer.backward(outC);

                // 隠れ層を逆伝播
                middleLayer1.backward();
                // The hidden layers' backward takes no target; each one uses the dEdY array linked
                // above, which the following layer filled in its own backward.
                middleLayer0.backward();


                // 指定バッチ数に達したら、パラメータを更新する
                if ((j % batchNum) == 0) {
                    // 各層のパラメータを更新
                    middleLayer0.update();
                    // The layers update together, only at the batch positions, while backward
                    // still runs for every sample.
                    middleLayer1.update();
                    outputLayer.update();
                }

                // 表示用誤差のデータを作成
                errorSum += DJ.getSquareError(outY, outC);
                // The learning errors use outY from the learning forward, before the trial forward
                // overwrites it.
                entropySum += DJ.getEntropyError(outY, outC);

                // 評価データをパラメータ更新せずに順方向の実行だけさせる
                this.trialFlag = true;

                // 評価データを該当する変数にコピーする
                for (int k = 0; k < inNodeNum; k++) {
                    // Uses the trial row with the same index as the learning sample. Its values go
                    // into the network input and, split by component, into the pattern arrays on
                    // every pass, whether or not it is an interval pass.
                    double val = trialData[randomIndex][k];
                    mid0X[k] = val;

                    // 値を格納
                    if (k < 2) { // x0,x1成分を取り出し
                        patternData0[k][j] = val;
                    } else {
                        patternData1[k - 2][j] = val; // x2,x3成分を取り出し
                    }
                }


                // 出力値yを求める
                middleLayer0.forward();
                middleLayer1.forward();
                // This is forward only, so outY becomes the trial prediction; no backward or
                // update follows, and the parameters stay as they were.
                outputLayer.forward();

                //****************表示用のデータの作成*****************************************

                // 正解品種の推定確率と品種インデクスを格納
                if (intervalFlag) {
                    for(int k = 0; k< outNodeNum; k++) {
                        // 品種インデクスkのデータ配列から、推定品種の確率だけ取り出して表示するようにする
                        double teachVal = groupData[randomIndex][k];
                        // Only the true class's probability and index are stored. For example, the
                        // groupData row {0,1,0} gives k = 1, so rows 2 and 3 receive outY[1] and
                        // 1.
                        if (teachVal == 1) {
                            patternData0[2][j] = outY[k] ;  // 推定確率
                            patternData0[3][j] = k ;       // 品種インデクス
                            patternData1[2][j] = outY[k] ;  // 推定確率
                            patternData1[3][j] = k ;       // 品種インデクス
                        }
                    }
                }
                // 表示用誤差のデータを作成
                trialErrorSum += DJ.getSquareError(outY, outC);
                // The trial errors compare the trial prediction with outC, which still holds the
                // target set for the same index in the learning step.
                trialEntropySum += DJ.getEntropyError(outY, outC);

            }
            // 平均誤差を求める
            learnErrorVal = Math.sqrt(errorSum/dataNum);
            learnEntropyVal = entropySum/dataNum;
            trialErrorVal = Math.sqrt(trialErrorSum/dataNum);
            trialEntropyVal = trialEntropySum/dataNum;

            // 初期化
            errorSum = 0; entropySum = 0;
            // Resetting the sums makes each pass average only its own samples.
            trialErrorSum = 0; trialEntropySum = 0;


            // 実行時間計測エンド
            endTime = System.nanoTime();
            double lapTime_ = (endTime - startTime) / 1000000.0;
            // A lap measured as 0 ms reuses the last nonzero lap, so totalTime still grows.
            if (lapTime_ > 0) lapTime = lapTime_;
            totalTime += lapTime;

            // ビューワに表示するインターバル毎に学習経過を更新、表示
            if (intervalFlag) {

                DJ._print_(" i=" + i);
                DJ.print_(" Trial SQ-Root Error = " + trialErrorVal);
                DJ.print(", Trial Entropy Error = " + trialEntropyVal);

                // ビュワ1・パターンビューア　学習経過表示部分------------------------------
                if (patternViewer == null) {  // ビュワがインスタンス化されて無い場合に
                    patternViewer = patternViewerLauncher.getPatternViewer();  // インスタンス化
                }
                // The viewer stays null while the launcher has not produced it, and it is fetched
                // again on the next interval pass.
                if (patternViewer != null)
                    patternViewer.updatePattern(patternData0, patternData1);

                // ビュワ2・グラフビューア　学習経過表示部分------------------------------
                if (graphViewer == null) {  // ビュワがインスタンス化されて無い場合に
                    graphViewer = graphViewerLauncher.getGraphViewer();  // インスタンス化
                }
                if (graphViewer != null) {
                    graphData[0] = learnErrorVal;
                    graphData[1] = learnEntropyVal;
                    graphData[2] = trialErrorVal;
                    graphData[3] = trialEntropyVal;

                    // Each graph point is keyed by the pass index i.
                    graphViewer.updateGraph(i, graphData);
                }

                // lap時間を表示
                DJ.print_(", lapTime = " + lapTime + "[msec]");

                // インターバル間を空けるためにスリープ
                synchronized (this) {
                    try {
                        // Waits about 1 ms. If the inherited pauseFlag is set, wait() blocks until
                        // another thread notifies this task; an interrupt is only printed.
                        wait(1L);
                        if (pauseFlag) wait();
                    } catch (InterruptedException e) {
                        DJ.print("***** ERROR ***** " + this.getClass().getName()
                                + "\n Exception occur in wait(SLEEP_TIME):" + e.toString());
                    }
                }
            }
            // 中断要求時はepochを現在値にしてループを終える
            if (abortFlag) {
                DJ._print("##### Abort action requested");
                // Setting epoch to i + 1, the passes run so far, makes i < epoch fail after this
                // pass and ends training early.
                this.epoch = i + 1;
            }
        }


        // -----------------------------
        // 各層の変数の最終値を表示
        // -----------------------------
        DJ._print(" End of all epoch -------------------------------------------");
        DJ._print("・各層の変数の最終値");
        DJ.print(" Last epoch = ", epoch);


        // ----------------------------
        //  抽出サンプルの出力値
        // ----------------------------
        DJ._print(" 抽出サンプルによる学習効果の検証 ----------------------------");
        DJ.print(" サンプル0～2はそれぞれ品種1,2,3,1だが,サンプル3は判別困難");
        
        // These four fixed inputs have the same four-component layout as the iris rows and are
        // copied into mid0X one after another.
        double[] sampleData0 = new double[]{-1.14,-0.132,-1.34,-1.32};
        double[] sampleData1 = new double[]{1.04,0.0982,0.365,0.264 };
        double[] sampleData2 = new double[]{0.796,-0.132,0.820,1.05   };
        double[] sampleData3 = new double[]{0.553,-0.5920,0.763,0.396  };
        double[][] sampleData = new double[4][4];
        sampleData[0] = sampleData0;
        sampleData[1] = sampleData1;
        sampleData[2] = sampleData2;
        sampleData[3] = sampleData3;
        trialFlag = true;

        // Runs forward only after training, so each printed outY is the final network's output for
        // that sample.
        for (int i = 0; i < 4; i++) {

            // サンプルデータをコピー
            System.arraycopy(sampleData[i], 0, mid0X, 0, 4);

            // 順方向実行　出力値　Y の計算
            middleLayer0.forward();
            middleLayer1.forward();
            outputLayer.forward();

            // 値を表示
            DJ.print("出力（品種の推定確率）" + i + " = ", outY);
        }
        trialFlag = false;

        // 実行時間を表示
        DJ._print_("・総実行時間：" + (totalTime / 1000.0) + " [sec]");
        // epoch equals the number of passes run, including after an abort (i + 1), so aveTime is
        // milliseconds per pass.
        double aveTime = totalTime / epoch;
        DJ.print(", 平均実行時間：" + aveTime + " [msec/epoch]");

        // タスク終了時刻
        DJ.print_("・タスク終了日時：", TimeStamp.getTimeFormated());
        this.finishTime = System.currentTimeMillis();
        // This wall-clock span includes viewer setup and the sample checks, not just the training
        // laps.
        DJ.print(", タスク処理時間：" + (finishTime - beginTime) / 1000.0 + " [sec]");

    }

}
