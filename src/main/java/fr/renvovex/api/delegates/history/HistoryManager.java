/*
 * Keeps the event history for the process. Each added Loggable is stored, appended to an in-memory
 * text log and written to the debug log. It is then copied to a file under the Android app's
 * external files directory. The shared instance is created by the first getInstance call. Each add
 * starts a daemon thread that rewrites the whole file with the whole buffer, and after one write
 * failure saving is not tried again.
 */
package fr.renvovex.api.delegates.history;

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

public class HistoryManager {

	private static HistoryManager instance;

	// liste sauvegardant les evenements
	private final CopyOnWriteArrayList<HistoryElement> historyElements = new CopyOnWriteArrayList<>();

	/**
	 * Guarded by synchronizing on itself, because add and the saving threads touch it at the same
	 * time.
	 */
	private final StringBuilder logFileBuilder = new StringBuilder(); // fichier pour sauvegarde du log dans le stockage

	/**
	 * Cleared by the first IOException while writing; from then on add skips saving.
	 */
	private boolean isStorageAvailable = true;

	/**
	 * True while no storage directory has been found; it silences the error log for saves that
	 * fail only because storage is not ready.
	 */
	private boolean isPreparingStorage = false;

	private String storagePath = "";

	private HistoryManager() {
	}

	public static HistoryManager getInstance() {
		if (instance == null) {
			instance = new HistoryManager();
		}
		return instance;
	}

	public void add(Loggable loggable) {
		if (loggable != null) {
			historyElements.add(new HistoryElement(loggable));
			// sauvegarde evenement de log et creation du stringBuilder pour
			// sauvegarde dans un fichier texte au besoin
			synchronized (logFileBuilder) {
				// Entries are joined with nothing between them beyond what format returns.
				logFileBuilder.append("[CM-API] ").append(getTime()).append("  ").append(loggable.format());
			}
			Log.debug("[CM-API] " + getTime() + "  " + loggable.format());
			Thread thread = new Thread(() -> {
				if (isStorageAvailable) {
					if (!saveOnAndroid()) {
						if (!isPreparingStorage) {
							Log.error("[CM-API] " + getTime() + "  [ ERROR SAVING FILE ]");
						}
					}
				}
			}, "SAVE-LOG-FILE");
			thread.setDaemon(true);
			thread.start();
		}
	}

	private String getTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		return sdf.format(new Date());
	}

	// On Android, returns the application's files directory on the default
	// external storage, looked up by reflection
	private File getAndroidFilesDir() {
		File file = null;
		if (AndroidBuilder.getActivity() != null) {
			try {
				Class<?> contextClass = Class.forName("android.content.Context");
				Method getFilesDirMethod = contextClass.getDeclaredMethod("getExternalFilesDir", String.class);
				file = (File) getFilesDirMethod.invoke(AndroidBuilder.getActivity(), (String) null);
			} catch (NoSuchMethodException | ClassNotFoundException | IllegalAccessException
					| InvocationTargetException this_nsex) {
				Log.error(this_nsex.getMessage());
			}
		}
		return file;
	}

	/**
	 * Synchronized so that only one saving thread resolves the path and writes at a time. Returns
	 * false when no path is known or on an IOException, and true after a full write.
	 */
	private synchronized boolean saveOnAndroid() {
		if (storagePath == null || storagePath.isEmpty()) {
			// Stays true if no directory is found, which keeps later save failures quiet until a
			// directory turns up.
			isPreparingStorage = true;
			File dir = getAndroidFilesDir();
			if (dir != null) {
				storagePath = dir.getPath();
				isPreparingStorage = false;
			}
		}
		if (storagePath != null && !storagePath.isEmpty()) {
			File pathFile = new File(storagePath, "RENVOVEX_LOG");
			if (!pathFile.exists()) {
				if (!pathFile.mkdirs()) {
					Log.error("[CM-API] " + getTime() + "  [ ERROR CREATING DIRECTORIES ]");
				}
			}
			File fileLog = new File(pathFile, "log-cm.txt");
			try {
				if (!fileLog.exists()) {
					if (!fileLog.createNewFile()) {
						Log.error("[CM-API] Failure on file creation [" + fileLog.getAbsolutePath() + "]");
					}
				}
				// Without the append flag FileWriter truncates the file, so each save replaces it
				// with everything buffered up to that moment.
				FileWriter writer = new FileWriter(fileLog);
				String content;
				synchronized (logFileBuilder) {
					content = logFileBuilder.toString();
				}
				writer.append(content);
				writer.flush();
				writer.close();
				return true;
			} catch (IOException this_ex) {
				isStorageAvailable = false;
				return false;
			}
		} else {
			return false;
		}

	}

}
