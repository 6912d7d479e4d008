/*
 * Provides one process-wide thread pool, created when the class loads and reached through
 * getInstance, for running and removing background Runnables.
 */
package com.tutk.widget;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager 
{
	//单例实例对象
	private static ThreadPoolManager mInstance = new ThreadPoolManager();
	//空闲线程存活时间
	private long keepAliveTime = 1000;
	//keepAliveTime超时时间单位,TimeUnit.HOURS是小时
	private TimeUnit unit = TimeUnit.HOURS;
	//线程池基本线程数
	private int corePoolSize = Runtime.getRuntime().availableProcessors() * 2 + 1;
	//线程池最大线程数
	private int maximumPoolSize = corePoolSize;
	/**
		keepAliveTime：当活动线程数大于核心线程数时，空闲的多余线程最大存活时间
		unit：存活时间的单位
		workQueue：存放任务的队列
		handler:超出线程范围和队列容量的任务的处理程序 
		当线程池中的线程数量大于corePoolSize时，如果某线程空闲时间超过keepAliveTime，线程将被终止。这样，线程池可以动态的调整池中的线程数。
	 */
	//线程池
	private ThreadPoolExecutor executor;
		
	public static ThreadPoolManager getInstance(){
		return mInstance;
	}
	
	private ThreadPoolManager(){
		// The queue is unbounded, so tasks wait in it instead of being refused once all threads
		// are busy.
		executor = new ThreadPoolExecutor(corePoolSize,maximumPoolSize,
				keepAliveTime,unit,new LinkedBlockingQueue<Runnable>(),
				Executors.defaultThreadFactory(),
				new ThreadPoolExecutor.AbortPolicy());
	}

	public void execute(Runnable runnable){
		// A null task is ignored instead of throwing.
		if(runnable != null){
			executor.execute(runnable);
		}
	}
	
	public void remove(Runnable runnable){
		if(runnable != null){
			// Only a task still waiting in the queue can be removed. A task already running keeps
			// going.
			executor.remove(runnable);
		}
	}
}
