/*
 * Trains a network with 2 sigmoid middle nodes and a Step output to compute exclusive OR. It uses
 * 64 randomly drawn input pairs and stochastic gradient descent one sample at a time. runTask
 * opens the pattern and graph viewers, then exOR builds the data, links the layers through shared
 * arrays and runs epoch+1 shuffled passes. Because interval is 1, every pass reports its error,
 * updates the viewers and honours pause and abort. At the end it prints both layers' biases and
 * weights along with timing figures.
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
 * サンプルタスクの実装
 * 
 * ExOR論理のニューラルネットを作成する
 */
public class ExorLogic extends Task {
	
	/**
	 * i % 1 is always 0, which equals interval−1, so each of the 51 passes (i = 0..50) reports.
	 */
	int epoch=50, interval=1;
	double initialCoef=0.5;
	double eta=0.5;
	/**
	 * Only four input pairs exist, so the 64 samples repeat them in random proportions. Some pair
	 * may be missing altogether.
	 */
	int dataNum=64;
	int inNodeNum=2;
	int midNodeNum=2, outNodeNum=1;
	
	private LinearLayer middleLayer;
	private LinearLayer outputLayer;
	
	private boolean intervalFlag = false;
	// for taking time
	private long beginTime = 0;
	private long finishTime = 0;
	private long startTime = 0;
	private long endTime = 0;
	private double lapTime=0;
	private double totalTime=0;
	
	// viewer
	PatternViewerLauncher patternViewerLauncher;
	PatternViewer patternViewer;
	double[][] patternData;
	GraphViewerLauncher graphViewerLauncher;
	GraphViewer graphViewer;
	double[] graphData;
	
	@Override
	public void runTask() {
		DJ._print("・タスク開始日時：",TimeStamp.getTimeFormated());
		beginTime = System.currentTimeMillis();
		
		// レイヤーの形状は 学習データ４個、 X軸のデータ点数＝学習データ数 の２次元配列
		patternData = new double[4][dataNum];	// 初期化
		patternViewerLauncher = DJ.pattern(3,patternData);
		
		// グラフデータは squareError, aveError の２つ
		graphData = new double[2];
		String[] dataName = new String[2];
		dataName[0]="squareError";
		dataName[1]="aveError";
		graphViewerLauncher = DJ.graph(epoch, interval, dataName, graphData);
		
		exOR();
	}
	
	public void exOR() {
		
		DJ._print("ExorLogic.exOR() ==================");
		DJ.print("・パラメータ");
		DJ.print_(" initialCoef=",initialCoef);
		DJ.print_(", eta=",eta);
		DJ.print_(", epoch=",epoch);
		DJ.print_(", interval=",interval);
		DJ.print(", 学習データ数：",dataNum);
		DJ._print("　各層のニューロン数");
		DJ.print_(" 入力層：",inNodeNum);
		DJ.print_(", 中間層：",midNodeNum);
		DJ.print(", 出力層：",outNodeNum);
		
		// 学習データと正解データを設定
		DJ._print("・入力データと正解データを作成");
		int[][] inputData = new int [dataNum][2]; // 入力データ XOR用だから2つ
		int[] correctData = new int [dataNum]; // 正解データ = 出力データ
		
		for (int i=0; i<dataNum; i++){
			boolean b0 = DJ.getRandom().nextBoolean();
			boolean b1 = DJ.getRandom().nextBoolean();
			// b0 ^ b1 is true only when exactly one input is true. For example, (true, false)
			// gives 1, and (true, true) gives 0.
			boolean bExor = b0 ^ b1;
			inputData[i][0] = DJ.boolToInt(b0);
			inputData[i][1] = DJ.boolToInt(b1);
			correctData[i] = DJ.boolToInt(bExor);
		}
		
		// データの乱順系列を作る
		ArrayList<Integer> indexList = DJ.permutationRandom(dataNum);
		
		// データの確認
		DJ.print("inputData", inputData);
		DJ.print("correctData", correctData);
		
		// レイヤーの形状は 学習データ４個ｘｙｇＣ、 X軸のデータ点数＝学習データ数 の２次元配列
		patternData = new double[4][dataNum];	// 初期化
		
		// ニューラルネットのインスタンスを生成＆初期化
		// 中間層のデータ
		DJ._print("・ニューラルネットの各層の初期化");
		// midX receives each sample's two inputs before forward. The sizes here must match the k <
		// 2 copy loop, which covers inNodeNum = 2.
		middleLayer = new LinearLayer(inNodeNum,midNodeNum);
		middleLayer.initialize(eta,initialCoef,"active.Sigmoid",Layer.SGD);
		double[] midX = middleLayer.getX();
		double[] midY = middleLayer.getY();
		// 出力層のデータ
		outputLayer = new LinearLayer(midNodeNum,outNodeNum);
		outputLayer.initialize(eta,initialCoef,"active.Step",Layer.SGD);
		double[] outY = outputLayer.getY();
		double[] outC = outputLayer.getC();
		double[] outE = outputLayer.getE();
		double[] outdEdX = outputLayer.getdEdX();
		// 出力層のdEdXを、中間層のdEdYに設定する
		middleLayer.setdEdY(outdEdX);
		// 中間層のyを、出力層のxに設定する
		outputLayer.setX(midY);
		// Viewerの登録
		patternViewer = patternViewerLauncher.getPatternViewer();
		graphViewer = graphViewerLauncher.getGraphViewer();
		
		// その他の変数
		double squareError = 0.0;
		double aveError = 0.0;
		double meanError = 0.0;	// 二乗誤差の積算用
		
		DJ._print(" ##### ニューラルネットの学習開始 #####");
		// An abort sets epoch = i, which ends the loop after the current pass. The later average
		// time still divides by the number of passes run.
		for (int i=0; i < (epoch+1); i++) {
			// lap timeの測定用
			startTime = System.nanoTime();
			// printのinterval間隔設定
			intervalFlag = i % interval == (interval-1);
			
			// データの入れ替えのため配列をシャッフルする
			Collections.shuffle(indexList);
			for (int j=0; j < dataNum; j++) {
				// 入力層へデータをセットし、出力層から出力データを得る
				int index = indexList.get(j);
				for (int k=0; k<2; k++){
					midX[k] = inputData[index][k];
				}
				// --------------------------------------------------
				// 以下：汎用メソッド（順方向→逆方向→更新）
				// --------------------------------------------------
				middleLayer.forward();
				outputLayer.forward();
				// The target must be in outC before backward reads it to compute the output error.
				outC[0]=correctData[index];
				outputLayer.backward(outC); // ここで出力層の誤差を求める
				middleLayer.backward();
				// Both updates follow both backward calls, so the middle layer's gradient uses the
				// output weights from before this step.
				middleLayer.update();
				outputLayer.update();
				//--------------------------------------------------
				// 学習終了
				//--------------------------------------------------
				
				// printの時だけ
				if (intervalFlag) {
					// squareError=二乗誤差の半分
					squareError = (outE[0]*outE[0])/2.0;
					meanError += squareError;	// 二乗誤差の積算
					// データ配列を上書きする→グラフに表示
					patternData[0][j] = midX[0];
					patternData[1][j] = midX[1];
					patternData[2][j] = outY[0];
					patternData[3][j] = outC[0];
				}
			}
			
			// 二乗誤差の平均
			aveError = meanError / dataNum;
			meanError=0.0D;	// 平均用のtmpをclear
			
			// lap time を算出
			endTime = System.nanoTime();
			double lapTime_ = (double)(endTime-startTime)/1000000;
			// A 0 ms measurement keeps the previous lapTime rather than adding zero.
			if (lapTime_ > 0) lapTime = lapTime_;
			// total time を算出
			totalTime = totalTime+lapTime;
			
			// printの時だけ
			if (intervalFlag){
				// printout interval error information
				DJ._print_(" i="+i);
				DJ.print_(", squareError = ",squareError);
				DJ.print(", aveError = ",aveError);
				
				// PatternViewerへレイヤ情報を転送
				// null pointer exception が発生しないように
				if (patternViewer==null) patternViewer=patternViewerLauncher.getPatternViewer();
				if (patternViewer != null) patternViewer.updatePattern(patternData);
				
				// GraphViewerへのデータ転送
				if (graphViewer==null) graphViewer=graphViewerLauncher.getGraphViewer();
				if (graphViewer != null) {
					graphData[0] = squareError;
					graphData[1] = aveError;
					graphViewer.updateGraph(i, graphData);
				}
				
				// 計算時間を表示
				DJ.print_(" lapTime = ",lapTime); DJ.print("[msec]");
				
				// pauseの実装
				synchronized(this){
					try{
						// The 1 ms wait runs on every report here, because every pass reports.
						// When pauseFlag is set, the thread waits for a notify on this object. An
						// interrupt is only printed.
						wait(1); // 1msec, 休憩
						if (pauseFlag) wait(); // pause中はnotifyまで待機する
					} catch(InterruptedException e){
						DJ.print("***** ERROR ***** " + getClass().getName() + "\n Exception occur in wait(sleepTime):" + e.toString());
					}
				}
			}
			// 途中停止→エポック回数を途中打ち切り→最後まで行き終了。
			if (abortFlag) {
				DJ._print("##### Abort action requested");
				epoch=i;
			}
		}
		DJ._print(" End of all epoch ---------------");
		DJ._print("・各層の変数の最終値");
		DJ.print(" Last epoch = ",epoch);
		DJ._print("　中間層のバイアスと重み");
		// These are printed after training, so they show the final parameters, including after an
		// abort.
		DJ.print(" midLayer.bias",middleLayer.getB());
		DJ.print(" midLayer.weight",middleLayer.getW());
		DJ._print("　出力層のバイアスと重み");
		DJ.print("outLayer.bias",outputLayer.getB());
		DJ.print("outLayer.weight",outputLayer.getW());
		
		// 総実行時間
		DJ._print_("・総実行時間："+(totalTime/1000)+" [sec]");
		// 平均実行時間
		double aveTime = totalTime/(epoch+1);
		DJ.print(", 平均実行時間："+aveTime+" [msec/epoch]");
		DJ.print_("・タスク終了日時：",TimeStamp.getTimeFormated());
		finishTime = System.currentTimeMillis();
		DJ.print(", タスク処理時間："+(double)(finishTime-beginTime)/1000+" [sec]");
	}
}
