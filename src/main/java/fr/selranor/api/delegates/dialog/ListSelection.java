/*
 * Builds and shows a device-choice dialog from a message signal. manageListSelection stores the
 * signal and, on the UI thread, builds the dialog once and shows it with cancel allowed and
 * validation not. It then fills a scroll area with one tile per device in the signal's list. Each
 * tile is coloured and bordered by claim state and shows either status LEDs and a claim message or
 * a start error. Tapping a selectable tile sends its list position to CashRecycler and dismisses
 * the dialog; containers and the signal are kept in fields, so later signals reuse the dialog and
 * refresh only its title and rows.
 */
package fr.selranor.api.delegates.dialog;

import fr.renvovex.android.libraries.event.AndroidClickHandler;
import fr.renvovex.android.libraries.exceptions.AndroidError;
import fr.renvovex.android.libraries.exceptions.AndroidException;
import fr.renvovex.android.libraries.model.AbstractCustomDialog;
import fr.renvovex.android.libraries.model.DialogVisibility;
import fr.renvovex.android.libraries.utils.AndroidBuilder;
import fr.renvovex.android.libraries.utils.AndroidLed;
import fr.renvovex.core.logs.Log;
import fr.renvovex.widgets.shared.MessageApp;
import fr.selranor.api.ApiManager;
import fr.selranor.api.exceptions.RenvoVexError;
import fr.selranor.api.exceptions.ServerException;
import fr.selranor.api.signal.DialogNotification;
import fr.selranor.api.signal.MessageSignal;
import fr.selranor.generated.CashRecycler;
import fr.selranor.generated.enumeration.ClaimState;
import fr.selranor.generated.enumeration.EventStateType;
import fr.selranor.generated.structure.ChangeDeviceInfo;

import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class ListSelection extends AbstractCustomDialog implements AndroidClickHandler {
    /**
     * Desktop dialog handle. Only setDialog(JDialog) assigns it and forceClose disposes it, so it
     * stays null unless a caller supplies one.
     */
    private JDialog jdialog;

    /**
     * Root vertical container of the content, kept across calls so createContentLayout can clear
     * and refill it instead of creating another.
     */
    private Object mainContainer;
    private Object titleLabel;
    /**
     * Holds the device tiles inside the scroll view. loadListView empties it before adding rows,
     * so each new signal replaces the list instead of appending to it.
     */
    private Object scrollContainer;

    private Object availableCashMachineLabel;

    /**
     * Latest signal given to manageListSelection. createContentLayout reads its title and
     * getCurrentIndex its current index, so it must be set before either runs.
     */
    private MessageSignal signal = null;
    private JFrame frameForDesktop = null;

    /**
     * Builds nothing; the dialog is created on the first manageListSelection call, once a signal
     * exists for its content.
     */
    public ListSelection() {

    }

    /**
     * Creates the content tree, wraps it in a dialog captioned cancel and validate, and stores it;
     * it is called only while getDialog() is null. Reflection failures are rethrown with exception
     * class, message and cause, and any other failure is rethrown as a bad context.
     */
    private void constructDialog() throws ServerException {
        try {
            this.mainContainer = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");
            this.createContentLayout();

            Object dialog = AndroidBuilder.dialogs.getDialog(MessageApp.BTN_CANCEL.toString(),
                    MessageApp.BTN_VALIDATE.toString(),
                    this.mainContainer);
            // dialog is typed Object, so this cannot bind to setDialog(JDialog) below and resolves
            // to another setDialog overload; jdialog is left unchanged.
            this.setDialog(dialog);

        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e) {
            throw new ServerException(RenvoVexError.DIALOG_ANDROID_EXCEPTION.withExtraMessage(e.getClass().getName() + " : " + e.getMessage() + " " + String.valueOf(e.getCause())));
        } catch (Exception e) {
            throw new ServerException(RenvoVexError.DIALOG_ANDROID_EXCEPTION.withExtraMessage(" bad context => " + e.getMessage()));
        }
    }

    /**
     * Does nothing while no signal is set. Otherwise it clears the root and builds a 40-high title
     * row, a 75-high block holding a switch row above the available-devices label, and a scroll
     * view whose container later receives the tiles.
     */
    public void createContentLayout() throws ServerException {
        if (signal != null) {
            try {
                if (this.mainContainer == null) {
                    this.mainContainer = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");
                }
                AndroidBuilder.layouts.clearViews(mainContainer);

                Object title_container = AndroidBuilder.layouts.getContainer("CENTER", "HORIZONTAL");
                AndroidBuilder.layouts.adjustSize(title_container, -1, 40);

                Object available_container = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");
                Object switch_container = AndroidBuilder.layouts.getContainer("CENTER", "HORIZONTAL");
                AndroidBuilder.layouts.adjustSize(available_container, -1, 75);

                Object scroll = AndroidBuilder.widgets.getScrollView(60F);
                this.scrollContainer = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");
                AndroidBuilder.layouts.adjustSize(scrollContainer, -1, -2);

                // Taken from param 3 of the signal type's params, whereas loadListView sets the
                // title from param 3 of the signal's own params on every show, overwriting this
                // value.
                String text = signal.getType().getParams().get(3).getValue().toString();

                // getBytes uses the platform default charset and the bytes are decoded as UTF-8,
                // so non-ASCII text comes through unchanged when that default is UTF-8.
                this.titleLabel = AndroidBuilder.widgets.getLabel(new String(text.getBytes(), StandardCharsets.UTF_8));
                AndroidBuilder.widgets.setTextSize(titleLabel, 16F);

                availableCashMachineLabel = AndroidBuilder.widgets.getLabel("Automates disponibles : ");
                AndroidBuilder.layouts.setGravity(availableCashMachineLabel, "CENTER");
                AndroidBuilder.layouts.adjustSize(availableCashMachineLabel, -1, 30);

                // This switch row is built but set to GONE below, and no code in this class makes
                // it visible again.
                Object switchLabel = AndroidBuilder.widgets.getLabel("Changement Permanent : ");
                Object switchButton = AndroidBuilder.getAndroidInstanceForClass("android.widget.Switch");
                AndroidBuilder.layouts.adjustSize(switchButton, -2, -2);
                // 8 = Android's GONE visibility
                AndroidBuilder.views.setVisibility(switch_container, 8);

                // Children are attached only after every widget exists; the root ends up ordered
                // as title row, available block, then scroll view.
                AndroidBuilder.views.addView(title_container, titleLabel);
                AndroidBuilder.views.addView(available_container, switch_container);
                AndroidBuilder.views.addView(available_container, availableCashMachineLabel);
                AndroidBuilder.views.addView(switch_container, switchLabel);
                AndroidBuilder.views.addView(switch_container, switchButton);
                AndroidBuilder.views.addView(scroll, scrollContainer);
                AndroidBuilder.views.addView(mainContainer, title_container);
                AndroidBuilder.views.addView(mainContainer, available_container);
                AndroidBuilder.views.addView(mainContainer, scroll);

            } catch (ClassNotFoundException | IllegalAccessException | InstantiationException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e) {
                throw new ServerException(RenvoVexError.DIALOG_ANDROID_EXCEPTION.withExtraMessage(e.getMessage()));
            } catch (Exception e) {
                throw new ServerException(RenvoVexError.DIALOG_ANDROID_EXCEPTION.withExtraMessage(" bad context => " + e.getMessage()));
            }
        }
    }

    /**
     * Closes the notification dialog before this one is shown. The signal is stored before the UI
     * task is posted because that task reads it through createContentLayout and getCurrentIndex.
     */
    public void manageListSelection(MessageSignal signal) throws ServerException {
        DialogDelegate.getInstance().getNotification().dismiss();

        this.signal = signal;
        try {
            // Failures inside the posted task are logged or handled there and never reach this
            // method's caller; the outer catches only see failures raised while posting the task.
            AndroidBuilder.runOnUiThread(() -> {
                try {
                    // The dialog is built once and reused, so later signals skip
                    // createContentLayout and only the title and rows refreshed in loadListView
                    // change between shows.
                    if (getDialog() == null) {
                        constructDialog();
                    }
                    instantiate();

                    // Reset on every show because the same label object survives across signals.
                    AndroidBuilder.widgets.setText(availableCashMachineLabel, "Automates disponibles : ");

                    loadListView(signal);

                } catch (IllegalArgumentException e) {
                    Log.error("ANDROID EXCEPTION : UI Thread : " + e.getMessage(), e);
                } catch (ServerException e) {
                    Log.error("SERVER EXCEPTION :  ", e);
                    e.handle();
                } catch (AndroidException e) {
                    Log.error("ANDROID EXCEPTION :  ", e);
                    e.handle();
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

    /**
     * The remaining dialog and swipe callbacks are empty; this class rebuilds its content in
     * manageListSelection instead.
     */
    @Override
    public void updateDialog() {

    }

    @Override
    protected void doOnShown() {

    }

    /**
     * Registers this object as the dialog's selection handler and shows the dialog. Both button
     * setters then get the same visibility pair, built from cancel allowed and validation not
     * allowed.
     */
    private void instantiate() throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException {
        AndroidBuilder.actions.manageSelectionImpl(getDialog(), true, this);
        AndroidBuilder.dialogs.showDialog(getDialog());

        DialogNotification dialogNotification = new DialogNotification();
        dialogNotification.setCanCancel(true);
        dialogNotification.setCanValid(false);

        AndroidBuilder.dialogs.setCancelButton(getDialog(), new DialogVisibility(dialogNotification.isCanCancel(), dialogNotification.isCanValid()));
        AndroidBuilder.dialogs.setValidationButton(getDialog(), new DialogVisibility(dialogNotification.isCanCancel(), dialogNotification.isCanValid()));
    }


    /**
     * Empties the scroll container, sets the title from param 3, and adds one tile per entry of
     * param 0, passing each its list position. For three devices the tile ids are 0, 1 and 2,
     * which performClick later reads back. An empty list leaves the area blank. If param 0 is not
     * an ArrayList or holds other types, the ClassCastException is rethrown as ServerException.
     */
    private void loadListView(MessageSignal signal) throws ServerException, AndroidException {
        try {
            AndroidBuilder.layouts.clearViews(scrollContainer);

            AndroidBuilder.widgets.setText(titleLabel, new String(signal.getParams().get(3).getValue().toString().getBytes(), StandardCharsets.UTF_8));

            ArrayList<ChangeDeviceInfo> infoList = (ArrayList<ChangeDeviceInfo>) signal.getParams().get(0).getValue();
            int index = 0;
            for (ChangeDeviceInfo deviceInfo : infoList) {
                Object row = this.getRowForDevice(deviceInfo, index);
                AndroidBuilder.views.addView(scrollContainer, row);
                index++;
            }
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException | ClassCastException e) {
            throw new ServerException(RenvoVexError.DIALOG_ANDROID_EXCEPTION.withExtraMessage(e.getMessage()));
        }
    }

    /**
     * Builds an outer 170-high tile whose view id is the list position. It holds a 280 by 160
     * coloured block with the device name, then either the state LEDs and claim message when the
     * start status is ok, or the start error message.
     */
    private Object getRowForDevice(ChangeDeviceInfo deviceInfo, int index) throws ServerException, AndroidException {
        try {
            Object deviceLayout = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");
            AndroidBuilder.layouts.adjustSize(deviceLayout, -1, 170);

            AndroidBuilder.views.setId(deviceLayout, index);
            // UNKNOWN tiles get no click handler, so they are shown but cannot be chosen by
            // clicking.
            if(!deviceInfo.getClaim_state().equals(ClaimState.UNKNOWN))
                AndroidBuilder.actions.manageClick(deviceLayout, this);

            Object selectedDeviceLayout = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");
            AndroidBuilder.layouts.adjustSize(selectedDeviceLayout, 280, 160);
            applyColorBasedOnState(deviceInfo, selectedDeviceLayout);

            AndroidBuilder.views.addView(deviceLayout, selectedDeviceLayout);

            attachTitle(deviceInfo, selectedDeviceLayout);

            if (deviceInfo.getStart_status().getOk()) {
                this.attachStateTable(deviceInfo, selectedDeviceLayout);
                this.attachMessage(deviceInfo, selectedDeviceLayout);
            } else {
                this.attachErrorMessage(deviceInfo, selectedDeviceLayout);
            }

            return deviceLayout;
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException | InstantiationException | NoSuchFieldException e) {
            throw new ServerException(RenvoVexError.DIALOG_ANDROID_EXCEPTION.withExtraMessage(e.getMessage()));
        }
    }

    /**
     * Picks the fill colour string by claim state, pads the block by 20, then draws a rounded
     * border. UNKNOWN reuses its fill colour for the border. The device whose own getIndex equals
     * getCurrentIndex gets a distinct border colour, and every other device gets the default one.
     * The match uses the device's index field, not its list position.
     */
    private void applyColorBasedOnState(ChangeDeviceInfo deviceInfo, Object selectedDeviceLayout) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        switch (deviceInfo.getClaim_state()) {
            case FREE:
                AndroidBuilder.views.setBackgroundColor(selectedDeviceLayout, "0,255,0,30");
                break;
            case IN_USE_BY_MYSELF:
                AndroidBuilder.views.setBackgroundColor(selectedDeviceLayout, "0,0,255,30");
                break;
            case IN_USE_BY_ANOTHER:
                AndroidBuilder.views.setBackgroundColor(selectedDeviceLayout, "255,0,0,30");
                break;
            case UNKNOWN:
                AndroidBuilder.views.setBackgroundColor(selectedDeviceLayout, "0,0,0,20");
                break;
            default:
                break;
        }
        AndroidBuilder.layouts.setPadding(selectedDeviceLayout, 20);
        if(deviceInfo.getClaim_state().equals(ClaimState.UNKNOWN)){
            AndroidBuilder.views.setBackgroundWithCorner(selectedDeviceLayout, (float) 15, "0,0,0,20", "0,0,0,20", 3);
        }
        else if (deviceInfo.getIndex() == getCurrentIndex()) {

            AndroidBuilder.views.setBackgroundWithCorner(selectedDeviceLayout, (float) 15, "0,0,0,0", "0,0,0,255", 3);
        } else {
            AndroidBuilder.views.setBackgroundWithCorner(selectedDeviceLayout, (float) 15, "0,0,0,0", "0,0,0,20", 3);
        }
    }

    private void attachTitle(ChangeDeviceInfo deviceInfo, Object selectedDeviceLayout) throws NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException, ClassNotFoundException, AndroidException, NoSuchFieldException {
        Object title = AndroidBuilder.widgets.getLabel(deviceInfo.getName());
        AndroidBuilder.layouts.setGravity(title, "CENTER");
        AndroidBuilder.layouts.adjustSize(title, -1, 30);
        AndroidBuilder.widgets.setTextSize(title, 16F);
        AndroidBuilder.widgets.setTextStyle(title, 1);
        AndroidBuilder.views.addView(selectedDeviceLayout, title);
    }

    /**
     * Lays two 100-wide columns side by side in a 200-wide row: online-state LED first,
     * claim-state LED second, both image paths chosen by getColor.
     */
    private void attachStateTable(ChangeDeviceInfo deviceInfo, Object selectedDeviceLayout) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, InstantiationException, IllegalAccessException, NoSuchFieldException, AndroidException {
        Object stateView = AndroidBuilder.layouts.getContainer("CENTER", "HORIZONTAL");
        AndroidBuilder.layouts.adjustSize(stateView, -1, -2);

        Object horizontalLayout = AndroidBuilder.layouts.getContainer("CENTER", "HORIZONTAL");
        AndroidBuilder.layouts.adjustSize(horizontalLayout, 200, -2);

        Object verticalLayout1 = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");
        AndroidBuilder.layouts.adjustSize(verticalLayout1, 100, -2);
        Object verticalLayout2 = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");
        AndroidBuilder.layouts.adjustSize(verticalLayout2, 100, -2);

        Object labelRemote = AndroidBuilder.widgets.getLabel(" Prêt:");
        AndroidBuilder.layouts.setGravity(labelRemote, "CENTER");
        AndroidBuilder.views.addView(verticalLayout1, labelRemote);
        AndroidBuilder.views.addView(verticalLayout1, new AndroidLed(30).getImage(getColor(deviceInfo.getDevice_online_state())));

        // Every character of this literal is ASCII, whose ISO-8859-1 bytes decode identically as
        // UTF-8, so the label reads exactly as written.
        Object labelClaimState = AndroidBuilder.widgets.getLabel(new String(" Disponible:".getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        AndroidBuilder.layouts.setGravity(labelClaimState, "CENTER");
        AndroidBuilder.views.addView(verticalLayout2, labelClaimState);
        AndroidBuilder.views.addView(verticalLayout2, new AndroidLed(30).getImage(getColor(deviceInfo.getClaim_state())));

        AndroidBuilder.views.addView(stateView, horizontalLayout);
        AndroidBuilder.views.addView(horizontalLayout, verticalLayout1);
        AndroidBuilder.views.addView(horizontalLayout, verticalLayout2);

        AndroidBuilder.views.addView(selectedDeviceLayout, stateView);
    }

    /**
     * Adds a claim message label sized 170 by 65, with text size 12 and style 2. The error variant
     * below differs only in its source text and a height of 100.
     */
    private void attachMessage(ChangeDeviceInfo deviceInfo, Object selectedDeviceLayout) throws InvocationTargetException, NoSuchMethodException, ClassNotFoundException, NoSuchFieldException, IllegalAccessException, InstantiationException, AndroidException {
        Object messageLabel = AndroidBuilder.widgets.getLabel(deviceInfo.getClaim_state_message());
        AndroidBuilder.layouts.setGravity(messageLabel, "CENTER");
        AndroidBuilder.layouts.adjustSize(messageLabel, 170, 65);
        AndroidBuilder.widgets.setTextSize(messageLabel, 12F);
        AndroidBuilder.widgets.setTextStyle(messageLabel, 2);
        AndroidBuilder.views.addView(selectedDeviceLayout, messageLabel);
    }

    /**
     * Used instead of the state table and claim message when the start status is not ok; shows the
     * start status message.
     */
    private void attachErrorMessage(ChangeDeviceInfo deviceInfo, Object selectedDeviceLayout) throws InvocationTargetException, NoSuchMethodException, ClassNotFoundException, NoSuchFieldException, IllegalAccessException, InstantiationException, AndroidException {
        Object errorMessageLabel = AndroidBuilder.widgets.getLabel(deviceInfo.getStart_status().getMessage());
        AndroidBuilder.layouts.setGravity(errorMessageLabel, "CENTER");
        AndroidBuilder.layouts.adjustSize(errorMessageLabel, 170, 100);
        AndroidBuilder.widgets.setTextSize(errorMessageLabel, 12F);
        AndroidBuilder.widgets.setTextStyle(errorMessageLabel, 2);
        AndroidBuilder.views.addView(selectedDeviceLayout, errorMessageLabel);
    }

    /**
     * Reads param 2 of the signal type as an Integer and turns non-positive values into 0: 4 gives
     * 4, while 0 or -1 give 0.
     */
    private int getCurrentIndex() {
        if (((Integer) signal.getType().getParams().get(2).getValue()).intValue() > 0)
            return ((Integer) signal.getType().getParams().get(2).getValue()).intValue();
        return 0;
    }

    /**
     * The clicked tile's view id, which is its list position from loadListView, is sent to
     * CashRecycler as the choice. The dialog is dismissed only after that call returns. Any listed
     * failure is rethrown as AndroidException and leaves the dialog open.
     */
    @Override
    public void performClick(Object object) throws AndroidException {
        try {
            new CashRecycler().dialogChangeDeviceSelect(AndroidBuilder.views.getId(object));
            this.dismiss();
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException | InterruptedException | ServerException e) {
            throw new AndroidException(AndroidError.INVALID_ACTIVITY.withExtraMessage(e.getMessage()));
        }

    }

    /**
     * Same flow as performClick for a tap gesture; the motion event is not used.
     */
    @Override
    public void performSingleTapUp(Object object, Object motionEvent) throws AndroidException {
        try {
            new CashRecycler().dialogChangeDeviceSelect(AndroidBuilder.views.getId(object));
            this.dismiss();
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException | InterruptedException | ServerException e) {
            throw new AndroidException(AndroidError.INVALID_ACTIVITY.withExtraMessage(e.getMessage()));
        }
    }

    /**
     * Maps a ClaimState or EventStateType to an LED image path. Unlisted enum values give the
     * purple LED, and any other object, including null, gives the empty string.
     */
    private String getColor(Object state) {
        if (state instanceof ClaimState) {
            switch ((ClaimState) state) {
                case FREE:
                    return "/leds/ledlightgreen.png";
                case IN_USE_BY_ANOTHER:
                    return "/leds/ledred.png";
                case IN_USE_BY_MYSELF:
                    return "/leds/ledlightblue.png";
                default:
                    return "/leds/ledpurple.png";
            }
        } else if (state instanceof EventStateType) {
            switch ((EventStateType) state) {
                case NO:
                    return "/leds/ledred.png";
                case PARTIALLY:
                    return "/leds/ledyellow.png";
                case YES:
                    return "/leds/ledlightgreen.png";
                default:
                    return "/leds/ledpurple.png";
            }
        }
        return "";
    }

    @Override
    public void open() {

    }

    /**
     * Asks CashRecycler to validate only when the API is not offline. A negative acknowledgement
     * is only logged, and a ServerException is handled here, so nothing is thrown to the caller.
     */
    public void doOnValid() {
        CashRecycler cashRecycler = new CashRecycler();
        if (!ApiManager.getInstance().isOffline()) {
            try {
                boolean ack = cashRecycler.dialogValid().isValid();
                if (!ack) {
                    Log.error("Error on validate list selection ");
                }
            } catch (ServerException e) {
                e.handle();
            } catch (InterruptedException e) {
                /** Don't care about exception here. **/
            }
        }
    }

    /**
     * Disposes only a JDialog given through setDialog(JDialog); with none given this does nothing.
     */
    public void forceClose() {
        if(jdialog != null)
            jdialog.dispose();
    }

    public JFrame getFrameForDesktop() {
        return frameForDesktop;
    }

    /**
     * Stores the desktop frame and logs it; within this class only its getter reads it.
     */
    public void setFrameForDesktop(JFrame frame) {
        this.frameForDesktop = frame;
        Log.trace("Frame from Destktop " + getFrameForDesktop());
    }

    /**
     * Swipes on the list have no effect.
     */
    @Override
    public void performSwipeLeft(Object info) {

    }

    @Override
    public void performSwipeRight(Object info) {

    }

    public void setDialog(JDialog dialog){
        this.jdialog = dialog;
    }
}
