/*
 * Appends log events to two text files from a background thread, and rotates each file once it
 * grows past a size limit. onLogEvent starts a LogFileThread when none is alive and passes each
 * formatted line to one of the thread's write methods. The thread opens both writers, then flushes
 * them every second and rotates them. It shares each writer with the writers' callers under one
 * lock per file. remove() interrupts the thread, whose finally block flushes and closes both
 * files.
 */
package com.alnolix.pclutilities;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

class ThreadFilePclLogListener extends FilePclLogListener
{
  private final static String TAG               = "PCLFileLog";
  private final static String PCL_UTIL_FILE_NAME  = "PclUtilitiesLog.txt";
  private final static String PCL_UTIL_FILE_NAME_0  = "PclUtilitiesLog0.txt";

  /**
   * Replaced with a new thread whenever the previous one is missing or has finished.
   */
  private LogFileThread mThread = null;

  // mPath is atomic because it can be modified from another thread
  private AtomicReference<String> mPath = new AtomicReference<>(null);

  /**
   * The path is read only when a LogFileThread starts, so a new path applies to the next thread,
   * not the running one.
   */
  @Override
  ThreadFilePclLogListener setPath(String path)
  {
    mPath.set(path);
    return this;
  }

  @Override
  public void onLogEvent(PclLog.Log log) throws InterruptedException
  {
    // Events are dropped while the listener is removed or no path has been set.
    if(!mRemoved.get() && mPath.get()!=null)
    {
      // A thread that ended, for example after an IOException while opening a file, is replaced
      // here on the next event.
      if( (mThread==null) || !mThread.isAlive() )
      {
        Log.v(TAG, "start LogFileThread");
        // starts a new Thread and wait it is started before writing in it
        mThread = new LogFileThread();
        mThread.start();
        // The short pause gives run() time to open the writers; the write methods ignore lines
        // that arrive while a writer is still null.
        Thread.currentThread().sleep(10);
      }
      // Lines whose tag contains "PCLUTIL" go to the utilities file, and all other lines go to the
      // service file.
      if( log.getTag().contains("PCLUTIL"))
      {
        mThread.writePclUtilitiesFile(log.toString());
      }
      else
      {
        mThread.writePclServiceFile(log.toString());
      }
    }
  }

  /**
   * Removes this listener and stops the log file thread.
   */
  @Override
  void remove()
  {
    super.remove();

    if( mThread != null )
    {
      // The interrupt wakes the thread from its one-second sleep, so it leaves the loop and closes
      // both files in its finally block.
      mThread.interrupt();
      mThread = null;
    }
  }

  class LogFileThread extends Thread
  {
    /**
     * Each file has its own lock, so rotating one file never blocks writes to the other.
     */
    private final Object  mPclServiceLock = new Object();
    private final Object  mPclUtilitiesLock = new Object();
    private FileWriter mPclServiceFileWriter = null;
    private FileWriter mPclUtilitiesFileWriter = null;

    @Override
    public void run()
    {
      try {
        // The path is read once; both files live in the same directory for the whole life of this
        // thread.
        String path= mPath.get();
        File fUtil = new File(path, PCL_UTIL_FILE_NAME);
        if( ! fUtil.exists()) {
          fUtil.createNewFile();
        }
        // Append mode keeps the lines already in the file from earlier runs.
        mPclUtilitiesFileWriter = new FileWriter(fUtil, true);
        File fLog = new File(path, "PclServiceLog.txt");
        if( ! fLog.exists())
          fLog.createNewFile();
        mPclServiceFileWriter = new FileWriter(fLog, true);
        // Once per second each writer is flushed, so the file length reflects buffered lines
        // before the size check.
        while (!mRemoved.get()) {
          sleep(1000);
          synchronized (mPclServiceLock) {
            mPclServiceFileWriter.flush();
            // The limit of 1048576 bytes is 1 MiB; a file of 1048577 bytes is rotated, one of
            // exactly 1048576 is not.
            if (fLog.length() > 1048576L) {
              mPclServiceFileWriter.close();
              //nomme l'ancien fichier PclServiceLog0.txt et crée un nouveau fichier PclServiceLog.txt
              fLog = changeLogFile(fLog, "PclServiceLog.txt", "PclServiceLog0.txt");
              //change le file writer
              mPclServiceFileWriter = new FileWriter(fLog);
            }
          }
          synchronized (mPclUtilitiesLock) {
            mPclUtilitiesFileWriter.flush();
            if (fUtil.length() > 1048576L) {
              mPclUtilitiesFileWriter.close();
              //nomme l'ancien fichier PclUtilitiesLog0.txt et crée un nouveau fichier PclUtilitiesLog.txt
              fUtil = changeLogFile(fUtil, PCL_UTIL_FILE_NAME, PCL_UTIL_FILE_NAME_0);
              //change le file writer
              mPclUtilitiesFileWriter = new FileWriter(fUtil);
            }
          }
        }
      }
      catch( InterruptedException |  IOException e )
      {
        // An interrupt from remove() normally ends the thread here, and the files are then closed
        // below.
        Log.i(TAG, Log.getStackTraceString(e));
      }
      finally
      {
        // Closing under the same locks as the write methods keeps a write from racing with the
        // close; the null writer then makes later writes no-ops.
        synchronized (mPclServiceLock)
        {
          if( mPclServiceFileWriter != null )
          {
            try
            {
              mPclServiceFileWriter.flush();
              mPclServiceFileWriter.close();
            }
            catch( IOException e )
            {
              Log.w(TAG, Log.getStackTraceString(e));
            }
            finally
            {
              mPclServiceFileWriter = null;
            }
          }
        }
        synchronized (mPclUtilitiesLock)
        {
          if( mPclUtilitiesFileWriter != null )
          {
            try
            {
              mPclUtilitiesFileWriter.flush();
              mPclUtilitiesFileWriter.close();
            }
            catch( IOException e )
            {
              Log.w(TAG, Log.getStackTraceString(e));
            }
            finally
            {
              mPclUtilitiesFileWriter = null;
            }
          }
        }
      }
    }

    /**
     * Runs on the caller's thread, not on this one, which is why the writer is only touched under
     * its lock.
     */
    void writePclUtilitiesFile(String content)
    {
      synchronized (mPclUtilitiesLock)
      {
        if( mPclUtilitiesFileWriter != null )
        {
          try
          {
            mPclUtilitiesFileWriter.write(content);
            mPclUtilitiesFileWriter.write("\r\n");  // - pour un retour à la ligne
          }
          catch( IOException e )
          {
            Log.w(TAG, Log.getStackTraceString(e));
          }
        }
      }
    }
    void writePclServiceFile(String content)
    {
      synchronized (mPclServiceLock)
      {
        if( mPclServiceFileWriter != null )
        {
          try
          {
            mPclServiceFileWriter.write(content);
            mPclServiceFileWriter.write("\r\n");  // - pour un retour à la ligne
          }
          catch( IOException e )
          {
            Log.w(TAG, Log.getStackTraceString(e));
          }
        }
      }
    }
    /**
     * Deletes any old backup, renames the current file to the backup name, and creates an empty
     * file under the main name. If the rename fails, the same file is returned, and the caller
     * reopens it without append, which empties it.
     */
    File changeLogFile(File fileLog, String nameFileLog, String nameFileLog0)
    {
      try
      {
        File outputFile0 = new File(fileLog.getParent(),nameFileLog0);
        // Clearing the backup name first leaves room for the rename; the delete result is ignored.
        outputFile0.delete();
        if (fileLog.renameTo(outputFile0))
        {
          fileLog = new File(fileLog.getParent(), nameFileLog);
          fileLog.createNewFile();
        }
      }
      catch( IOException e )
      {
        Log.w(TAG, Log.getStackTraceString(e));
      }
      return (fileLog);
    }
  }
}
