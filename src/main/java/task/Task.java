package task;

import util.DJ;
import util.LogEditor;

/**
 * Task class is abstract class.
 * User create own classes that extends Task class.
 *
 * User call startTask(). And write runTask().
 *
 */
public abstract class Task implements Runnable{

    /**
     * SLEEP_TIME is a shared constant for subclasses; nothing in this class reads it.
     */
    protected final static int SLEEP_TIME = 1;

    /**
     * The pause and abort flags are set by the controlling thread and read by the task thread, so
     * they are volatile; the wake-up goes through this Task's monitor.
     */
    protected volatile boolean pauseFlag = false;
    protected volatile boolean abortFlag = false;

    public Task() {
    }

    /**
     * Create thread "this" and start it.
     * Threads will be called run().
     */
    public void startTask() {
        Thread taskThread = createThread(this);
        startThread(taskThread);
    }

    /**
     * Toggles the pause state. When resuming, wakes up a waiting task thread.
     */
    public void pauseTask() {
        if (pauseFlag) {
            pauseFlag = false;
            synchronized (this) {
                // notify() may only be called while holding this object's monitor, or it throws
                // IllegalMonitorStateException.
                notify();
            }
        }
        else {
            pauseFlag = true;
        }
    }

    /**
     * Requests the task to abort, waking it first if it is paused.
     */
    public void abortTask() {
        if (pauseFlag) {
            pauseFlag = false;
            synchronized (this) {
                notify();
            }
        }
        // Pause is cleared and the waiting thread woken before the abort flag is set, so an
        // aborted task never stays parked in a pause wait.
        abortFlag = true;
    }

    /**
     * Creating Thread for create.
     * @param task Write "this" as parameter.
     * @return Thread taskThread of return.
     */
    public Thread createThread(Task task) {
        Thread taskThread = new Thread(task);
        taskThread.setPriority(Thread.NORM_PRIORITY);
        return taskThread;
    }

    /**
     * Thread start.
     * @param thread Parameter is taskThread.
     * @return If thread is started then return true. else return false.
     */
    public boolean startThread(Thread thread) {

        // createThread() never returns null, so this branch is reached only when a caller passes
        // null directly.
        if (thread == null) {
            LogEditor.print("LogFrame.startThread():There are no taskThread.");
            LogEditor.print("***** ERROR ***** 'taskThread' is not started.");
            return false;
        }
        thread.start();
        return true;
    }

    /**
     * Entry point of the task thread; calls runTask().
     */
    @Override
    public void run() {
        DJ._print("Task is started!");
        DJ.print("===============================================================");

        // Subclasses override runTask() only; run() always prints the start banner first.
        runTask();
    }

    // Override this to implement the task.
    public void runTask(){
        DJ._print("Task is started!");
        DJ.print("===============================================================");
        DJ._print("Task is running.");
        DJ._print("End of Task." );
        DJ.print("===============================================================");
    }
}
