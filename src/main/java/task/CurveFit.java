/*
 * Trains a small network to fit the cubic y = 1.8x³ + 0.2x² − x − 0.2 on evenly spaced points in
 * [−1, 1]. The network has one input, 8 sigmoid middle nodes and one identity output, and it
 * learns by stochastic gradient descent one sample at a time. runTask opens the pattern and graph
 * viewers, then curveFit builds the data, links the two layers by sharing arrays and runs epoch+1
 * shuffled passes. Every interval epochs it reports the error, updates the viewers, and checks the
 * pauseFlag and abortFlag inherited from Task.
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
 * 非線形関数の当てはめ学習タスク
 * 
 * ニューラルネットワークの構成
 * 	入力 1 node
 *  中間 8 nodes
 *  出力 1 node
 * 
 * 　学習データ：－１≦ｘ≦１の範囲にある数値ｘを入力すると、
 * 　　3次関数 ｙ＝1.8*ｘ3＋0.2*ｘ2－ｘ－0.2　を計算して出力する関数。
 * 　　教師値は ｙ＝1.8*ｘ3＋0.2*ｘ2－ｘ－0.2 を計算した値である。
 */
public class CurveFit extends Task {
	
	/**
	 * The loop runs i = 0..epoch, which is 3001 passes. It reports when i % 50 == 49, so at i =
	 * 49, 99, …, 2999, which is 60 reports.
	 */
	int epoch=3000, interval=50;
	double initialCoef=0.05;
	double eta=0.1;
	/**
	 * curveFit increments this to 101 after printing it, so the grid holds both endpoints. The
	 * step is 2/100 = 0.02.
	 */
	int dataNum=100;
	int inNodeNum=1;	// 入力信号の数
	int midNodeNum=8; // 中間層のノードの数
	int outNodeNum=1;	// 出力層のノードの数
	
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
		
		// レイヤーの形状は 学習データ３個ｘｙｇ、 X軸のデータ点数＝学習データ数 の２次元配列
		patternData = new double[3][dataNum];	// 初期化
		patternViewerLauncher = DJ.pattern(2,patternData);
		
		// グラフデータは squareError, aveError の２つ
		graphData = new double[2];
		String[] dataName = new String[2];
		dataName[0]="squareError";
		dataName[1]="aveError";
		graphViewerLauncher = DJ.graph(epoch, interval, dataName, graphData);
		
		curveFit();
	}
	
	public void curveFit() {
		
		DJ._print("CurveFit.curveFit() ==================");
		DJ.print("・パラメータ");
		DJ.print_(" initialCoef=",initialCoef);
		DJ.print_(", eta=",eta);
		DJ.print_(", epoch=",epoch);
		DJ.print_(", interval=",interval);
		DJ.print(", 学習データ数：",dataNum); dataNum++;
		DJ._print("　各層のノード数");
		DJ.print_(", 入力層のノード数：",inNodeNum);
		DJ.print_(", 中間層のノード数：",midNodeNum);
		DJ.print(", 出力層のノード数：",outNodeNum);
		
		// 学習データと教師信号データを設定
		DJ._print("・入力データと教師データを作成");
		double[] inputData = new double [dataNum]; // 入力データ
		double[] polyData = new double [dataNum]; // 多項式データ
		for (int i=0; i<dataNum; i++){
			// -1.0～1.0の範囲の数値を作る
			double x = -1.0 + (2.0/(dataNum-1))*i;
			inputData[i] = x;
			// 多項式データを計算
			double y = 1.8*x*x*x + 0.2*x*x -1.0*x -0.2;
			polyData[i] = y;
		}
		// The inner loop reads indexList.get(j) for j < dataNum, so the list must hold at least
		// dataNum entries, each a valid index into inputData.
		ArrayList<Integer> indexList = DJ.permutationRandom(dataNum);	// 乱順リスト

		
		// レイヤーの形状は 学習データ３個ｘｙｇ、 X軸のデータ点数＝学習データ数 の２次元配列
		patternData = new double[3][dataNum];	// 初期化
		
		
		// ニューラルネットのインスタンスを生成＆初期化
		// 中間層のデータ
		DJ._print("・ニューラルネットの各層の初期化");
		// The middle layer's input is filled by writing midX[0] before each forward pass.
		middleLayer = new LinearLayer(inNodeNum,midNodeNum);
		middleLayer.initialize(eta,initialCoef,"active.Sigmoid",Layer.SGD);
		double[] midX = middleLayer.getX();
		double[] midY = middleLayer.getY();
		// 出力層のデータ
		outputLayer = new LinearLayer(midNodeNum,outNodeNum);
		outputLayer.initialize(eta,initialCoef,"active.Identity",Layer.SGD);
		double[] outY = outputLayer.getY();
		double[] outC = outputLayer.getC();
		double[] outE = outputLayer.getE();
		// Sharing these arrays chains the layers. The output layer reads midY as its x, and
		// middleLayer.backward reads the output layer's dEdX. outputLayer.backward must therefore
		// run before middleLayer.backward.
		double[] outdEdX = outputLayer.getdEdX();
		// 出力層のdEdXを、中間層のdEdYに設定する
		middleLayer.setdEdY(outdEdX);
		// 中間層のyを、出力層のxに設定する
		outputLayer.setX(midY);
		// Viewerの登録
		patternViewer = patternViewerLauncher.getPatternViewer();
		graphViewer = graphViewerLauncher.getGraphViewer();
		
		// その他の変数
		double squareError = 0.0D;
		double aveError = 0.0D;
		double meanError = 0.0D;	// 二乗誤差の積算用
		
		DJ._print(" ##### ニューラルネットの学習開始 #####");
		// An abort sets epoch = i, so the condition i < epoch+1 fails right after the current
		// pass.
		for (int i=0; i<epoch+1; i++) {
			// lap timeの測定用
			startTime = System.nanoTime();
			// printのinterval間隔設定
			intervalFlag = (i % interval == (interval-1));
			
			// データの入れ替えのために配列をシャッフルする
			Collections.shuffle(indexList);
			// １エポック分のループ
			for (int j=0; j < dataNum; j++) {
				// 入力層へデータをセットし、出力層から出力データを得る
				int index = indexList.get(j);
				midX[0] = inputData[index];				
				// 順方向　入力層×＝中間層ｙ＝出力層Ｙ　の連想をする
				middleLayer.forward();
				outputLayer.forward();
				// 逆方向　教師データＣ＝出力層Ｙと比較する
				outC[0] = polyData[index];
				// ここで出力層の誤差を計算し、ｄＥ／ｄＸを得る
				// 逆方向　出力層ｄＥ＝中間層ｄＹ　
				outputLayer.backward(outC);
				middleLayer.backward();
				// パラメータの更新　ｗ(new)=ｗ(old) - eta*ｄＥ／ｄＷ
				middleLayer.update();
				outputLayer.update();
				
				// printの時だけ
				if (intervalFlag){
					// squareError=二乗誤差の半分
					squareError = (outE[0]*outE[0])/2.0;
					meanError += squareError;	// 二乗誤差の積算
					// データ配列を上書きする→グラフに表示
					patternData[0][j] = midX[0];
					patternData[1][j] = outY[0];
					patternData[2][j] = outC[0];
				}
			}
			
			// 二乗誤差の平均
			aveError = meanError / dataNum;
			meanError=0.0D;
			
			// lap time を算出
			endTime = System.nanoTime();
			double lapTime_ = (double)(endTime-startTime)/1000000;
			// A measured lap of 0 ms keeps the previous lapTime, so totalTime still grows.
			if (lapTime_ > 0) lapTime = lapTime_;
			// total time を算出
			totalTime = totalTime+lapTime;
			
			// printの時だけ
			if (intervalFlag) {
				// printout interval error information
				DJ.print_(" i=" + i);
				DJ.print_(", squareError = ", squareError);
				DJ.print(", aveError = ", aveError);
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
						// wait needs the monitor held by synchronized(this). While paused, the
						// thread sleeps until another thread calls notify on this task. An
						// interrupt is only printed, and training continues.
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
