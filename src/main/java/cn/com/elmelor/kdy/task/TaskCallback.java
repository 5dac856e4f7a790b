/*
 * Base callback: subclasses must implement execute, and onMessage does nothing by default.
 */
package cn.com.elmelor.kdy.task;

public abstract class TaskCallback{
    public void onMessage(String message) {

    }

    public abstract void execute();
}
