/*
 * Tags a task by kind and keeps a list of capture listeners that more than one thread may change.
 */
package common;

import com.e1c.mobile.videocalls.CaptureListener;

import java.util.ArrayList;

/**
 * Base of the objects that a service connection hands on as its payload; kind tells them apart.
 * It also hands a capture's start, stop and frames on to the listeners added to it.
 */
public abstract class TaskBase {
    public final int kind;
    public final ArrayList<CaptureListener> listeners = new ArrayList<>();

    public TaskBase(int kind) {
        this.kind = kind;
    }

    /**
     * Add and remove lock the task, so code that walks listeners should hold the same lock.
     */
    public final synchronized void addListener(CaptureListener listener) {
        listeners.add(listener);
    }

    public final synchronized void removeListener(CaptureListener listener) {
        listeners.remove(listener);
    }
}
