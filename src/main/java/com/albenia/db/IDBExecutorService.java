package com.albenia.db;

/**
 * sqlite操作的专属线程线程池
 * 
 */
public interface IDBExecutorService
{

}
