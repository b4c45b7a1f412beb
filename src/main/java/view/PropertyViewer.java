/*
 * Loads a text property file, shows its lines in a Swing window and lets the user edit typed
 * parameter values. readProperty passes the lines to analizeProperty, which sorts them into an
 * application name, a list of window-bounds entries and a list of typed parameters.
 * placeParameterStrip then builds one PropertyStrip row per parameter. putParameter writes the
 * parameters into same-named fields of a task object by reflection. Save pulls current window
 * bounds and edited strips back into the lists and writes a new file through restoreProperty;
 * every button handler rebuilds or reads these shared lists.
 */
package view;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import task.Task;

import util.LogEditor;
import util.TimeStamp;

public class PropertyViewer extends JFrame {
	/**
	 * Read by readProperty on construction and on every Re-read; restoreProperty writes to a
	 * separate, task-named file instead.
	 */
	public static final String FILE_NAME = "Property.ini";
	/**
	 * Entry putBounds looks up for this window; restoreBoundsList refreshes the entry named
	 * propertyBounds from this frame's own getBounds.
	 */
	public static final String BOUNDS_NAME = "propertyBounds";

	/**
	 * Static, so restoreBoundsList on any instance reads the console passed to the most recently
	 * constructed viewer.
	 */
	private static Console console;

	/**
	 * Raw lines from the last file read, kept so analizeProperty can scan them after they are
	 * echoed.
	 */
	ArrayList<String> stringList;
	/**
	 * Both are assigned only in putParameter, so until it runs clazz and task are null and
	 * getViewerBounds returns null.
	 */
	Class clazz;			// Task class
	Task task;

	// App name
	String appName;

	// Bounds list
	ArrayList<BoundsProperty> boundsList;

	//Parameter list
	ArrayList<Property> parameterList;

	/**
	 * Output lines for restoreProperty, each ending in CR LF via addRL; recreated on each save.
	 */
	ArrayList<String> buf;
	//-----
	
	/** Creates new form PropertyViewer */
	public PropertyViewer(Console aConsole) {
		// Must come before readProperty, which appends to propertyTextArea and fills tablePanel
		// and tasknameTextField, all created here.
		initComponents();
		console = aConsole;
		
		readProperty();
	}
	
	//---------
	private void readProperty() {
		// Each call echoes the raw lines, reparses them and rebuilds the strips; the text area is
		// appended to rather than cleared, so repeated reads pile up in the log.
		stringList = LogEditor.loadText(FILE_NAME);

		int propertyNum = stringList.size();
		for(int i=0; i<propertyNum; i++) {
			String line = stringList.get(i);
			writeToTextArea(line + "\n");
		}

		analizeProperty();

		placeParameterStrip();
	}

	//---------
	private void analizeProperty() {
		writeToTextArea("\nアプリとパラメータを抽出\n");

		// Fresh lists on every parse, so entries from an earlier read never linger; if several APL
		// lines appear, the last one sets appName.
		boundsList = new ArrayList<>();
		parameterList = new ArrayList<>();
		
		int propertyNum = stringList.size();

		for(int i=0; i<propertyNum; i++) {
			String line = stringList.get(i);

			// Matching is by prefix only, so comment and section lines are skipped, and lines with
			// any other prefix are ignored without a warning.
			if(line.startsWith("#") || line.startsWith("[")) {
				continue;
			} else if(line.startsWith("APL")) {
				pickoutAppName(line);
			} else if(line.startsWith("BND")) {
				pickoutBounds(line);
			} else if(line.startsWith("PRM")) {
				pickoutParameter(line);
			}
		}

		if(parameterList != null) {
			int prmNum = parameterList.size();
			for(int i=0; i<prmNum; i++) {
				Property prop = parameterList.get(i);
				writeToTextArea("Param: Name=" + prop.getName() + ", Type=" + prop.getType() + ", Value=" + prop.getValue() + ", Comment=" + prop.getComment() + "\n");
			}
		}
	}

	//---------
	private void pickoutAppName(String line) {
		// Takes the second comma-separated token as the name, e.g. APL,task.Sample gives
		// task.Sample; StringTokenizer skips empty tokens, so APL,,x yields x.
		StringTokenizer token = new StringTokenizer(line, ",");

		if(token.hasMoreTokens()) {
			token.nextToken();		// skip
			if(token.hasMoreTokens()) {
				appName = token.nextToken();
				writeToTextArea("Application: Name=" + appName + "\n");
				
				// show the application name
				tasknameTextField.setText(appName);
				
				return;
			}
		}
		// Reached when the line has no second token; appName and the text field keep their
		// previous values.
		LogEditor.print("***** WARNING ***** PropertyViewer.pickoutAppName(): ");
		LogEditor.print("There are no next-token.");
	}

	public String getAppName() {
		return appName;
	}
	
	//---------
	private void pickoutBounds(String line) {
		// Expects BND,type,name,x,y,w,h,comment; a missing token throws NoSuchElementException and
		// a non-numeric coordinate throws NumberFormatException, neither caught here.
		StringTokenizer token = new StringTokenizer(line, ",");

		token.nextToken();	// skip

		String propertyType = token.nextToken();
		Property<Rectangle> prop;
		try {
			// The type token names a class in this package, built with its no-argument
			// constructor, e.g. BoundsProperty gives view.BoundsProperty; if the class cannot be
			// found or built, the line is skipped with a warning.
			Class<?> propClass = Class.forName("view." + propertyType);
			prop = (Property<Rectangle>)propClass.newInstance();
		} catch(ReflectiveOperationException e) {
			LogEditor.print("***** WARNING ***** PropertyViewer.pickoutBounds():");
			LogEditor.print("ReflectiveOperationException occur.");
			return;
		}
		
		prop.setType(propertyType);
		prop.setName(token.nextToken());

		Rectangle rect = new Rectangle();
		// Example: BND,BoundsProperty,consoleBounds,0,0,600,400,main gives x=0, y=0, width=600,
		// height=400.
		rect.x = Integer.parseInt(token.nextToken());
		rect.y = Integer.parseInt(token.nextToken());
		rect.width = Integer.parseInt(token.nextToken());
		rect.height = Integer.parseInt(token.nextToken());
		prop.setValue(rect);

		// Only the single token after height becomes the comment, so a comment containing a comma
		// is cut at the first comma.
		prop.setComment(token.nextToken());

		writeToTextArea("Bounds: Name=" + prop.getName() + ", Type=" + prop.getType() + ", x=" + prop.getValue().x + ", y=" + prop.getValue().y + ", w=" + prop.getValue().width + ", h=" + prop.getValue().height +"\n");

		boundsList.add((BoundsProperty)prop);
	}

	private ArrayList<BoundsProperty> getBoundsProperty() {
		return boundsList;
	}

	//---------
	public Rectangle getBoundsValue(String boundsName) {
		// Linear scan that returns the value of the first entry whose name matches exactly, or
		// null when none does or the list is empty.
		int boundsNum = boundsList.size();
		Rectangle rect = null;
		
		for(int i=0; i<boundsNum; i++) {
			BoundsProperty boundsProp = boundsList.get(i);
			String propName = boundsProp.getName();
			
			if(propName.equals(boundsName)) {
				rect = boundsProp.getValue();
				break;
			}
		}

		return rect;
	}

	/**
	 * Refreshes stored rectangles from live windows before saving: the console and this frame
	 * directly, the pattern and graph viewers through task fields. Entries with other names keep
	 * the values read from the file, and a viewer that cannot be reached leaves its entry
	 * unchanged.
	 */
	private void restoreBoundsList() {
		int boundsNum = boundsList.size();

		for(int i=0; i<boundsNum; i++) {
			BoundsProperty boundsProp = boundsList.get(i);
			String propName = boundsProp.getName();

			switch(propName) {
			case "consoleBounds":
				Rectangle viewerRect = console.getBounds();
				boundsProp.setValue(viewerRect);
				break;

			case "propertyBounds":
				viewerRect = getBounds();
				boundsProp.setValue(viewerRect);
				break;
				
			case "patternBounds":
				viewerRect = getViewerBounds("patternViewer");
				if(viewerRect != null) {
					boundsProp.setValue(viewerRect);
				}
				break;

			case "graphBounds":
				viewerRect = getViewerBounds("graphViewer");
				if(viewerRect != null) {
					boundsProp.setValue(viewerRect);
				}
				break;
			}
		}
	}

	//---------
	private Rectangle getViewerBounds(String viewerName) {
		// Reads a JFrame field of the task by name, including private fields declared on clazz
		// itself but not inherited ones. A null clazz, task or field value raises
		// NullPointerException, which is caught here so the caller gets null.
		Rectangle bounds = null;
		
		try {
			Field viewer = clazz.getDeclaredField(viewerName);
			viewer.setAccessible(true);
			JFrame aViewer = (JFrame)viewer.get(task);
			bounds = aViewer.getBounds();
		} catch(NullPointerException e) {
			LogEditor.print("***** WARNING ***** PropertyViewer.getViewerBounds():");
			LogEditor.print("There is no " + viewerName + ".");
		} catch(ReflectiveOperationException e) {
			LogEditor.print("***** ERROR ***** PropertyViewer.getViewerBounds():");
			LogEditor.print("ReflectiveOperationException occur.");
		}
		return bounds;
	}

	//---------
	private void pickoutParameter(String line) {
		// Expects PRM,type,name,value,comment and drops lines with fewer than five non-empty
		// tokens. Example: PRM,int,count, 12 ,loops becomes an IntProperty named count holding 12
		// after trimming.
		StringTokenizer token = new StringTokenizer(line, ",");

		int tokenNum = token.countTokens();
		if(tokenNum < 5) {
			LogEditor.print("***** WARNING ***** PropertyViewer.pickoutParameter():");
			LogEditor.print(" token=" + tokenNum + " < 5.");
			return;
		}

		token.nextToken();			// skip

		String propertyType = token.nextToken();
		Property prop = null;
		String propertyValue;

		// Types other than int, double, float and String leave prop null, so the line is dropped
		// silently; a value that fails to parse throws NumberFormatException out of the parse.
		switch(propertyType) {
		case "int":
			prop = new IntProperty();
			prop.setName(token.nextToken());
			propertyValue = (token.nextToken()).trim();
			prop.setValue(Integer.parseInt(propertyValue));
			break;

		case "double":
			prop = new DoubleProperty();
			prop.setName(token.nextToken());
			propertyValue = (token.nextToken()).trim();
			prop.setValue(Double.parseDouble(propertyValue));
			break;
			
		case "float":
			prop = new FloatProperty();
			prop.setName(token.nextToken());
			propertyValue = (token.nextToken()).trim();
			prop.setValue(Float.parseFloat(propertyValue));
			break;
			
		case "String":
			prop = new StringProperty();
			prop.setName(token.nextToken());
			propertyValue = (token.nextToken()).trim();
			prop.setValue(propertyValue);
			break;
		}
		
		if(prop != null) {
			// The fifth token is the comment; any tokens after it are ignored.
			prop.setComment(token.nextToken());
			parameterList.add(prop);
		}
	}

	//---------
	private void placeParameterStrip() {
		// Clears old strips so that a rebuild after Re-read or Cancel does not add duplicates.
		if(tablePanel.getComponentCount() > 0) {
			tablePanel.removeAll();
		}

		int pramNum = parameterList.size();
		
		for(int i=0; i<pramNum; i++) {
			Property param = parameterList.get(i);
			String name = param.getName();
			PropertyStrip propStrip = new PropertyStrip();
			String value;
			String type = param.getType();
			propStrip.setType(type);
			propStrip.setName(param.getName());

			// Converts the stored value back to text according to its type string; each cast must
			// match the boxed type the parser stored, e.g. Integer for int.
			switch(type) {
			case "int":
				value = Integer.toString((Integer)param.getValue());
				break;

			case "double":
				value = Double.toString((Double)param.getValue());
				break;

			case "float":
				value = Float.toString((Float)param.getValue());
				break;

			case "String":
			default:
				value = (String)param.getValue();
			}
			
			propStrip.setValue(value);
			propStrip.setComment(param.getComment());

			tablePanel.add(propStrip);
			tablePanel.validate();
		}
	}

	/**
	 * Rebuilds parameterList from what the strips currently show, relying on the PropertyStrip
	 * children at index 0 to 3 being the type, name, value and comment text fields. The list is
	 * replaced only after every strip parses, so a bad number in any strip throws while
	 * parameterList still holds its old contents.
	 */
	private void restoreParamerList() {
		ArrayList<Property> paramList = new ArrayList<>();

		int stripNum = tablePanel.getComponentCount();
		String type;
		for(int i=0; i<stripNum; i++) {
			Property prop;
			PropertyStrip propStrip = (PropertyStrip)tablePanel.getComponent(i);
			JTextField field = (JTextField) propStrip.getComponent(0);
			
			type = field.getText();
			// Type text that matches none of the cases falls into the String branch, so its value
			// is kept as plain text.
			switch(type) {
			case "int":
				prop = new IntProperty();
				field = (JTextField) propStrip.getComponent(2);
				prop.setValue(Integer.parseInt(field.getText()));
				break;

			case "double":
				prop = new DoubleProperty();
				field = (JTextField) propStrip.getComponent(2);
				prop.setValue(Double.parseDouble(field.getText()));
				break;

			case "float":
				prop = new FloatProperty();
				field = (JTextField) propStrip.getComponent(2);
				prop.setValue(Float.parseFloat(field.getText()));
				break;
				
			case "String":
			default:
				prop = new StringProperty();
				field = (JTextField) propStrip.getComponent(2);
				prop.setValue(field.getText());
			}

			field = (JTextField) propStrip.getComponent(1);
			prop.setName(field.getText());

			field = (JTextField) propStrip.getComponent(3);
			prop.setComment(field.getText());

			paramList.add(prop);
		}
		
		parameterList = paramList;
	}

	/** This method is called from within the constructor to initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is always
	 * regenerated by the Form Editor. */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {
		mainPanel = new JPanel();
		tableCard = new JPanel();
		tableScrollPane = new JScrollPane();
		propertyPanel = new JPanel();
		titlePanel = new JPanel();
		taskLabel = new JLabel();
		typeLabel = new JLabel();
		nameLabel = new JLabel();
		valueLabel = new JLabel();
		commentLabel = new JLabel();
		tasknameTextField = new JTextField();
		tablePanel = new JPanel();
		textCard = new JPanel();
		textScrollPane = new JScrollPane();
		propertyTextArea = new JTextArea();
		controlPanel = new JPanel();
		saveButton = new JButton();
		loadButton = new JButton();
		cancelButton = new JButton();
		setButton = new JButton();
		cardButton = new JButton();

		setTitle("DaiJa : Property viewer");
		mainPanel.setLayout(new CardLayout());

		tableCard.setPreferredSize(new Dimension(400, 350));
		tableCard.setLayout(new BorderLayout());

		propertyPanel.setPreferredSize(new Dimension(400, 348));
		propertyPanel.setLayout(new BorderLayout());

		titlePanel.setPreferredSize(new Dimension(400, 55));

		taskLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		taskLabel.setText("  Task");

		typeLabel.setText("Type");

		nameLabel.setText("Name");

		valueLabel.setText("Value");

		commentLabel.setText("Comment");

		tasknameTextField.setEditable(false);
		tasknameTextField.setText("Task name");

		GroupLayout titlePanelLayout = new GroupLayout(titlePanel);
		titlePanel.setLayout(titlePanelLayout);
		titlePanelLayout
				.setHorizontalGroup(titlePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(titlePanelLayout.createSequentialGroup().addContainerGap()
								.addGroup(titlePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(typeLabel, GroupLayout.PREFERRED_SIZE, 34,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(taskLabel, GroupLayout.Alignment.TRAILING,
												GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
								.addGroup(titlePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addGroup(titlePanelLayout.createSequentialGroup()
												.addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, 72,
														GroupLayout.PREFERRED_SIZE)
												.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
												.addComponent(valueLabel, GroupLayout.PREFERRED_SIZE, 53,
														GroupLayout.PREFERRED_SIZE)
												.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
												.addComponent(commentLabel, GroupLayout.PREFERRED_SIZE, 150,
														GroupLayout.PREFERRED_SIZE))
										.addComponent(tasknameTextField, GroupLayout.PREFERRED_SIZE, 276,
												GroupLayout.PREFERRED_SIZE))
								.addContainerGap(43, Short.MAX_VALUE)));
		titlePanelLayout.setVerticalGroup(titlePanelLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, titlePanelLayout.createSequentialGroup()
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGroup(titlePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(taskLabel)
								.addComponent(tasknameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(titlePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(typeLabel).addComponent(nameLabel).addComponent(valueLabel)
								.addComponent(commentLabel))
						.addGap(17, 17, 17)));

		propertyPanel.add(titlePanel, BorderLayout.NORTH);

		tablePanel.setMinimumSize(new Dimension(400, 180));
		tablePanel.setPreferredSize(new Dimension(400, 180));
		// Fifteen rows and as many columns as needed, so more than 15 strips start a second
		// column.
		tablePanel.setLayout(new GridLayout(15, 0));
		propertyPanel.add(tablePanel, BorderLayout.CENTER);

		tableScrollPane.setViewportView(propertyPanel);

		tableCard.add(tableScrollPane, BorderLayout.CENTER);

		mainPanel.add(tableCard, "tableCard");

		textCard.setPreferredSize(new Dimension(400, 350));
		textCard.setLayout(new BorderLayout());

		propertyTextArea.setColumns(20);
		propertyTextArea.setRows(5);
		textScrollPane.setViewportView(propertyTextArea);

		textCard.add(textScrollPane, BorderLayout.CENTER);

		mainPanel.add(textCard, "textCard");

		// Installs the cardLayout field, on which cardButtonActionPerformed later calls next, so
		// both use the same layout object.
		mainPanel.setLayout(cardLayout);

		getContentPane().add(mainPanel, BorderLayout.CENTER);

		controlPanel.setBorder(BorderFactory.createEtchedBorder());
		controlPanel.setPreferredSize(new Dimension(400, 50));

		saveButton.setText("Save");
		saveButton.setMargin(new Insets(2, 10, 2, 10));
		saveButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				saveButtonActionPerformed(evt);
			}
		});

		loadButton.setText("Re-read");
		loadButton.setMargin(new Insets(2, 10, 2, 10));
		loadButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				loadButtonActionPerformed(evt);
			}
		});

		cancelButton.setText("Cancel");
		cancelButton.setActionCommand("");
		cancelButton.setMargin(new Insets(2, 10, 2, 10));
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});

		setButton.setText("Set");
		setButton.setMargin(new Insets(2, 10, 2, 10));
		setButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				setButtonActionPerformed(evt);
			}
		});

		cardButton.setText("Next Page");
		cardButton.setMargin(new Insets(2, 10, 2, 10));
		cardButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				cardButtonActionPerformed(evt);
			}
		});

		GroupLayout controlPanelLayout = new GroupLayout(controlPanel);
		controlPanel.setLayout(controlPanelLayout);
		controlPanelLayout
				.setHorizontalGroup(
						controlPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(
										controlPanelLayout
												.createSequentialGroup().addContainerGap().addComponent(saveButton)
												.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
												.addComponent(loadButton).addGap(18, 18, 18).addComponent(cardButton)
												.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 47,
														Short.MAX_VALUE)
												.addComponent(cancelButton)
												.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
												.addComponent(setButton).addContainerGap()));
		controlPanelLayout
				.setVerticalGroup(controlPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
						controlPanelLayout.createSequentialGroup().addContainerGap()
								.addGroup(controlPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(saveButton).addComponent(loadButton).addComponent(cancelButton)
										.addComponent(setButton).addComponent(cardButton))
								.addContainerGap(15, Short.MAX_VALUE)));

		getContentPane().add(controlPanel, BorderLayout.SOUTH);

		pack();
	}// </editor-fold>

	//---------
	private void cardButtonActionPerformed(ActionEvent evt) {
		// Flips between the table card and the text log card; with only two cards, next wraps back
		// to the first.
		cardLayout.next(mainPanel);
	}
	
	//----------
	private void saveButtonActionPerformed(ActionEvent evt) {
		// restore Bounds property
		// get bounds from other viewers
		restoreBoundsList();

		// restore Parameter property
		// get parameter from PropertyStrip class
		restoreParamerList();
		
		// save property files
		restoreProperty();
	}

	//---------
	private void loadButtonActionPerformed(ActionEvent evt) {
		// Rereads the file from disk, discarding strip edits and any Set values that were not
		// saved.
		readProperty();
	}

	//---------
	private void cancelButtonActionPerformed(ActionEvent evt) {
		// Redraws the strips from parameterList, discarding edits made since the last Set or Save.
		placeParameterStrip();
	}

	//---------
	private void setButtonActionPerformed(ActionEvent evt) {
		// Only copies strip values into parameterList; putParameter is what pushes them into the
		// task, and Save writes them to a file.
		restoreParamerList();
	}

	//---------
	public final void writeToTextArea(String text) {
		propertyTextArea.append(text);
	}

	public void putBounds() {
		// Uses the propertyBounds entry from the parsed file or, when there is none, a 400 by 400
		// window at x 600, y 0.
		Rectangle rect = getBoundsValue(BOUNDS_NAME);

		if(rect != null) {
			setBounds(rect);
		} else {
			setBounds(600, 0, 400, 400);
		}
	}

	//---------
	public void putParameter(Class clazz, Task task) {
		// Keeps clazz and task for later getViewerBounds calls, then assigns each parameter to the
		// field of the same name declared on clazz.
		this.clazz = clazz;
		this.task = task;

		int prmNum = parameterList.size();
		for(int i=0; i<prmNum; i++) {
			Property prmProp = parameterList.get(i);
			String fieldName = prmProp.getName();
			String fieldType = prmProp.getType();

			Object prmValue = null;
			if(fieldType.equals("int")) {
				// Example: an int parameter holding 12 is passed as Integer 12, which Field.set
				// unboxes into a primitive int field.
				prmValue = (int)prmProp.getValue();
			} else if(fieldType.equals("double")) {
				prmValue = (double)prmProp.getValue();
			} else {
				// float and String values are handed on as they were read.
				prmValue = prmProp.getValue();
			}
			
			try {
				Field prmField = clazz.getDeclaredField(fieldName);
				prmField.setAccessible(true);

				// Logs each change, e.g. count Before: 0, After:12.
				writeToTextArea(fieldName + " Before: " + prmField.get(task).toString() + ", ");
				prmField.set(task, prmValue);
				writeToTextArea(" After:" + prmField.get(task).toString() + "\n");
			} catch(ReflectiveOperationException e) {
				LogEditor.print("***** WARNING ***** PropertyViewer.putParameter():");
				LogEditor.print("ReflectiveOperationException occur:" + fieldName);
			}
		}
	}
	
	//---------
	public void restoreProperty() {
		// Builds the whole file in memory in section order TIME, BND, APL, PRM, EOF, then hands it
		// to LogEditor.saveText in a single call.
		buf = new ArrayList<>(100);

		addRL("#Title:DaiJa Property file");

		// replaceFirst takes a regular expression, so the dot matches any character; task.Sample
		// becomes Sample.
		String taskName = appName.replaceFirst("task.", "");
		String fileName = "DaiJaProperty_" + taskName + "_" + TimeStamp.getDateAndTime() + ".ini";
		// The timestamped name appears only in this header line; the name passed to saveText at
		// the end has no timestamp.
		addRL("#File name:" + fileName);
		addRL("#");

		addRL("[TIME] #Date and Time");
		addRL("VAL,String,date," + TimeStamp.getDateStamp() + ",年／月／日");
		addRL("VAL,String,time," + TimeStamp.getTimeStamp() + ",時：分：秒");
		addRL("#");

		addRL("[BND] #Bounds properties");
		int boundsNum = boundsList.size();
		for(int i=0; i<boundsNum; i++) {
			BoundsProperty boundsProp = boundsList.get(i);
			String propName = boundsProp.getName();
			Rectangle rect = boundsProp.getValue();
			// Same field order that pickoutBounds reads, so a saved file can be parsed again.
			addRL("BND,BoundsProperty," + propName + "," + rect.x + "," + rect.y + "," + rect.width + "," + rect.height + "," + boundsProp.getComment());
		}
		addRL("#");

		addRL("[APL] #Application");
		addRL("APL," + appName );
		addRL("#");

		addRL("[PRM] #Parameters");
		int parameterNum = parameterList.size();
		for(int i=0; i<parameterNum; i++) {
			Property prmProp = parameterList.get(i);
			String prmName = prmProp.getName();
			String prmType = prmProp.getType();
			// String.valueOf uses Java's number format, e.g. a double 1 becomes 1.0, which
			// Double.parseDouble reads back.
			String value = String.valueOf(prmProp.getValue());
			String comment = prmProp.getComment();
			addRL("PRM," + prmType + "," + prmName + "," + value + "," + comment);
		}
		addRL("#");

		addRL("[EOF] #End of file");

		LogEditor.saveText(buf, "DaiJaProperty_" + taskName);
	}
	
	/**
	 * Every buffered line gets its CR LF ending here.
	 */
	private void addRL(String line) {
		buf.add(line + "\r\n");
	}
	
	/**
	 * Set by its field initializer, which runs before the constructor body calls initComponents,
	 * so it exists when installed on mainPanel.
	 */
	CardLayout cardLayout = new CardLayout();
	
	// Variables declaration - do not modify
	private JButton cancelButton;
	private JButton cardButton;
	private JLabel commentLabel;
	private JPanel controlPanel;
	private JButton loadButton;
	private JPanel mainPanel;
	private JLabel nameLabel;
	private JPanel propertyPanel;
	private JTextArea propertyTextArea;
	private JButton saveButton;
	private JButton setButton;
	private JPanel tableCard;
	private JPanel tablePanel;
	private JScrollPane tableScrollPane;
	private JLabel taskLabel;
	private JTextField tasknameTextField;
	private JPanel textCard;
	private JScrollPane textScrollPane;
	private JPanel titlePanel;
	private JLabel typeLabel;
	private JLabel valueLabel;
	// End of variables declaration
}
