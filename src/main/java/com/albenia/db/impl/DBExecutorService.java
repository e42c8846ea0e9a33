/*
 * Hands out one lazily created single-thread executor, so work submitted through it runs one task
 * at a time, in submission order.
 */
package com.albenia.db.impl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DBExecutorService
{
	static ExecutorService	executor;

	private DBExecutorService()
	{
		if (executor == null)
		{
			executor = Executors.newSingleThreadExecutor();
		}
	}

	public static ExecutorService getExecutorService()
	{
		if (executor == null)
		{
			executor = Executors.newSingleThreadExecutor();
		}
		return executor;
	}
}
