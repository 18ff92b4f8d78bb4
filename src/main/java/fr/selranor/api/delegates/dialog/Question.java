/*
 * Shows a yes/no question and reports the answer to the cash recycler. manageQuestion first tries
 * an Android dialog on the UI thread through AndroidBuilder. The dialog is built once by
 * constructDialog and reused afterwards. Any failure falls back to executeOnDesktop, a modal Swing
 * JOptionPane shown only when a desktop frame is set. A yes calls dialogValid, and a no or window
 * close calls dialogCancel, each on a fresh CashRecycler in a daemon thread.
 */
package fr.selranor.api.delegates.dialog;

import fr.renvovex.android.libraries.model.AbstractCustomDialog;
import fr.renvovex.android.libraries.utils.AndroidBuilder;
import fr.renvovex.core.logs.Log;
import fr.renvovex.i18n.cmbase.I18n;
import fr.renvovex.widgets.shared.MessageApp;
import fr.selranor.api.exceptions.RenvoVexError;
import fr.selranor.api.exceptions.ServerException;
import fr.selranor.api.model.RequestStatus;
import fr.selranor.generated.CashRecycler;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class Question extends AbstractCustomDialog
{
	/**
	 * Last desktop dialog built by executeOnDesktop; forceClose disposes it, and so does the close
	 * listener after cancelling.
	 */
	private JDialog jdialog;
	/**
	 * While null, executeOnDesktop does nothing, so a failed Android attempt shows no question at
	 * all.
	 */
	private JFrame frameForDesktop = null;

	public Question()
	{
		super();
	}

	@Override
	public void updateDialog()
	{
	}

	/**
	 * Afficher un popup pour avoir Oui ou Non
	 * 
	 * @param title titre du popup
	 */
	public void manageQuestion(String title, String message)
	{
		// The outer catch covers runOnUiThread itself throwing; it goes straight to the desktop
		// fallback without logging.
		try
		{
			AndroidBuilder.runOnUiThread(() -> {
				try
				{
					// An existing dialog is reused: only its text and buttons are reset before it
					// is shown again.
					if (this.getDialog() != null)
					{
						AndroidBuilder.dialogs.setQuestionInfo(getDialog(), title, message);
						AndroidBuilder.dialogs.setCancelButton(getDialog(), null);
						AndroidBuilder.dialogs.setValidationButton(getDialog(), null);
						AndroidBuilder.dialogs.showDialog(this.getDialog());
					}
					else
					{
						// First call: constructDialog also registers this instance and the
						// notification callback, and here the dialog is shown before its buttons
						// are set.
						this.constructDialog();
						AndroidBuilder.dialogs.setQuestionInfo(getDialog(), title, message);
						AndroidBuilder.dialogs.showDialog(this.getDialog());
						if (!AndroidBuilder.invertButtonOrder)
						{
							AndroidBuilder.dialogs.setCancelButton(getDialog(), true);
						}

						AndroidBuilder.dialogs.setCancelButton(getDialog(), null);
						AndroidBuilder.dialogs.setValidationButton(getDialog(), null);
					}
				}
				catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException exeption)
				{
					// Both catches show the desktop fallback before logging; the first takes the
					// reflective failure types, the second anything else, including the
					// ServerException from constructDialog.
					this.executeOnDesktop(title, message);
					Log.error("ANDROID EXCEPTION : UI Thread : " + exeption.getMessage(), exeption);
				}
				catch (Exception exeption)
				{
					this.executeOnDesktop(title, message);
					Log.error("ANDROID EXCEPTION : UI Thread : bad context => " + exeption.getMessage(), exeption);
				}
			});
		}
		catch (Exception exeption)
		{
			this.executeOnDesktop(title, message);
		}

	}

	@Override
	protected void doOnShown()
	{
	}

	@Override
	public void open()
	{
	}

	/**
	 * Builds the Android dialog with "Non" and "Oui" labels and makes this instance
	 * AndroidBuilder's current dialog; each failure is rethrown as a ServerException carrying
	 * DIALOG_ANDROID_EXCEPTION and the cause text.
	 */
	private void constructDialog() throws ServerException
	{
		try
		{
			AndroidBuilder.currentDialog = this;
			this.setDialog(AndroidBuilder.dialogs.getDialog("Non", "Oui", null));
			AndroidBuilder.setCallback(DialogDelegate.getInstance().getNotification());

		}
		catch (ClassNotFoundException | IllegalAccessException | InstantiationException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException exception)
		{
			throw new ServerException(RenvoVexError.DIALOG_ANDROID_EXCEPTION.withExtraMessage(exception.getClass().getName() + " : " + exception.getMessage() + " " + exception.getCause().toString()));
		}
		catch (Exception exception)
		{
			throw new ServerException(RenvoVexError.DIALOG_ANDROID_EXCEPTION.withExtraMessage(" bad context => " + exception.getMessage()));
		}
	}

	/**
	 * Runs the validation on a daemon thread so the caller returns at once; a failed status or
	 * exception is only logged, never reported back.
	 */
	private void doOnValid()
	{
		final Thread thread = new Thread(() -> {
			try
			{
				CashRecycler recycler = new CashRecycler();
				RequestStatus status = recycler.dialogValid();
				if (!status.isValid())
				{
					Log.error("Error on dialog validation : " + status.getErrorMessage());
				}
			}
			catch (Exception e)
			{
				Log.error("Exception on dialog validation " + e.getMessage(), e);
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	private void executeOnDesktop(String title, String message)
	{
		if (this.getFrameForDesktop() != null)
		{
			// HTML lets JLabel break lines: "&sep" becomes a comma and a literal backslash-n
			// becomes <br>, so "a&sepb\nc" shows "a,b" above "c".
			JLabel label = new JLabel("<html><body><div>" + message.replaceAll("&sep", ",").replaceAll("\\\\n", "<br>") + "</div></body></html>");
			MessageApp.initTranslationSetting(I18n.getLocale());

			// Tableau qui contient des valeurs du bouton
			Object[] choices = { MessageApp.BTN_YES.toString(), MessageApp.BTN_NO.toString() };
			// Choices go in as an options array, so getValue later holds the clicked label string
			// rather than an Integer.
			final JOptionPane optionPane = new JOptionPane(
				label, JOptionPane.PLAIN_MESSAGE, JOptionPane.YES_NO_OPTION,
				null, choices);

			this.jdialog = new JDialog(this.getFrameForDesktop(), title.replaceAll("&sep", ",").replaceAll("\\\\n", "<br>"), true);
			this.jdialog.setPreferredSize(new Dimension(440, 300));
			this.jdialog.setContentPane(optionPane);
			// Closing the window does not dispose it directly; the listener below cancels first
			// and disposes afterwards.
			this.jdialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
			this.jdialog.setLocationRelativeTo(null);
			this.jdialog.addWindowListener(new WindowAdapter()
			{
				@Override
				public void windowClosing(WindowEvent event)
				{
					final Thread thread = new Thread(() -> {
						try
						{
							CashRecycler recycler = new CashRecycler();
							RequestStatus status = recycler.dialogCancel();
							if (!status.isValid())
							{
								Log.error("Error on dialog cancellation : " + status.getErrorMessage());
							}
							// Disposal happens only after the cancel call returns, whether or not
							// that call throws.
						}
						catch (Exception e)
						{
							Log.error("Exception on dialog cancellation " + e.getMessage(), e);
						}
						finally
						{
							jdialog.dispose();
						}
					});
					thread.setDaemon(true);
					thread.start();
				}
			});

			this.setOpened(Notification.show(optionPane, this.jdialog));

			try
			{
				// With the options array above, the Integer cast normally fails and the catch
				// compares the string with the button labels instead.
				Object obj = optionPane.getValue();
				int choice = (Integer) obj;
				if (choice == JOptionPane.YES_OPTION)
				{
					this.doOnValid();

				}
				else if (choice == JOptionPane.NO_OPTION)
				{
					// Cancels like the close listener, but leaves the dialog undisposed.
					final Thread thread = new Thread(() -> {
						try
						{
							CashRecycler recycler = new CashRecycler();
							RequestStatus status = recycler.dialogCancel();
							if (!status.isValid())
							{
								Log.error("Error on dialog cancellation : " + status.getErrorMessage());
							}
						}
						catch (Exception e)
						{
							Log.error("Exception on dialog cancellation " + e.getMessage(), e);
						}
					});
					thread.setDaemon(true);
					thread.start();
				}
			}
			catch (Exception obj)
			{
				String choice = (String) optionPane.getValue();
				if (choice.equalsIgnoreCase(choices[0].toString()))
				{
					this.doOnValid();
				}
				else if (choice.equalsIgnoreCase(choices[1].toString()))
				{
					// On this path a no click goes through Notification.doForSwingCancelClick
					// instead of calling dialogCancel here.
					Notification.doForSwingCancelClick();
				}
			}

		}
	}

	/**
	 * Disposes only the desktop dialog; an Android dialog is left as is.
	 */
	public void forceClose()
	{
		if (this.jdialog != null)
		{
			this.jdialog.dispose();
		}
	}

	public JFrame getFrameForDesktop()
	{
		return this.frameForDesktop;
	}

	public void setFrameForDesktop(JFrame frameForDesktop)
	{
		this.frameForDesktop = frameForDesktop;
	}

}
