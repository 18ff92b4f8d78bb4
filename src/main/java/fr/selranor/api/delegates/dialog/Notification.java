/*
 * Shows server-driven notification pop-ups in an Android dialog built through AndroidBuilder. When
 * the Android path throws a ServerException, it falls back to a modal Swing JOptionPane.
 * manageNotification is the entry point: it routes each DialogNotification to a partial field
 * update, to a full redraw through execute on the UI thread, or into the notificationsWaiting
 * queue while the dialog is still opening, and doOnShown later replays that queue.
 * updateDialogContent compares each new notification with lastNotification, so only changed labels
 * are rewritten. Validate and cancel choices are reported to the server through CashRecycler, on
 * background daemon threads in the Swing path.
 */
package fr.selranor.api.delegates.dialog;

import fr.renvovex.android.libraries.event.InitCallBack;
import fr.renvovex.android.libraries.model.AbstractCustomDialog;
import fr.renvovex.android.libraries.model.DialogVisibility;
import fr.renvovex.android.libraries.utils.AndroidBuilder;
import fr.renvovex.core.logs.Log;
import fr.renvovex.widgets.shared.MessageApp;
import fr.selranor.api.ApiManager;
import fr.selranor.api.exceptions.RenvoVexError;
import fr.selranor.api.exceptions.ServerException;
import fr.selranor.api.model.RequestStatus;
import fr.selranor.api.signal.DialogNotification;
import fr.selranor.generated.CashRecycler;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * This class is the Notification dialog. It display a dialog with title, icon, text and progress text.<br/>
 */
public class Notification extends AbstractCustomDialog implements InitCallBack {

    // instance of ScrollView containing dialog's content text
    private Object scrollView;
    // inner content layout
    private Object mainContainer;
    // text label of the desktop dialog
    private JLabel dialogText;
    // dialog's content text label
    private Object textLabel;
    // desktop dialog
    private JDialog jdialog;
    // progress text label
    private Object progressLabel;
    // title label
    private Object titleLabel;
    // important message
    private Object importantLabel;
    // icon image
    private Object image;
    // progress circle view
    private Object progress;

    // last notification used, to update last one
    private DialogNotification lastNotification;

    // last text, default is text label text
    private String lastText;

    // frame for desktop dialog
    private JFrame frameForDesktop;

    /**
     * Set back to false by execute each time a new Android dialog is built; the InitCallBack
     * accessors below read and write it.
     */
    private boolean initialized = false;

    /**
     * Tells whether the dialog is initialized<br/>
     *
     * @return a boolean object
     */
    @Override
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * @param initialized the initialized to set
     */
    @Override
    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    // multiple notifications to manage

    /**
     * android display list
     */
    private final CopyOnWriteArrayList<DialogNotification> notificationsWaiting = new CopyOnWriteArrayList<>();

    /**
     * Constructor.<br/>
     */
    public Notification() {
        // No desktop frame at first, so executeOnDesktop shows nothing until setFrameForDesktop
        // supplies one.
        setFrameForDesktop(null);
    }

    /**
     * Left empty: display is started by manageNotification, which calls execute or
     * executeOnDesktop.
     */
    @Override
    public void open() {
    }

    @Override
    public void updateDialog() {
        /* do nothing at all */
    }

    @Override
    public void doOnValid() {
        /* notify server */

        CashRecycler flux = new CashRecycler();

        // In offline mode the server call is skipped, so an offline validation is not reported. A
        // ServerException goes to its own handle() and an interruption is only logged, so neither
        // leaves this callback.
        if (!ApiManager.getInstance().isOffline()) {
            try {
                flux.dialogValid();
            } catch (ServerException se) {
                se.handle();
            } catch (InterruptedException e) {
                Log.warn(e.getMessage());
            }
        }

    }

    @Override
    public void doOnCancel() {
        /* notify server */

        CashRecycler flux = new CashRecycler();

        // Same offline guard and error handling as doOnValid, but this one reports a cancellation.
        if (!ApiManager.getInstance().isOffline()) {
            try {
                flux.dialogCancel();
            } catch (ServerException se) {
                se.handle();
            } catch (InterruptedException e) {
                Log.warn(e.getMessage());
            }
        }

    }

    // <editor-fold defaultstate="collapsed" desc="construction du dialog">
    // ----------------------------
    // android dialog construction
    // ----------------------------
    private void manageHTML(DialogNotification p_notification) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // Text already wrapped in <html> is loaded as is and stops the progress spinner. Other
        // text, unless its trimmed form starts with a dash, has each literal backslash-n pair (two
        // characters, not a newline) turned into two <br> tags, so Paid\nThanks becomes
        // Paid<br><br>Thanks. The rewritten text is stored back into the notification, so later
        // comparisons against lastNotification see the converted form.
        if (p_notification.getText().startsWith("<html>")) {
            AndroidBuilder.widgets.releaseProgressIndicator(progress);
        } else {
            if (!p_notification.getText().trim().startsWith("-")) {
                p_notification.setText(p_notification.getText().replaceAll("\\\\n", "<br><br>"));
            }

        }
        // Both branches end here, so textLabel receives the text whether or not it was converted.
        AndroidBuilder.widgets.loadHtml(textLabel, p_notification.getText());
    }

    private void manageProgressText(DialogNotification p_notification) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // The check and the split both look for a literal backslash followed by n, and only the
        // last segment is shown, to match the one-line label set up in createContentLayout: Step
        // 1\nStep 2 displays Step 2. A text made only of separators splits into an empty array,
        // because String.split drops trailing empty strings, so the else branch shows the whole
        // raw text.
        if (p_notification.getProgressText().contains("\\n")) {
            String[] parts = p_notification.getProgressText().split("\\\\n");
            if (parts.length > 0) {
                // keep last part
                AndroidBuilder.widgets.setText(progressLabel, new String(parts[parts.length - 1].getBytes(), StandardCharsets.UTF_8));
            } else {
                AndroidBuilder.widgets.setText(progressLabel, new String(p_notification.getProgressText().getBytes(), StandardCharsets.UTF_8));
            }
        } else {
            // The text is encoded with the platform default charset and decoded as UTF-8, which
            // leaves it unchanged when the default is UTF-8. The same round trip wraps the title,
            // important and cashier texts elsewhere.
            AndroidBuilder.widgets.setText(progressLabel, new String(p_notification.getProgressText().getBytes(), StandardCharsets.UTF_8));
        }
    }

    private void manageImportantText(DialogNotification p_notification) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // Works like manageProgressText for the important-message label, which is also held to one
        // line. Only the segment after the last literal backslash-n is shown, and a text made only
        // of separators is shown whole.
        if (p_notification.getImportantMessage().contains("\\n")) {
            String[] parts = p_notification.getImportantMessage().split("\\\\n");
            if (parts.length > 0) {
                // keep last part
                AndroidBuilder.widgets.setText(importantLabel, new String(parts[parts.length - 1].getBytes(), StandardCharsets.UTF_8));
            } else {
                AndroidBuilder.widgets.setText(importantLabel, new String(p_notification.getImportantMessage().getBytes(), StandardCharsets.UTF_8));
            }
        } else {
            AndroidBuilder.widgets.setText(importantLabel, new String(p_notification.getImportantMessage().getBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Dialog content update<br/>
     *
     * @param p_notification a DialogNotification object
     * @throws ServerException when a server problem occurs
     */
    public void updateDialogContent(DialogNotification p_notification) throws ServerException {
        try {
            // Each field is compared with lastNotification ignoring case and rewritten only if it
            // differs, so a change in letter case alone is not redrawn. lastNotification must
            // already be set. On the first build execute assigns it to this same notification, so
            // all four text comparisons match and are skipped.
            if (!p_notification.getTitle().equalsIgnoreCase(lastNotification.getTitle())) {
                AndroidBuilder.widgets.setText(titleLabel, new String(p_notification.getTitle().getBytes(), StandardCharsets.UTF_8));
            }
            if (!p_notification.getText().equalsIgnoreCase(lastNotification.getText())) {
                manageHTML(p_notification);
            }
            // The spinner is released as soon as there is an icon or any text, even when no field
            // changed.
            if (!p_notification.getIconFile().isEmpty() || !p_notification.getText().isEmpty()) {
                AndroidBuilder.widgets.releaseProgressIndicator(progress);
            }
            if (!p_notification.getProgressText().equalsIgnoreCase(lastNotification.getProgressText())) {
                manageProgressText(p_notification);
            }
            if (!p_notification.getImportantMessage().equalsIgnoreCase(lastNotification.getImportantMessage())) {
                manageImportantText(p_notification);
            }

            // maximum scroll height: 50% of the screen without icon, 40% with icon
            int height = p_notification.getIconFile().isEmpty() ? (int) (deviceSize.getHeightInDp() * 50.0F) / 100 : (int) (deviceSize.getHeightInDp() * 40.0F) / 100;

            // Example: on a screen 800 dp tall the limit is (int)(800*50.0F)/100 = 400 dp without
            // an icon and 320 dp with one. A taller scroll view is shrunk to that height at the
            // inherited baseWidth and scrolled to the bottom, so the newest text stays visible; a
            // shorter one keeps its size.
            if (AndroidBuilder.views.getHeight(scrollView) > height) {
                AndroidBuilder.layouts.adjustSize(scrollView, baseWidth, height);
                AndroidBuilder.widgets.scrollToBottom(scrollView);
            }
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e) {
            // Reflective AndroidBuilder failures keep their message, and any other exception is
            // tagged bad context. Inside execute's UI task, the resulting ServerException is
            // logged and passed to handle().
            throw new ServerException(RenvoVexError.DIALOG_ANDROID_EXCEPTION.withExtraMessage(e.getMessage()));
        } catch (Exception e) {
            throw new ServerException(RenvoVexError.DIALOG_ANDROID_EXCEPTION.withExtraMessage(" bad context => " + e.getMessage()));
        }

    }

    public void updateOptimizedDialogContent(DialogNotification p_notification) throws ServerException {
        try {

            // Does nothing unless the notification is flagged update-only. A field is touched only
            // when its entry in getFieldsUpdated() is non-empty. Widget changes are posted to the
            // UI thread, and errors inside those tasks are logged, not thrown, so only failures on
            // the calling thread reach the catch blocks below.
            if (p_notification.isUpdateOnly()) {

                if (!p_notification.getFieldsUpdated().get("is_title").isEmpty()) {
                    AndroidBuilder.runOnUiThread(() -> {
                        try {
                            AndroidBuilder.widgets.setText(titleLabel, new String(p_notification.getTitle().getBytes(), StandardCharsets.UTF_8));
                        } catch (Exception exc) {
                            Log.error("", exc);
                        }
                    });
                    // lastNotification is patched on the calling thread, before the posted UI
                    // change runs. A later full update through updateDialogContent therefore sees
                    // this title as unchanged and does not write it again.
                    if (lastNotification != null) {
                        lastNotification.setTitle(p_notification.getTitle());
                    }
                }
                if (!p_notification.getFieldsUpdated().get("is_text").isEmpty()) {
                    AndroidBuilder.runOnUiThread(() -> {
                        try {
                            manageHTML(p_notification);
                        } catch (Exception exc) {
                            Log.error("", exc);
                        }
                    });

                    if (lastNotification != null) {
                        lastNotification.setText(p_notification.getText());
                    }
                }

                // Runs when the picture changed or the text is empty. The image is replaced only
                // in the first case, but the spinner is released in both.
                if (!p_notification.getFieldsUpdated().get("ipix_picture").isEmpty() || p_notification.getText().isEmpty()) {
                    AndroidBuilder.runOnUiThread(() -> {
                        try {
                            if (!p_notification.getFieldsUpdated().get("ipix_picture").isEmpty()) {
                                AndroidBuilder.widgets.setImageDrawable(image, p_notification.getIconFile());
                            }
                            AndroidBuilder.widgets.releaseProgressIndicator(progress);
                        } catch (Exception exc) {
                            Log.error("", exc);
                        }
                    });
                }
                if (!p_notification.getFieldsUpdated().get("is_important_message").isEmpty()) {
                    AndroidBuilder.runOnUiThread(() -> {
                        try {
                            manageImportantText(p_notification);
                        } catch (Exception exc) {
                            Log.error("", exc);
                        }
                    });
                    if (lastNotification != null) {
                        lastNotification.setImportantMessage(p_notification.getImportantMessage());
                    }
                }
                if (!p_notification.getFieldsUpdated().get("is_progress_text").isEmpty()) {
                    AndroidBuilder.runOnUiThread(() -> {
                        try {
                            manageProgressText(p_notification);
                            // Unlike the title, text and important message, the progress text is
                            // copied into lastNotification inside the UI task, so it is recorded
                            // only after manageProgressText has succeeded.
                            if (lastNotification != null) {
                                lastNotification.setProgressText(p_notification.getProgressText());
                            }
                        } catch (Exception exc) {
                            Log.error("", exc);
                        }
                    });
                }
                // Buttons are refreshed only when both the validable flag and the
                // valid-button-text flag are marked. Both buttons then receive the same
                // DialogVisibility, built from true and isCanValid().
                if (!p_notification.getFieldsUpdated().get("ib_is_validable").isEmpty()) {
                    if (!p_notification.getFieldsUpdated().get("is_valid_button_text").isEmpty()) {
                        AndroidBuilder.runOnUiThread(() -> {
                            try {
                                AndroidBuilder.dialogs.setCancelButton(getDialog(), new DialogVisibility(true, p_notification.isCanValid()));
                                AndroidBuilder.dialogs.setValidationButton(getDialog(), new DialogVisibility(true, p_notification.isCanValid()));
                            } catch (Exception exc) {
                                Log.error(exc.getMessage(), exc);
                            }
                        });
                    }
                }

                // maximum scroll height: 50% of the screen without icon, 40% with icon
                int height = p_notification.getIconFile().isEmpty() ? (int) (deviceSize.getHeightInDp() * 50.0F) / 100 : (int) (deviceSize.getHeightInDp() * 40.0F) / 100;

                // Same cap as in updateDialogContent, for example 400 dp without an icon on an 800
                // dp screen. The current height is read on the calling thread, and only the resize
                // is posted, using the final copy captured by the lambda.
                final int f_height = height;
                if (AndroidBuilder.views.getHeight(scrollView) > f_height) {
                    AndroidBuilder.runOnUiThread(() -> {
                        try {
                            AndroidBuilder.layouts.adjustSize(scrollView, baseWidth, f_height);
                            AndroidBuilder.widgets.scrollToBottom(scrollView);
                        } catch (Exception exc) {
                            Log.error("", exc);
                        }
                    });
                }

            }

        } catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e) {
            // As in updateDialogContent, the caught exception becomes a ServerException. Here it
            // propagates, and manageNotification answers it by calling updateOnDesktop.
            throw new ServerException(RenvoVexError.DIALOG_ANDROID_EXCEPTION.withExtraMessage(e.getMessage()));
        } catch (Exception e) {
            throw new ServerException(RenvoVexError.DIALOG_ANDROID_EXCEPTION.withExtraMessage(" bad context => " + e.getMessage()));
        }

    }

    /**
     * create android layout for notification dialog
     *
     * @param p_notification the notification to display
     * @throws ServerException when a server problem occurs
     */
    public void createContentLayout(DialogNotification p_notification) throws ServerException {
        try {

            // The container is created only on first use; after that it is emptied and refilled.
            // Calling this again therefore rebuilds every label, image and spinner from the given
            // notification and replaces the fields that the update methods later write to.
            if (mainContainer == null) {
                mainContainer = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");
            }

            AndroidBuilder.layouts.clearViews(mainContainer);
            AndroidBuilder.layouts.adjustSize(mainContainer, baseWidth, -2);

            Object titleLayout = AndroidBuilder.layouts.getContainer("CENTER", "HORIZONTAL");
            AndroidBuilder.layouts.adjustSize(titleLayout, baseWidth - 20, 40);

            // The scroll view holds only the text layout, so the title, progress, icon, important
            // and cashier rows stay outside it. Its height is capped later by the update methods.
            scrollView = AndroidBuilder.widgets.getScrollView(60.0f);
            AndroidBuilder.layouts.adjustSize(scrollView, baseWidth, -2);

            Object textLayout = AndroidBuilder.layouts.getContainer("CENTER", "HORIZONTAL");
            AndroidBuilder.layouts.adjustSize(textLayout, baseWidth, -2);

            Object progressLayout = AndroidBuilder.layouts.getContainer("CENTER", "HORIZONTAL");
            AndroidBuilder.layouts.adjustSize(progressLayout, baseWidth, -2);

            Object importantLayout = AndroidBuilder.layouts.getContainer("CENTER", "HORIZONTAL");
            AndroidBuilder.layouts.adjustSize(importantLayout, baseWidth, -2);

            Object cashierLayout = AndroidBuilder.layouts.getContainer("CENTER", "HORIZONTAL");
            AndroidBuilder.layouts.adjustSize(cashierLayout, baseWidth, -2);

            Object iconLayout = AndroidBuilder.layouts.getContainer("CENTER", "HORIZONTAL");

            titleLabel = AndroidBuilder.widgets.getLabel(new String(p_notification.getTitle().getBytes(), StandardCharsets.UTF_8));
            AndroidBuilder.widgets.setTextSize(titleLabel, 16.0f);

            // Commas in the main text become periods before rendering, so 12,50 shows as 12.50.
            // The other labels keep their text as given.
            textLabel = AndroidBuilder.widgets.getHtmlLabel(p_notification.getText().replaceAll(",", "."));

            // wrap text's content
            AndroidBuilder.layouts.adjustSize(textLabel, baseWidth - 20, -2);

            progressLabel = AndroidBuilder.widgets.getLabel(new String(p_notification.getProgressText().getBytes(), StandardCharsets.UTF_8));

            importantLabel = AndroidBuilder.widgets.getLabel(new String(p_notification.getImportantMessage().getBytes(), StandardCharsets.UTF_8));

            Object cashierLabel = AndroidBuilder.widgets.getLabel(new String(p_notification.getCashierName().getBytes(), StandardCharsets.UTF_8));

            image = AndroidBuilder.widgets.getImage(p_notification.getIconFile());

            progress = AndroidBuilder.widgets.getProgressIndicator();

            AndroidBuilder.widgets.setTextColor(importantLabel, "255,0,0,255");

            // Progress and important labels are held to one line, which matches manageProgressText
            // and manageImportantText showing only the last segment.
            AndroidBuilder.widgets.adjustTextViewLines(progressLabel, 1);
            AndroidBuilder.widgets.adjustTextViewLines(importantLabel, 1);

            // fill sub layouts
            AndroidBuilder.views.addView(titleLayout, titleLabel);
            AndroidBuilder.views.addView(textLayout, textLabel);
            AndroidBuilder.views.addView(progressLayout, progressLabel);
            AndroidBuilder.views.addView(importantLayout, importantLabel);
            AndroidBuilder.views.addView(cashierLayout, cashierLabel);
            // The spinner is added before the image in the same row; the update methods release it
            // once an icon or text is available.
            AndroidBuilder.views.addView(iconLayout, progress);
            AndroidBuilder.views.addView(iconLayout, image);
            // scrollView
            AndroidBuilder.views.addView(scrollView, textLayout);

            // build all
            AndroidBuilder.views.addView(mainContainer, titleLayout);
            // Final order from top to bottom: title, scrolling text, progress, icon row, important
            // message, cashier name.
            AndroidBuilder.views.addView(mainContainer, scrollView);
            AndroidBuilder.views.addView(mainContainer, progressLayout);
            AndroidBuilder.views.addView(mainContainer, iconLayout);
            AndroidBuilder.views.addView(mainContainer, importantLayout);
            AndroidBuilder.views.addView(mainContainer, cashierLayout);
            AndroidBuilder.layouts.setGravity(titleLabel, "CENTER");

        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e) {
            throw new ServerException(RenvoVexError.DIALOG_ANDROID_EXCEPTION.withExtraMessage(e.getMessage()));
        } catch (Exception e) {
            throw new ServerException(RenvoVexError.DIALOG_ANDROID_EXCEPTION.withExtraMessage(" bad context => " + e.getMessage()));
        }

    }

    /**
     * Dialog initialization
     *
     * @param p_notification the notification to display
     * @throws ServerException when the android dialog cannot be built
     */
    private void constructDialog(DialogNotification p_notification) throws ServerException {
        // Recomputes baseWidth before any layout uses it, then registers this instance as
        // AndroidBuilder.currentDialog.
        setBaseWidth();

        AndroidBuilder.currentDialog = this;

        try {
            // A new container is assigned here, so createContentLayout skips its own creation step
            // and fills this one. The dialog is then built around it, with the cancel text passed
            // before the confirm text.
            mainContainer = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");

            createContentLayout(p_notification);

            setDialog(AndroidBuilder.dialogs.getDialog(p_notification.getCancelButtonText(), p_notification.getConfirmButtonText(), mainContainer));
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e) {
            // Unlike the other handlers, this message also names the exception class and its
            // cause.
            throw new ServerException(RenvoVexError.DIALOG_ANDROID_EXCEPTION.withExtraMessage(e.getClass().getName() + " : " + e.getMessage() + " " + String.valueOf(e.getCause())));
        } catch (Exception e) {
            throw new ServerException(RenvoVexError.DIALOG_ANDROID_EXCEPTION.withExtraMessage(" bad context => " + e.getMessage()));
        }

    }

    // </editor-fold>
    /**
     * pop-up dialog management, display a pop-up and update it<br/>
     *
     * @param p_notification a DialogNotification object
     */
    public void manageNotification(DialogNotification p_notification) {

        try {
            // The order of the branches matters. An update-only notification never opens or queues
            // anything. When the dialog is already opened, the call waits, polling every
            // millisecond, until doOnShown has emptied the queue, so earlier notifications are
            // shown first. While the dialog is opening, notifications are queued. Otherwise only a
            // visible notification opens the dialog, after this instance is registered as the
            // builder callback. An invisible notification on a closed dialog is ignored.
            if (p_notification.isUpdateOnly()) {
                updateOptimizedDialogContent(p_notification);
            } else if (isOpened()) {
                // wait for the queued notifications to be displayed
                while (notificationsWaiting.size() > 0) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        Log.warn(e.getMessage());
                    }
                }
                execute(p_notification);
            } else if (isOpening()) {
                // Adding at size() appends, which keeps arrival order for the replay in doOnShown.
                notificationsWaiting.add(notificationsWaiting.size(), p_notification);
            } else if (p_notification.isVisible()) {
                AndroidBuilder.setCallback(this);
                execute(p_notification);
                setOpening(true);
            }
        } catch (ServerException e) {

            // A ServerException from the Android path (an update, or posting to the UI thread)
            // reroutes the same notification through the Swing counterparts, after the opening
            // state is cleared.
            setOpening(false);

            if (p_notification.isUpdateOnly()) {
                updateOnDesktop(p_notification);
            } else if (isOpened()) {
                // wait for the queued notifications to be displayed
                while (notificationsWaiting.size() > 0) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e1) {
                        Log.warn(e1.getMessage());
                    }
                }
                executeOnDesktop(p_notification);
            } else if (isOpening()) {
                notificationsWaiting.add(notificationsWaiting.size(), p_notification);
            } else if (p_notification.isVisible()) {
                // The opening state is set before executeOnDesktop because the Swing dialog is
                // modal and that call blocks until the dialog is hidden.
                setOpening(true);
                executeOnDesktop(p_notification);
            }

        }

    }

    // <editor-fold defaultstate="collapsed" desc="pour pc bureau">
    // -------------------------------
    // desktop application :swing
    // -------------------------------
    private void executeOnDesktop(DialogNotification p_notification) {

        // Nothing is shown without a desktop frame. The pane lists confirm then cancel, so index 0
        // means validation and index 1 cancellation. dialogText is kept in a field because
        // updateOnDesktop and doForSwingClick read it later.
        if (p_notification.isVisible()) {
            if (getFrameForDesktop() != null) {

                dialogText = new JLabel(p_notification.getText());

                Object[] options = new Object[]{
                        p_notification.getConfirmButtonText(),
                        p_notification.getCancelButtonText()};

                final JOptionPane diag = new JOptionPane(
                        dialogText,
                        JOptionPane.PLAIN_MESSAGE,
                        JOptionPane.YES_NO_OPTION,
                        null /* icone */,
                        options);

                // A modal dialog owned by the desktop frame, titled from the notification, sized
                // 440 by 300, and centered on screen by setLocationRelativeTo(null).
                jdialog = new JDialog(getFrameForDesktop(), p_notification.getTitle(), true);
                jdialog.setPreferredSize(new Dimension(440, 300));
                jdialog.setContentPane(diag);

                // The close box does nothing by itself. The listener below sends a cancellation on
                // a daemon thread and disposes the dialog in finally, whether or not the request
                // succeeded.
                jdialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

                jdialog.setLocationRelativeTo(null);

                jdialog.addWindowListener(new WindowAdapter() {

                    @Override
                    public void windowClosing(WindowEvent we) {

                        Thread thread = new Thread(() -> {
                            // notify cancellation
                            try {
                                CashRecycler recycler = new CashRecycler();
                                RequestStatus status = recycler.dialogCancel();
                                if (!status.isValid()) {
                                    Log.error("Error on dialog cancellation : " + status.getErrorMessage());
                                }
                            } catch (Exception e) {
                                Log.error("Exception on dialog cancellation " + e.getMessage());
                            } finally {
                                jdialog.dispose();
                            }
                        });
                        thread.setDaemon(true);
                        thread.start();
                    }

                });

                // Blocks here until a button press hides the modal dialog. show then returns true,
                // which is stored as the opened state.
                setOpened(show(diag, jdialog));

                // The cast unboxes an Integer index. When the pane holds the chosen option String,
                // the cast throws ClassCastException, and the catch compares that String, ignoring
                // case, with the two button texts instead.
                try {
                    // the selected value may be an Integer index or the option's String
                    int casting = (int) diag.getValue();
                    if (casting == 0) {
                        doForSwingClick();
                    } else if (casting == 1) {
                        doForSwingCancelClick();
                    }
                } catch (Exception exc) {
                    String choice = (String) diag.getValue();

                    if (choice.equalsIgnoreCase(options[0].toString())) {
                        doForSwingClick();
                    } else if (choice.equalsIgnoreCase(options[1].toString())) {
                        doForSwingCancelClick();
                    }
                }

            }
        } else {
            // An invisible notification disposes the Swing dialog built by an earlier display.
            jdialog.dispose();
        }

    }

    // <editor-fold defaultstate="collapsed" desc="pour l'affichage en elligent ou SMALL">
    /**
     * Shows the dialog and hides it once a value is chosen in the pane<br/>
     *
     * @param pane   a JOptionPane object
     * @param dialog a JDialog object
     * @return boolean
     */
    public static boolean show(final JOptionPane pane, final JDialog dialog) {
        boolean isCancelled;

        // The listener hides the dialog as soon as the pane's value property changes, which ends
        // the blocking setVisible(true) call on the modal dialog. The method then returns true in
        // every case.
        pane.addPropertyChangeListener(pce -> {
            String prop = pce.getPropertyName();
            if (dialog.isVisible()
                    && (pce.getSource() == pane)
                    && (prop.equals(JOptionPane.VALUE_PROPERTY))) {
                dialog.setVisible(false);
            }
        });

        // pack sizes the dialog from the preferred 440 by 300 set in executeOnDesktop before it
        // becomes visible.
        dialog.pack();
        dialog.setVisible(true);
        isCancelled = true;

        return isCancelled;
    }

    // </editor-fold>
    private void doForSwingClick() {

        Thread thread = new Thread(() -> {
            // Runs on a daemon thread, off the Swing event thread. Text without any <th or <td tag
            // is not validated: a cancellation is sent instead and the ERR_TRIAL message is shown.
            // Only table content sends a validation to the server.
            if (!dialogText.getText().trim().contains("<th") && !dialogText.getText().trim().contains("<td")) {

                // no table content: cancel and show the trial error
                doForSwingCancelClick();

                // The message dialog is opened from this background thread, after the cancellation
                // thread has started.
                JOptionPane.showMessageDialog(getFrameForDesktop(), MessageApp.ERR_TRIAL.toString());
            } else {

                try {
                    // send valid notification
                    CashRecycler recycler = new CashRecycler();
                    RequestStatus status = recycler.dialogValid();
                    if (!status.isValid()) {
                        Log.error("Error on dialog validation : " + status.getErrorMessage());
                    }

                } catch (Exception e) {
                    Log.error("Exception on dialog validation " + e.getMessage(), e);
                }

            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Notifies the dialog cancellation in a background thread<br/>
     */
    public static void doForSwingCancelClick() {

        // A daemon thread, so a pending cancellation request does not keep the JVM running. A
        // failed status or an exception is logged and not rethrown.
        Thread thread = new Thread(() -> {
            try {
                // send cancel notification
                CashRecycler recycler = new CashRecycler();
                RequestStatus status = recycler.dialogCancel();
                if (!status.isValid()) {
                    Log.error("Error on dialog cancellation : " + status.getErrorMessage());
                }
            } catch (Exception e) {
                Log.error("Exception on dialog cancellation " + e.getMessage());
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="methodes de construction de mise à jour">
    // ------------------------------------
    // notification management dispatcher
    // ------------------------------------
    /**
     * Desktop dialog update<br />
     * The content is not constant so it must be updated.<br />
     *
     * @param p_notification a DialogNotification object
     */
    private void updateOnDesktop(DialogNotification p_notification) {

        // lastText keeps the most recent non-empty text, so an update carrying only progress or
        // important text re-renders the earlier main text with the new extras. dialogText must
        // already exist from executeOnDesktop.
        if (!p_notification.getText().isEmpty()) {
            lastText = p_notification.getText();
        }

        if (lastText != null) {
            dialogText.setText(getHtmlFormatted(lastText, p_notification.getProgressText(), p_notification.getImportantMessage()));
        }

        // Visibility is acted on only when ib_visible is marked as updated. A hidden notification
        // disposes the Swing dialog, and a visible one leaves it open.
        if (!p_notification.getFieldsUpdated().get("ib_visible").isEmpty()) {
            if (p_notification.isVisible()) {
                // stays opened
            } else {
                // closing JDialog
                jdialog.dispose();
            }
        }

    }

    /**
     * Closes the JDialog if it is opened.<br/>
     */
    public void forceClose() {
        // Also closes the question and list-selection dialogs held by DialogDelegate, even when
        // this dialog was never shown.
        if (jdialog != null) {
            jdialog.dispose();
        }
        DialogDelegate.getInstance().getQuestion().forceClose();
        DialogDelegate.getInstance().getListSelection().forceClose();
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Outils : Mise en forme du texte du dialog pour l'affichage en HTML">
    // -------------------------------------
    // HTML notification formating
    // -------------------------------------
    /**
     * Returns the primary text for the notification dialog<br/>
     *
     * @param p_text             the dialog text
     * @param p_progressText     the progress text
     * @param p_importantMessage the important message
     * @return a String object
     */
    private String getHtmlFormatted(String p_text, String p_progressText, String p_importantMessage) {

        // Builds a 300px table from the main text, split into lines and then on colons. Example:
        // Total:12.50 on one of the first four lines gives two bold cells, Total : and 12.50; from
        // the fifth line on, only Total : is kept, centered across two columns. A line with no
        // colon is inserted raw in its row, and a line with two or more colons gives an empty row.
        StringBuilder html = new StringBuilder();
        html.append("<html>\n");
        html.append("\t<table width=\"300px\" style=\"background-color:white\">\n");

        String[] lines;
        int index = 0;
        // Lines are separated both by the newlines that getTextForSwing emits and by any <br> tags
        // in the original text.
        lines = getTextForSwing(p_text.replaceAll("<br>", "\n")).split("\n");
        for (String line : lines) {
            html.append("\t\t<tr>\n");
            String[] columns = line.split(":");
            if (columns.length == 2) {
                if (index < 4) {
                    html.append("\t\t\t<td style=\"width:150px;font-weight:bold;text-align:left;\">\n");
                    html.append("\t\t\t\t").append(columns[0]).append(" : \n");
                    html.append("\t\t\t</td>\n");
                    html.append("\t\t\t<td style=\"width:150px;font-weight:bold;text-align:right\">\n");
                    html.append("\t\t\t\t").append(columns[1]).append("\n");
                    html.append("\t\t\t</td>\n");
                } else {
                    html.append("\t\t\t<td colspan=\"2\" style=\"font-weight:bold;text-align:center;\">\n");
                    html.append("\t\t\t\t").append(columns[0]).append(" : \n");
                    html.append("\t\t\t</td>\n");
                }
            } else if (columns.length == 1) {
                html.append(columns[0]);
            }
            html.append("\t\t</tr>\n");
            // index counts every line, including those that produced empty rows, so the four-line
            // limit is by position and not by number of pairs.
            index++;
        }

        html.append("\t</table>\n");
        // Progress text and important message follow the table as centered blocks, the second in
        // bold red.
        html.append("\t<div style=\"width:300px;text-align:center;\">\n");
        html.append("\t\t").append(p_progressText).append("\n");
        html.append("\t</div>\n");
        html.append("\t<div style=\"font-weight:bold;width:300px;text-align:center;color:red\">\n");
        html.append("\t\t").append(p_importantMessage).append("\n");
        html.append("\t</div>\n");
        html.append("</html>\n");

        return html.toString();
    }

    /**
     * Extract text string, a text line is valid if it contains < th > label<br/>
     *
     * @param p_text the text to parse
     * @return a String object
     */
    private String getTextForSwing(String p_text) {

        StringBuilder html = new StringBuilder();
        String[] columns;

        // Splitting on > leaves each tag's text before its closing angle bracket. Example:
        // <th>Total</th><th>12</th> splits into <th, Total</th, <th, 12</th. Each opening fragment
        // counts as an empty cell that adds no separator, so the index parity ends each cell text
        // with a newline, giving Total, a newline, 12, a newline.
        columns = p_text.split(">");
        int index = 0;

        for (String column : columns) {
            if (column.endsWith("th")) {
                html.append(column.replace("</th", "").replace("<th", ""));
                index++;
                if (index % 2 == 0) {
                    html.append("\n");
                } else {
                    if (!column.replace("</th", "").replace("<th", "").trim().isEmpty()) {
                        html.append(" : ");
                    }
                }
            }
        }
        // When nothing non-blank was extracted, the input is returned as is, so plain messages
        // reach getHtmlFormatted unchanged.
        if (html.toString().trim().isEmpty()) {
            html.append(p_text);
        }
        return html.toString();
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="mise à jour android avec multi notifications">
    /**
     * Displays or updates the android dialog on the UI thread, or dismisses it when the notification is not visible
     *
     * @param p_notification a DialogNotification object
     * @throws ServerException when the UI thread cannot be reached
     */
    private void execute(DialogNotification p_notification) throws ServerException {
        try {
            // All Android work happens inside this UI-thread task. Exceptions raised in it are
            // logged, and a ServerException is also handled, rather than thrown. Only a failure to
            // post the task reaches manageNotification as a ServerException.
            AndroidBuilder.runOnUiThread(() -> {
                try {

                    if (p_notification.isVisible()) {
                        if (getDialog() != null) {
                            // updateDialogContent runs before lastNotification is replaced because
                            // it compares against the previous notification. The cancel and
                            // validation buttons then take their visibility from isCanCancel and
                            // isCanValid.
                            updateDialogContent(p_notification);

                            AndroidBuilder.views.setView(getDialog(), mainContainer);

                            AndroidBuilder.dialogs.setCancelButton(getDialog(), new DialogVisibility(p_notification.isCanCancel(), p_notification.isCanValid()));
                            AndroidBuilder.dialogs.setValidationButton(getDialog(), new DialogVisibility(p_notification.isCanCancel(), p_notification.isCanValid()));
                            lastNotification = p_notification;
                        } else {
                            // First display: lastNotification is set to this notification before
                            // building, so the next updateDialogContent finds no text changes and
                            // only adjusts the spinner and the scroll height.
                            initialized = false;
                            lastNotification = p_notification;
                            constructDialog(p_notification);
                            AndroidBuilder.dialogs.showDialog(getDialog());
                            updateDialogContent(p_notification);
                            AndroidBuilder.views.setView(getDialog(), mainContainer);

                            AndroidBuilder.dialogs.setCancelButton(getDialog(), new DialogVisibility(p_notification.isCanCancel(), p_notification.isCanValid()));
                            AndroidBuilder.dialogs.setValidationButton(getDialog(), new DialogVisibility(p_notification.isCanCancel(), p_notification.isCanValid()));
                        }
                    } else {
                        // An invisible notification dismisses the dialog, drops queued
                        // notifications and clears the opening state. Emptying the queue also ends
                        // any wait loop in manageNotification.
                        setOpening(false);
                        notificationsWaiting.clear();
                        dismiss();
                    }

                } catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e) {
                    Log.error("ANDROID EXCEPTION : UI Thread : " + e.getMessage());
                } catch (ServerException se) {
                    Log.error("SERVER EXCEPTION :  ", se);
                    se.handle();
                } catch (Exception e) {
                    Log.error("ANDROID EXCEPTION : UI Thread : bad context => " + e.getMessage(), e);
                }
            });

        } catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e) {
            throw new ServerException(RenvoVexError.DIALOG_ANDROID_EXCEPTION.withExtraMessage(e.getMessage()));
        } catch (Exception e) {
            throw new ServerException(RenvoVexError.DIALOG_ANDROID_EXCEPTION.withExtraMessage(" bad context => " + e.getMessage()));
        }
    }

    @Override
    protected void doOnShown() {
        // Clears the opening state, pauses 150 ms, then replays the queued notifications in
        // arrival order through execute. The CopyOnWriteArrayList is iterated over a snapshot, and
        // the queue is emptied afterwards, which releases the wait loop in manageNotification.
        setOpening(false);

        try {
            Thread.sleep(150);
        } catch (InterruptedException e) {
        }

        for (DialogNotification notification : notificationsWaiting) {
            try {
                execute(notification);
            } catch (ServerException se) {
                se.handle();
            }
        }

        notificationsWaiting.clear();
    }

    public JFrame getFrameForDesktop() {
        return frameForDesktop;
    }

    public void setFrameForDesktop(JFrame frameForDesktop) {
        this.frameForDesktop = frameForDesktop;
    }

    // </editor-fold>  
}
