/*
 * Asks a yes/no question, first through the Android dialog helpers on the UI thread and, when any
 * step there throws, through a modal Swing dialog on the desktop frame. The Android path builds
 * its dialog on the first call, registers this object as the current dialog and reuses that dialog
 * on later calls. The Swing path hands the pane to Notification.show and then reads the chosen
 * button. That choice leads to a background dialogValid or dialogCancel call on CashRecycler, or
 * to Notification's cancel handler. forceClose disposes the Swing dialog created last.
 */
package fr.renvovex.api.delegates.dialog;

import fr.renvovex.android.libraries.model.AbstractCustomDialog;
import fr.renvovex.android.libraries.utils.AndroidBuilder;
import fr.renvovex.api.exceptions.RenvoVexError;
import fr.renvovex.api.exceptions.ServerException;
import fr.renvovex.api.model.RequestStatus;
import fr.renvovex.core.logs.Log;
import fr.renvovex.generated.CashRecycler;
import fr.renvovex.i18n.cmbase.I18n;
import fr.renvovex.widgets.shared.MessageApp;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class Question extends AbstractCustomDialog {

	/**
	 * Swing dialog of the latest desktop question, kept as a field so forceClose and the window
	 * listener can dispose it.
	 */
	private JDialog jdialog;
	
	/**
	 * Parent frame for the desktop fallback; while it is null, executeOnDesktop shows nothing.
	 */
	private JFrame frameForDesktop = null;
	
	/**
	 * All dialog work runs inside the UI-thread task. An exception there, or from scheduling the
	 * task, sends the same title and message to the Swing fallback instead.
	 */
	public void manageQuestion(String title, String message) {
		try {
			AndroidBuilder.runOnUiThread(() -> {
				try {
					// An existing Android dialog is reused: only its text and buttons are reset
					// before it is shown again.
					if (getDialog() != null) {
						AndroidBuilder.dialogs.setQuestionInfo(getDialog(), title, message);
						AndroidBuilder.dialogs.setCancelButton(getDialog(), null);
						AndroidBuilder.dialogs.setValidationButton(getDialog(), null);
						AndroidBuilder.dialogs.showDialog(getDialog());
					} else {
						// On the first call the dialog is created and wired to the notification
						// callback; a ServerException from this lands in the generic catch below
						// and falls back to Swing.
						constructDialog();
						AndroidBuilder.dialogs.setQuestionInfo(getDialog(), title, message);
						AndroidBuilder.dialogs.showDialog(getDialog());
						if (!AndroidBuilder.invertButtonOrder) {
							AndroidBuilder.dialogs.setCancelButton(getDialog(), true);
						}
						AndroidBuilder.dialogs.setCancelButton(getDialog(), null);
						AndroidBuilder.dialogs.setValidationButton(getDialog(), null);
					}
				} catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException
						| IllegalArgumentException | InvocationTargetException this_ex) {
					executeOnDesktop(title, message);
					Log.error("ANDROID EXCEPTION : UI Thread : " + this_ex.getMessage(), this_ex);
				}  catch (Exception e) {
					executeOnDesktop(title, message);
					Log.error("ANDROID EXCEPTION : UI Thread : bad context => " + e.getMessage(), e);
				}
			});
		} catch (Exception ex) {
			executeOnDesktop(title, message);
		}
	}

	/**
	 * Registers this object as AndroidBuilder's current dialog, creates the native dialog with the
	 * labels Non and Oui, and hooks the notification callback; every failure is rethrown as a
	 * ServerException carrying DIALOG_ANDROID_EXCEPTION.
	 */
	private void constructDialog() throws ServerException {
		try {
			AndroidBuilder.currentDialog = this;
			setDialog(AndroidBuilder.dialogs.getDialog("Non", "Oui", null));
			AndroidBuilder.setCallback(DialogDelegate.getInstance().getNotification());
		} catch (ClassNotFoundException | IllegalAccessException | InstantiationException | NoSuchMethodException
				| IllegalArgumentException | InvocationTargetException this_ex) {
			throw new ServerException(
					RenvoVexError.DIALOG_ANDROID_EXCEPTION.withExtraMessage(this_ex.getClass().getName() + " : " + this_ex.getMessage() + " "
							+ this_ex.getCause().toString()));
		}  catch (Exception e) {
			throw new ServerException(
					RenvoVexError.DIALOG_ANDROID_EXCEPTION.withExtraMessage(" bad context => " + e.getMessage()));
		}
	}

	@Override
	public void updateDialog() {

	}

	@Override
	public void open() {

	}

	@Override
	protected void doOnShown() {

	}
	
	/**
	 * Reports a confirmed question on a daemon thread so the Swing caller does not wait for the
	 * call; failures are only logged.
	 */
	private void doOnValid(){
		Thread thread = new Thread(()->{
			try {
				RequestStatus status = new CashRecycler().dialogValid();
				if (status.isValid()) {
					// rien à faire
				} else {
					Log.error("Error on dialog validation : " + status.getErrorMessage());
				}
			}  catch (Exception ex) {
				Log.error("Exception on dialog validation " + ex.getMessage(), ex);
			}
		});
		thread.setDaemon(true);
		thread.start();
	}
	
	private void executeOnDesktop(String title, String message) {
		if (getFrameForDesktop() != null) {
			// The message and the title get the same markup: each &sep becomes a comma and each
			// backslash followed by n becomes an HTML line break, so a&sepb, a backslash, n, then
			// c shows as "a,b" on one line and "c" on the next.
			JLabel label = new JLabel("<html><body><div>" + message.replaceAll("&sep",",").replaceAll("\\\\n", "<br>") + "</div></body></html>");
			MessageApp.initTranslationSetting(I18n.getLocale());
			// Labels are translated for the current locale. Index 0 is yes and index 1 is no, and
			// the result handling below relies on this order.
			Object[] options = {MessageApp.BTN_YES.toString(), MessageApp.BTN_NO.toString()};
			JOptionPane pane = new JOptionPane(label, JOptionPane.PLAIN_MESSAGE, JOptionPane.YES_NO_OPTION, null, options);
			jdialog = new JDialog(getFrameForDesktop(), title.replaceAll("&sep",",").replaceAll("\\\\n", "<br>"), true);

		    jdialog.setPreferredSize(new Dimension(440,300));
			jdialog.setContentPane(pane);
			// The window close button does not close the dialog directly; the listener below
			// reports a cancel and disposes the dialog once that call ends.
			jdialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

			jdialog.setLocationRelativeTo(null);

			jdialog.addWindowListener(new WindowAdapter() {

			    @Override
			    public void windowClosing(WindowEvent we) {
			    	
			    		Thread thread = new Thread(()->{
			    			try {
					            RequestStatus status = new CashRecycler().dialogCancel();
					            if (status.isValid()) {
					            	// rien
					            } else {
					                Log.error("Error on dialog cancellation : " + status.getErrorMessage());
					            }
			    			} catch (Exception ex) {
			    				Log.error("Exception on dialog cancellation " + ex.getMessage(), ex);
			    			} finally {
			    				jdialog.dispose();
			    			}
			    	});
			    	
					thread.setDaemon(true);
					thread.start();
			    	
			    }
			});
			
			// The result of Notification.show is stored through setOpened; the code after it reads
			// the value the pane holds.
			setOpened(Notification.show(pane, jdialog));

			try {
				// bouton validé
				int value=((Integer)pane.getValue()).intValue();
				// An Integer value is a button index: 0 validates, 1 cancels in the background,
				// and any other index does nothing here.
				if(value==0){
					doOnValid();
				} else if (value==1){
					// bouton annulé
					Thread thread = new Thread(()->{
		    			try {
				            RequestStatus status = new CashRecycler().dialogCancel();
				            if (status.isValid()) {
				            	// rien
				            } else {
				                Log.error("Error on dialog cancellation : " + status.getErrorMessage());
				            }
		    			} catch (Exception ex) {
		    				Log.error("Exception on dialog cancellation " + ex.getMessage(), ex);
		    			}
					});
					thread.setDaemon(true);
					thread.start();
				} else {
					// on ne fait rien
					// la boite est fermé avec la croix
				}
			} catch (Exception e) {
				// When the pane holds the chosen label string instead of an Integer, the cast
				// above throws and the label is matched case-insensitively against the yes and no
				// labels.
				String value=((String)pane.getValue());
				if(value.equalsIgnoreCase(options[0].toString())) {
					doOnValid();
				} else if(value.equalsIgnoreCase(options[1].toString())) {
					Notification.doForSwingCancelClick();
				}
			}
			
		}

	}

	/**
	 * Disposes only the dialog created by the latest desktop question, and does nothing if none
	 * was shown.
	 */
	public void forceClose() {
		if (jdialog != null) {
			jdialog.dispose();
		}
	}

	public JFrame getFrameForDesktop() {
		return frameForDesktop;
	}

	public void setFrameForDesktop(JFrame frameForDesktop) {
		this.frameForDesktop = frameForDesktop;
	}
}
