/*
 * Trains a single linear layer with a step activation to reproduce logical OR on two inputs.
 * runTask opens a pattern viewer for inputs, output and target and an error graph, then orLogic
 * builds the four-row truth table, shuffles its order each pass and runs forward, backward and
 * update on every sample. On interval passes it records half the squared error and the per-sample
 * values for the viewers. Every pass it briefly yields and may pause or stop through the inherited
 * flags; finally it prints timing and the learned bias and weights.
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
  * OrLogic class is that it learns the OR logical operation by a single-layer neural network
  */
public class OrLogic extends Task{
  
/**
 * The loop below runs epoch + 1 passes, i = 0 to 20, because its bound is epoch + 1.
 */
int epoch = 20;               // エポックの回数          
/**
 * With interval 1, i % 1 == 0 holds for every i, so every pass is an interval pass.
 */
int interval = 1;                                                                    // 経過を表示する間隔
double initialCoef = 0.1;                                                     // 重み、バイアスのランダムな初期化のための係数
double eta = 0.01;                                                             // 学習係数
int dataNum = 4;                                                                   // 4種類のデータ
int inNodeNum = 2;                                                            // 入力ノード数は論理値を取るので2つ
int outNodeNum = 1;                                                           // 出力ノード数は論理値を取るので1つ
private LinearLayer outputLayer;                                               // 出力層

// パターンとグラフの表示変数の定義と設定
    PatternViewerLauncher patternViewerLauncher ;   PatternViewer patternViewer;
    double[][] patternData ;     // 描画用配列=[データ種数][データ数]
    GraphViewerLauncher graphViewerLauncher; GraphViewer graphViewer;    // 誤差を表示するグラフ
    double[] graphData;  //[データ種数]

private boolean intervalFlag = false;                                         // 一定間隔でフラグを立てる
private long startTime = 0;														  // 開始時刻
private long endTime = 0;														  // 終了時刻
private double lapTime = 0;														  // 経過時間
private double totalTime = 0 ;													  // 合計時間
                                                                   
 /** 処理実行 */
  	@Override
	public void runTask(){
		// Four rows, X0, X1, Y and C, each with one column per sample; orLogic later replaces this
		// array with a new one of the same shape, and updatePattern receives that new one.
		patternData = new double[4][dataNum];                                              // X0,X1,Y,Cの４本
		patternViewerLauncher = DJ.pattern(3, patternData) ;
		graphData = new double[2];                                                           // 平方誤差 と 平均誤差
        String[] dataName = new String[2];  dataName[0] = "squareError";  dataName[1] = "aveError";
        graphViewerLauncher = DJ.graph(epoch,  interval, dataName, graphData);        // グラフを描画用ウインドウを立ち上げる
		orLogic() ;
	}
	
	/** ORの論理演算を学習する */
    public void orLogic()
    {
        DJ._print("OrLogic.orLogic() ==================");
        DJ.print("・パラメータ");
        DJ.print_(" initialCoef=", initialCoef);
        DJ.print_(", eta=", eta);
        DJ.print_(", epoch=", epoch);
        DJ.print_(", interval=", interval);
        DJ.print(", 学習データ数：", dataNum);
        DJ._print_(" 入力の個数：" , inNodeNum);
        DJ.print(", 出力の個数：" , outNodeNum);

        DJ._print("・入力データと正解データを作成");
        int[][] inputData = new int[dataNum][2] ;                            // 入力データ
        int[] correctData = new int[dataNum] ;                               // 正解(教師)データ

        // 入力と正解の組み合わせを持つ表を構築
        boolean[][] booleanData = new boolean[4][2];
        booleanData[0] = new boolean[] {false, false} ;                      // 入力0, 入力1の順
        booleanData[1] = new boolean[] {false, true} ;                       // 入力0, 入力1の順
        booleanData[2] = new boolean[] {true, false} ;                       // 入力0, 入力1の順
        booleanData[3] = new boolean[] {true, true} ;                        // 入力0, 入力1の順

        for(int i = 0; i < dataNum; i++){
             // The non-short-circuit OR of the two inputs gives the target; for {false, true} it
             // yields true, stored as 1 in correctData.
             boolean bVal = booleanData[i][0] | booleanData[i][1] ;
            inputData[i][0] = DJ.boolToInt(booleanData[i][0]) ;                // 論理値を整数に変換して代入
            inputData[i][1] = DJ.boolToInt(booleanData[i][1]) ;
            correctData[i] = DJ.boolToInt(bVal) ;
        }

        // A random ordering of the row indices 0 to 3, reshuffled at the start of every pass so
        // samples arrive in a different order each time.
        ArrayList<Integer> indexList = DJ.permutationRandom(dataNum) ;    // データの順列をランダムに生成, []内は型
        DJ.print("inputData", inputData);
        DJ.print("correctData", correctData);

        patternData = new double[4][dataNum] ;                           // 描画用配列=[4][dataNum]
        //================================================= 出力層のインスタンスを生成して各パラメータを初期化する
        DJ._print("・ニューラルネットワークの各層の初期化");
        DJ.print(" outLayer  = new Layer(inNodeNum, outNodeNum)");             // 出力層のインスタンスを生成
        outputLayer = new LinearLayer(inNodeNum, outNodeNum) ;                     // 出力用

        outputLayer.initialize(eta, initialCoef, "active.Step", Layer.SGD) ;      // 係数eta, ステップ関数
        // x, y, e and c are fetched once; the loop writes inputs into x and targets into c, and
        // reads y and e after each sample.
        double[] x = outputLayer.getX();
        double[] y = outputLayer.getY();
        double[] e = outputLayer.getE();
        double[] c = outputLayer.getC();

        patternViewer = patternViewerLauncher.getPatternViewer();
        graphViewer = graphViewerLauncher.getGraphViewer();

        double squareError = 0.0 ;                                  // 平方誤差
        double meanError = 0.0;                                      // 平均誤差を積算
        DJ._print("・実行開始時刻：", TimeStamp.getTimeFormated());
        DJ._print(" ##### ニューラルネットワークの学習開始 #####");
        for (int i = 0; i < epoch+1; i++){
            intervalFlag = (i % interval) == interval-1 ;                  // interval回ごとにフラグを立てる
            startTime = System.nanoTime() ;                                        // 開始時刻

            Collections.shuffle(indexList);
            for (int j = 0; j < dataNum; j++){ 
                int index = indexList.get(j) ;
                // The integer inputs 0 or 1 are widened to double as they are copied into the
                // layer's input array.
                for( int k = 0; k < 2; k++){x[k] = inputData[index][k]; }
                outputLayer.forward() ;

                c[0] = correctData[index] ;
                outputLayer.backward(c) ;                                              // 出力層から入力層に戻る逆方向に誤差計算・伝播させる
                // Plain per-sample learning: update runs after every backward call, with no
                // batching.
                outputLayer.update();

                if(intervalFlag) {
                    // Half the squared error of this sample; the value printed and graphed as
                    // squareError is the one from the last sample of the pass.
                    squareError = e[0] * e[0] / 2.0 ; // 平方誤差
                    meanError += squareError ;
                    patternData[0][j] = x[0];
                    patternData[1][j] = x[1];
                    patternData[2][j] = y[0];
                    patternData[3][j] = c[0];
                }
            } // end of for j

            // Mean of the four half squared errors: if one sample has e[0] = 1 and the rest 0, the
            // sum is 0.5 and aveError is 0.125. meanError is cleared right after, so each pass
            // starts from zero.
            double aveError = meanError / dataNum ;
            meanError = 0.0;
            endTime = System.nanoTime();                                        // 終了時刻を取得
            double lapTime_ =  (endTime - startTime)/1E06;                  // 経過時間を[msc]で取得
            if(lapTime_ > 0) lapTime = lapTime_;
            totalTime = totalTime + lapTime;

            if(intervalFlag){
                DJ._print_(" i=" + i);
                DJ.print_(", squareError = ", squareError);
                DJ.print(", aveError = ", aveError);
                // Each interval pass retries fetching a viewer that was still null and skips the
                // update while it stays null.
                if(patternViewer == null) {patternViewer = patternViewerLauncher.getPatternViewer();}
                if(patternViewer != null) { patternViewer.updatePattern(patternData);}
                if(graphViewer == null){graphViewer = graphViewerLauncher.getGraphViewer();}
                if(graphViewer != null){
                    graphData[0] = squareError; graphData[1] = aveError;
                    graphViewer.updateGraph(i, graphData);
                }
                DJ.print_(" lapTime = ", lapTime);  DJ.print("[msec]");
            }
            // Unlike ImageRecognizer, the yield and pause check run on every pass; wait needs the
            // monitor, and a paused thread resumes only after notify or notifyAll on this object.
            synchronized (this){
                try {
                    wait(1);
                    if(pauseFlag){wait();}
                }
                catch (InterruptedException ex) {
                    DJ.print("***** ERROR ***** " + this.getClass().getName() + "\n Exception occur in wait(sleepTime):" + ex.toString());
                }
            }
           // Because the loop bound is epoch + 1, setting epoch to the current i makes the next
           // test i + 1 < i + 1 fail, so the loop ends after this pass.
           if(abortFlag) { 
             DJ._print("##### Abort action requested");
             epoch = i ;                                                        // iの最大値を抜けるための処理
             }                                                                     
        }// end of iの最大値での繰り返し

        DJ._print(" End of all epoch ---------------");
        DJ._print("・実行終了時刻：", TimeStamp.getTimeFormated());
        DJ.print_(" 処理時間：" + totalTime/1000.0 + " [sec]");
        // epoch holds the last index reached, also after an abort, so epoch + 1 passes ran.
        double aveTime = totalTime / (epoch + 1)  ;
        DJ.print(", 平均処理時間：" + aveTime + " [msec/epoch]");

        DJ._print("・各層の変数の最終値");
        DJ.print(" Last epoch = " , epoch );
        DJ._print("　出力層のバイアスと重み");
        // The bias and weights are read back from the layer after training to show what the passes
        // produced.
        DJ.print("outputLayer.b", outputLayer.getB());
        DJ.print("outputLayer.w", outputLayer.getW());
    } 
}
