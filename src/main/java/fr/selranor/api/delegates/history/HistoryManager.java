/*
 * Keeps one in-memory log of Loggable entries and mirrors it to a file on Android. add records
 * each entry, appends its formatted line to a shared buffer and starts a daemon thread that
 * rewrites the whole file through saveOnAndroid. The storage folder is found lazily by reflection,
 * and one write failure turns saving off for good.
 */
package fr.selranor.api.delegates.history;

import fr.renvovex.android.libraries.utils.AndroidBuilder;
import fr.renvovex.core.logs.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

public class HistoryManager
{
	private static HistoryManager instance;
	private final CopyOnWriteArrayList<HistoryElement> historyElements = new CopyOnWriteArrayList<>();
	/**
	 * Only ever grows, so each save writes the full history; it has its own lock because add and
	 * save threads touch it at once.
	 */
	private final StringBuilder logFileBuilder = new StringBuilder();
	/**
	 * Set false after an IOException; later save threads then skip writing.
	 */
	private boolean isStorageAvailable = true;
	/**
	 * Stays true while no files folder is found, which silences the per-entry save error.
	 */
	private boolean isPreparingStorage = false;
	private String storagePath = "";

	private HistoryManager()
	{
	}

	public static HistoryManager getInstance()
	{
		if (instance == null)
		{
			instance = new HistoryManager();
		}

		return instance;
	}

	public void add(Loggable loggableObject)
	{
		if (loggableObject != null)
		{
			this.historyElements.add(new HistoryElement(loggableObject));
			synchronized (this.logFileBuilder)
			{
				this.logFileBuilder.append("[CM-API] ").append(this.getTime()).append("  ").append(loggableObject.format());
			}
			Log.debug("[CM-API] " + this.getTime() + "  " + loggableObject.format());

			final Thread saveThread = new Thread(() -> {
				if (this.isStorageAvailable)
				{
					if (!this.saveOnAndroid())
					{
						if (!this.isPreparingStorage)
							Log.error("[CM-API] " + this.getTime() + "  [ ERROR SAVING FILE ]");
					}
				}
			}, "SAVE-LOG-FILE");
			saveThread.setDaemon(true);
			saveThread.start();
		}
	}

	private String getTime()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
	}

	private File getAndroidFilesDir()
	{
		if (AndroidBuilder.getActivity() != null)
		{
			try
			{
				// Calls Context.getExternalFilesDir(null) by reflection, needing no Android types
				// at compile time; null without an activity or on reflective failure.
				final Method method = Class.forName("android.content.Context").getDeclaredMethod("getExternalFilesDir", String.class);
				return (File) method.invoke(AndroidBuilder.getActivity(), new Object[] { null });
			}
			catch (NoSuchMethodException | ClassNotFoundException | IllegalAccessException | InvocationTargetException exeption)
			{
				Log.error(exeption.getMessage());
			}
		}

		return null;
	}

	/**
	 * Synchronized so save threads write one at a time; returns false when no path is known or
	 * writing failed.
	 */
	private synchronized boolean saveOnAndroid()
	{

		if ((this.storagePath == null) || this.storagePath.isEmpty())
		{
			this.isPreparingStorage = true;
			final File androidFileDir = this.getAndroidFilesDir();
			if (androidFileDir != null)
			{
				this.storagePath = androidFileDir.getPath();
				this.isPreparingStorage = false;
			}
		}

		if ((this.storagePath != null) && !this.storagePath.isEmpty())
		{
			final File cmLogDir = new File(this.storagePath, "CM_LOG");
			if (!cmLogDir.exists())
			{
				if (!cmLogDir.mkdirs())
				{
					Log.error("[CM-API] " + this.getTime() + "  [ ERROR CREATING DIRECTORIES ]");
				}
			}

			final File logFile = new File(cmLogDir, "log-cm.txt");

			try
			{
				if (!logFile.exists())
				{
					if (!logFile.createNewFile())
						Log.error("[CM-API] Failure on file creation [" + logFile.getAbsolutePath() + "]");
				}
				// FileWriter without the append flag truncates, so the file holds exactly the
				// buffer snapshot taken below.
				final FileWriter writer = new FileWriter(logFile);
				final String content;
				synchronized (this.logFileBuilder)
				{
					content = this.logFileBuilder.toString();
				}
				writer.append(content);
				writer.flush();
				writer.close();
				return true;
			}
			catch (final IOException exception)
			{
				this.isStorageAvailable = false;
			}
		}

		return false;
	}
}
