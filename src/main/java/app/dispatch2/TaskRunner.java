/*
 * Declares one operation that takes a no-argument Kotlin function to run, leaving the thread to
 * each implementation.
 */
package app.dispatch2;

public interface TaskRunner {
    void execute(kotlin.jvm.functions.Function0<?> task);
}
