package common;

/**
 * Base of the objects that a service connection hands on as its payload; kind tells them apart.
 */
public abstract class TaskBase {
    public final int kind;

    public TaskBase(int kind) {
        this.kind = kind;
    }
}
