package com.melbezo.beamreader;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** 
 * Helper class for complete threading management
 *
 */
public abstract class BackgroundTask<Params, Progress, Result> {
	
	/**
	 * Starts PENDING, becomes RUNNING in execute and FINISHED in publishResult; volatile so a
	 * change made on one thread is seen by the others.
	 */
	private volatile TaskStatus status = TaskStatus.PENDING;
	
	private static final BlockingQueue workQueue = new LinkedBlockingQueue(100);
	
	private static final ThreadFactory threadFactory = new NamedThreadFactory();
	
	/**
	 * Keeps 10 core threads and adds more, up to 100, only once the 100-slot queue is full; extra
	 * idle threads stop after 10 seconds. When both are full, execute throws
	 * RejectedExecutionException.
	 */
	private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(10, 100, 10, TimeUnit.SECONDS,
	workQueue,
	threadFactory);
	
	/* Main method, run on a pool thread */
	public abstract Result runInBackground(Params... params);
	
	public void onStart(){
		    
		// dummy
	}
	
	/* Run on the UI thread when the task was cancelled (MessageHandler code 3) */
	public void onCancelled(){
	    
	    // dummy
	}
	
	public void onProgress(Progress... progress){
	    
	    // dummy
	}
	
	public void onResult(Result result){
	    
	    // dummy
	}
	
	/* Wrapper Callable that passes parameters to runInBackground */
	private final ParamsCallable worker;
	
	/* Control FutureTask that allows access to a task control*/
	private final FutureTask future;
	
	static final MessageHandler handler = new MessageHandler();
	
	public BackgroundTask(){
	    
	    // initialize target callable
	    worker = new CallableTask(this);
	    future = new TaskFuture(this,worker);
	}

	/* Let other threads signal task cancel */
	public final boolean cancel(boolean interrupt){
	    
	    return future.cancel(interrupt);
	}
	
	/**
	 * A task runs at most once: a second call throws IllegalStateException, whether the first run
	 * is still going or done.
	 */
	public final BackgroundTask execute(Params... params){
		
	    // check execution status
		
        //check if task is already running
        if(status != TaskStatus.PENDING){
            
            switch(status){
            
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                             + " the task is already running.");
                    
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
            
                default:
                    break;
                }
	    } 

        status = TaskStatus.RUNNING;
        
        onStart();

        // hand the task to the thread pool
        worker.params = params;
        // Params must be on the worker before the future is queued, because a pool thread may call
        // it straight away.
        executor.execute(future);
        return this;
	}
	
	/**
	 * onResult runs before the status becomes FINISHED, so an execute call from inside onResult
	 * still fails as RUNNING.
	 */
	void publishResult(Result result){
	    
	    onResult(result);
	    status = TaskStatus.FINISHED;
	}

}
