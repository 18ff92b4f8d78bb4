package com.alnolix.pclutilities;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Util reserved for Pcl internal use
 */
class PclLogManager {

	private final static String	TAG = "PCLLogManager";

	/**
	 * Log tasks are dropped once 100 tasks are pending, bounding the executor queue.
	 */
	private static final int TASK_MAX = 100;
	
	private static AtomicBoolean mLog = new AtomicBoolean(false);
	private static AtomicInteger mTaskCounter = new AtomicInteger(0);
	private static AtomicReference<String> mPath = new AtomicReference<>(null);
	private static AtomicReference<PclLog.Listener> mListener = new AtomicReference<>(null);
	private static AtomicReference<ExecutorService> mExecutorService = new AtomicReference<>(null);

	/**
	 * Activate or not the log
	 * @param log state
	 */
	static void setLog(boolean log) {
		mLog.set(log);
	}

	/**
	 * Current log state
	 * @return True if the log is activated
	 */
	static boolean isLog() {
		return mLog.get();
	}
	
	/**
	 * Set a listener to log information asynchronously
	 * @param listener
	 */
	static void setLogListener(final PclLog.Listener listener) {
		runSetListenerTask(getExecutorService(), listener);
	}
	
	/**
	 * Get the log listener
	 * @return PclLogListener object
	 */
	static PclLog.Listener getLogListener(){
		return mListener.get();
	}
	
	/**
	 * Indicate if the current listener is the logcat
	 * @return true if the current listener is the LogcatPclLogListener
	 */
	static boolean isLogcat() {
		return (mListener.get() instanceof LogcatPclLogListener);
	}
	
	/**
	 * Set the log path, defaulting to the application's external files directory
	 */
	static void setLogPath(Context context, String path) {
		
		if(path == null){
			File partialPath = context.getExternalFilesDir(null);
			path = partialPath.getAbsolutePath();
		}
		runSetPathTask(getExecutorService(),path);
	}

	static String getLogPath() {
		return mPath.get();
	}
	
	/**
	 * Get the current executor service or create a new one if it is shutdown or undefined
	 * @return ExecutorService instance
	 */
	private synchronized static ExecutorService getExecutorService(){
		ExecutorService executorService = mExecutorService.get();
		if(executorService == null || executorService.isShutdown()){
			mExecutorService.set(Executors.newSingleThreadExecutor());
		}
		return mExecutorService.get();
	}
	
	/**
	 * Log information asynchronously
	 * @param priority Log priority
	 * @param TAG
	 * @param msg Message
	 * @param date Date of log
	 * @return boolean true if the task is sent, false otherwise
	 */
	static boolean log(int priority, String TAG, String msg, Date date) {
		if(mLog.get()){
			return runLogTask(getExecutorService(), new PclLog.Log(TAG, date, PclLog.Level.getLevel(priority), msg));
		}
		return false;
	}

	/**
	 * Log task
	 * @param executorService Current excecutor service
	 * @param pclLog Pcl Log object
	 * @return boolean True if the task is handed over, False otherwise
	 */
	private static boolean runLogTask(ExecutorService executorService, final PclLog.Log pclLog){
		
		boolean res = false;

		// The check and the increment are separate steps, so concurrent callers can push the count
		// slightly past TASK_MAX.
		if ((executorService != null) && (mTaskCounter.get() < TASK_MAX)){

			mTaskCounter.incrementAndGet();
			try{
					executorService.submit(
						new Runnable() {
		
							@Override
							public void run() {
								PclLog.Listener listener = mListener.get();
								
								try{
									if(listener != null){
										listener.load();
										listener.onLogEvent(pclLog);
									}

									// Control counter
									if (mTaskCounter.decrementAndGet() <= 0){
										mTaskCounter.set(0);
										waitForLog();
									}

								} catch (InterruptedException e) {
									Thread.currentThread().interrupt();
									Log.w(TAG, Log.getStackTraceString(e));
									
									if(listener != null){
										listener.remove();
									}
									mTaskCounter.set(0);
								}
							}
						}
					);
			}catch (RejectedExecutionException e) {
				Log.e(TAG, Log.getStackTraceString(e));
				mTaskCounter.decrementAndGet();
			}
			// Returns true even when submission was rejected.
			res = true;

		}
		return res;
	}
	
	/**
	 * Set the path for logging file asynchronously
	 * @param executorService Current excecutor service
	 * @param path Path to logging file
	 * @return boolean True if the task is handed over, False otherwise
	 */
	static private boolean runSetPathTask(ExecutorService executorService, final String path){
		
		boolean res = false;

		// Path and listener tasks are not limited by TASK_MAX.
		if ((executorService != null) && (mTaskCounter != null)){

			mTaskCounter.incrementAndGet();
			try{
					executorService.submit(
						new Runnable() {
		
							@Override
							public void run() {
								
								mPath.set(path);
								
								PclLog.Listener listener = mListener.get();
								if(listener instanceof FilePclLogListener){
									((FilePclLogListener)listener).setPath(path);
								}

								// Control counter
								if (mTaskCounter.decrementAndGet() <= 0){
									mTaskCounter.set(0);
									waitForLog();
								}
							}
						}
					);
			}catch (RejectedExecutionException e) {
				Log.e(TAG, Log.getStackTraceString(e));
				mTaskCounter.decrementAndGet();
			}
			res = true;
		}

		return res;
	}
	
	/**
	 * Set a listener to log information asynchronously
	 * @param listener
	 * @return boolean True if the task is handed over, False otherwise
	 */
	private static boolean runSetListenerTask(ExecutorService executorService, final PclLog.Listener listener){
		
		boolean res = false;
		
		if ((executorService != null)){
				
			mTaskCounter.incrementAndGet();
			try{
					executorService.submit(
						new Runnable() {
		
							@Override
							public void run() {

								// The new listener gets the current path before it is installed,
								// and the replaced listener is then removed.
								if( listener instanceof FilePclLogListener){
									((FilePclLogListener)listener).setPath(mPath.get());
								}

								PclLog.Listener oldListener = mListener.getAndSet(listener);
								if(oldListener != null){
									oldListener.remove();
								}

								// Control counter
								if (mTaskCounter.decrementAndGet() <= 0){
									mTaskCounter.set(0);
									waitForLog();
								}
							}
					});

			} catch (RejectedExecutionException re) {
				Log.e(TAG, Log.getStackTraceString(re));
				mTaskCounter.decrementAndGet();
			}
			res = true;
		}
		return res;
	}
	
	/**
	 * Wait and stop the service if no log come in
	 */
	private static void waitForLog(){
		try {

			Log.v(TAG, "Wait 10s for more logs");
			int counter = 0;
			boolean exit = false;

			for(int i = 0; i < 100 && !exit; i++){

				Thread.sleep(100);// Every 100ms
				counter = mTaskCounter.get();

				if (counter > 0) {
					exit = true;
				}
			}

			if(counter <= 0){
				
				// Atomic section
				ExecutorService executorService = mExecutorService.getAndSet(null);
				
				Log.v(TAG, "Stop tracing logs");
				if(executorService != null){
					
					// The listener removal is queued before shutdown so it still runs; shutdown
					// lets queued tasks finish.
					executorService.submit(
						new Runnable() {
			
							@Override
							public void run() {
								PclLog.Listener listener = mListener.get();
								if(listener != null){
									listener.remove();
								}
							}
						}
					);
					
					executorService.shutdown();
				}
			}
		} catch (InterruptedException e) {
			Log.w(TAG, Log.getStackTraceString(e));
		}
	}
}
