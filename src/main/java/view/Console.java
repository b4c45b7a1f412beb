/*
 * Swing window that shows the program's log and holds the buttons that drive logging and the
 * running task. Construction builds the widgets and wires every button to one adapter. It then
 * creates the LogEditor, so that LogEditor.addLog writes into this window, checks DJ, and sizes
 * the frame from bounds stored in the PropertyViewer. Presses reach button_actionPerformed, which
 * switches on the button label and forwards to LogEditor, the PropertyViewer or the current Task.
 */
package view;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;
import javax.swing.text.DefaultCaret;

import task.Task;

import util.DJ;
import util.LogEditor;

public class Console extends JFrame {

public static final String BOUNDS_NAME = "consoleBounds";
private LogEditor editor;
private DJ dj;
private PropertyViewer propertyViewer;
public static final boolean PROPERTY_OPEN = true;
public static final boolean PROPERTY_CLOSE = false;
/**
 * Static, so it is shared by every Console, and showPropertyViewer resets it when the viewer is
 * found hidden.
 */
private static boolean propertyFlag = PROPERTY_CLOSE;
/**
 * The running application, created by the first Run / Pause press and used by Abort and by later
 * Run / Pause presses.
 */
Task task;
private JButton abortButton, clearButton, dumpButton, loadButton, onButton, propertyButton, runButton;
private JPanel buttonPanel, logPanel;
private JScrollPane logScrollPane;
private JTextArea logTextArea;

public Console(){
	// Widgets must exist before the caret change and initialize. ALWAYS_UPDATE moves the caret
	// with every append, so the log keeps scrolling to the newest line.
	initComponents();
	((DefaultCaret)logTextArea.getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);

	initialize();
	// Runs after initialize because it reads bounds from propertyViewer, which initialize creates.
	setBounds();
}

/**
 * Starts the program: the Console is created and shown on the Swing event thread.
 */
public static void main(String[] args) {
	java.awt.EventQueue.invokeLater(() -> new Console().setVisible(true));
}

public final void setBounds() {
	Rectangle rect = propertyViewer.getBoundsValue(BOUNDS_NAME);
	// Bounds saved under BOUNDS_NAME win; without them the window opens at the top-left corner at
	// 600 by 400.
	if(rect != null)  setBounds(rect);
    else              setBounds(0, 0, 600, 400);
}

@SuppressWarnings("unchecked")
// <editor-fold defaultstate="collapsed" desc="Generated-- Code ">
private void initComponents() {

	buttonPanel = new JPanel();
	dumpButton = new JButton();
	loadButton = new JButton();
	clearButton = new JButton();
	onButton = new JButton();
	abortButton = new JButton();
	runButton = new JButton();
	propertyButton = new JButton();
	logPanel = new JPanel();
	logScrollPane = new JScrollPane();
	logTextArea = new JTextArea();

	setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
	setTitle("DaiJa: Console");
	setName("logFrame");
	setSize(new Dimension(600, 400));

	buttonPanel.setBorder(BorderFactory.createEtchedBorder());
	buttonPanel.setPreferredSize(new Dimension(600, 50));

	// Each label is also the button's action command, the string button_actionPerformed switches
	// on, so renaming a button without changing its case there makes its press do nothing.
	dumpButton.setText("Dump");
	dumpButton.setMargin(new Insets(2, 10, 2, 10));

	loadButton.setText("Load");
	loadButton.setMargin(new Insets(2, 10, 2, 10));

	clearButton.setText("Clear");
	clearButton.setMargin(new Insets(2, 10, 2, 10));

	onButton.setText("On / Off");
	onButton.setMargin(new Insets(2, 10, 2, 10));

	abortButton.setText("Abort");
	abortButton.setMargin(new Insets(2, 10, 2, 10));

	runButton.setText("Run / Pause");
	runButton.setMargin(new Insets(2, 10, 2, 10));

	propertyButton.setText("Property");
	propertyButton.setMargin(new Insets(2, 10, 2, 10));

	GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
	buttonPanel.setLayout(buttonPanelLayout);
	buttonPanelLayout.setHorizontalGroup(
		buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
		.addGroup(buttonPanelLayout.createSequentialGroup()
			.addContainerGap()
			.addComponent(dumpButton)
			.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
			.addComponent(loadButton)
			.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
			.addComponent(clearButton)
			.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
			.addComponent(onButton)
			.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 69, Short.MAX_VALUE)
			.addComponent(propertyButton)
			.addGap(42, 42, 42)
			.addComponent(abortButton)
			.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
			.addComponent(runButton)
			.addContainerGap())
	);
	buttonPanelLayout.setVerticalGroup(
		buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
		.addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
			.addContainerGap(15, Short.MAX_VALUE)
			.addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(dumpButton)
				.addComponent(loadButton)
				.addComponent(clearButton)
				.addComponent(onButton)
				.addComponent(runButton)
				.addComponent(abortButton)
				.addComponent(propertyButton))
			.addContainerGap())
	);

	getContentPane().add(buttonPanel, BorderLayout.SOUTH);

	logPanel.setLayout(new BorderLayout());

	logScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
	logScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
	logScrollPane.setAutoscrolls(true);
	logScrollPane.setPreferredSize(new Dimension(600, 200));
	logScrollPane.setViewportView(logTextArea);

	logPanel.add(logScrollPane, BorderLayout.CENTER);

	getContentPane().add(logPanel, BorderLayout.CENTER);

	pack();
}// </editor-fold>

//
//<editor-fold defaultstate="collapsed" desc=" 初期化 ">

private void initialize(){
	Console_button_actionAdapter buttonAdapter = new Console_button_actionAdapter(this);
	dumpButton.addActionListener(buttonAdapter);
	loadButton.addActionListener(buttonAdapter);
	clearButton.addActionListener(buttonAdapter);
	propertyButton.addActionListener(buttonAdapter);
	onButton.addActionListener(buttonAdapter);
	abortButton.addActionListener(buttonAdapter);
	runButton.addActionListener(buttonAdapter);

	// Constructing LogEditor stores this console in its static field and switches logging on, so
	// messages from here on appear in the text area.
	editor = new LogEditor(this);
	dj = new DJ(this);
	// A failed DJ check prints to standard output and ends the program with status 1.
	if (DJ.checkDJ() == false){
		System.out.println("***** ERROR ***** LogFrame.initialize: DJ is wrong.");
		System.exit(1);
	}
	propertyViewer = createPropertyViewer();
}
public PropertyViewer createPropertyViewer() {
	if (propertyViewer == null){
		propertyViewer = new PropertyViewer(this);
		propertyViewer.putBounds();
	}
	return propertyViewer;
}
// </editor-fold>
//


//
//<editor-fold defaultstate="collapsed" desc=" Setter && Getter ">
public void showPropertyViewer() {
	createPropertyViewer();
	// If the viewer is no longer showing while the flag still says open, resetting it makes this
	// press open the viewer instead of hiding an already hidden one.
	if(!propertyViewer.isShowing()) propertyFlag = PROPERTY_CLOSE;
	if (propertyFlag == PROPERTY_OPEN){
		propertyViewer.setVisible(false);
		propertyFlag = PROPERTY_CLOSE;
		LogEditor.addLog("LogEditor.showPropertyFrame(): PropertyFrame is closed.");
	} else{
		propertyViewer.setVisible(true);
		propertyFlag = PROPERTY_OPEN;
		LogEditor.addLog("LogEditor.showPropertyFrame(): PropertyFrame is opened.");
	}
}

public PropertyViewer getPropertyViewer() {
	return propertyViewer;
}

public void writeToTextArea(String log) {
	logTextArea.append(log);
}

// </editor-fold>
//


//
//<editor-fold defaultstate="collapsed" desc=" Actions ">
void button_actionPerformed(ActionEvent e) {
	String cmd = e.getActionCommand();
	// Dispatch uses the button text, and commands matching no case are ignored.
	switch (cmd) {
		case "On / Off":
			logTextArea.append("Console: <On / Off> button is clicked.\n");
			if (editor != null) {
				editor.setLogActive();
			}
			break;
		case "Dump":
			logTextArea.append("Console: <Dump> button is clicked.\n");
			if (editor != null) {
				editor.dumpLog();
			}
			break;
		case "Load":
			logTextArea.append("Console: <Load> button is clicked.\n");
			if (editor != null) {
				editor.loadLog();
			}
			break;
		case "Clear":
			if (editor != null) {
				editor.clearLog();
				// Clear replaces the whole text area instead of appending, so only these lines
				// remain on screen.
				logTextArea.setText("Console: <Clear> button is clicked.\n" + "Console: Logs are cleared. ***** \n");
			} else {
				logTextArea.setText("Console: <Clear> button is clicked.\n" + "***** ERROR ***** Console: Logs are not cleared. \n");
			}
			break;
		case "Property":
			logTextArea.append("Console: <Property> button is clicked.\n");
			showPropertyViewer();
			break;
		case "Abort":
			logTextArea.append("Console: <Abort> button is clicked.\n");
			if (task != null) {
				task.abortTask();
			}
			break;
		case "Run / Pause":
			logTextArea.append("Console: <Run / Pause> button is clicked.\n");
			// The field is overwritten with the result, which stays null if loading the
			// application failed, so the next press tries to load it again.
			task = taskOperation();
			break;
	}
}

public Task taskOperation(){
	Class<?> appClass = null;
	if (task == null){
		// The class name comes from the property viewer and must name a class assignable to Task
		// with a no-argument constructor, which newInstance calls.
		String className = propertyViewer.getAppName();
		try  {  
			appClass = Class.forName(className);
			task = (Task) appClass.newInstance();
		} catch (ReflectiveOperationException e){
			// On a reflection failure, task stays null and appClass is null or the loaded class,
			// and putParameter below still receives both.
			LogEditor.addLog("LogEditor.taskOperation(): ReflectiveOperationException.");
			LogEditor.addLog("LogEditor.taskOperation(): Failed to get an application.");
		}
		propertyViewer.putParameter(appClass, task);
		// the application may have failed to load
		if (task != null) {
			task.startTask();
		}
	} else{
		// With a task present, every later press goes to pauseTask on the same instance.
		task.pauseTask();
	}
	return task;
}

public boolean startThread(Thread thread){
	if(thread == null){
		// A null thread replaces the log text with an error, and nothing is started.
		logTextArea.setText("Console.startThread():There are no taskThread. \n" + "***** ERROR ***** 'taskThread' is not started. \n");
		return false;
    }
	thread.start();
	return true;
}

// </editor-fold>

class Console_button_actionAdapter implements ActionListener {
	Console adaptee;

	/**
	 * Keeps the Console whose button_actionPerformed receives the events of all seven buttons.
	 */
	Console_button_actionAdapter(Console adaptee) {
		this.adaptee = adaptee;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		adaptee.button_actionPerformed(e);
	}
}

}
