/*
 * Builds a device control panel widget and drives it: a status panel plus up to a few extra panels
 * that the user moves between by swiping, with a tap on the status panel switching between compact
 * and expanded display. On Android, buildForAndroid runs its setup on a daemon thread that the
 * caller joins, and initializeView rebuilds the container: status container first, then the hidden
 * extra panel views, then the navigation indicator. currentPanelId is the shared state that ties
 * the flow together: taps, swipes, the auto-compact timer and activity changes set it,
 * managePanelVisibility shows the matching view, and refreshForAndroid resizes and redraws on the
 * UI thread. The Gluon build only produces a styled pane.
 */
package fr.renvovex.widgets.library;

import fr.renvovex.android.libraries.event.ActivityObserver;
import fr.renvovex.android.libraries.event.AndroidClickHandler;
import fr.renvovex.android.libraries.exceptions.AndroidError;
import fr.renvovex.android.libraries.exceptions.AndroidException;
import fr.renvovex.android.libraries.model.AbstractCustomDialog;
import fr.renvovex.android.libraries.model.Dimension;
import fr.renvovex.android.libraries.utils.AndroidBuilder;
import fr.renvovex.core.logs.Log;
import fr.renvovex.i18n.cmbase.I18n;
import fr.renvovex.widgets.dialogs.LastMessageDialog;
import fr.renvovex.widgets.dialogs.SelectHardwareDialog;
import fr.renvovex.widgets.dialogs.StockDialog;
import fr.renvovex.widgets.exception.WidgetException;
import fr.renvovex.widgets.layouts.AbstractLayout;
import fr.renvovex.widgets.layouts.IconPanel;
import fr.renvovex.widgets.model.ControlPanelProperties;
import fr.renvovex.widgets.model.Orientation;
import fr.renvovex.widgets.model.TargetPlatform;
import fr.renvovex.widgets.shared.AbstractWidget;
import fr.renvovex.widgets.shared.IconCm;
import fr.renvovex.widgets.shared.MessageApp;
import fr.renvovex.widgets.shared.SwipeObserver;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;

/**
 * Registers as the click and gesture handler of its own Android widget and as an activity
 * observer, so the tap, swipe and activity-change callbacks below are the entry points after the
 * build.
 */
public class ControlPanel extends AbstractWidget implements AndroidClickHandler, ActivityObserver {

    /**
     * Set on the UI thread during buildForAndroid, or on demand by getGestureDetector if still
     * null; kept as Object like every Android view in this class.
     */
    private Object gestureDetector;
    /**
     * Recreated by buildStatusPanel on each initializeView; holds the status views and the
     * flashing alert, and managePanelVisibility switches it between 0 and 8 when the selected
     * panel changes.
     */
    private Object statusContainer;
    public final long TIMEOUT = 5000L;
    private StatusPanel status = null;
    private ControlPanelProperties properties = new ControlPanelProperties();
    private boolean compactDisplay = true;
    private TargetPlatform targetPlatform = TargetPlatform.UNSUPPORTED;
    private Object widget = null;
    /**
     * Guard so at most one auto-compact timer is pending; the timer's UI task sets it back to
     * false once it has run.
     */
    private boolean timerScheduled = false;
    /**
     * Stays false while the device is starting, whatever value setRefreshRequired receives.
     */
    private boolean refreshRequired = false;
    /**
     * Id of the displayed panel, compared case-insensitively throughout; it stays empty until
     * getStatus first creates the status panel and selects it.
     */
    private String currentPanelId = "";
    /**
     * When true, onRefreshFinished opens the last-message dialog 250 ms later and resets this flag
     * from the timer thread.
     */
    private boolean dialogIsWaiting = false;
    private final FlashingAlert flashingAlert;
    /**
     * Margin subtracted from the widget size to size statusContainer, e.g. a compact side length
     * of 100 gives a 100x100 widget and a 90x90 status container.
     */
    private final int space = 10;
    /**
     * Ordered list that defines swipe order and the navigation indicator entries; being
     * copy-on-write, loops on timer or UI threads iterate a snapshot and do not throw when
     * managePanelVisibility or clearExtraPanel remove entries meanwhile.
     */
    private final CopyOnWriteArrayList<AbstractLayout> panels;
    /**
     * Android layout objects of the non-status panels, rebuilt by initializeView; the contains
     * check there stops the same view from being added twice in one pass.
     */
    private final CopyOnWriteArrayList<Object> extraPanels;
    private final NavigationIndicator navigationIndicator;
    private boolean hasUser = false;
    /**
     * True only while doOnActivityChanged runs its own swipe, letting that swipe pass a locked
     * IconPanel.
     */
    private boolean isAutomaticAction = false;
    /**
     * Dialog closed by forceDialogsClosing and to be reopened; when several are open, the last one
     * checked wins, so the select-hardware dialog takes precedence over the stock dialog, which
     * takes precedence over the last-message dialog.
     */
    private AbstractCustomDialog dialogToReopenIfRequired = null;
    private SwipeObserver swipeObserver = null;
    private Locale currentLocale = null;
    /**
     * Created inside the loader thread of buildForAndroid and read after join, which makes the
     * write visible to the caller.
     */
    private TimeExecChrono chrono = null;

    public ControlPanel() {
        super("control_panel");
        this.flashingAlert = new FlashingAlert();
        this.panels = new CopyOnWriteArrayList<>();
        this.extraPanels = new CopyOnWriteArrayList<>();
        this.navigationIndicator = new NavigationIndicator();

        // Subscribing here means every instance receives doOnActivityChanged from construction on,
        // even before any build has set widget.
        AndroidBuilder.subscribeForActivity(this);
    }

    /**
     * Active compact display mode
     *
     * @param mode : boolean true to active, false to disable
     * @return ControlPanel instance for invocation in constructor invocation
     * chain to simplify building logic
     */
    public ControlPanel withCompactDisplay(boolean mode) {
        setCompactDisplay(mode);

        return this;
    }

    /**
     * Add extra panel at the given index to make the integrator able to add its
     * own panel to perform its specific jobs
     *
     * @param panel : AbstractLayout an extended Layout that will be added to
     * the Control Panel navigation
     * @param index : int position for the new Layout
     * @return ControlPanel instance for invocation in constructor invocation
     * chain to simplify building logic
     */
    public ControlPanel withExtraPanel(AbstractLayout panel, int index) {
        // Rejects duplicates, disabled panels, an index past the end (index equal to size appends)
        // and additions once three panels are held; the cap counts the status panel once
        // buildForAndroid has added it. Example: with only the status panel held, index 0 or 1 is
        // accepted and index 2 is silently ignored; a negative index passes this test and List.add
        // then throws IndexOutOfBoundsException.
        if (!panels.contains(panel)
                && panel.isEnabled()
                && index < panels.size() + 1
                && panels.size() < 3) {
            panels.add(index, panel);
        }

        return this;
    }

    /**
     * @return true if compact display is activated
     */
    public boolean hasCompactDisplay() {
        return compactDisplay;
    }

    /**
     * Effectively update the status UI to reflect compact display mode
     *
     * @param mode : boolean true to active, false to deactive
     */
    private void setCompactDisplay(boolean mode) {
        compactDisplay = mode;

        // The status panel is created on first use if it does not exist yet.
        getStatus().setCompact(mode);
    }

    /**
     * Initialize properties
     *
     * @param properties to initialize
     */
    public void setProperties(ControlPanelProperties properties) {
        this.properties = properties;
    }

    /**
     * Access the main panel that holds the status
     *
     * @return StatusPanel instance
     */
    public StatusPanel getStatus() {
        // Lazy creation also selects the status panel, so before any navigation the status panel
        // is the current one; the inner getStatus call returns the instance just assigned.
        if (status == null) {
            status = new StatusPanel();
            currentPanelId = getStatus().getId();
        }

        return status;
    }

    /**
     *
     * @return true if a refresh on close is planned
     */
    public boolean isRefreshRequired() {
        return refreshRequired;
    }

    /**
     * Flag to refresh on close
     *
     * @param needRefresh : if true a refresh will be queued, if false refresh
     * already queued is cancelled
     */
    public void setRefreshRequired(boolean needRefresh) {
        // A refresh requested while the device is starting is dropped rather than deferred, and
        // any queued refresh is cancelled.
        if (!this.getStatus().getDevice().isStarting()) {
            refreshRequired = needRefresh;
        } else {
            refreshRequired = false;
        }
    }

    @Override
    public Region buildForGluon() {
        // Unlike the Android build, this path adds nothing to the pane: it records the platform,
        // applies the opening mode and calls the empty Gluon refresh.
        targetPlatform = TargetPlatform.GLUON;

        widget = new Pane();
        ((Pane) widget).getStyleClass().add("gluon");

        // Opening modes other than COMPACT and EXPANDED keep the current mode, which is compact on
        // a fresh instance.
        switch (properties.getOpeningMode()) {
            case COMPACT:
                setCompactDisplay(true);
                break;
            case EXPANDED:
                setCompactDisplay(false);
                break;
            default:
                break;
        }

        refreshForGluon();

        return (Pane) widget;
    }

    @Override
    public Object buildForAndroid() {
        // The whole build runs on this thread and the caller waits for it with join below, so the
        // call stays synchronous; exceptions are logged inside the thread and widget is then
        // returned in whatever state it reached.
        Thread widgetLoaderThread = new Thread(() -> {
            chrono = new TimeExecChrono();

            chrono.showExecutionTime("START BUILD");
            targetPlatform = TargetPlatform.ANDROID;

            // Translations are reinitialised only when the i18n locale differs from the one used
            // by the previous build.
            if (currentLocale == null || !currentLocale.equals(I18n.getLocale())) {
                currentLocale = I18n.getLocale();
                MessageApp.initTranslationSetting(I18n.getLocale());
            }

            if (status == null) {
                status = new StatusPanel();
                currentPanelId = getStatus().getId();
            }
            // The status panel is added to the navigation list once; the optional-visibility setup
            // runs only on that first addition, and a failure there is logged without stopping the
            // build.
            if (!panels.contains(status)) {
                panels.add(status);

                try {
                    status.manageOptionalVisibility(false, 3);
                } catch (Exception ex) {
                    Log.error("", ex);
                }
            }

            try {
                // A new container replaces widget on each Android build; click and gesture
                // handling are attached to this new object further down.
                widget = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");

                switch (properties.getOpeningMode()) {
                    case COMPACT:
                        setCompactDisplay(true);
                        break;
                    case EXPANDED:
                        setCompactDisplay(false);
                        break;
                    default:
                        break;
                }

                // AUTO orientation is resolved from the device orientation into VERTICAL or
                // HORIZONTAL; any other value leaves the orientation unchanged, and sizing below
                // then matches neither orientation case.
                if (properties.getOrientation().equals(Orientation.AUTO)) {
                    int currentOrientation = AndroidBuilder.orientation.getCurrentOrientation();

                    // 1 = portrait, 2 = landscape
                    switch (currentOrientation) {
                        case 1:
                            properties.withOrientation(Orientation.VERTICAL);
                            break;
                        case 2:
                            properties.withOrientation(Orientation.HORIZONTAL);
                            break;
                    }
                }

                // Runs before the click handler and gesture detector are attached, and before the
                // selection is read back from the navigation indicator that it configures.
                initializeView();

                AndroidBuilder.actions.manageClick(widget, ControlPanel.this);

                try {
                    // INSTANCIATE TOUCH GESTURE DETECTOR ON UI THREAD
                    AndroidBuilder.runOnUiThread(() -> {
                        try {
                            gestureDetector = AndroidBuilder.actions.createTouchGestureDetector(widget, ControlPanel.this);
                        } catch (Exception ex) {
                            Log.error("EXCEPTION gesture detector instance : " + ex, ex);
                        }
                    });
                } catch (Exception ex) {
                    Log.error("EXCEPTION UI Thread gesture detector instance : " + ex, ex);
                }

                if (navigationIndicator != null) {
                    // initializeView has set the indicator's active id, so reading it back keeps
                    // currentPanelId consistent with the dots before visibility is applied.
                    currentPanelId = navigationIndicator.getCurrentActive();

                    managePanelVisibility();
                }
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                    | InvocationTargetException | InstantiationException | NoSuchFieldException ex) {
                Log.error("Exception reflection : " + ex.getMessage(), ex);
            } catch (final AndroidException e) {
                e.handle();
            } catch (final NullPointerException e) {
                Log.error("Exception null : " + e.getMessage(), e);
            }
        });

        widgetLoaderThread.setDaemon(true);
        widgetLoaderThread.start();

        try {
            // Blocks the caller until the loader thread ends; an interrupt is logged and the
            // method goes on to return widget even if the build did not finish.
            widgetLoaderThread.join();
        } catch (InterruptedException ex) {
            Log.error("Widget Loading thread interrupted", ex);
        }

        chrono.showExecutionTime("FINISH BUILD");

        return widget;
    }

    /**
     * Initialize the view with actual size, content and visibility
     *
     * @throws ClassNotFoundException if ClassManager failed to load class
     */
    private void initializeView() throws NoSuchMethodException, IllegalAccessException, InstantiationException,
            NoSuchFieldException, InvocationTargetException, ClassNotFoundException, AndroidException {
        // Order matters: views, extra panel list and status contents are cleared first, the status
        // container is built before adjustSize sizes it, then the panels are added, and the
        // navigation indicator is added last.
        AndroidBuilder.layouts.clearViews(widget);
        extraPanels.clear();
        getStatus().clear();

        manageBackground();
        buildStatusPanel();

        adjustSize();

        // Non-status panels get the opened size and are added hidden (8); the status panel instead
        // has its compact or expanded UI and visibility refreshed.
        for (AbstractLayout panel : panels) {
            if (!panel.getId().equalsIgnoreCase(getStatus().getId())) {
                panel.setSize(new Dimension(properties.getOpenedWidth(), properties.getOpenedHeight()));
                Object layout = panel.getLayoutForAndroid();

                if (!extraPanels.contains(layout)) {
                    extraPanels.add(layout);

                    // 8 = GONE
                    AndroidBuilder.views.setVisibility(layout, 8);
                    AndroidBuilder.views.addView(widget, layout);
                }
            } else {
                if (hasCompactDisplay()) {
                    getStatus().updateUi("COMPACT_MODE");
                } else {
                    getStatus().updateUi("EXPANDED_MODE");
                }

                updateVisibility();
            }
        }

        // The navigation list is rebuilt from enabled panels in list order, so that order is the
        // swipe order.
        navigationIndicator.getPanelIdList().clear();
        for (AbstractLayout panel : panels) {
            if (panel.isEnabled()) {
                navigationIndicator.registerPanelForNavigation(panel.getId());
            }
        }

        AndroidBuilder.views.addView(widget, navigationIndicator.getLayoutForAndroid());

        // If activating the current id fails, the status panel id is registered and activated
        // instead; currentPanelId itself is not changed here.
        try {
            navigationIndicator.setActiveId(currentPanelId);
        } catch (WidgetException e) {
            e.handle();
            navigationIndicator.registerPanelForNavigation(getStatus().getId());
            try {
                navigationIndicator.setActiveId(getStatus().getId());
            } catch (WidgetException ex) {
                ex.handle();
            }
        }

        // The indicator is offset by the fixed value returned by getNavigationY and hidden or
        // shown according to compact mode.
        navigationIndicator.adjustPosition(getNavigationY());
        navigationIndicator.manageVisibility(hasCompactDisplay());
    }

    /**
     * Fixed vertical offset of -10 for the navigation indicator.
     */
    private int getNavigationY() {
        int plusY = -10;

        return plusY;
    }

    /**
     * Update the container that holds the selected panel.
     *
     * @throws ClassNotFoundException if ClassManager failed to load class
     */
    private synchronized void managePanelVisibility() throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        for (Object view : extraPanels) {
            // 8 = GONE
            AndroidBuilder.views.setVisibility(view, 8);
        }

        // Disabled panels are collected during the loop and removed in one removeAll afterwards.
        ArrayList<AbstractLayout> toMoveOut = new ArrayList<>();
        for (AbstractLayout layout : panels) {
            if (layout.getId().equalsIgnoreCase(currentPanelId)) {
                layout.refresh();
            }

            if (!layout.isEnabled()) {
                toMoveOut.add(layout);
                navigationIndicator.getPanelIdList().remove(layout.getId());
            }
        }
        panels.removeAll(toMoveOut);

        // statusContainer visibility is changed only for the Android target; the Gluon pane has no
        // such container.
        if (currentPanelId.equalsIgnoreCase(getStatus().getId())) {
            if (targetPlatform.equals(TargetPlatform.ANDROID)) {
                // 0 = VISIBLE
                AndroidBuilder.views.setVisibility(statusContainer, 0);
            }
        } else {
            if (targetPlatform.equals(TargetPlatform.ANDROID)) {
                AndroidBuilder.views.setVisibility(statusContainer, 8);
            }

            for (Object view : extraPanels) {
                // The extra view to show is picked by its Android view id: id 101 is shown only
                // when the stocks panel is selected and ids above 103 only when the administration
                // panel is selected; a view with any other id stays hidden.
                if (AndroidBuilder.views.getId(view) == 101) {
                    if (currentPanelId.equalsIgnoreCase(IconCm.PANEL_STOCKS_ID)) {
                        AndroidBuilder.views.setVisibility(view, 0);
                    }
                } else if (AndroidBuilder.views.getId(view) > 103) {
                    if (currentPanelId.equalsIgnoreCase(IconCm.PANEL_ADMINISTRATION_ID)) {
                        AndroidBuilder.views.setVisibility(view, 0);
                    }
                }
            }
        }

        navigationIndicator.manageVisibility(hasCompactDisplay());
    }

    /**
     * Update the container that holds the control panel. Actually the
     * background reflect the configured opacity
     *
     * @throws ClassNotFoundException if ClassManager failed to load class
     */
    private void manageBackground() throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException,
            InstantiationException, IllegalAccessException {
        // The fill colour is black with alpha 175 scaled by the configured opacity; with opacity
        // 1.0 it stays 175.
        AndroidBuilder.views.setBackgroundWithCorner(widget, 20.0f,
                getColorWithModifiedOpacity("0,0,0,175"), "0,0,0,0", 5);
    }

    /**
     * Update the alert on the output tray depending on its state
     *
     */
    private void manageOutputAlert() {
        // States are rebuilt from scratch on each call, so an alert disappears once its device
        // condition clears. Example: output empty "PARTIALLY" and interactive device "NO" leave
        // only output_tray in the list.
        getFlashingAlert().getCurrentStates().clear();

        if (getStatus().getDevice().getOutputEmpty().equalsIgnoreCase("NO")
                || getStatus().getDevice().getOutputEmpty().equalsIgnoreCase("PARTIALLY")) {
            getFlashingAlert().getCurrentStates().add("output_tray");
        }

        if (getStatus().getDevice().getInteractiveDeviceActivated().equalsIgnoreCase("YES")
                || getStatus().getDevice().getInteractiveDeviceActivated().equalsIgnoreCase("PARTIALLY")) {
            getFlashingAlert().getCurrentStates().add("interactive_device");
        }

        // The animation is applied to statusContainer, which must already exist; buildStatusPanel
        // creates it before calling this.
        getFlashingAlert().manageAnimation(statusContainer);
    }

    /**
     * @return the FlashingAlert instance
     */
    public FlashingAlert getFlashingAlert() {
        return flashingAlert;
    }

    /**
     * Applies opacity on the given color in parameter
     *
     * @param color : String given color with pattern "red,green,blue,alpha" (range
     * 0-255)
     * @return the color as a string with the given pattern, with the opacity application
     * effectively applied
     */
    private String getColorWithModifiedOpacity(String color) {
        // Red, green and blue are copied as text without parsing; only alpha is parsed, so " 175"
        // with a space makes parseInt throw NumberFormatException.
        String[] colorPart = color.split(",");
        if (colorPart.length != 4) {
            throw new IllegalArgumentException("Invalid color must be red, green, blue, alpha (range 0- 255)");
        }

        int currentAlpha = Integer.parseInt(colorPart[3]);
        // The product is truncated toward zero, e.g. alpha 175 with opacity 0.5 gives 87.5 and so
        // 87.
        int newAlpha = (int) (currentAlpha * properties.getOpacity());

        return colorPart[0] + "," + colorPart[1] + "," + colorPart[2] + "," + newAlpha;
    }

    /**
     * Update the control panel size with values from properties or default size
     * if custom size is disabled
     *
     * @throws ClassNotFoundException if ClassManager failed to load class
     */
    private void adjustSize() throws NoSuchMethodException, IllegalAccessException, InstantiationException,
            NoSuchFieldException, InvocationTargetException, ClassNotFoundException {
        // Compact mode forces the status panel as selection, so a compact widget shows the status
        // whatever panel was selected before.
        if (hasCompactDisplay()) {
            currentPanelId = getStatus().getId();
        }

        // For a non-status panel the widget is resized only with custom sizing enabled; otherwise
        // it keeps its previous size.
        if (currentPanelId.equalsIgnoreCase(getStatus().getId())) {
            adjustMainPanelSize();
        } else if (properties.hasCustomSizing()) {
            AndroidBuilder.layouts.adjustSize(widget, properties.getOpenedWidth(), properties.getOpenedHeight());
        }
    }

    /**
     * Update the main panel (containing the status information) size given to
     * or impacted by the control panel. Ensures the status content is properly
     * placed depending on the set orientation
     *
     * @throws ClassNotFoundException if ClassManager failed to load class
     * @throws NoSuchMethodException if Method doesn't exist
     * @throws IllegalAccessException if Method execution fails
     */
    private void adjustMainPanelSize() throws NoSuchMethodException, IllegalAccessException, InstantiationException,
            NoSuchFieldException, InvocationTargetException, ClassNotFoundException {
        // Compact mode draws a square: side length L gives an LxL widget and an (L - 10)x(L - 10)
        // status container.
        if (hasCompactDisplay()) {
            AndroidBuilder.layouts.adjustSize(widget, properties.getCompactSideLength(), properties.getCompactSideLength());
            AndroidBuilder.layouts.adjustSize(statusContainer, properties.getCompactSideLength()
                    - space, properties.getCompactSideLength() - space);
        } else {
            // VERTICAL with opened width 300 gives a 300x80 widget and a 290x70 container; with an
            // online state other than NONE, they grow to 300x190 and 300x180. HORIZONTAL mirrors
            // this on the height axis.
            switch (properties.getOrientation()) {
                case VERTICAL:
                    AndroidBuilder.layouts.adjustSize(widget, properties.getOpenedWidth(), 80);
                    AndroidBuilder.layouts.adjustSize(statusContainer, properties.getOpenedWidth() - space, 70);
                    if (!getStatus().getDevice().getOnlineState().equalsIgnoreCase("NONE")) {
                        AndroidBuilder.layouts.adjustSize(widget, properties.getOpenedWidth(), 190);
                        AndroidBuilder.layouts.adjustSize(statusContainer, properties.getOpenedWidth(), 180);
                    }
                    break;
                case HORIZONTAL:
                    AndroidBuilder.layouts.adjustSize(widget, 80, properties.getOpenedHeight());
                    AndroidBuilder.layouts.adjustSize(statusContainer, 70, properties.getOpenedHeight() - space);
                    if (!getStatus().getDevice().getOnlineState().equalsIgnoreCase("NONE")) {
                        AndroidBuilder.layouts.adjustSize(widget, 190, properties.getOpenedHeight());
                        AndroidBuilder.layouts.adjustSize(statusContainer, 180, properties.getOpenedHeight());
                    }
                    break;
            }

            // Custom sizing overrides the orientation sizes only when the online state is not
            // NONE, using the opened size minus the 10 margin for the container.
            if (properties.hasCustomSizing()) {
                if (!getStatus().getDevice().getOnlineState().equalsIgnoreCase("NONE")) {
                    AndroidBuilder.layouts.adjustSize(widget, properties.getOpenedWidth(), properties.getOpenedHeight());
                    AndroidBuilder.layouts.adjustSize(statusContainer, properties.getOpenedWidth()
                            - space, properties.getOpenedHeight() - space);
                }

            }

            // The auto-compact timer is started only from the expanded status sizing path and only
            // with a positive delay.
            if (properties.getAutoCloseDelay() > 0) {
                manageAutoCompactMode();
            }
        }
    }

    /**
     * Attaches every graphic component of the status panel and finalize its
     * construction.
     *
     * @throws ClassNotFoundException if ClassManager failed to load class
     * @throws AndroidException error during manipulation of Android class
     */
    private void buildStatusPanel() throws NoSuchMethodException, IllegalAccessException, InstantiationException,
            ClassNotFoundException, AndroidException, InvocationTargetException, NoSuchFieldException {

        // A new container on each build; the previous one was removed from widget by clearViews in
        // initializeView.
        statusContainer = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");

        // Alert names map to three colour strings each, in the same "r,g,b,a" form as the
        // background; manageOutputAlert selects among them by name.
        getFlashingAlert().addSupportedAlert("empty", "0,0,0,0", "0,0,0,0", "0,0,0,0");
        getFlashingAlert().addSupportedAlert("output_tray", "0,0,0,0", "255,255,0,255", "0,0,0,0");
        getFlashingAlert().addSupportedAlert("interactive_device", "0,0,0,0", "135,206,250,255", "0,0,0,0");
        getFlashingAlert().addSupportedAlert("both", "255,255,0,255", "135,206,250,255", "0,0,0,0");

        getStatus().attachCompactLed(statusContainer, properties.getCompactSideLength());
        getStatus().attachProgressIndicator(statusContainer, properties.getCompactSideLength());

        // Size offered to the expanded status content, e.g. opened 300x200 gives 290x190.
        Dimension containerSize = new Dimension(properties.getOpenedWidth() - space, properties.getOpenedHeight() - space);

        getStatus().attachTitle(statusContainer, containerSize.getWidth());

        try {
            // The two orientations attach the expanded panel and its progress indicator in
            // opposite order with swapped container sizes; a failure is logged and the container
            // is still added to widget below.
            switch (properties.getOrientation()) {
                case VERTICAL:
                    AndroidBuilder.layouts.adjustSize(statusContainer, 70, 180);
                    getStatus().attachExpandedPanel(statusContainer, this, properties.getOrientation(), containerSize);
                    getStatus().attachExpandedProgressIndicator(statusContainer, containerSize.getWidth());
                    break;
                case HORIZONTAL:
                    AndroidBuilder.layouts.adjustSize(statusContainer, 180, 70);
                    getStatus().attachExpandedProgressIndicator(statusContainer, containerSize.getWidth());
                    getStatus().attachExpandedPanel(statusContainer, this, properties.getOrientation(), containerSize);
                    break;
            }
        } catch (Exception ex) {
            Log.error("Status panel attachment", ex);
        }

        // Visibility and alert state are set before the container is added to the widget.
        updateVisibility();
        manageOutputAlert();

        AndroidBuilder.views.addView(widget, statusContainer);
    }

    /**
     * Update the visibility of the status panel depending on the compact
     * display state
     *
     * @throws ClassNotFoundException if ClassManager failed to load class
     */
    private void updateVisibility() throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException,
            IllegalAccessException {
        // Exactly one of the compact and expanded status views is visible after this call.
        if (hasCompactDisplay()) {
            getStatus().manageCompactVisibility(true);
            getStatus().manageExpandedVisibility(false);
        } else {
            getStatus().manageCompactVisibility(false);
            getStatus().manageExpandedVisibility(true);
        }
    }

    /**
     * The Gluon widget is the bare styled pane built by buildForGluon: it holds no view to update.
     */
    @Override
    protected void refreshForGluon() {
    }

    @Override
    protected void refreshForAndroid() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, ClassNotFoundException {
        // Nothing happens before a build has created widget; the work is posted to the UI thread,
        // and only the status panel gets background, alert and UI mode updates, other panels only
        // being resized.
        if (widget != null) {
            AndroidBuilder.runOnUiThread(() -> {
                try {
                    adjustSize();

                    if (currentPanelId.equalsIgnoreCase(getStatus().getId())) {
                        manageBackground();
                        manageOutputAlert();

                        if (hasCompactDisplay()) {
                            getStatus().updateUi("COMPACT_MODE");
                        } else {
                            getStatus().updateUi("EXPANDED_MODE");
                        }

                        updateVisibility();
                    }
                } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException
                        | InstantiationException | IllegalAccessException | NoSuchFieldException ex) {
                    Log.error("EXCEPTION REFRESH : " + ex, ex);
                }
            });

        }
    }

    /**
     * Opens the last-message dialog after a 250 ms delay on its own daemon timer thread when a
     * dialog is pending.
     */
    private void onRefreshFinished() {
        if (dialogIsWaiting) {
            TimerTask task = new TimerTask() {

                @Override
                public void run() {
                    LastMessageDialog.getInstance().open(getStatus());
                    dialogIsWaiting = false;
                }

            };

            new Timer("DIALOG_OPENING", /* run as daemon */ true).schedule(task, 250);
        }
    }

    /**
     * Active the automatic compact display mode after the configured delay.
     * Reset the mode to compact display and reset the view to the status
     * display
     */
    private void manageAutoCompactMode() {
        // Only one task is pending at a time. After autoCloseDelay milliseconds it switches to
        // compact, selects the status panel and refreshes on the UI thread; since adjustSize then
        // takes the compact branch, this refresh does not schedule another timer.
        if (!timerScheduled) {
            TimerTask task = new TimerTask() {

                @Override
                public void run() {
                    try {
                        AndroidBuilder.runOnUiThread(() -> {
                            setCompactDisplay(true);
                            try {
                                currentPanelId = getStatus().getId();

                                managePanelVisibility();
                                refreshForAndroid();
                            } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException ex) {
                                Log.error("", ex);
                            }

                            // Reset inside the UI task, so requests made while the task is still
                            // queued are ignored.
                            timerScheduled = false;
                        });
                    } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException ex) {
                        Log.error("" + ex);
                    }
                }
            };

            new Timer("AUTO_COMPACT_TIMER", /* run as daemon */ true).schedule(task, properties.getAutoCloseDelay());
            timerScheduled = true;
        }
    }

    /**
     * @return the Touch Gesture Detector related to the current activity
     */
    public Object getGestureDetector() {
        // Created on demand when buildForAndroid's UI-thread creation has not yet run or failed;
        // on failure the error is logged and null is returned.
        if (gestureDetector == null) {
            try {
                gestureDetector = AndroidBuilder.actions.createTouchGestureDetector(widget, ControlPanel.this);
            } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException | InstantiationException ex) {
                Log.error("no gesture available : " + ex.getMessage(), ex);
            }
        }
        return gestureDetector;
    }

    /**
     * Forwards the message to MessageManager, then on a daemon thread clears the device's
     * important-message flag and redraws the expanded status once no error message remains in the
     * list.
     */
    public void receiveMessage(String message, int type, String title, String html, String hintText, String instructions) {
        MessageManager.getInstance().receiveMessage(message, type, title, html, hintText, instructions);

        Thread worker = new Thread(() -> {
            if (!MessageManager.getInstance().containsErrorMessageInList() && getStatus() != null
                    && getStatus().getDevice().isMessageImportant()) {
                getStatus().getDevice().setMessageImportant(false);
                getStatus().updateUi("EXPANDED_MODE");
            }
        });
        worker.setDaemon(true);

        worker.start();
    }

    public void forceDialogsClosing() {
        // Closes each open singleton dialog and remembers it; the checks run in this order, so the
        // last open one is the one reopened.
        if (LastMessageDialog.getInstance().isOpened()) {
            LastMessageDialog.getInstance().forceDialogsClosing();
            dialogToReopenIfRequired = LastMessageDialog.getInstance();
        }

        if (StockDialog.getInstance().isOpened()) {
            StockDialog.getInstance().forceDialogsClosing();
            dialogToReopenIfRequired = StockDialog.getInstance();
        }

        if (SelectHardwareDialog.getInstance().isOpened()) {
            SelectHardwareDialog.getInstance().forceDialogsClosing();
            dialogToReopenIfRequired = SelectHardwareDialog.getInstance();
        }

        if (dialogToReopenIfRequired != null) {
            reopenDialog();
        }
    }

    private void reopenDialog() {
        if (dialogToReopenIfRequired != null) {
            try {
                // Polls every millisecond until the dialog reports closed, blocking the calling
                // thread meanwhile; interrupts are swallowed. It is then reopened and updated, and
                // the field is cleared only if that succeeds.
                while (dialogToReopenIfRequired.isOpened()) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException ex) {
                    }
                }

                dialogToReopenIfRequired.open();
                dialogToReopenIfRequired.updateDialog();
                dialogToReopenIfRequired = null;
            } catch (Exception ex) {
                Log.error("REOPENING DIALOG : " + dialogToReopenIfRequired.getClass().getName(), ex);
            }
        }
    }

    @Override
    public void performSingleTapUp(Object view, Object motionEvent) throws AndroidException {
        float x, y;

        try {
            // Coordinates are read by reflection on android.view.MotionEvent; reflection failures
            // end in the catch below as an INVALID_ACTIVITY AndroidException.
            x = (Float) Class.forName("android.view.MotionEvent").getDeclaredMethod("getX").invoke(motionEvent);
            y = ((Float) Class.forName("android.view.MotionEvent").getDeclaredMethod("getY").invoke(motionEvent)).floatValue();

            // With an important-message view present, a tap inside it on the status panel opens
            // the last-message dialog and loads its messages 250 ms later; a tap elsewhere on the
            // widget toggles compact mode on the status panel or is forwarded to the selected
            // IconPanel.
            if (getStatus().getImportantMessageView() != null) {
                if (AndroidBuilder.views.contains(getStatus().getImportantMessageView(), (int) x, (int) y)) {
                    if (currentPanelId.equalsIgnoreCase(getStatus().getId())) {
                        LastMessageDialog.getInstance().open(getStatus());

                        TimerTask task = new TimerTask() {

                            @Override
                            public void run() {
                                LastMessageDialog.getInstance().loadLastMessages();
                            }
                        };

                        new Timer("DIALOG_OPENING", /* run as daemon */ true).schedule(task, 250);
                    }
                } else if (view.equals(widget)) {
                    if (currentPanelId.equalsIgnoreCase(getStatus().getId())) {
                        setCompactDisplay(!hasCompactDisplay());
                        // After toggling, the selection is taken back from the navigation
                        // indicator, and the refresh re-sizes the widget for the new mode.
                        currentPanelId = navigationIndicator.getCurrentActive();
                        managePanelVisibility();
                        refreshForAndroid();
                    } else {
                        IconPanel currentPanel;
                        for (AbstractLayout panel : panels) {
                            // Only an IconPanel whose id matches the selection receives the tap;
                            // other panel types ignore it.
                            if (currentPanelId.equalsIgnoreCase(panel.getId()) && panel instanceof IconPanel) {
                                currentPanel = (IconPanel) panel;
                                currentPanel.performSingleTapUp(view, motionEvent);
                            }
                        }
                    }
                }
            } else {
                // Without an important-message view, only the compact/expanded toggle of the
                // status panel is handled.
                if (view.equals(widget) && currentPanelId.equalsIgnoreCase(getStatus().getId())) {
                    setCompactDisplay(!hasCompactDisplay());
                    currentPanelId = navigationIndicator.getCurrentActive();
                    managePanelVisibility();
                    refreshForAndroid();
                }
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException | InstantiationException ex) {
            throw new AndroidException(AndroidError.INVALID_ACTIVITY.withExtraMessage(ex.getMessage()));
        }
    }

    @Override
    public void performClick(Object widget) throws AndroidException {
        // Nothing to do on click
    }

    @Override
    public void performSwipeLeft(Object widget) throws AndroidException {
        // Swipes are ignored in compact mode or when they come from another view; left moves to
        // the next panel (1) and right to the previous one (-1).
        if (widget.equals(this.widget) && !hasCompactDisplay()) {
            performSwipeAction(1);
        }
    }

    @Override
    public void performSwipeRight(Object widget) throws AndroidException {
        if (widget.equals(this.widget) && !hasCompactDisplay()) {
            performSwipeAction(-1);
        }
    }

    /**
     * The swipe observer is notified first, even when the swipe is then blocked by a locked panel.
     */
    private void performSwipeAction(int action) {
        if (getSwipeObserver() != null) {
            getSwipeObserver().onSwipeDetected();
        }

        try {
            boolean locked = false;
            // The lock is read from the IconPanel matching the current id; any other selected
            // panel type counts as unlocked.
            for (AbstractLayout panel : panels) {
                if (panel instanceof IconPanel && panel.getId().equalsIgnoreCase(currentPanelId)) {
                    locked = ((IconPanel) panel).isLocked();
                }
            }

            // A locked IconPanel blocks user swipes, but automatic swipes triggered after an
            // activity change bypass the lock. isAutomaticAction is cleared after that automatic
            // swipe, so later user swipes respect the lock again.
            if (locked && !isAutomaticAction) {
                Log.info("NO SWIPE LOCKED");
            } else {

                if (action < 0) {
                    // Neighbour ids come from AbstractLayout over the current panels list; an
                    // action of 0 keeps the selection and only refreshes.
                    currentPanelId = AbstractLayout.getPreviousId(panels, currentPanelId);
                } else if (action > 0) {
                    currentPanelId = AbstractLayout.getNextId(panels, currentPanelId);
                }

                navigationIndicator.setActiveId(currentPanelId);

                managePanelVisibility();
                refreshForAndroid();
            }
        } catch (Exception ex) {
            // On any failure, the selection falls back to the status panel and the view is
            // refreshed.
            Log.error("SWIPE ACTION EXCEPTION : " + ex.getMessage(), ex);
            try {
                currentPanelId = getStatus().getId();
                navigationIndicator.setActiveId(currentPanelId);

                managePanelVisibility();
                refreshForAndroid();
            } catch (Exception e) {
                Log.error("SWIPE INIT EXCEPTION : " + e.getMessage(), ex);
            }
        }
    }

    @Override
    public void doOnActivityChanged() {
        try {
            AndroidBuilder.runOnUiThread(() -> {
                if (properties.getOrientation().equals(Orientation.AUTO)) {
                    int currentOrientation = AndroidBuilder.orientation.getCurrentOrientation();

                    // 1 = portrait, 2 = landscape
                    switch (currentOrientation) {
                        case 1:
                            Log.info("INIT AUTO PORTRAIT");
                            properties.withOrientation(Orientation.VERTICAL);
                            break;
                        case 2:
                            Log.info("INIT AUTO LANDSCAPE");
                            properties.withOrientation(Orientation.HORIZONTAL);
                            break;
                    }
                }

                if (widget != null) {
                    try {
                        // initializeView calls adjustSize again after rebuilding the status
                        // container, so the container created there is the one that ends up sized.
                        adjustSize();
                        initializeView();
                    } catch (Exception ex) {
                        Log.error("EXCEPTION ON REFRESH CONTROL PANEL", ex);
                    }

                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            if (!currentPanelId.equalsIgnoreCase(getStatus().getId())) {

                                for (AbstractLayout panel : panels) {
                                    if (panel.getId().equalsIgnoreCase(currentPanelId)) {
                                        try {
                                            AndroidBuilder.runOnUiThread(() -> {
                                                try {
                                                    if (panel.getId().equalsIgnoreCase(IconCm.PANEL_STOCKS_ID)) {
                                                        isAutomaticAction = true;
                                                        performSwipeRight(widget);
                                                    } else if (panel.getId().equalsIgnoreCase(IconCm.PANEL_ADMINISTRATION_ID)) {
                                                        isAutomaticAction = true;
                                                        performSwipeLeft(widget);
                                                    }
                                                } catch (Exception ex) {
                                                    Log.error("", ex);
                                                }
                                                // Cleared inside the same UI task as the swipe,
                                                // after the swipe or its failure, so later user
                                                // swipes see the lock again.
                                                isAutomaticAction = false;
                                            });

                                        } catch (Exception ex) {
                                            Log.error("", ex);
                                        }
                                    }
                                }
                            }
                        }
                    };

                    new Timer("REFRESH ORIENTATION TIMER", /* run as daemon */ true).schedule(task, 50);
                }
            });
        } catch (Exception ex) {
            Log.error("Unable to update activity", ex);
        }
    }

    /**
     * Remove every panel except the status panel
     *
     */
    public void clearExtraPanel() {
        // Removes non-status panels from the list only; their views and navigation ids stay until
        // the next initializeView or managePanelVisibility.
        ArrayList<AbstractLayout> toRemove = new ArrayList<>();

        for (AbstractLayout panel : panels) {
            if (!panel.equals(getStatus())) {
                toRemove.add(panel);
            }
        }

        panels.removeAll(toRemove);
    }

    /**
     * @return the panels of the Control Panel
     */
    public CopyOnWriteArrayList<AbstractLayout> getPanels() {
        return panels;
    }

    /**
     * @return the hasUser
     */
    public boolean hasUser() {
        return hasUser;
    }

    /**
     * @param hasUser the hasUser to set
     */
    public void setHasUser(boolean hasUser) {
        this.hasUser = hasUser;
    }

    /**
     * select the main panel
     */
    public void selectDefaultPanel() {
        try {
            currentPanelId = getStatus().getId();
            try {
                // If the status id can't be activated, it is registered and activated again; a
                // second failure reaches the WidgetException handler below.
                navigationIndicator.setActiveId(getStatus().getId());
            } catch (WidgetException ex) {
                navigationIndicator.registerPanelForNavigation(getStatus().getId());
                navigationIndicator.setActiveId(getStatus().getId());
            }

            // Refresh reaches the view only once widget exists, see refreshForAndroid.
            refreshForAndroid();
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException
                | ClassNotFoundException ex) {
            Log.error("CAN'T SELECT DEFAULT PANEL", ex);
        } catch (WidgetException e) {
            e.handle();
        }
    }

    /**
     * @return the swipe observer
     */
    public SwipeObserver getSwipeObserver() {
        return swipeObserver;
    }

    /**
     * @param observer the observer to set
     */
    public void setSwipeObserver(SwipeObserver observer) {
        this.swipeObserver = observer;
    }

    /**
     * Reports whether the event point, read by reflection from MotionEvent, lies inside widget;
     * any exception is logged and yields false.
     */
    public boolean isMotionFromWidget(Object event) {
        try {
            float x = ((Float) Class.forName("android.view.MotionEvent").getDeclaredMethod("getX").invoke(event)).floatValue();
            float y = ((Float) Class.forName("android.view.MotionEvent").getDeclaredMethod("getY").invoke(event)).floatValue();

            if (AndroidBuilder.views.contains(widget, (int) x, (int) y)) {
                return true;
            }
        } catch (Exception ex) {
            Log.error("Exception : " + ex, ex);
        }

        return false;
    }
    
    public void setHasValidLicense(boolean valid) {
        // Uses the status field directly rather than getStatus, so the status panel must already
        // exist when this is called.
        status.setHasValidLicense(valid, hasCompactDisplay());
    }

    /**
     * Null before a build, a styled Pane after buildForGluon, and the Android container after
     * buildForAndroid.
     */
    public Object getWidget() {
        return widget;
    }

}
