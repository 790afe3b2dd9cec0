/*
 * Builds the shared runner values from LazyInitializers when the class loads, and returns the
 * default runner through getRunner once RunnerLock.LOCK is free. PoolTaskRunner reads firstRunner,
 * so its first use also runs this static setup.
 */
package app.dispatch2;

public final class SchedulerHolder {

    public static final Qa.k_2 firstRunner;

    public static final Qa.k_2 runnerLazy;

    public static final Qa.k_2 secondRunner;

    static {
        Qa.a_2.d(LazyInitializers.EXTRA);
        firstRunner = Qa.a_2.d(LazyInitializers.FIRST_RUNNER);
        secondRunner = Qa.a_2.d(LazyInitializers.SECOND_RUNNER);
        runnerLazy = Qa.a_2.d(LazyInitializers.DEFAULT_RUNNER);
        // Triggers TaskRunnerBase's static initialization.
        int flags = TaskRunnerBase.DEFAULT_FLAGS;
    }

    /**
     * The cast requires runnerLazy's value to be a TaskRunner; any other type throws
     * ClassCastException here.
     */
    public static final TaskRunner getRunner() {
        // Waits until no other thread holds the lock.
        synchronized (RunnerLock.LOCK) {
        }
        return (TaskRunner) runnerLazy.getValue();
    }
}
