package app.dispatch2;

public interface TaskRunner {
    /**
     * Implementations decide which thread runs the task.
     */
    void execute(cb.a_2 task);
}
