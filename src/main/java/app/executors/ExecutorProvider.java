package app.executors;

import java.util.concurrent.Executor;

/** Hands out the executor that listener callbacks run on. */
public interface ExecutorProvider {

    Executor getExecutor();
}
