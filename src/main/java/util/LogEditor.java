/*
 * Collects log messages in memory while echoing them to a Console text area, and wraps a
 * FileAccessor for dumping and reloading that log and for reading and writing text files. Nearly
 * everything is static, so the constructor must run first: it stores the Console and FileAccessor
 * and switches on the ERR and MSG flags that gate every logging method. Read methods refill one
 * shared READ_TEXT_BUFFER and hand it back, and loadIntData and loadData split each returned line
 * on commas into a numeric matrix.
 */
package util;

import java.util.ArrayList;
import java.util.StringTokenizer;

import task.Task;

import view.Console;
import view.PropertyViewer;

public class LogEditor {
	Task task;
	private static Console console;
	private static PropertyViewer propertyViewer;
	private static FileAccessor fileAccessor;
	private static final String DEFAULT_FILE_NAME = "Olodi_text";
	private static final String LOG_FILE_NAME = "OlodiLog.dat";
	/**
	 * Cleared at the start of every read and returned as is by loadText and getText, so a list
	 * from one call is emptied and refilled by the next.
	 */
	private static final ArrayList<String> READ_TEXT_BUFFER = new ArrayList<>(100);
	/**
	 * Holds each logged line, newline included, until dumpLog writes it out or clearLog empties
	 * it.
	 */
	private static final ArrayList<String> WRITE_TEXT_BUFFER = new ArrayList<>(100);
	public static final boolean LOG_ACTIVE = true;
	public static final boolean LOG_STOP = false;
	/**
	 * Toggle state read by setLogActive: LOG_STOP means the next call switches logging off, and
	 * LOG_ACTIVE means it switches it back on.
	 */
	private static boolean logActiveFlag = LOG_STOP;
	public static final int ITEM_ERROR = 0;
	public static final int ITEM_MESSAGE = 1;
	private static final boolean[] LOG_STATE = new boolean[2];
	/**
	 * Both start false, so addLog and the print methods discard everything until the constructor
	 * copies LOG_STATE, with both entries OK, into them.
	 */
	public static boolean ERR, MSG;
	private static final boolean NG = false;
	private static final boolean OK = true;

public LogEditor(Console aConsole){
	console = aConsole;
	fileAccessor = FileAccessor.createFileAccessor(console);
	initializelogStatus();
	updateLogStatusFlag();
}

private void initializelogStatus(){
	LOG_STATE[ITEM_ERROR] = OK;
	LOG_STATE[ITEM_MESSAGE] = OK;
}

private void updateLogStatusFlag(){
	ERR = LOG_STATE[ITEM_ERROR];
	MSG = LOG_STATE[ITEM_MESSAGE];
}

private void resetLogStatusFlag(){
	// The flags are cleared before the addLog call below, so that message is never recorded.
	ERR = NG;
	MSG = NG;
	addLog("LogEditor.resetLogStatusFlag(): LogStatusFlags are reset.");
}

/**
 * Either flag enables output, and the message is stored and shown with "\n" appended, so
 * addLog("x") adds "x\n" to both.
 */
public static void addLog(String message){
	if (ERR || MSG){
		writeToTextBuffer(message);
		writeToTextArea(message);
	}
}

/**
 * Writes the text with no newline, so consecutive calls continue the same console line.
 */
public static void print_(String message){
	if (ERR || MSG){
		WRITE_TEXT_BUFFER.add(message);
		console.writeToTextArea(message);
	}
}

public static void print(String message) {
	addLog(message);
}

/**
 * Puts the newline before the text instead of after it, which ends the previous line first.
 */
public static void _print_(String message){
	if (ERR || MSG){
		WRITE_TEXT_BUFFER.add("\n" + message);
		console.writeToTextArea("\n" + message);
	}
}

public static void _print(String message) {
	addLog("\n" + message);
}

private static void writeToTextBuffer(String message){
	WRITE_TEXT_BUFFER.add(message + "\n");
}

private static void writeToTextArea(String message){
	if (console != null){
		console.writeToTextArea(message + "\n");
	}
}

/**
 * Traced from the start, the first call logs "going to reset" while logging is still on, then
 * clears ERR and MSG and stores LOG_ACTIVE. The second call restores the flags from LOG_STATE,
 * logs "set" and stores LOG_STOP.
 */
public void setLogActive(){
	if (logActiveFlag == LOG_ACTIVE){
		updateLogStatusFlag();
		addLog("LogEditor.setLogActive(): Logging is set.");
		logActiveFlag = LOG_STOP;
	} else{
		addLog("LogEditor.setLogActive(): Logging is going to reset.");
		resetLogStatusFlag();
		logActiveFlag = LOG_ACTIVE;
	}
}

public boolean dumpLog(){
	if (fileAccessor == null){
		addLog("LogEditor.dumpLog(): fileAccessor is null.");
		addLog("LogEditor.dumpLog(): Log is not dumped.");
		return false;
	} else{
		fileAccessor.writeTextFile(WRITE_TEXT_BUFFER, LOG_FILE_NAME);
		// Cleared after writing, so the "dumped" message below becomes the first line of the next
		// dump.
		WRITE_TEXT_BUFFER.clear();
		addLog("LogEditor.dumpLog(): Log is dumped.");
		return true;
	}
}

public boolean loadLog(){
	if (fileAccessor == null){
		addLog("LogEditor.loadLog(): fileAccessor is null.");
		addLog("LogEditor.loadLog(): Log is not loaded.");
		return false;
	} else{
		READ_TEXT_BUFFER.clear();
		if (fileAccessor.readTextFile(READ_TEXT_BUFFER)){
			// Loaded lines are shown on the console only and do not enter WRITE_TEXT_BUFFER, so a
			// later dump does not repeat them.
			for (String line : READ_TEXT_BUFFER) {
				writeToTextArea(line);
			}
			addLog("LogEditor.loadLog(): Log is loaded.");
			return true;
		} else{
			addLog("LogEditor.loadLog(): Loading is failed.");
			addLog("LogEditor.loadLog(): Log is not loaded.");
			return false;
		}
	}
}

public void clearLog(){
    WRITE_TEXT_BUFFER.clear();
    READ_TEXT_BUFFER.clear();
    // Logged after clearing, so with logging on the write buffer ends up holding just this one
    // line.
    addLog("LogEditor.clearLog(): Buffer is cleared.");
}

public static ArrayList<String> loadText() {
    return loadText(DEFAULT_FILE_NAME);
}

public static ArrayList<String> loadText(String fileName) {
	if (fileAccessor == null) {
		addLog("LogEditor.loadText(): fileAccessor is null.");
		addLog("LogEditor.loadText(): Text file is not loaded.");
		console.setVisible(true);
		return null;
	} else {
		READ_TEXT_BUFFER.clear();
		if (fileAccessor.loadTextFile(READ_TEXT_BUFFER, fileName)) {
			addLog("LogEditor.loadLog(): Text file is loaded.");
			// The shared buffer itself is returned, and its contents are replaced by the next
			// read.
			return READ_TEXT_BUFFER;
		} else {
			addLog("LogEditor.loadLog(): Loading is failed.");
			addLog("LogEditor.loadLog(): Text file is not loaded.");
			return null;
		}
	}
}

public static ArrayList<String> getText(String fileName) {
	READ_TEXT_BUFFER.clear();
	// Same flow and shared buffer as loadText, but the reading is done by getTextFile; loadIntData
	// and loadData read through this method.
	if (fileAccessor.getTextFile(READ_TEXT_BUFFER, fileName)) {
		addLog("LogEditor.loadLog(): Text file is loaded.");
		return READ_TEXT_BUFFER;
	} else {
		addLog("LogEditor.loadLog(): Loading is failed.");
		addLog("LogEditor.loadLog(): Text file is not loaded.");
		return null;
	}
}

public static boolean saveText(ArrayList<String> elementList) {
	return saveText(elementList, DEFAULT_FILE_NAME);
}

public static boolean saveText(ArrayList<String> elementList, String fileName) {
	if (fileAccessor == null) {
		addLog("LogEditor.saveText(): fileAccessor is null.");
		addLog("LogEditor.saveText(): Text file is not saved.");
		return false;
	} else {
        fileAccessor.saveTextFile(elementList, fileName);
        addLog("LogEditor.saveText(): Text file is saved.");
        return true;
	}
}

/**
 * Column count comes from the first row. A later row with fewer fields than the first throws
 * IndexOutOfBoundsException; extra fields are ignored. A failed read returns null.
 */
public static int[][] loadIntData(String file) {
    ArrayList<String> stringList = getText(file);
    if (stringList == null) return null;
    int rowNum = stringList.size();
    // A file with no lines also yields null, after an error message.
    if (rowNum < 1) {
        print("***** ERROR ***** LogEditor.loadIntData():");
        print(" Number of row: " + rowNum + " < 1");
        return null;
    }
    ArrayList<Integer> arrayList = new ArrayList<>();
    String lineString = stringList.get(0);
    loadIntLine(lineString, arrayList);
    int columnNum = arrayList.size();
    // With row 0 "4, 5, 6", columnNum is 3, so every row gets exactly 3 slots; if row 0 holds no
    // numbers at all, every row is zero-length.
    int[][] intArray = new int[rowNum][columnNum];
    for (int j = 0; j < columnNum; j++) {
    	intArray[0][j] = arrayList.get(j);
	}
    for (int i = 1; i < rowNum; i++) {
        lineString = stringList.get(i);
        arrayList.clear();
        loadIntLine(lineString, arrayList);
        for (int j = 0; j < columnNum; j++) {
        	intArray[i][j] = arrayList.get(j);
		}
	}
	return intArray;
}


private static void loadIntLine(String lineString, ArrayList<Integer> arrayList) {
    StringTokenizer lineToken = new StringTokenizer(lineString, ",");
    while (lineToken.hasMoreTokens()) {
        String nextStr = lineToken.nextToken().trim();
        // StringTokenizer already skips the empty field in "1,,3", so only blank fields such as
        // "1, ,3" reach here. In both cases the result is [1, 3], and later values shift one
        // column left.
        if ("".equals(nextStr)) {
            print("***** WARNING ***** LogEditor.loadIntLine():");
            print(" Next token in a lineString is void.");
            continue;
        }
        // A non-numeric field throws NumberFormatException out through loadIntData.
        int d = Integer.parseInt(nextStr);
        arrayList.add(d);
    }
}

public static double[][] loadData() {
    return loadData(DEFAULT_FILE_NAME);
}

/**
 * Same layout rules as loadIntData: width is fixed by row 0. For "3,1,2" the row becomes
 * [3.0, 1.0, 2.0].
 */
public static double[][] loadData(String file) {

    ArrayList<String> stringList = getText(file);
    if (stringList == null) return null;

    int rowNum = stringList.size();
    if (rowNum < 1) {
        print("***** ERROR ***** LogEditor.loadData():");
        print(" Number of row: " + rowNum + " < 1");
        return null;
    }
    ArrayList<Double> arrayList = new ArrayList<>();
    String lineString = stringList.get(0);
    loadLine(lineString, arrayList);
    int columnNum = arrayList.size();

    double[][] doubleArray = new double[rowNum][columnNum];
    for (int j = 0; j < columnNum; j++) {
        doubleArray[0][j] = arrayList.get(j);
    }

    for (int i = 1; i < rowNum; i++) {
        lineString = stringList.get(i);
        arrayList.clear();
        loadLine(lineString, arrayList);
        for (int j = 0; j < columnNum; j++) {
            doubleArray[i][j] = arrayList.get(j);
        }
    }
    return doubleArray;
}


/**
 * Same splitting and blank-field handling as loadIntLine, but values go through
 * Double.parseDouble, so fields like "2.5" or "1e3" are accepted.
 */
private static void loadLine(String lineString, ArrayList<Double> arrayList) {
    StringTokenizer lineToken = new StringTokenizer(lineString, ",");
    while (lineToken.hasMoreTokens()) {
        String nextStr = lineToken.nextToken().trim();
        if ("".equals(nextStr)) {
            print("***** WARNING ***** LogEditor.loadtxt():");
            print(" Next token in a lineString is void.");
            continue;
        }
        double d = Double.parseDouble(nextStr);
        arrayList.add(d);
    }
  }
}
