/*
 * Hands every task to one static pool of ten threads; tasks beyond ten wait in its unbounded
 * queue.
 */
package com.xc.opal.base.utils.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background tasks on one shared thread pool.
 * */
public class TaskExecutorHelper {

	private static final ExecutorService executor = Executors.newFixedThreadPool(10);

	public static void execute(Runnable task)
	{
		executor.execute(task);
	}
}
