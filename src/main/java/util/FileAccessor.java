package util;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * FileAccessor reads and writes text files.
 * If a parent frame is set, the file is selected with a FileDialog.
 */
public class FileAccessor {

    /**
     * There is one shared instance. parent is static, so setting it changes dialog behaviour for
     * every caller.
     */
    private static FileAccessor fileAccessor;
    private static Frame parent;

    static final String FILE_NAME = "Daija-";
    static final String EXTENSION = "ini";

    BufferedWriter fileWriter;
    BufferedReader fileReader;

    String fileName;
    String fileFullName;
    String fileDirectory;

    File file;

    boolean continueFlag;

    /**
     * Returns the shared instance, creating it on first use.
     *
     * @return shared instance
     */
    public static FileAccessor createFileAccessor() {
        if (fileAccessor == null) {
            fileAccessor = new FileAccessor();
        }
        return fileAccessor;
    }

    /**
     * Returns the shared instance, creating it on first use,
     * and sets the parent frame.
     *
     * @param parentFrame
     * @return shared instance
     */
    public static FileAccessor createFileAccessor(Frame parentFrame) {
        if (fileAccessor == null) {
            fileAccessor = new FileAccessor(parentFrame);
        } else {
            // A later call replaces the frame. Passing null switches back to using file names
            // directly, without dialogs.
            parent = parentFrame;
        }
        return fileAccessor;
    }

    private FileAccessor() {
    }

    private FileAccessor(Frame parentFrame) {
        parent = parentFrame;
    }

    /**
     * Open file reader.
     *
     * @param targetFileFullName
     * @return true on success
     */
    private boolean openFileReader(String targetFileFullName) {

        if (targetFileFullName == null) {
            LogEditor.addLog("FileAccessor.openFileReader(): TargetFileFullName is null");
            return false;
        }

        try {
            file = new File(targetFileFullName);
            fileReader = new BufferedReader(new FileReader(file));
            fileFullName = targetFileFullName;
            return true;
        } catch (IOException ex) {
            LogEditor.addLog("FileAccessor.openFileReader(): Failed to open ["
                    + targetFileFullName + "]."
                    + "\nIOException = " + ex.toString());
            return false;
        }
    }

    /**
     * Open file writer.
     *
     * @param targetFileFullName
     * @return true on success
     */
    private boolean openFileWriter(String targetFileFullName) {

        try {
            file = new File(targetFileFullName);
            // FileWriter truncates an existing file at this path before writing.
            fileWriter = new BufferedWriter(new FileWriter(file));
            fileFullName = targetFileFullName;
            return true;
        } catch (IOException ex) {
            LogEditor.addLog("FileAccessor.openFileWriter(): Failed to open ["
                    + targetFileFullName + "]."
                    + "\nIOException = " + ex.toString());
            return false;
        }
    }

    /**
     * Close file reader.
     *
     * @return true on success
     */
    private boolean closeFileReader() {
        try {
            if (fileReader != null) {
                fileReader.close();
            }
            return true;
        } catch (IOException ex) {
            LogEditor.addLog("FileAccessor.closeFileReader():"
                    + "Failed to close [" + fileFullName + "]."
                    + "\nIOException = " + ex.toString());
            return false;
        }
    }

    /**
     * Close file writer.
     * @return true on success
     */
    private boolean closeFileWriter() {
        try {
            if (fileWriter != null) {
                fileWriter.close();
            }
            return true;
        } catch (IOException ex) {
            LogEditor.addLog("FileAccessor.closeFileWriter():"
                    + "Failed to close [" + fileFullName + "]."
                    + "\nIOException = " + ex.toString());
            return false;
        }
    }

    /**
     * Read the textfile as file name getting of date information.
     *
     * @param textBuffer
     * @return true on success
     */
    public boolean readTextFile(ArrayList<String> textBuffer) {
        // The name is FILE_NAME, "_", the date-and-time text, then ".ini".
        String newFileName = FILE_NAME + "_" + TimeStamp.getDateAndTime()
                + "." + EXTENSION;
        return loadTextFile(textBuffer, newFileName);
    }

    /**
     * Reads a text file. Without a parent frame newFileName is read directly;
     * otherwise a FileDialog proposing newFileName selects the file.
     * @param textBuffer
     * @param newFileName
     * @return true on success
     */
    public boolean loadTextFile(ArrayList<String> textBuffer, String newFileName) {
        fileName = newFileName;

        if (parent == null) {
            fileFullName = fileName;

        } else {
            FileDialog fd = new FileDialog(parent, "Read Text File",
                    FileDialog.LOAD);
            fd.setFile(fileName);
            fd.setVisible(true);

            fileName = fd.getFile();
            // getFile() returns null when the user cancels the dialog.
            if (fileName == null) {
                LogEditor.addLog("FileAccessor.readTextFile(): "
                        + "Failed to get file name."
                        + "\nFilename = " + fileName);
                return false;
            }
            // The directory is kept so that getTextFile() can later read sibling files from it.
            fileDirectory = fd.getDirectory();
            fileFullName = fileDirectory + fileName;
        }
        return readTextFile(textBuffer, fileFullName);
    }

    /**
     * Reads newFileName from the last selected directory.
     *
     * @param textBuffer
     * @param newFileName
     * @return true on success
     */
    public boolean getTextFile(ArrayList<String> textBuffer, String newFileName) {
        fileName = newFileName;
        // This relies on fileDirectory as recorded by the last dialog selection in a load or save.
        fileFullName = fileDirectory + fileName;
        return readTextFile(textBuffer, fileFullName);
    }

    /**
     * You can call from loadTextFile.
     * Reads every line of newFileName into textBuffer.
     * If newFileName is null, error message let write to log.
     * @param textBuffer
     * @param newFileName
     * @return true on success
     */
    public boolean readTextFile(ArrayList<String> textBuffer, String newFileName) {

        fileName = newFileName;
        fileFullName = newFileName;

        if (!openFileReader(fileFullName)) {
            LogEditor.addLog("FileAccessor.readTextFile(): "
                    + "Failed to open [" + fileFullName + "].");
            return false;
        }

        try {
            while (true) {
                // readLine() strips line terminators. Lines are appended to textBuffer, so
                // anything the caller already placed there is kept.
                String buf = fileReader.readLine();
                if (buf == null) {
                    if (!closeFileReader()) {
                        LogEditor.addLog("FileAccessor.readTextFile(): "
                                + "Failed to close [" + fileFullName + "].");
                        return false;
                    } else {
                        return true;
                    }
                }
                textBuffer.add(buf);
            }
        } catch (IOException ex) {
            LogEditor.addLog("FileAccessor.readTextFile(): "
                    + "Failed to read [" + fileFullName + "]."
                    + "\nIOException = " + ex.toString());
            closeFileReader();
            return false;
        }
    }

    /**
     * Saves to a file named from the given string plus date and time.
     * @param textBuffer
     * @param newFileName
     * @return true on success
     */
    public boolean saveTextFile(ArrayList<String> textBuffer, String newFileName) {
        // The given name gets "_", the date-and-time text and ".ini" appended, both in the direct
        // case and as the dialog's proposal.
        fileName = newFileName + "_" + TimeStamp.getDateAndTime()
                + "." + EXTENSION;

        if (parent != null) {
            FileDialog fd = new FileDialog(parent, "Save Text File",
                    FileDialog.SAVE);
            fd.setFile(fileName);
            fd.setVisible(true);

            fileName = fd.getFile();
            if (fileName == null) {
                LogEditor.addLog("FileAccessor.writeTextFile(): "
                        + "File name is null.");
                return false;
            } else {
                fileDirectory = fd.getDirectory();
                fileFullName = fileDirectory + fileName;
                return writeTextFile(textBuffer, fileFullName);
            }
        } else {
            // Without a parent frame, the file is written to the timestamped name relative to the
            // working directory.
            fileFullName = fileName;
            return writeTextFile(textBuffer, fileFullName);
        }
    }

    /**
     * Write that add current system time and date as file name set custom class
     * FILE_NAME and EXTENSION.
     * 
     * @param textBuffer
     * @return true on success
     */
    public boolean writeTextFile(ArrayList<String> textBuffer) {
        if (parent == null) {
            // Without a parent, this fixed name has no timestamp, so each call overwrites the same
            // file.
            fileFullName = FILE_NAME + "." + EXTENSION;

        } else { // parent isn't null

            FileDialog fd = new FileDialog(parent, "Write Text File",
                    FileDialog.SAVE);
            // Unlike the read and save names, this dialog proposal has no "_" between FILE_NAME
            // and the timestamp.
            fileName = FILE_NAME + TimeStamp.getDateAndTime()
                    + "." + EXTENSION;
            fd.setFile(fileName);
            fd.setVisible(true);

            fileName = fd.getFile();
            if (fileName == null) {
                LogEditor.addLog("FileAccessor.writeTextFile(): "
                        + "Failed to get file name.");
                return false;
            }

            fileDirectory = fd.getDirectory();
            fileFullName = fileDirectory + fileName;
        }
        return writeTextFile(textBuffer, fileFullName);
    }

    /**
     * Process of "Write Text File". Writes every entry of textBuffer to
     * newFileName.
     * @param textBuffer
     * @param newFileName
     * @return true on success
     */
    public boolean writeTextFile(ArrayList<String> textBuffer, String newFileName) {
        if (!openFileWriter(newFileName)) {
            return false;
        }

        try {
            Iterator<String> iterator = textBuffer.listIterator();
            while (iterator.hasNext()) {
                // Entries are written exactly as given and no line separator is added. Callers
                // must include their own separators to get separate lines.
                fileWriter.write(iterator.next());
            }
            if (!closeFileWriter()) {
                return false;
            }
        } catch (IOException ex) {
            LogEditor.addLog("FileAccessor.writeTextFile(): "
                    + "Failed to access [" + newFileName + "]."
                    + "\nIOException = " + ex.toString());
            closeFileWriter();
            return false;
        }
        // fileFullName here was set to newFileName by openFileWriter().
        LogEditor.addLog("FileAccessor.writeTextFile(): "
                + "[" + fileFullName + "] is saved.");
        return true;
    }
}
