/*
 * Keeps a bounded list of received messages in memory, de-duplicated and sorted by date, and saves
 * it to a text file in the app's files directory. A properties file in the same directory holds
 * per-level flags and the list limit. The singleton's constructor starts a daemon thread that
 * loads both files and then sets initialized; hasStorageError blocks until then, so receiveMessage
 * waits for loading before each background save. receiveMessage parses and filters each message,
 * adds it through updateList, rewrites the whole file on a new thread and, while the message
 * dialog is open, schedules a delayed refresh of it. A NullPointerException during file access is
 * recorded in storageError and storageErrorMsg rather than thrown.
 */
package fr.renvovex.widgets.library;

import fr.renvovex.android.libraries.utils.AndroidBuilder;
import fr.renvovex.core.logs.Log;
import fr.renvovex.widgets.dialogs.LastMessageDialog;
import fr.renvovex.widgets.model.LastMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageManager {

	/**
	 * Created lazily by getInstance; the first call also starts loading from storage.
	 */
	private static MessageManager instance;
	private File file;
	/**
	 * A copy-on-write list, so readers such as the save thread iterate a snapshot while messages
	 * are added or removed; sortListOnDate keeps it in ascending date order.
	 */
	private CopyOnWriteArrayList<LastMessage> lastMessages;
	private File fileProperties;
	private Properties properties;
	/**
	 * Each per-level flag key is this prefix plus the level number; the defaults written by
	 * loadFile cover levels 0 to 5.
	 */
	public final String propertiesSharedRoot = "message_level_";
	private final String propertiesMaxMessage = "max_messages_saved";
	/**
	 * Time of the latest non-empty receiveMessage call, read by the delayed dialog refresh to tell
	 * whether a newer message came in.
	 */
	private Date lastMessageReceived;
	private final int default_max_messages=100;

	private MessageManager() {
		lastMessages = new CopyOnWriteArrayList<>();
		properties = new Properties();
		// Loading runs off the calling thread; until it sets initialized, file and fileProperties
		// may still be null.
		Thread t = new Thread(() -> loadFile());
		t.setDaemon(true);
		t.start();

	}

	public static MessageManager getInstance() {
		if (instance == null) {
			instance = new MessageManager();
		}
		return instance;
	}

	private final String filename = "last_messages.txt";
	private final String propertiesFilename = "message.properties";
	private final String separator = "---";

	/**
	 * Pattern of the date field in the saved file, shared by getListAsString and loadList so saved
	 * lines read back; it differs from the 'T' pattern expected for incoming dates.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	/**
	 * Empty text is only logged. An empty date, or one that does not match
	 * yyyy-MM-dd'T'HH:mm:ss.SSS, leaves the current time as the message date.
	 */
	public void receiveMessage(String text, int level, String date, String sender, String levelText,
			String operationText) {
		if (!text.isEmpty()) {
			lastMessageReceived = new Date();
			Date lastDate = new Date();
			if (!date.isEmpty()) {
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
					lastDate = sdf.parse(date);

				} catch (ParseException e) {
					Log.error("INVALID MESSAGE DATE FORMAT : " + e.getMessage() + "  date : " + date
							+ "  pattern :yyyy-MM-dd'T'HH:mm:ss.SSS", e);
				}
			}
			LastMessage lm = new LastMessage(sender, lastDate, level, text, levelText, operationText);
			// A message equal to a stored one (same date and level, the other fields compared
			// ignoring case) is not added, but the file is still rewritten below.
			if (!containsMessage(lm)) {
				updateList(lm);
			}
			// hasStorageError blocks until initial loading finishes. writeToFile is synchronized,
			// so saves started by quick successive messages run one after another.
			if (!hasStorageError()) {
				Thread t = new Thread(this::writeToFile, "SAVE-LAST-MSG-FILE");
				t.setDaemon(true);
				t.start();
			}
			if (LastMessageDialog.getInstance().isOpened()) {
				// throttle: only refresh the dialog when no message arrived during the last second
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						Date nowAt = new Date();
						// Each call schedules its own one-shot timer, and a timer whose message
						// was followed by another within a second skips the refresh. For example,
						// with messages at 0 and 600 ms, the first timer fires at 1000 ms, sees a
						// 400 ms gap and skips.
						if (nowAt.getTime() - lastMessageReceived.getTime() > 1000) {
							LastMessageDialog.getInstance().updateDialog();
						}
					}
				};
				Timer t = new Timer("UPDATE_OPENED_DIALOG", true);
				t.schedule(task, 1000); // runs once after one second, daemon thread
			}
		} else {
			Log.info("SKIP EMPTY MESSAGE");
		}

	}

	/**
	 * Returns true for null, which makes loadList skip lines it could not turn into a message;
	 * otherwise compares against every stored message.
	 */
	private boolean containsMessage(LastMessage message) {
		if (message == null) {
			return true;
		}
		for (LastMessage msgInList : lastMessages) {
			if (msgInList.getDate().equals(message.getDate()) && msgInList.getLevel() == message.getLevel()
					&& msgInList.getSender().equalsIgnoreCase(message.getSender())
					&& msgInList.getText().equalsIgnoreCase(message.getText())
					&& msgInList.getLevelText().equalsIgnoreCase(message.getLevelText())
					&& msgInList.getOperationText().equalsIgnoreCase(message.getOperationText())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when any stored message has level 2.
	 */
	public boolean containsErrorMessageInList() {

		for (LastMessage msg : lastMessages) {
			if (msg.getLevel() == 2) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Does nothing while max_messages_saved is absent; the value must parse as an integer. Removes
	 * the oldest entries until there is room, so the list stays within the limit: with a limit of
	 * 100 and 100 stored, one is removed before the add. A message whose trimmed text equals that
	 * of the newest entry, ignoring case, is then dropped, though the removal has already
	 * happened.
	 */
	private void updateList(LastMessage message) {
		if (this.properties.getProperty(propertiesMaxMessage) != null) {
			while (!lastMessages.isEmpty()
					&& lastMessages.size() >= Integer.parseInt(this.properties.getProperty(propertiesMaxMessage))) {
				lastMessages.remove(getFirstElement()); // remove oldest
			}
			if (lastMessages.size() > 0) {
				if (!(this.getLastElement().getText().trim().equalsIgnoreCase(message.getText().trim()))) {
					lastMessages.add(message);
				}
			} else {

				lastMessages.add(message);

			}

			// Sorting after the add puts a message with an older parsed date into date order
			// rather than leaving it at the end.
			sortListOnDate();
		}
	}

	/**
	 * Ascending by date, so getFirstElement yields the oldest message and getLastElement the
	 * newest.
	 */
	private void sortListOnDate() {
		List<LastMessage> list = new ArrayList<LastMessage>(lastMessages);
		Collections.sort(list, (m1, m2) -> m1.getDate().compareTo(m2.getDate()));
		lastMessages.clear();
		lastMessages.addAll(list);
	}

	/**
	 * Returns the first element in iteration order, or null when the list is empty; it walks the
	 * whole list but keeps only the first.
	 */
	private LastMessage getFirstElement() {
		boolean first = true;
		LastMessage it = null;
		for (LastMessage o : lastMessages) {
			if (first) {
				it = o;
				first = false;
			}
		}
		return it;
	}

	/**
	 * Returns the last element in iteration order, or null when the list is empty.
	 */
	private LastMessage getLastElement() {
		Iterator<LastMessage> it = lastMessages.iterator();
		LastMessage o = null;
		while (it.hasNext()) {
			o = it.next();
		}
		return o;

	}

	/**
	 * When the message file is absent, the read fails and is logged, then the empty list is
	 * written, which creates the file. A properties read failure or a missing properties file
	 * falls back to defaults: levels 0, 1, 2 and 5 true, 3 and 4 false, limit 100. Only the
	 * missing-file case saves those defaults. initialized is set at the end whatever happened,
	 * which releases hasStorageError.
	 */
	private void loadFile() {
		try {
			File folder = AndroidBuilder.storage.getFilesDir();
			file = new File(folder, filename);
			if (file.exists()) {
				loadList();
			} else {
				loadList();
				writeToFile();
			}
			fileProperties = new File(folder, propertiesFilename);
			if (fileProperties.exists()) {
				try {
					properties.load(new FileInputStream(fileProperties));

				} catch (IOException e) {
					Log.error("IO EXCEPTION : " + e.getMessage(), e);
					properties.setProperty(propertiesSharedRoot + 0, "true");
					properties.setProperty(propertiesSharedRoot + 1, "true");
					properties.setProperty(propertiesSharedRoot + 2, "true");
					properties.setProperty(propertiesSharedRoot + 3, "false");
					properties.setProperty(propertiesSharedRoot + 4, "false");
					properties.setProperty(propertiesSharedRoot + 5, "true");
					properties.setProperty(propertiesMaxMessage,default_max_messages+"");
				}
			} else {
				Log.info("1ST INIT : ");
				properties.setProperty(propertiesSharedRoot + 0, "true");
				properties.setProperty(propertiesSharedRoot + 1, "true");
				properties.setProperty(propertiesSharedRoot + 2, "true");
				properties.setProperty(propertiesSharedRoot + 3, "false");
				properties.setProperty(propertiesSharedRoot + 4, "false");
				properties.setProperty(propertiesSharedRoot + 5, "true");
				properties.setProperty(propertiesMaxMessage, ""+default_max_messages);
				saveProperties();
			}
		} catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException
				| IllegalAccessException ex) {
			Log.error("UNABLE TO LOAD MESSAGE FILE", ex);
		} catch (NullPointerException ex) { // ANDROID STORAGE ISSUE

			// Marks storage as unusable, which stops the background saves in receiveMessage.
			storageError = true;

			try {
				storageErrorMsg = "CAN'T ACCESS STORAGE FOR LOADING FILE ["
						+ AndroidBuilder.storage.getFilesDir().getAbsolutePath() + filename + "]" + ex.getMessage();
			} catch (Exception npe) {
				// Reached when asking for the files directory fails again while building the
				// message.
				storageErrorMsg = "CAN'T IDENTIFY STORAGE DIRECTORY (android.content.Context.getFilesDir with current activity)"
						+ ex.getMessage();

			}

		}

		Log.info("NB MESSAGE LOADED : " + lastMessages.size());
		initialized = true;
	}

	/**
	 * Same property loading as loadFile, used by setNbMessageSaved while properties is still
	 * empty; any exception here is only logged.
	 */
	private void loadPropertiesFromFile() {
		try {
			File folder = AndroidBuilder.storage.getFilesDir();
			fileProperties = new File(folder, propertiesFilename);
			if (fileProperties.exists()) {
				try {
					properties.load(new FileInputStream(fileProperties));

				} catch (IOException e) {
					Log.error("IO EXCEPTION : " + e.getMessage(), e);
					properties.setProperty(propertiesSharedRoot + 0, "true");
					properties.setProperty(propertiesSharedRoot + 1, "true");
					properties.setProperty(propertiesSharedRoot + 2, "true");
					properties.setProperty(propertiesSharedRoot + 3, "false");
					properties.setProperty(propertiesSharedRoot + 4, "false");
					properties.setProperty(propertiesSharedRoot + 5, "true");
					properties.setProperty(propertiesMaxMessage, ""+default_max_messages);
				}
			} else {
				Log.info("1ST INIT : ");
				properties.setProperty(propertiesSharedRoot + 0, "true");
				properties.setProperty(propertiesSharedRoot + 1, "true");
				properties.setProperty(propertiesSharedRoot + 2, "true");
				properties.setProperty(propertiesSharedRoot + 3, "false");
				properties.setProperty(propertiesSharedRoot + 4, "false");
				properties.setProperty(propertiesSharedRoot + 5, "true");
				properties.setProperty(propertiesMaxMessage, ""+default_max_messages);
				saveProperties();
			}

		} catch (Exception ex) {
			Log.error("EXCEPTION ON LOADING PROPERTIES FILE", ex);
		}
	}

	private void loadList() {
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
			// only lines containing the separator are kept
			String line;
			while ((line = in.readLine()) != null) {
				if (line.contains(separator)) {
					// Limit -1 keeps trailing empty fields, so a saved line with an empty sender
					// still splits into 6 parts. Text containing the separator changes the count,
					// leaves message null and so skips the line.
					String[] data = line.split(separator, -1);
					int nbArgs = data.length;
					LastMessage message = null;
					// Three fields are date, level and text; the sender is fixed to "API Client"
					// and the other texts are empty.
					if (nbArgs == 3) { // legacy format
						message = new LastMessage("API Client", dateFormat.parse(data[0]), Integer.parseInt(data[1]),
								data[2], "", "");
					} else if (nbArgs == 6) {
						// Field order is date, level, text, levelText, operationText, sender,
						// matching getListAsString.
						message = new LastMessage(data[5], dateFormat.parse(data[0]), Integer.parseInt(data[1]),
								data[2], data[3], data[4]);
					}
					if (!containsMessage(message)) {
						lastMessages.add(message);
					}
				}
			}
			in.close();
			sortListOnDate();
		} catch (IOException | ParseException | NumberFormatException ex) {
			Log.error("Unable to load list", ex);
		}
	}

	/**
	 * One line per message, with six fields in the order loadList expects.
	 */
	private String getListAsString() {

		StringBuilder sb = new StringBuilder();
		for (LastMessage msg : lastMessages) {
			String date = dateFormat.format(msg.getDate());
			sb.append(date).append(separator).append(msg.getLevel()).append(separator).append(msg.getText())
					.append(separator).append(msg.getLevelText()).append(separator).append(msg.getOperationText())
					.append(separator).append(msg.getSender()).append("\n");
		}

		return sb.toString();
	}

	/**
	 * Rewrites the whole file from the current list; with file still null the NullPointerException
	 * branch records a storage error.
	 */
	private synchronized void writeToFile() {
		try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file))) {
			out.write(getListAsString());
			out.close();
		} catch (IOException ex) {
			Log.error("CAN'T WRITE LAST MESSAGES FILE", ex);
		} catch (NullPointerException ex) { // ANDROID STORAGE ISSUE
			storageError = true;
			try {
				storageErrorMsg = "CAN'T ACCESS STORAGE FOR MESSAGE FILE ["
						+ AndroidBuilder.storage.getFilesDir().getAbsolutePath() + filename + "]" + ex.getMessage();
			} catch (Exception npe) {
				storageErrorMsg = "CAN'T IDENTIFY STORAGE DIRECTORY (android.content.Context.getFilesDir with current activity)"
						+ ex.getMessage();

			}
		}

	}

	/**
	 * Returns the live list, so changes made through it also affect what is saved.
	 */
	public CopyOnWriteArrayList<LastMessage> getLastMessages() {
		return lastMessages;
	}

	/**
	 * Returns the live Properties; callers change flags here and persist them with saveProperties.
	 */
	public Properties getProperties() {
		return properties;
	}

	/**
	 * Writes all properties to fileProperties, which loadFile or loadPropertiesFromFile must have
	 * set.
	 */
	public void saveProperties() {
		try {
			properties.store(new FileOutputStream(fileProperties), "");
		} catch (IOException ex) {
			Log.error("CAN'T SAVE PROPERTIES", ex);
		} catch (NullPointerException ex) { // ANDROID STORAGE ISSUE
			storageError = true;
			try {
				storageErrorMsg = "CAN'T ACCESS STORAGE FOR MESSAGE PROPERTIES FILE ["
						+ AndroidBuilder.storage.getFilesDir().getAbsolutePath() + filename + "]" + ex.getMessage();
			} catch (Exception npe) {
				storageErrorMsg = "CAN'T IDENTIFY STORAGE DIRECTORY (android.content.Context.getFilesDir with current activity)"
						+ ex.getMessage();

			}
			Log.error(storageErrorMsg);
		}
	}

	/**
	 * Stores the new limit, drops the oldest messages until the list fits (120 stored with nb 100
	 * removes 20), then saves the properties. The message file is not rewritten here; the shorter
	 * list reaches disk on the next save.
	 */
	public void setNbMessageSaved(int nb) {
		if(properties.size()==0)
		{
			loadPropertiesFromFile();
		}
		properties.setProperty(propertiesMaxMessage, "" + nb);
		if (lastMessages.size() > nb) {
			while (lastMessages.size() > Integer.parseInt(this.properties.getProperty(propertiesMaxMessage))) {
				lastMessages.remove(getFirstElement()); // remove oldest
			}

		}

		saveProperties();
	}

	private boolean storageError = false;
	private String storageErrorMsg = "";

	/**
	 * Polls every 100 ms until initialized is set, so calls block while loading runs;
	 * interruptions are ignored.
	 */
	public boolean hasStorageError() {
		// waits for the background loading to finish
		while(!initialized)
		{
			try
			{
			Thread.sleep(100);
			}catch(InterruptedException ie) {}
		}
		return storageError;
	}

	public String getStorageErrorMsg() {
		return storageErrorMsg;
	}

	/**
	 * Set only at the end of loadFile.
	 */
	private boolean initialized = false;

}
