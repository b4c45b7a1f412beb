/*
 * Trains a three-layer fully connected network to sort 8×8 digit images into ten classes and
 * checks it on held-out images. runTask opens a pattern viewer and an error graph, then
 * imageRecognizer loads and normalizes the images, builds one-hot targets from the label file and
 * splits shuffled indices two to one into learning and trial sets. Each epoch trains on every
 * learning image and runs one forward-only trial image per step. Every interval epochs it counts
 * correct answers, refreshes the viewers and checks the inherited pause flag; the abort flag is
 * checked every epoch.
 */
package task;

import java.util.ArrayList;
import java.util.Collections;

import layer.Layer;
import layer.LinearLayer;

import util.DJ;
import util.LogEditor;
import util.TimeStamp;

import view.GraphViewer;
import view.GraphViewerLauncher;
import view.PatternViewer;
import view.PatternViewerLauncher;

/** 
  * 手書き数字を認識する
  */
public class ImageRecognizer extends Task{
  
	private boolean trialFlag;															    // 学習か試行であるかを示すフラグ
	double[] inData;  // 入力画像データ
    double[] teachData;  // 教師データ

    /**
     * Number of passes over the learning set; an abort lowers it to the passes already run, which
     * also becomes the divisor for the average time per epoch printed at the end.
     */
    int epoch = 300;                                                                      // エポックの回数
    /**
     * Despite the name, this is the spacing in samples between weight updates: update() runs when
     * the sample counter j is a multiple of it, at j = 0, 15, 30 and so on.
     */
    int batchNum = 15 ;                                                                        // バッチ数
    int interval = 5;                                                                         // 経過を表示する間隔
    double initialCoef = 0.05;                                                              // 重み、バイアスのランダムな初期化のための係数
    double eta = 0.01;                                                                      // 学習係数
    double dropOutRate = 0.3;                                                             // ドロップアウトの率（0-1の間）

    int inImageHight = 8;        // 入力画像データの縦（高さ）のサイズ
    /**
     * Width equals height, so images are square; with 8 the input layer gets 8 × 8 = 64 nodes.
     */
    int inImageWidth = inImageHight;                                  // 入力画像データの横のサイズ
    /**
     * Each input row must hold at least this many values, since exactly inNodeNum elements are
     * copied into the first layer per image.
     */
    int inNodeNum = inImageHight * inImageWidth ;             // 入力データのノード数

    int midNodeNum = 64;                                                                    // 中間層のノード数
    private final int outNodeNum = 10;                                                      // 出力ノード数は認識したい数字の数=0-9の10個
    private LinearLayer middleLayer0;                                                              // 中間層0
    private LinearLayer middleLayer1;                                                              // 中間層1
    private LinearLayer outputLayer;                                                               // 出力層

    int trialCount = 0;                                                         //　学習した後の試行の回数
    int correctCount = 0;                                                                   // 試行時の正答回数
    /**
     * A trial counts as correct when the output for the true digit reaches this value: an output
     * of 0.62 counts, 0.48 does not. No other class is compared.
     */
    double correctLevel = 0.5;                                                              // 一致と見なすレベル
    /**
     * Percentage set only on interval epochs, so the final report shows the figure from the last
     * such epoch and stays 0 if none ran.
     */
    double correctRatio ;

    private boolean intervalFlag = false;                                                 // 一定間隔でフラグを立てる
    /**
     * beginTime and finishTime are wall-clock milliseconds over the whole task, while startTime
     * and endTime are System.nanoTime readings taken per epoch.
     */
    private long beginTime = 0;
    private long finishTime = 0 ;
    private long startTime = 0;                                                        // 開始時刻
    private long endTime = 0;                                                         // 終了時刻
    /**
     * Milliseconds of the last epoch; a non-positive measurement leaves the previous value in
     * place, and that value is still added to totalTime.
     */
    private double lapTime = 0;                                                       // 経過時間
    private double totalTime = 0 ;                                                      // 合計時間

    // パターンとグラフの表示変数の定義と設定
	PatternViewerLauncher patternViewerLauncher ;  PatternViewer patternViewer;
    /**
     * runTask allocates 599 rows for the viewer; each epoch replaces this with a fresh array of
     * trialNum rows, where [j][k][0] holds the network output and [j][k][1] the target for class
     * k.
     */
    double[][][] patternData0 ;   // 試行結果の表示用データ配列=[出力データ数][データ種数][データ]
    double[][] patternData1;      // 入力画像の表示用

    GraphViewerLauncher graphViewerLauncher; GraphViewer graphViewer;    // 誤差を表示するグラフ
    /**
     * Four values in the order of dataName: learning RMS error, learning mean entropy, trial RMS
     * error, trial mean entropy; refreshed only on interval epochs.
     */
    double[] graphData;  //[データ種数]
    String[] dataName;//=[データ種数]

 	/** 処理実行 */
  	@Override
	public void runTask(){
		DJ._print("・タスク開始日時：", TimeStamp.getTimeFormated());
		beginTime = System.currentTimeMillis() ;

        // 599 matches the trial-set size that the two-to-one split yields for 1797 images; the
        // training loop later swaps in an array sized by the actual trialNum.
        patternData0 = new double[599][outNodeNum][2];
        patternData1 = new double[inImageHight][inImageWidth];
        patternViewerLauncher = DJ.pattern(5, patternData0, 1, patternData1);
        graphData = new double[4];
        dataName = new String[4];
        dataName[0] = "LearnError";
        dataName[1] = "LearnEntropy";
        dataName[2] = "TrialError";
        dataName[3] = "TrialEntropy";
        // The graph is sized by epoch and interval as they stand now, before any abort can shorten
        // epoch.
        graphViewerLauncher = DJ.graph(epoch,  interval, dataName, graphData);

        imageRecognizer() ;
	}
	
	/** 手書き文字を認識 */
    public void imageRecognizer()
    {
        DJ._print("ImageRecognizer.imageRecognizer() ==========================");
        DJ._print("・パラメータ");
        DJ.print_(" 重みとバイアスの初期値係数:initialCoef=", initialCoef);
        DJ.print_(", 学習係数:eta=", eta);
        DJ.print(", エポックの回数:epoch=", epoch);
        DJ.print_(" バッチ数:batchNum=", batchNum);
        DJ.print_(", ドロップ・アウト率:dropOutRate=", dropOutRate);
        DJ.print(", 経過表示間隔:interval=", interval);

        DJ._print("　各層のノード数");
        DJ.print_(" 入力層ノード数:inNodeNum=", inNodeNum);
        DJ.print_(", 中間層ノード数:midNodeNum=", midNodeNum);
        DJ.print(", 出力層ノード数:outNodeNum=", outNodeNum);

        DJ._print("・入力画像をファイルから読込");
        DJ.print(" DaiJa/resorce/input_image.txt, コンマ区切り, 1797[枚]×64[画素]");
        // Each row of the returned array is one image and each column one pixel; the pixel count
        // is taken from row 0 alone.
        double[][] inputImage = LogEditor.loadData("input_image.txt");
        int inputImageNum = inputImage.length ;
        int imageElementNum = inputImage[0].length ;
        DJ.print(" 入力画像の枚数inputImage.getLength(DIM_1ST)=" + inputImageNum);
        DJ.print(" 入力画像の画素数inputImage.getLength(DIM_2ND)=" + imageElementNum);
        double average = DJ.average(inputImage);
        double stdDev = DJ.stdDev(inputImage);
        DJ.print(" 入力画像データの平均average = inputImage.average(): average=", average );
        DJ.print(" 標準偏差stdDev = inputImage.stdDev(): stdDev=", stdDev );

        DJ._print("・入力画像データの正規化, 平均=0, 標準偏差=1");
        // Training and trial both read inputImageStd; the raw inputImage is used only for the
        // statistics printed above.
        double[][] inputImageStd = DJ.normalize(inputImage) ;
        double averageNomal = DJ.average(inputImageStd);
        double stdDevNomal = DJ.stdDev(inputImageStd);
        DJ.print_(" 正規化された入力画像データの平均=", averageNomal);
        DJ.print(", 標準偏差=", stdDevNomal );

        DJ._print("・正解文字列をファイルから読込");
        DJ.print(" プロジェクト・フォルダ/resorce/target_text.txt, 整数一桁, コンマ区切り, 1797[文字]");
        // Only row 0 of the label data is used: its length gives the number of labels, and its
        // entries are the digits for the image rows in the same order.
        int[][] targetText = LogEditor.loadIntData("target_text.txt");
        int targetNum = targetText[0].length ;
        DJ.print(" 正解文字列の長さ:targetNum=", targetNum);

        DJ._print("・正解データをone-hot表現で生成, 10[行]×1797[列]");
        // One-hot encoding: for label 7 the row becomes nine zeros with 1.0 at index 7; a label
        // outside 0 to 9 throws ArrayIndexOutOfBoundsException.
        double[][] correctData = new double[targetNum][outNodeNum];
        for (int i = 0; i < targetNum; i++){
            for (int j = 0; j < outNodeNum; j++) {
                correctData[i][j] = 0.0;
            }
            int k = targetText[0][i];  // k = 正解文字
            correctData[i][k] = 1.0;
        }

        DJ._print("・ランダムなインデックスを生成, 1797[個]");
        DJ.print(" ランダム・インデックス数:inputImageNum=", inputImageNum);
        // The entries are used as row indices into inputImageStd, correctData and targetText, so
        // the split below assigns images, not list positions, to each set.
        ArrayList<Integer> randomIndexList = DJ.permutationRandom(inputImageNum);
        int randomListNum = randomIndexList.size() ;
        DJ.print(" ランダム・リスト長:ranListNum=", randomListNum);

        DJ.print(" ランダムなインデックスを2:1で学習用と試行用に割り振り");
        ArrayList<Integer> learnIndexList = new ArrayList<>();
        ArrayList<Integer> trialIndexList = new ArrayList<>();
        // Positions with i % 3 == 0 go to the trial set and the rest to learning; for 1797 entries
        // that is positions 0, 3, ..., 1794, giving 599 trial and 1198 learning images.
        for ( int i = 0; i < randomListNum; i++){
            if((i % 3) != 0) {
                learnIndexList.add(randomIndexList.get(i));
            }else {
                trialIndexList.add(randomIndexList.get(i));
            }
        }
        int learnNum = learnIndexList.size();
        int trialNum = trialIndexList.size();
        DJ.print_(" 学習用データ数:learnNum=", learnNum);
        DJ.print(", 試行用データ数:trialNum=", trialNum);

        inData = new double[inNodeNum];  // 入力画像データ
        teachData = new double[outNodeNum] ;     // 教師データ

        //   ================================================ ニューラルネットワークの各層の初期化
        DJ._print("・ニューラルネットワークの各層の初期化");

        // Layer sizes run 64 → 64 → 64 → 10: two ReLU layers and a SoftMax output layer, all with
        // the same eta, initial coefficient and the Layer.ADA_GRAD setting.
        middleLayer0 = new LinearLayer(inNodeNum, midNodeNum);
        middleLayer0.initialize(eta, initialCoef, "active.ReLU", Layer.ADA_GRAD);
        double[] mid0X = middleLayer0.getX();
        double[] mid0Y = middleLayer0.getY();

        middleLayer1 = new LinearLayer(midNodeNum, midNodeNum);
        middleLayer1.initialize(eta, initialCoef, "active.ReLU", Layer.ADA_GRAD);
        double[] mid1Y = middleLayer1.getY();
        double[] mid1dEdX = middleLayer1.getdEdX();

        outputLayer = new LinearLayer(midNodeNum, outNodeNum);
        outputLayer.initialize(eta, initialCoef, "active.SoftMax", Layer.ADA_GRAD);
        double[] outY = outputLayer.getY();
        double[] outC = outputLayer.getC();
        double[] outdEdX = outputLayer.getdEdX();

        // These four calls connect each layer to the input or gradient arrays of its neighbours;
        // the loops below therefore call forward from middleLayer0 to outputLayer and backward in
        // the reverse order.
        middleLayer0.setdEdY(mid1dEdX);
        middleLayer1.setdEdY(outdEdX);
        middleLayer1.setX(mid0Y);
        outputLayer.setX(mid1Y);

        patternViewer = patternViewerLauncher.getPatternViewer();
        graphViewer = graphViewerLauncher.getGraphViewer();

        DJ._print(" ##### ニューラルネットワークの学習開始 #####");

        for (int i = 0; i < epoch; i++){
            startTime = System.nanoTime() ;                                            // 開始時刻
            // With interval 5 this is true for i = 4, 9, ..., 299, so counting and viewer updates
            // happen on 60 of the 300 epochs.
            intervalFlag = (i % interval) == interval-1 ;                        // interval回ごとにフラグを立てる
            if (intervalFlag)
            {
                trialCount = 0 ;                                                          // 試行したパターン数
                correctCount = 0 ;                                                           // 試行での正答したパターン数
            }

            // Both lists are reshuffled each epoch, so the trial image paired with each learning
            // step and the rows of patternData0 change from epoch to epoch.
            Collections.shuffle(learnIndexList);
            Collections.shuffle(trialIndexList);

            double learnErrorSum = 0 ;
            double learnEntropySum = 0 ;
            double trialErrorSum = 0 ;
            double trialEntropySum = 0 ;

            patternData0 = new double[trialNum][outNodeNum][2];

            for (int j = 0; j < learnNum; j++){

                   trialFlag = false;
                   int learnIndex = learnIndexList.get(j) ;
                    inData = inputImageStd[learnIndex] ;                                            // 入力層
                    // Writes the image into mid0X, the array obtained from middleLayer0.getX();
                    // the reference itself is kept, and forward() runs only after the copy.
                    System.arraycopy(inData, 0, mid0X, 0, inNodeNum) ;                                       // 入力層のデータを第一中間層にコピー

                    middleLayer0.forward();
                    middleLayer1.forward();
                    outputLayer.forward();                                                                             // 出力層まで順方向に伝播させる
                    teachData = correctData[learnIndex] ;
                    // The target is copied into outC, the array obtained from outputLayer.getC(),
                    // and that same array is then passed to backward.
                    System.arraycopy(teachData, 0, outC, 0, outNodeNum) ;                                    // 出力側のc[]にteachData[]の内容をコピー

                    outputLayer.backward(outC) ;
                    middleLayer1.backward();
                    middleLayer0.backward();                                                                                    // 最終層から出力層に近い方に向かって逆伝播させる
                    // Because j starts at 0, the first update follows a single sample and later
                    // ones follow every 15 samples.
                    if (j % batchNum == 0)     {
                        middleLayer0.update();
                        middleLayer1.update();
                        outputLayer.update();
                     }              // 一定間隔で補正する

                    // The error is taken from outY as left by this sample's forward pass, before
                    // the trial pass below overwrites it.
                    learnErrorSum = learnErrorSum + DJ.getSquareError(outY, teachData)  ;
                    learnEntropySum = learnEntropySum + DJ.getEntropyError(outY, teachData) ;

                    // One trial image runs after each learning step until the trial list is used
                    // up; these passes call forward only, so they change no weights.
                    if (j < trialNum) {
                        trialFlag = true;
                        int trialIndex = trialIndexList.get(j);
                        inData = inputImageStd[trialIndex];                                            // 入力層
                        System.arraycopy(inData, 0, mid0X, 0, inNodeNum);                                       // 入力層のデータを第一中間層にコピー

                        middleLayer0.forward();
                        middleLayer1.forward();
                        outputLayer.forward();                                                                             // 出力層まで順方向に伝播させる
                        teachData = correctData[trialIndex];
                        trialErrorSum = trialErrorSum + DJ.getSquareError(outY, teachData);
                        trialEntropySum = trialEntropySum + DJ.getEntropyError(outY, teachData);

                        // Outputs are stored for the viewer and correct answers counted only on
                        // interval epochs; in such an epoch trialCount ends equal to trialNum.
                        if (intervalFlag)     {
                            for (int k = 0; k < outNodeNum; k++){
                                patternData0[j][k][0] = outY[k];                                                  // 出力層の出力値を表示用配列に入れる
                                patternData0[j][k][1] = teachData[k];                                                // 教師データを表示用配列に入れる
                            }
                            trialCount = trialCount + 1 ;
                            int correctNumber = targetText[0][trialIndex];
                            double output = outY[correctNumber];
                            if (output >= correctLevel) {
                                correctCount = correctCount + 1;
                            }
                        }
                        trialFlag = false;
                    }// end of if(j < trialNum)
            }// end of for( int j = 0; j < learnNum; j++)

            // Square errors are averaged per image and then square-rooted, giving a root mean
            // square; entropy is a plain mean.
            double learnErrorVal = Math.sqrt(learnErrorSum / learnNum) ;
            double learnEntropyVal = learnEntropySum / learnNum ;
            double trialErrorVal = Math.sqrt(trialErrorSum / trialNum) ;
            double trialEntropyVal = trialEntropySum / trialNum ;

            endTime = System.nanoTime();                                        // 終了時刻を取得
            double lapTime_ =  (endTime - startTime)/1E06;                  // 経過時間を[msc]で取得
            if(lapTime_ > 0) lapTime = lapTime_;
            totalTime = totalTime + lapTime;

            if(intervalFlag)
            {
                DJ.print_(" i=" + i);
                // For example, 540 correct out of 599 gives 540 / 599 × 100 ≈ 90.15 percent; the
                // cast makes the division floating point.
                correctRatio = (double)correctCount / trialCount * 100.0;
                DJ.print_(", 正答比率=", correctRatio + "[%]");
                // inData still refers to the last image fed in this epoch, which is the last
                // learning image whenever learnNum exceeds trialNum.
                patternData1 = DJ.reshape(inData, inImageHight, inImageWidth);
                patternViewer.updatePattern(patternData0, patternData1);
                graphData[0] = learnErrorVal;
                graphData[1] = learnEntropyVal;
                graphData[2] = trialErrorVal;
                graphData[3] = trialEntropyVal;
                graphViewer.updateGraph(i, graphData);
                DJ.print_(", lapTime = ", lapTime);
                DJ.print("[msec]");

                // wait needs the object's monitor, hence the synchronized block; wait(1) yields
                // for about a millisecond, and with pauseFlag set the thread waits until another
                // thread calls notify or notifyAll on this object. An interrupt is only printed
                // and training continues.
                synchronized (this)
                {
                    try {
                        wait(1); // 1milisecond
                        if (pauseFlag) wait();
                    }catch (InterruptedException e) {
                        DJ.print("***** ERROR ***** " + this.getClass().getName() + "\n Exception occur in wait(sleepTime):" + e.toString());
                    }
                }
            }
            // The abort flag is checked on every epoch, not only on interval epochs, so a run can
            // end between two display updates.
            if(abortFlag)
            {
                DJ._print("##### Abort action requested");
                // Setting epoch to i + 1, the passes run so far, ends the loop after this pass.
                epoch = i + 1 ;
            }
        } // end of for (int i = 0; i < epoch; i++)
        DJ._print(" End of all epoch --------------------------------------------");

        DJ._print(" 抽出サンプルによる学習効果の検証 ----------------------------");
        trialFlag = true;                                                                   // 試行フラグを上げる
        // Runs the first ten entries of the trial list, in the order left by the final shuffle,
        // forward only, and prints the ten outputs beside the true digit; the trial list must hold
        // at least ten entries.
        for (int j = 0; j < 10; j++)     {
            DJ._print("抽出サンプル:" + j);
            int trialIndex = trialIndexList.get(j);
            int correctDigit = targetText[0][trialIndex];
            DJ.print("正解文字:correctDigit=", correctDigit);

            //--------------------------------------------------------------------------------------------------------------　  学習済みの状態で順方向に計算して結果を確認
            inData = inputImageStd[trialIndex];                       // 選択されたデータ
            System.arraycopy(inData, 0, mid0X, 0, inNodeNum) ;               // 入力層データを第1中間層にコピー
            middleLayer0.forward();
            middleLayer1.forward();
            outputLayer.forward();
            DJ.print("試行出力:outLayer.y=", DJ.reshape(outY, outNodeNum, 1));
        }

        trialFlag = false;
        DJ._print("・最終誤差: ");
        // graphData, trialCount, correctCount and correctRatio all hold values from the last
        // interval epoch, not necessarily from the final epoch.
        for (int k = 0; k < graphData.length; k++) {
            DJ.print("  " + dataName[k] + "=" + graphData[k]);
        }
        DJ._print_("・試行回数=", trialCount);
        DJ.print_(", 正答回数=", correctCount);
        DJ.print("・最終正答比率=", correctRatio + "[%]");

        DJ.print_("・総実行時間：" + totalTime / 1000.0 + " [sec]");
        // epoch equals the number of passes run, also after an abort, since the abort sets it to i
        // + 1.
        double aveTime = totalTime / epoch;
        DJ.print(", 平均実行時間：" + aveTime + " [msec/epoch]");
        DJ.print_("・タスク終了日時：", TimeStamp.getTimeFormated());
        // Wall-clock time since beginTime in runTask, so unlike totalTime it includes loading,
        // viewer setup and the closing printouts.
        finishTime = System.currentTimeMillis();
        DJ.print(", タスク処理時間：" + (finishTime - beginTime)/1000.0 +" [sec]");
    }

}
