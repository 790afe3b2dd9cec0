package app.task

import java.util.concurrent.Executor

/**
 * A completion listener registered on a pending [CompletableTask], with the executor it is to run
 * on (null: the main thread).
 */
class ExecutorCallback(val callback: CompletionListener, val executor: Executor?)
