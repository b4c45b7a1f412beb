package task;

import java.util.ArrayList;
import java.util.Collections;

import layer.ConvoluteLayer;
import layer.Layer;
import layer.LinearLayer;
import layer.PoolingLayer;

import util.DJ;
import util.LogEditor;
import util.TimeStamp;

import view.GraphViewer;
import view.GraphViewerLauncher;
import view.PatternViewer;
import view.PatternViewerLauncher;

public class ConvNet extends  Task{
	
	private boolean trialFlag = false;

	//-- initialize training parameters
	double [] inData; //  input data
	double [] teachData; //  teaching data
	int epoch = 501; //  number of epochs
	int batchNum = 10;

	//-- view trial result
	int interval = 5; //  interval of print and view out

	double 	initialCoef = 0.1; // initial weight coefficient
	double filterCoef = 0.05; // initial filter coefficient
	double eta = 0.01; // learning coefficient
	double dropOutRate = 0.0; // drop out rate
	
	//-- Settings of Convolution layers and Pooling layers --------------------
	int filterNum = 10; //  number of filtered images
	int filterHight = 3; //  height of filter
	int filterWidth = filterHight; //  width of filter
	int filterStride = 1;// stride
	int padding = 0; //  padding (no padding this time)
	int poolingHight = 2; //  height of pooling frame
	int poolingWidth = poolingHight; //  width of pooling frame
	int inImageHight = 8; //  height of original image
	int inImageWidth = inImageHight; //  width of original image
	int inNodeNum = inImageHight*inImageWidth; //  number of nodes of input layer
	// Convolution layer nodes
	private final int convoNodeHight = (inImageHight - filterHight)/filterStride + 1;
	private final int convoNodeWidth = (inImageWidth - filterWidth)/filterStride + 1;
	private final int convoNodeNum = filterNum *convoNodeHight* convoNodeWidth;
	// Pooling layer nodes
	private final int poolNodeHight = (convoNodeHight+padding*2)/poolingHight;
	private final int poolNodeWidth = (convoNodeWidth+padding*2)/poolingWidth;
	private final int poolNodeNum = filterNum * poolNodeHight * poolNodeWidth;

	/**
	 * The first linear layer takes the flattened pooling output, so its width must equal
	 * poolNodeNum.
	 */
	private final int midNodeNum = poolNodeNum;
	private final int outNodeNum = 10;

	private ConvoluteLayer convoLayer0;
	private PoolingLayer poolLayer0;

	private LinearLayer middleLayer0;
	private LinearLayer middleLayer1;
	private LinearLayer outputLayer;


	//-- Verify Learning Effect
	int trialCount = 0; //  number of trials
	int correctCount = 0; //  number of correct answers to verify
	double correctLevel = 0.5; //  correct level (0 0.5 1)
	double correctRatio;
	private boolean intervalFlag = false; //  interval display and trial flag

	//-- Lap Time
	private long beginTime = 0;
	private long finishTime = 0;
	private long startTime = 0;
	private long endTime = 0;
	private double lapTime = 0;
	private double totalTime = 0;
	
	//-- Pattern viewer: pattern data
	PatternViewerLauncher patternViewerLauncher;
	PatternViewer patternViewer;
	double[][][] patternData0;
	double[][][] patternData1;
	//-- Graph viewer: graph data
	GraphViewerLauncher graphViewerLauncher;
	GraphViewer graphViewer;
	double[] graphData;
	String[] dataName;
	
	//=============================================
	@Override
	public void runTask() {
		DJ._print("・タスク開始日時：",TimeStamp.getTimeFormated());
		beginTime = System.currentTimeMillis();
		//-- Temporarily define pattern data
		patternData0 = new double[1][outNodeNum][2];
		patternData1 = new double[filterNum][filterHight][filterWidth]; // filterNum=10, filterHight=3, filterWidth=3

		//-- Launch view task(pattern0_0, pattern1_x)
		patternViewerLauncher = DJ.pattern(5, patternData0,1,patternData1);//　viewInterval=5

		//-- Launch view task(graph x1)
		graphData = new double[4];  //  learnError, learnEntropy, trialError, trialEntropy
		dataName = new String[4]; //  data name
		dataName[0] = "LearnError";
		dataName[1] = "LearnEntropy";
		dataName[2] = "TrialError";
		dataName[3] = "TrialEntropy";
		
		graphViewerLauncher = DJ.graph(epoch, interval, dataName, graphData);
		
		//-- Call task main
		convNet();
	}
	//=============================================

	public void convNet() {
		DJ._print("ConvolutionalNN.convolutionalNN() ============================");

		DJ._print(" コンボリューショナル・ニューラル・ネットワークによる画像認識");

		//---  Definition of basic parameters ------------------------------
		DJ._print("・パラメータ");
		DJ.print_(" 重みとバイアスの初期値係数:initialCoef=",  initialCoef);
		DJ.print_(" フィルタの初期値係数:filterCoef=",  filterCoef);
		DJ.print_(", 学習係数:eta=",  eta);
		DJ.print_(" エポック回数:epoch=",  epoch);
		DJ.print_(", バッチ数:batchNum=",  batchNum);
		DJ.print(", ドロップ・アウト率:dropOutRate=",  dropOutRate);
		DJ.print(", 経過表示間隔:interval=",  interval); 
		
		DJ._print("・ニューラルネットの構成");
		DJ.print_(" 入力層ノード数:inNodeNum=", inNodeNum);
		DJ.print(", 畳込層ノード数:convoNodeNum=", convoNodeNum);
		DJ.print(" プーリング層ノード数:poolNodeNum=", poolNodeNum);
		DJ.print_(" 中間層ノード数:midNodeNum=", midNodeNum);
		DJ.print(", 出力層ノード数:outNodeNum=", outNodeNum);

		DJ._print("・畳み込みとプーリングの構成");
		DJ.print_(" ファイル数:filterNum=",  filterNum);
		DJ.print_(", フィルタの高さ:filterHight=", filterHight); 
		DJ.print(", フィルタの幅:filterHight=", filterWidth); 
		DJ.print_(" フィルタの移動量:filterStride=", filterStride); 
		DJ.print(", パデング量（畳込層用）:padding=",  padding); 
		DJ.print_(" プーリング枠の高さ:poolingHight=",  poolingHight); 
		DJ.print(", プーリング枠の幅:poolingWidth=",  poolingWidth); 

		DJ._print("・入力画像をファイルから読込");
		DJ.print(" DaiJa/resorce/input_image.txt, コンマ区切り, 1797[枚]×64[画素]");
		double[][] inputImage = LogEditor.loadData("input_image.txt");
		int inputImageNum = inputImage.length; // 1797 (number of images)
		int imageElementNum = inputImage[0].length; // 64
		DJ.print_(" 入力画像の枚数=" + inputImageNum);
		DJ.print(",  入力画像の要素数=" + imageElementNum);

		double average = DJ.average(inputImage);
		double stdDev = DJ.stdDev(inputImage);
		DJ.print(" 入力画像データの平均: average = inputImage.average()=", average);
		DJ.print(" 標準偏差: stdDev = inputImage.stdDev()=", stdDev);
		
		DJ._print("・入力画像データの正規化：平均値 = 0, 標準偏差 = 1");
		double[][] inputImageStd = DJ.normalize(inputImage);
		
		double averageNomal = DJ.average(inputImageStd);
		double stdDevNomal = DJ.stdDev(inputImageStd);
		DJ.print_(" 正規化された入力画像データの平均:averageNomal=",  averageNomal);
		DJ.print(",  標準偏差=", stdDevNomal);

		DJ._print("・正解文字列をファイルから読込");
		DJ.print(" プロジェクト・フォルダ/resorce/target_text.txt, 整数一桁, コンマ区切り, 1797[文字]");

		int[][] targetText = LogEditor.loadIntData("target_text.txt"); // 1 × 1797
		int targetNum = targetText[0].length; // 1797
		DJ.print(" 正解文字列の長さ:targetNum=",  targetNum);

		DJ._print("・正解データをone-hot表現で生成, 10[行]×1797[列]");
		// Each label must be an integer from 0 to 9. Any other value throws
		// ArrayIndexOutOfBoundsException in the assignment below.
		double [][] correctData = new double[targetNum][outNodeNum];
		//  One-hot representation: correct answer by position of maximum value
		for(int i=0; i<targetNum; i++){
			for(int j=0; j<outNodeNum; j++){
			correctData[i][j] = 0;
			}
			int k = targetText[0][i];
			correctData[i][k] = 1;
		}

		DJ._print("・ランダムなインデックスを生成, 1797[個]");
		DJ.print(" ランダム・インデックス数:inputImageNum=",  inputImageNum); // 1797
		ArrayList<Integer> randomIndexList = DJ.permutationRandom(inputImageNum);
		int randomListNum = randomIndexList.size();// 1797
		DJ.print(" ランダム・リスト長:ranListNum=", randomListNum);
		// 2/3 are learning data and 1/3 are trial data
		DJ.print(" ランダムなインデックスを2:1で学習用と試行用に割り振り");
		// Generate two index lists
		ArrayList <Integer>learnIndexList = new ArrayList<Integer>();
		ArrayList <Integer>trialIndexList = new ArrayList<Integer>();
		for (int i=0; i<randomListNum; i++){
			// Positions 0, 3, 6, ... of the shuffled list go to trial. With 1797 images that gives
			// 599 trial indices and 1198 learning indices.
			if(i%3!=0){
				learnIndexList.add(randomIndexList.get(i));
			}
			else{
				trialIndexList.add(randomIndexList.get(i));
			}
		}
		int learnNum = learnIndexList.size(); // 1198
		int trialNum = trialIndexList.size(); //599
		DJ.print_(" 学習用データ数:learnNum=", learnNum);
		DJ.print(", 試行用データ数:trialNum=", trialNum);

		//============== Run ================================================

		//-- Temporarily generate input data array
		inData = new double[inNodeNum]; //  1×64  
		teachData = new double[outNodeNum]; //  1×10

		//---------- Initialize each layer of the neural network --------------------------------
		DJ._print("・ニューラルネットの各層の初期化");

		convoLayer0 = new ConvoluteLayer(inImageHight,inImageWidth); // 8x8
		convoLayer0.initialize(eta,filterCoef,filterNum, filterHight, filterWidth,filterStride,Layer.ADA_GRAD);
		// These list and array references are taken once, before training. The loops read them
		// after each forward or backward call and never fetch them again.
		ArrayList <double[][]> convo0yList = convoLayer0.get_yList(); //10個の{6x6}

		poolLayer0 = new PoolingLayer(convoNodeHight,convoNodeWidth);// 6x6
		poolLayer0.initialize(filterNum,padding,poolingHight,poolingWidth);
		ArrayList <double[][]> pool0dEdXList = poolLayer0.get_dEdXList();

		middleLayer0 = new LinearLayer(poolNodeNum, midNodeNum);//90→90
		middleLayer0.initialize(eta, initialCoef, "active.ReLU",Layer.ADA_GRAD);
		double[] mid0Y = middleLayer0.getY();

		middleLayer1 = new LinearLayer(midNodeNum, midNodeNum);//90→90
		middleLayer1.initialize(eta, initialCoef, "active.ReLU",Layer.ADA_GRAD);
		double[] mid1Y = middleLayer1.getY();
		double[] mid1dEdX = middleLayer1.getdEdX();

		outputLayer = new LinearLayer(midNodeNum, outNodeNum);      //90→10
		outputLayer.initialize(eta, initialCoef, "active.SoftMax",Layer.ADA_GRAD);
		double[] outY = outputLayer.getY();
		double[] outdEdX = outputLayer.getdEdX();

		// Each layer is wired to its neighbours' buffers here, so the forward and backward calls
		// below need no explicit copying between linear layers.
		middleLayer0.setdEdY(mid1dEdX);
		middleLayer1.setdEdY(outdEdX); 
		middleLayer1.setX(mid0Y);
		outputLayer.setX(mid1Y);
		
		// Connect convolution output and pooling input
		convoLayer0.set_dEdYList(pool0dEdXList);
		poolLayer0.set_xList(convo0yList);

		//-- Get pattern viewer
		patternViewer = patternViewerLauncher.getPatternViewer();

		//-- Get graph viewer
		graphViewer = graphViewerLauncher.getGraphViewer();
		
		//-- Learning roop
		DJ._print(" ##### ニューラルネットの学習開始 #####");
		for(int i=0; i<epoch; i++){
			// interval display and trial flag
			intervalFlag = (i%interval==0);
			startTime = System.nanoTime();
			if (intervalFlag) {
				// trialCount and correctCount are counted per interval number
				trialCount = 0; //  number of trials（to calculate accuracy rate）
				correctCount = 0; //  number of correct answers
			}
			
			//-- Shuffle learning and trial data indexes
			Collections.shuffle(learnIndexList);
			Collections.shuffle(trialIndexList);
			
			//-- Define & initialize error
			// This is because the value is accumulated on the fly over the epoch
			double learnErrorSum = 0;
			double learnEntropySum = 0;
			double trialErrorSum = 0;
			double trialEntropySum = 0;
			
			//-- Make the image pattern received by patternViewer compact (trial data only)
			patternData0 = new double[trialNum][outNodeNum][2]; // size can be trialNum=599
			
			//-- Loop at all learning data
			for(int j=0; j<learnNum; j++){
				trialFlag = false;
				
				//-- Learning data index
				int learnIndex = learnIndexList.get(j);
				
				//-- Update input data
				inData = inputImageStd[learnIndex]; //normalized
				//-- Forward network action
				forward(inData);
				
				//-- Update teaching data
				teachData = correctData[learnIndex];
			
				//-- Back network action
				backward(teachData);

				//--  Update weight
				if(j%batchNum==0) update();//10回毎に更新

				//-- Accumulation of learning error
				learnErrorSum += DJ.getSquareError(outY, teachData);
				// Accumulation of cross entropy error
				learnEntropySum += DJ.getEntropyError(outY, teachData);
				
				//--Trial data, to verify generalization ability
				if(j<trialNum){
					trialFlag = true;
					int trialIndex = trialIndexList.get(j);

					//-- Update input data
					inData = inputImageStd[trialIndex]; //normalized
					//-- Feed forward for trial
					forward(inData);
					//-- Update teaching data
					teachData = correctData[trialIndex];
				
					//-- Accumulation of trial error（for comparison & graph）
					trialErrorSum += DJ.getSquareError(outY, teachData);
					// Accumulation of cross entropy error
					trialEntropySum += DJ.getEntropyError(outY, teachData);
					
					
					if(intervalFlag){
						//-- Compack image data for patternViwer for drawing
						for(int k=0; k<outNodeNum; k++){
							patternData0[j][k][0] = outY[k];
							patternData0[j][k][1] = teachData[k];
						}
					
						//-- Check if the correct answer
						trialCount++; //  number of times of trial
						
						int correctNumber = targetText[0][trialIndex];
						double output = outY[correctNumber];
						// Counts a hit when the true class's output reaches correctLevel. It does
						// not compare against the other outputs.
						if(output>=correctLevel){
							correctCount++;
						}
					}
					//-- Set off flag
					trialFlag = false;
				}
			}//-- End of learning loop

			// Root of the mean squared error over the epoch. For example, a sum of 119.8 over 1198
			// samples gives sqrt(0.1) ≈ 0.316.
			double learnErrorVal = Math.sqrt(learnErrorSum/learnNum);
			double learnEntropyVal = learnEntropySum/learnNum;
			double trialErrorVal = Math.sqrt(trialErrorSum/trialNum);
			double trialEntropyVal = trialEntropySum/trialNum;
			
			//-- Lap Time display
			endTime = System.nanoTime();
			// The nanoTime difference is converted to milliseconds. For example, 2,500,000 ns
			// becomes 2.5 ms.
			double lapTimeNow = (double)(endTime - startTime)/1000000;  //[msec]
			// Keep the previous lap time if the measured value is 0.0
			if(lapTimeNow> 0.0)	lapTime = lapTimeNow;  //[msec]
			totalTime = totalTime + lapTime;
			
			//-- Display accumulation learning error
			if(intervalFlag){
				// Display step number
				DJ.print_(" i="+i);
				// Display accuracy rate
				correctRatio = ((double)correctCount/trialCount)*100.0;// %
				DJ.print_(", 正答比率=", correctRatio+"[%]");
				
				// Display filter image
				//-- Pattern viewer: update pattern & re-paint
				//-- Get the weight image of each filter
				ArrayList<double[][]> filterWeightList = convoLayer0.getFilterWeightList();
				//-- Make the filter image pattern received by patternViewer compact
				for(int k=0; k<filterNum; k++){
					for(int m=0;m<filterHight; m++){
						for(int n=0;n<filterWidth; n++){
							double[][] filterWeight = filterWeightList.get(k);
							patternData1[k][m][n] = filterWeight[m][n];
						}
					}
				}
				//-- Update pattern
				patternViewer.updatePattern(patternData0, patternData1);
				//-- Update graph
				//-- ValErrorVal， ValEntropyVal （Cross Entropy Error）
				graphData[0] = learnErrorVal;
				graphData[1] = learnEntropyVal;
				graphData[2] = trialErrorVal;
				graphData[3] = trialEntropyVal;
				graphViewer.updateGraph(i, graphData);
				
				DJ.print(", lapTime="+lapTime + "[msec]");

				//-- Brief wait, and wait while paused
				synchronized(this){
					try {wait(1);
						if (pauseFlag) wait();
					}
					catch (InterruptedException e) 
					{DJ.print("***** ERROR ***** ConvolutionalNN.\n Exception occur in wait(sleepTime):"
							+e.toString());}
				}
			}//--  End of display & trial & weight update 
			if(abortFlag){
				DJ._print("##### Abort action requested");
				// After i++, the loop test i < epoch fails, so training stops. epoch becomes the
				// passes run, the divisor for the average time below.
				epoch = i + 1;
				}
		}//--  End of learning loop by epoch
		
		DJ._print(" End of all epoch --------------------------------------------");
		

		DJ._print(" 抽出サンプルによる学習効果の検証 ----------------------------");
		trialFlag = true;
		// This needs at least 10 trial indices. It uses the first 10 of the last shuffle.
		for(int j=0; j<10; j++){
			DJ._print("抽出サンプル:"+j);
			int trialIndex = trialIndexList.get(j);
			int correctDigit = targetText[0][trialIndex];
			DJ.print("正解文字:correctDigit=", correctDigit);
			//-- Update input data
			inData = inputImageStd[trialIndex];//normalized
			//--  Forward propagation
			forward(inData);
			DJ.print("試行出力:outLayer.y=", DJ.reshape(outY, outNodeNum, 1));
		}
		trialFlag = false;

		//-- Display final error
		DJ._print("・最終誤差: ");
		// These are the values from the last interval epoch, not necessarily the final epoch.
		for(int k=0;k<graphData.length;k++){
			DJ.print("  "+ dataName[k] + "=" + graphData[k]);
		}

		//-- Display final correct rate
		DJ._print_("・試行回数=",trialCount);
		DJ.print_(", 正答回数=",correctCount);
		DJ.print("・最終正答比率=", correctRatio+"[%]");

		//-- Display total running time
		DJ.print_("・総実行時間："+totalTime/1000 + " [sec]");
		double aveTime = totalTime/epoch;
		DJ.print(", 平均実行時間："+aveTime + " [msec/epoch]");
		
		//-- Task end date & time
		DJ.print_("・タスク終了日時：",TimeStamp.getTimeFormated());

		finishTime = System.currentTimeMillis();

		//-- Display processing time
		DJ.print(", タスク処理時間："+(finishTime-beginTime)/1000.0 + " [sec]");
	}
		private void forward(double[] x){
			// The input is written into the convolution layer's own first input image rather than
			// passed as an argument, so convoLayer0.forward() reads this buffer.
			ArrayList<double[][]> xList = convoLayer0.get_xList();
			double[][] inImage = xList.get(0); //0番目のlistを抜き出す
			for(int i=0; i<inImageHight; i++){
				for(int j=0; j<inImageWidth; j++){
					// Row-major unpacking of the 64-element vector. For example, element 10 lands
					// at row 1, column 2.
					inImage[i][j] = x[inImageWidth*i+j]; //8×8に展開
				}
			}
			convoLayer0.forward();
			poolLayer0.forward();
			
			ArrayList<double[][]> yList = poolLayer0.get_yList();
			double[] mid0X = middleLayer0.getX();
			//Expand array  3x3 →　90
			for(int k = 0; k < filterNum; k++){

				for (int i = 0; i < poolNodeHight; i++) {
					// Each pooled row is copied into mid0X at offset poolNodeWidth *
					// (poolNodeHight * k + i). For example, with filter k = 1 and row i = 2, the
					// offset is 3 * (3 + 2) = 15. backward must use the same layout.
					System.arraycopy(yList.get(k)[i], 0, 
							mid0X, poolNodeWidth * (poolNodeHight * k + i), poolNodeWidth);
					}
				}
			middleLayer0.forward();
			middleLayer1.forward();
			outputLayer.forward();
		}//forward
		
	private void backward(double[] teach){
		double[] outC = outputLayer.getC();
		// The teaching values are copied into the output layer's own C array rather than handing
		// over the correctData row itself.
		System.arraycopy(teach, 0, outC, 0, outNodeNum);
		outputLayer.backward(outC); //Calculates the output partial differential value
		middleLayer1.backward();
		middleLayer0.backward();  

		double[] mid0dEdX= middleLayer0.getdEdX(); //90
		ArrayList<double[][]> dEdYList = poolLayer0.get_dEdYList();

		for(int k = 0; k < filterNum; k++){
			double[][] dEdY = dEdYList.get(k);
			for (int i = 0; i < poolNodeHight; i++) {
			for (int j = 0; j < poolNodeWidth; j++) {
			// This is the inverse of the flattening in forward. The index for filter k, row i,
			// column j must match that layout exactly, or gradients go to the wrong pooling cells.
			dEdY[i][j] = mid0dEdX[poolNodeWidth * (poolNodeHight*k + i) + j];
			}
			}	
		}
		// Backward runs in reverse layer order, so each layer's input gradient is ready before the
		// layer below reads it.
		poolLayer0.backward();
		convoLayer0.backward();
	}
	private void update(){
		convoLayer0.update(); //include filter update
		poolLayer0.update();
		middleLayer0.update(); //include weight update
		middleLayer1.update(); //include weight update
		outputLayer.update(); //include weight update
	}	

}
