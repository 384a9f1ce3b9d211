/*
 * Wraps a single-thread executor, so submitted tasks run one at a time, in order.
 */
package app.support;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorHolder {
    public ExecutorService executor = Executors.newSingleThreadExecutor();
}
