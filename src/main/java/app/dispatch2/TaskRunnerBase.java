/*
 * Abstract TaskRunner base whose static setup sets DEFAULT_FLAGS to 0.
 */
package app.dispatch2;

public abstract class TaskRunnerBase implements TaskRunner {
    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
        new kotlin.collections.ArrayDeque<Object>();
    }
}
