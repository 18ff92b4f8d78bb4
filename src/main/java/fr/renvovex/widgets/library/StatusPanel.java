/*
 * Builds and updates a status panel of LED images, labels and progress bars through reflective
 * AndroidBuilder calls, driven by the single DeviceStatus object it owns. Each attach method
 * creates a view, gives it an id equal to its position in the indicators array and stores it in
 * the components map under that entry, so the visibility and update methods later find views by
 * index. attachTitle and attachExpandedProgressIndicator have to run before attachExpandedPanel,
 * because the expanded panel's height subtracts the sizes they record. updateUi posts work to the
 * UI thread and either recolors the compact LED or relabels and recolors each expanded row,
 * collecting flashing LEDs and restarting them together. LED image paths are chosen from device
 * state strings such as YES, PARTIALLY, NO and NONE.
 */
package fr.renvovex.widgets.library;

import fr.renvovex.android.libraries.event.AndroidClickHandler;
import fr.renvovex.android.libraries.exceptions.AndroidException;
import fr.renvovex.android.libraries.model.Dimension;
import fr.renvovex.android.libraries.utils.AndroidBuilder;
import fr.renvovex.android.libraries.utils.AndroidLed;
import fr.renvovex.android.libraries.utils.AndroidSize;
import fr.renvovex.core.logs.Log;
import fr.renvovex.i18n.model.I18nString;
import fr.renvovex.widgets.layouts.AbstractLayout;
import fr.renvovex.widgets.model.DeviceStatus;
import fr.renvovex.widgets.model.Orientation;
import fr.renvovex.widgets.model.PanelState;
import fr.renvovex.widgets.shared.MessageApp;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Views live in components and LED helpers in expandedLedList, both keyed by indicator names;
 * every state check reads deviceStatus afresh instead of caching values.
 */
public class StatusPanel extends AbstractLayout {
    /**
     * Both mode strings are final fields with constant initializers, which makes them constant
     * variables that updateUi can use as case labels; COMPACT_MODE is also passed to isFlashingLed
     * as if it were a label.
     */
    public final String COMPACT_MODE = "COMPACT_MODE";
    public final String EXPANDED_MODE = "EXPANDED_MODE";
    /**
     * In milliseconds, as passed to startFlashing: the fast period is used for offline, door-open
     * and important-message states on the compact LED, and it is also the delay before
     * synchronized restarts.
     */
    public final int FAST_FLASH_FREQUENCY = 250;
    /**
     * The slow period is used for stock warnings on the compact LED and for every expanded-row
     * LED.
     */
    public final int SLOW_FLASH_FREQUENCY = 500;

    private final int nbLed = 7;
    private final DeviceStatus deviceStatus;
    /**
     * One LED helper per expanded row, filled by addAndroidRow and read by updateExpandedLed and
     * getCompactLedColor.
     */
    private final Map<String, AndroidLed> expandedLedList = new ConcurrentHashMap<>();
    /**
     * updateIfOnline clears this list before the rows are refreshed, and updateExpandedLed then
     * adds each LED that should flash, so startSynchronizedFlashing can restart them in phase.
     */
    private final ArrayList<AndroidLed> flashingLedList = new ArrayList<>();
    /**
     * Maps indicator names to the created views; a missing entry makes the visibility and update
     * methods skip that indicator.
     */
    private final ConcurrentHashMap<String, Object> components = new ConcurrentHashMap<>();
    /**
     * All three sizes start at zero, so if the title or large progress bar was never attached,
     * attachExpandedPanel subtracts nothing for it.
     */
    private Dimension currentExpandedSize = new Dimension(0, 0);
    private Dimension titleSize = new Dimension(0, 0);
    private Dimension expandedProgressBarSize = new Dimension(0, 0);
    /**
     * Its density decides the translation offsets used for rotated labels and LEDs in horizontal
     * rows.
     */
    private AndroidSize deviceSize = new AndroidSize();
    /**
     * Set by attachExpandedPanel; addAndroidRow, getExpandedLedLength and updateExpandedLed all
     * switch on it, so rows must not be built or updated before it is set.
     */
    private Orientation currentOrientation;
    private PanelState currentState = PanelState.OFFLINE;
    /**
     * When false, setHasValidLicense posts an expanded refresh.
     */
    private boolean isCompact = false;
    /**
     * Written by updateUi before it dispatches, and read by manageExpandedVisibility.
     */
    private String currentMode = "";
    /**
     * Holds the container of the last boolean, non-flashing row, the only kind that gets the click
     * handler; in attachExpandedPanel that is the URGENT_MESSAGE row.
     */
    private Object importantMessageView;

    /**
     * Order matters: the index is both the view id and the lookup key, with 0 the compact LED, 1
     * the small progress bar, 2 the title, 3 to 9 the expanded rows in the same order as the
     * fallback in getIndexForLabel, and 10 the large progress bar.
     */
    private final String[] indicators = {"Compact_led", "Small_progress_bar", "Title", "MessageApp.READY",
            "MessageApp.DEPOSITS", "MessageApp.DOORS", "MessageApp.CLAIM", "MessageApp.LOW_STOCK",
            "MessageApp.HIGH_STOCK", "MessageApp.URGENT_MESSAGE", "Large_progress_bar"};
    /**
     * Created by attachCompactLed; updateCompactLed and updateIfOnline check it for null before
     * use.
     */
    private AndroidLed reducedLed;

    /***************************************************************************************************************************************************************
     *
     * ATTACH PRIMARY COMPONENTS
     *
     **************************************************************************************************************************************************************/
    public StatusPanel() {
        super("STATUS_PANEL");
        // The only DeviceStatus instance; other code reads and changes device state through
        // getDevice.
        deviceStatus = new DeviceStatus();
    }

    @Override
    public Object getLayoutForAndroid() {
        return null;
    }

    @Override
    public void refresh() {

    }

    /**
     * Creates the title label with the NOT_CONNECTED text and records titleSize as panelWidth by
     * 25, which attachExpandedPanel later subtracts from the panel height.
     */
    public synchronized void attachTitle(Object panel, int panelWidth)
            throws NoSuchMethodException, IllegalAccessException, InstantiationException, NoSuchFieldException,
            InvocationTargetException, ClassNotFoundException, AndroidException {

        final Object title = AndroidBuilder.widgets.getLabel(MessageApp.NOT_CONNECTED.toString());
        final int titleHeight = 25;
        titleSize = new Dimension(panelWidth, titleHeight);
        AndroidBuilder.widgets.setTextColor(title, "255,255,255,255");
        AndroidBuilder.layouts.setGravity(title, "CENTER");

        AndroidBuilder.layouts.adjustSize(title, titleSize.getWidth(), titleSize.getHeight());
        // Id 2 matches indicators[2], the entry whose text updateIfOnline replaces with STATUS.
        AndroidBuilder.views.setId(title, 2);
        AndroidBuilder.views.setTranslationY(title, 5f);
        components.put(indicators[2], title);
        AndroidBuilder.views.addView(panel, title);
    }

    /**
     * Creates the compact LED at half the component height with integer division, so a height of
     * 61 gives an LED size of 30.
     */
    public void attachCompactLed(Object panel, int componentHeight)
            throws NoSuchMethodException, IllegalAccessException, InstantiationException, NoSuchFieldException,
            InvocationTargetException, ClassNotFoundException, AndroidException {

        // reducedLed has to be assigned before getCompactLedColor runs on the next line, because
        // that method's fallback branch calls stopFlashingIfRequired on it.
        reducedLed = new AndroidLed(componentHeight / 2);
        final Object compact = reducedLed.getImage(getCompactLedColor());
        AndroidBuilder.views.setId(compact, 0);
        components.put(indicators[0], compact);
        AndroidBuilder.views.addView(panel, compact);
    }

    /**
     * Creates the small progress bar, panelHeight / 2 + 10 wide and 10 high, so a panel height of
     * 80 gives 50 by 10.
     */
    public void attachProgressIndicator(Object panel, int panelHeight)
            throws NoSuchMethodException, IllegalAccessException, InstantiationException, NoSuchFieldException,
            InvocationTargetException, ClassNotFoundException, AndroidException {

        // android.R.attr.progressBarStyleHorizontal
        final Object progress = AndroidBuilder.widgets.getProgressIndicator(16842872);
        int smallLoaderSize = 10;
        AndroidBuilder.layouts.adjustSize(progress, (panelHeight / 2) + smallLoaderSize, smallLoaderSize);
        AndroidBuilder.widgets.setProgressIndicatorColor(progress, "255,255,255,255");
        AndroidBuilder.views.setId(progress, 1);
        components.put(indicators[1], progress);
        AndroidBuilder.views.addView(panel, progress);
    }

    /**
     * Creates the large progress bar at 80 percent of the panel width, truncated, and 10 high, so
     * a width of 501 gives 400 by 10; attachExpandedPanel subtracts its height.
     */
    public void attachExpandedProgressIndicator(Object panel, int panelWidth)
            throws NoSuchMethodException, IllegalAccessException, InstantiationException, NoSuchFieldException,
            InvocationTargetException, ClassNotFoundException, AndroidException {

        // android.R.attr.progressBarStyleHorizontal
        final Object progress = AndroidBuilder.widgets.getProgressIndicator(16842872);
        final int progressLoaderSize = 10;
        final double progressWidthProportion = 0.8;
        expandedProgressBarSize = new Dimension((int) (panelWidth * progressWidthProportion), progressLoaderSize);
        AndroidBuilder.layouts.adjustSize(progress, expandedProgressBarSize.getWidth(), expandedProgressBarSize.getHeight());
        AndroidBuilder.widgets.setProgressIndicatorColor(progress, "255,255,255,255");
        AndroidBuilder.views.setId(progress, 10);
        components.put(indicators[10], progress);
        AndroidBuilder.views.addView(panel, progress);
    }

    /**
     * Computes the space left for rows and builds the seven expanded rows inside one sub-container
     * whose direction follows the orientation; any orientation other than VERTICAL or HORIZONTAL
     * adds no rows.
     */
    public void attachExpandedPanel(Object panel, final AndroidClickHandler handler, Orientation orientation,
                                    Dimension panelSize)
            throws NoSuchMethodException, IllegalAccessException, InstantiationException, NoSuchFieldException,
            InvocationTargetException, ClassNotFoundException, AndroidException {

        deviceSize = new AndroidSize();
        // Example: a 400 by 300 panel with a 25 high title and a 10 high progress bar leaves 400
        // by 265 for the rows.
        currentExpandedSize = new Dimension(panelSize.getWidth(), panelSize.getHeight() - (titleSize.getHeight()
                + expandedProgressBarSize.getHeight()));

        currentOrientation = orientation;
        final Object leftSubPanel;
        switch (currentOrientation) {
            case VERTICAL:
                leftSubPanel = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");
                break;
            case HORIZONTAL:
                leftSubPanel = AndroidBuilder.layouts.getContainer("CENTER_HORIZONTAL", "HORIZONTAL");
                break;
            default:
                leftSubPanel = null;
                break;
        }
        if (leftSubPanel != null) {
            AndroidBuilder.views.addView(panel, leftSubPanel);
            AndroidBuilder.views.setBackgroundColor(leftSubPanel, "0,0,0,0");
            // The first four rows pass tri-state strings, so isBoolean is false; the stock rows
            // pass booleans as "true" or "false" with canFlash set, which turns true into yellow,
            // and the urgent row is a non-flashing boolean, which turns true into red and gets the
            // click handler.
            addAndroidRow(leftSubPanel, handler, MessageApp.READY, getDevice().getOnlineState(), false, false);
            addAndroidRow(leftSubPanel, handler, MessageApp.DEPOSITS, getDevice().getDepositOpenedState(), false, false);
            addAndroidRow(leftSubPanel, handler, MessageApp.DOORS, getDevice().getDoorClosedState(), false, false);
            addAndroidRow(leftSubPanel, handler, MessageApp.CLAIM, getDevice().getClaimedState(), false, false);
            addAndroidRow(leftSubPanel, handler, MessageApp.LOW_STOCK, getDevice().isLowStock() + "", true, true);
            addAndroidRow(leftSubPanel, handler, MessageApp.HIGH_STOCK, getDevice().isHighStock() + "", true, true);
            addAndroidRow(leftSubPanel, handler, MessageApp.URGENT_MESSAGE, getDevice().isMessageImportant() + "", true, false);
        }
    }

    /**
     * Builds one row from a label, an LED image and a container, sized from currentExpandedSize
     * and laid out by currentOrientation; rows that map to an indicator index start hidden until a
     * visibility method shows them.
     */
    private void addAndroidRow(Object panel, final AndroidClickHandler handler, final I18nString label, String value,
                               boolean isBoolean, boolean canFlash)
            throws NoSuchMethodException, IllegalAccessException, InstantiationException, NoSuchFieldException,
            InvocationTargetException, ClassNotFoundException, AndroidException {

        // The two leading spaces become part of the displayed text; updateExpandedLed trims them
        // away before comparing the text with MessageApp labels.
        final Object text = AndroidBuilder.widgets.getLabel("  " + label);
        Object container;
        // Example: a vertical layout with a 265 high area gives an LED length of 265 / 8 = 33.
        final int ledHeight = getExpandedLedLength(currentExpandedSize);
        AndroidBuilder.widgets.setTextColor(text, "255,255,255,255");

        switch (currentOrientation) {
            case VERTICAL:
                // Example: width 400 and ledHeight 33 give a 360 by 35 container and a text box
                // 288 wide and 33 high.
                Dimension containerSize = new Dimension((int) (currentExpandedSize.getWidth() * 0.9), ledHeight + 2);
                container = AndroidBuilder.layouts.getContainer("CENTER", "HORIZONTAL");
                AndroidBuilder.layouts.adjustSize(text, containerSize.getWidth() * 4 / 5, ledHeight);
                AndroidBuilder.layouts.adjustSize(container, containerSize.getWidth(), containerSize.getHeight());
                break;
            case HORIZONTAL:
                // Example: width 400 and ledHeight 50 give a containerSize of 320 by 52.
                containerSize = new Dimension((int) (currentExpandedSize.getWidth() * 0.8), ledHeight + 2);
                container = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");
                // Width and height are passed swapped, so the container is 52 wide and 320 high
                // and the row stands upright with the label rotated by -90 degrees.
                AndroidBuilder.layouts.adjustSize(container, containerSize.getHeight(), containerSize.getWidth());
                AndroidBuilder.layouts.adjustSize(text, containerSize.getWidth() * 2 / 3, ledHeight);
                AndroidBuilder.views.setRotation(text, -90);
                if (deviceSize.getDensity() > 1.5f) {
                    // The upward shift grows by 25 for each density unit above 1.5; density 3.0
                    // gives -(25 + 37.5) = -62.5, which the int cast truncates to -62.
                    AndroidBuilder.views.setTranslationY(text, (int) -(25 + (((deviceSize.getDensity() - 1.5f)) * 25)));
                } else {
                    AndroidBuilder.views.setTranslationY(text, -25f);
                }
                break;
            default:
                container = null;
                break;
        }

        if (container != null) {
            AndroidBuilder.views.setBackgroundColor(container, "0,0,0,0");
            // Only boolean rows that cannot flash are clickable; if more than one is built,
            // importantMessageView keeps the last.
            if (isBoolean && !canFlash) {
                AndroidBuilder.actions.manageClick(container, handler);
                importantMessageView = container;
            }
            // The LED is ledHeight - 1, one less than the label height and three less than the
            // container height.
            final AndroidLed currentLed = new AndroidLed(ledHeight - 1);
            Object icon;

            // While the device is claimed by another user, every row except the one whose value
            // equals the claim state gets its image with the extra color filter; the claim row
            // itself shows the plain red image.
            if (getDevice().getClaimedState().equalsIgnoreCase("IN_USE_BY_ANOTHER") &&
                    !value.equalsIgnoreCase(getDevice().getClaimedState())) {
                icon = currentLed.getImageWithColorFilter(getLedColorForValue(value, isBoolean, canFlash), "0,0,0,102");
            } else {
                icon = currentLed.getImage(getLedColorForValue(value, isBoolean, canFlash));
            }


            // The check uses the label's own text, not the padded display string, so it matches
            // the MessageApp comparisons in isFlashingLed.
            if (isFlashingLed(label.toString())) {
                currentLed.manageFlashingLed(icon, getLedColorForValue(value, isBoolean, canFlash), "0,0,0,102");
                currentLed.startFlashing(new Date(), SLOW_FLASH_FREQUENCY);
            }
            // A label with no index (-1) still gets a row, but it has no id, is not stored in
            // components, is not hidden and its LED is not tracked, so later updates never touch
            // it.
            final int labelIndex = getIndexForLabel(label);
            if (labelIndex >= 0) {
                AndroidBuilder.views.setId(container, labelIndex);
                components.put(indicators[labelIndex], container);
                // View.GONE
                AndroidBuilder.views.setVisibility(container, 8);
                expandedLedList.put(indicators[labelIndex], currentLed);
            }

            // The child order set here is the one updateExpandedLed relies on: in vertical rows
            // the LED is child 0 and the label child 1, and in horizontal rows it is the other way
            // round.
            switch (currentOrientation) {
                case VERTICAL:
                    AndroidBuilder.views.addView(container, icon);
                    AndroidBuilder.views.addView(container, text);
                    break;
                case HORIZONTAL:
                    AndroidBuilder.views.addView(container, text);
                    try {
                        // The build level and the Q constant are read reflectively; any exception,
                        // such as those classes being absent, falls back to the same 30 offset
                        // used below.
                        final int apiLevel = (int) Class.forName("android.os.Build$VERSION").getDeclaredField("SDK_INT").get(null);
                        // From API level Q, dense screens need a larger offset for the LED
                        if (apiLevel >= (int) (Class.forName("android.os.Build$VERSION_CODES").getDeclaredField("Q").get(null))) {
                            if (deviceSize.getDensity() > 1.5f) {
                                AndroidBuilder.views.setTranslationY(icon, 60);
                            } else {
                                AndroidBuilder.views.setTranslationY(icon, 30);
                            }
                        } else {
                            AndroidBuilder.views.setTranslationY(icon, 30);
                        }
                    } catch (Exception e) {
                        AndroidBuilder.views.setTranslationY(icon, 30);
                    }
                    AndroidBuilder.views.addView(container, icon);
                    break;
                default:
                    break;
            }
            AndroidBuilder.views.addView(panel, container);
        }
    }

    /**
     * Returns one eighth of the expanded height for vertical layouts or of the width for
     * horizontal ones, so a horizontal width of 400 gives 50; any other orientation gives 0.
     */
    private int getExpandedLedLength(Dimension expandedSize) {
        int ledLength;
        switch (currentOrientation) {
            case VERTICAL:
                ledLength = expandedSize.getHeight();
                break;
            case HORIZONTAL:
                ledLength = expandedSize.getWidth();
                break;
            default:
                ledLength = 0;
                break;
        }
        return ledLength / 8;
    }

    /**
     * First compares the label key with each indicators entry ignoring case; if none matches, it
     * falls back to equality with the MessageApp constants, mapping them to 3 to 9 in indicators
     * order, and returns -1 for anything else.
     */
    private int getIndexForLabel(I18nString label) {
        for (int i = 0; i < indicators.length; i++) {
            if (indicators[i].equalsIgnoreCase(label.getKey())) {
                return i;
            }
        }
        // SPECIFIC CASE OF TRANSLATION
        if (label.equals(MessageApp.READY)) {
            return 3;
        } else if (label.equals(MessageApp.DEPOSITS)) {
            return 4;
        } else if (label.equals(MessageApp.DOORS)) {
            return 5;
        } else if (label.equals(MessageApp.CLAIM)) {
            return 6;
        } else if (label.equals(MessageApp.LOW_STOCK)) {
            return 7;
        } else if (label.equals(MessageApp.HIGH_STOCK)) {
            return 8;
        } else if (label.equals(MessageApp.URGENT_MESSAGE)) {
            return 9;
        }
        return -1;
    }

    /**
     * Checks in priority order: online NO gives red, an interactive device YES or PARTIALLY gives
     * light blue, deposits opened YES or PARTIALLY gives yellow, and online YES or PARTIALLY gives
     * green. For example, online YES with deposits PARTIALLY returns yellow, because deposits are
     * checked first.
     */
    private String getCompactLedColor() {
        if (getDevice().getOnlineState().equalsIgnoreCase("NO")) {
            return "/leds/ledred.png";
        } else if (getDevice().getInteractiveDeviceActivated().equalsIgnoreCase("YES") ||
                getDevice().getInteractiveDeviceActivated().equalsIgnoreCase("PARTIALLY")) {
            return "/leds/ledlightblue.png";
        } else if (getDevice().getDepositOpenedState().equalsIgnoreCase("YES") ||
                getDevice().getDepositOpenedState().equalsIgnoreCase("PARTIALLY")) {
            return "/leds/ledyellow.png";
        } else if (getDevice().getOnlineState().equalsIgnoreCase("YES") ||
                getDevice().getOnlineState().equalsIgnoreCase("PARTIALLY")) {
            return "/leds/ledlightgreen.png";
        } else {
            // In the fallback case, such as an online state of NONE, this getter also stops the
            // compact LED and every tracked expanded LED from flashing before returning purple; it
            // needs reducedLed to be set.
            reducedLed.stopFlashingIfRequired();
            for (String restartingIndicator : expandedLedList.keySet()) {
                if (expandedLedList.get(restartingIndicator) != null) {
                    expandedLedList.get(restartingIndicator).stopFlashingIfRequired();
                }
            }
            return "/leds/ledpurple.png";
        }
    }

    /**
     * A value of NONE, ignoring case, always gives purple; an online state of NONE also gives
     * purple, except for boolean rows that cannot flash, which keep their own color so the urgent
     * row stays readable.
     */
    private String getLedColorForValue(String stateValue, boolean isBooleanLabel, boolean canFlash) {
        if (stateValue.equalsIgnoreCase("NONE")) {
            return "/leds/ledpurple.png";
        } else if (getDevice().getOnlineState().equalsIgnoreCase("NONE") && (!isBooleanLabel || canFlash)) {
            return "/leds/ledpurple.png";
        }
        // The switches below are case-sensitive. Boolean rows map true to yellow if they can flash
        // or red otherwise, and false to green; other rows map YES, PARTIALLY and NO to green,
        // yellow and red.
        if (isBooleanLabel) {
            switch (stateValue) {
                case "true":
                    if (canFlash) {
                        return "/leds/ledyellow.png";
                    } else {
                        return "/leds/ledred.png";
                    }
                case "false":
                    return "/leds/ledlightgreen.png";
                default:
                    break;
            }
        } else {
            switch (stateValue) {
                case "YES":
                    return "/leds/ledlightgreen.png";
                case "PARTIALLY":
                    return "/leds/ledyellow.png";
                case "NO":
                    return "/leds/ledred.png";
                default:
                    break;
            }
        }
        // Values no switch above matched end here, so the claim row's FREE gives light blue,
        // IN_USE_BY_MYSELF green and IN_USE_BY_ANOTHER red; anything else is purple.
        switch (stateValue) {
            case "IN_USE_BY_MYSELF":
                return "/leds/ledlightgreen.png";
            case "IN_USE_BY_ANOTHER":
                return "/leds/ledred.png";
            case "FREE":
                return "/leds/ledlightblue.png";
            default:
                break;
        }
        return "/leds/ledpurple.png";
    }

    /***************************************************************************************************************************************************************
     *
     * UPDATE LED COMPONENTS
     *
     **************************************************************************************************************************************************************/
    public DeviceStatus getDevice() {
        return deviceStatus;
    }

    public Object getImportantMessageView() {
        // Stays null until attachExpandedPanel has built a clickable row.
        return importantMessageView;
    }

    /**
     * For COMPACT_MODE, any of offline NO, door NO, an important message, high stock or low stock
     * makes the LED flash. Among row labels, only READY, DEPOSITS (which needs pending deposits
     * and an opened state of YES or PARTIALLY) and URGENT_MESSAGE can flash; every other label,
     * the stock rows included, returns false.
     */
    private boolean isFlashingLed(String label) {
        if (label.equalsIgnoreCase(COMPACT_MODE)) {
            return getDevice().getOnlineState().equalsIgnoreCase("NO") ||
                    getDevice().getDoorClosedState().equalsIgnoreCase("NO") ||
                    getDevice().isMessageImportant() ||
                    getDevice().isHighStock() || getDevice().isLowStock();
        } else if (label.equalsIgnoreCase(MessageApp.READY.toString())) {
            return getDevice().getOnlineState().equalsIgnoreCase("NO");
        } else if (label.equalsIgnoreCase(MessageApp.DEPOSITS.toString())) {
            return getDevice().hasPendingDeposits() && (getDevice().getDepositOpenedState().equalsIgnoreCase("YES") ||
                    getDevice().getDepositOpenedState().equalsIgnoreCase("PARTIALLY"));
        } else if (label.equalsIgnoreCase(MessageApp.URGENT_MESSAGE.toString())) {
            return getDevice().isMessageImportant();
        }
        return false;
    }

    public void manageCompactVisibility(boolean isVisible)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {

        // Ids 0 and 1 match attachCompactLed and attachProgressIndicator; the small bar is shown
        // only while the device is starting.
        manageSimpleVisibility(isVisible, 0);
        manageProgressVisibility(isVisible, 1);
    }

    public void manageExpandedVisibility(boolean isVisible)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {

        // The title and READY row follow isVisible directly, rows 4 to 9 are hidden whenever the
        // online state is NONE, and the large progress bar is shown only while the device is
        // starting.
        if (currentMode.equalsIgnoreCase(EXPANDED_MODE)) {
            manageSimpleVisibility(isVisible, 2);
            manageSimpleVisibility(isVisible, 3);
            manageOptionalVisibility(isVisible, 4);
            manageOptionalVisibility(isVisible, 5);
            manageOptionalVisibility(isVisible, 6);
            manageOptionalVisibility(isVisible, 7);
            manageOptionalVisibility(isVisible, 8);
            manageOptionalVisibility(isVisible, 9);
            manageProgressVisibility(isVisible, 10);
        } else {
            manageSimpleVisibility(isVisible, 2);
            manageSimpleVisibility(isVisible, 3);
            manageOptionalVisibility(isVisible, 4);
            manageOptionalVisibility(isVisible, 5);
            manageOptionalVisibility(isVisible, 6);
            manageOptionalVisibility(isVisible, 7);
            manageOptionalVisibility(isVisible, 8);
            manageOptionalVisibility(isVisible, 9);
            manageProgressVisibility(isVisible, 10);
        }
    }

    /**
     * Unattached indicators are skipped; tag must be a valid index into indicators (0 to 10) or
     * the array access throws.
     */
    public void manageSimpleVisibility(boolean isVisible, int tag)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        if (components.get(indicators[tag]) != null) {
            final int visibility = getVisibility(isVisible);
            AndroidBuilder.views.setVisibility(components.get(indicators[tag]), visibility);
        }
    }

    public void manageOptionalVisibility(boolean isVisible, int tag)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        if (components.get(indicators[tag]) != null) {
            // An online state of NONE forces the row hidden whatever isVisible asks for.
            if (getDevice().getOnlineState().equalsIgnoreCase("NONE")) {
                AndroidBuilder.views.setVisibility(components.get(indicators[tag]), getVisibility(false));
            } else {
                AndroidBuilder.views.setVisibility(components.get(indicators[tag]), getVisibility(isVisible));
            }
        }
    }

    public void manageProgressVisibility(boolean isVisible, int tag)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        if (components.get(indicators[tag]) != null) {
            // Outside the starting phase the bar is hidden even when isVisible is true.
            if (getDevice().isStarting()) {
                AndroidBuilder.views.setVisibility(components.get(indicators[tag]), getVisibility(isVisible));
            } else {
                AndroidBuilder.views.setVisibility(components.get(indicators[tag]), getVisibility(false));
            }
        }
    }

    /**
     * Flashing cases get the flashing image and a start time of now, at the fast period for
     * offline, door-open or important-message states and the slow period for stock states;
     * otherwise flashing stops, the device flag is cleared and a static image is drawn, with the
     * filter while another user holds the claim.
     */
    private void updateCompactLed() throws NoSuchMethodException, InstantiationException, NoSuchFieldException,
            AndroidException, IllegalAccessException, InvocationTargetException, ClassNotFoundException {

        if (reducedLed != null) {
            if (isFlashingLed(COMPACT_MODE)) {
                reducedLed.manageFlashingLed(components.get(indicators[0]), getCompactLedColor(), "0,0,0,102");
                if (getDevice().getOnlineState().equalsIgnoreCase("NO") ||
                        getDevice().getDoorClosedState().equalsIgnoreCase("NO") ||
                        getDevice().isMessageImportant()) {
                    reducedLed.startFlashing(new Date(), FAST_FLASH_FREQUENCY);
                } else if (getDevice().isHighStock() ||
                        getDevice().isLowStock()) {
                    reducedLed.startFlashing(new Date(), SLOW_FLASH_FREQUENCY);
                }
            } else {
                reducedLed.stopFlashingIfRequired();
                getDevice().setFlashing(false);
                if (getDevice().getClaimedState().equalsIgnoreCase("IN_USE_BY_ANOTHER")) {
                    reducedLed.manageLed(components.get(indicators[0]), getCompactLedColor(), "0,0,0,102");
                } else {
                    reducedLed.manageLed(components.get(indicators[0]), getCompactLedColor());
                }
            }
        }
    }

    /**
     * Finds the LED and label children by the child order addAndroidRow used, and decides from the
     * trimmed label text whether the row flashes. Flashing rows only get their flashing image and
     * a place in flashingLedList here; startSynchronizedFlashing starts them. Any other
     * orientation leaves both views null and changes nothing.
     */
    private void updateExpandedLed(int tag, String stateValue, boolean isBooleanLabel, boolean canFlash)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException,
            AndroidException, NoSuchFieldException, InstantiationException {

        if (indicators[tag] != null && components.get(indicators[tag]) != null) {
            Object ledView = null;
            Object labelView = null;
            switch (currentOrientation) {
                case VERTICAL:
                    ledView = AndroidBuilder.views.getChildAt(components.get(indicators[tag]), 0);
                    labelView = AndroidBuilder.views.getChildAt(components.get(indicators[tag]), 1);
                    break;
                case HORIZONTAL:
                    ledView = AndroidBuilder.views.getChildAt(components.get(indicators[tag]), 1);
                    labelView = AndroidBuilder.views.getChildAt(components.get(indicators[tag]), 0);
                    break;
            }
            if (ledView != null && labelView != null) {
                final String label = AndroidBuilder.widgets.getText(labelView).trim();
                if (isFlashingLed(label)) {
                    flashingLedList.add(expandedLedList.get(indicators[tag]));
                    expandedLedList.get(indicators[tag]).manageFlashingLed(ledView,
                            getLedColorForValue(stateValue, isBooleanLabel, canFlash), "0,0,0,102");
                } else if (expandedLedList.get(indicators[tag]) != null) {
                    // A row that stops qualifying is stopped, marked not flashing and removed from
                    // the list, so the synchronized restart no longer includes it.
                    if (expandedLedList.get(indicators[tag]).isFlashing()) {
                        expandedLedList.get(indicators[tag]).stopFlashingIfRequired();
                        expandedLedList.get(indicators[tag]).setFlashing(false);
                        flashingLedList.remove(expandedLedList.get(indicators[tag]));
                    }
                    // Uses the same dimming rule as addAndroidRow, so repeated updates keep the
                    // claim row undimmed while the other rows are dimmed.
                    if (getDevice().getClaimedState().equalsIgnoreCase("IN_USE_BY_ANOTHER") &&
                            !stateValue.equalsIgnoreCase(getDevice().getClaimedState())) {
                        expandedLedList.get(indicators[tag]).manageLed(ledView, getLedColorForValue(stateValue,
                                isBooleanLabel, canFlash), "0,0,0,102");
                    } else {
                        expandedLedList.get(indicators[tag]).manageLed(ledView, getLedColorForValue(stateValue,
                                isBooleanLabel, canFlash));
                    }
                }
            }
        }
    }

    /**
     * If any listed LED is not flashing, every listed LED is stopped and restarted with the same
     * start time, now + 250 ms, at the slow period, so they blink in phase; if all are already
     * flashing, or the list is empty, nothing changes.
     */
    private void startSynchronizedFlashing() {
        // Restart all flashing leds at the same time
        boolean shouldRestart = false;
        for (AndroidLed flashingLed : flashingLedList) {
            if (!flashingLed.isFlashing()) {
                shouldRestart = true;
                break;
            }
        }
        if (shouldRestart) {
            Date now = new Date();
            Calendar updateCalendar = Calendar.getInstance();
            updateCalendar.setTime(now);
            updateCalendar.add(Calendar.MILLISECOND, FAST_FLASH_FREQUENCY);
            Date futureRestartDate = updateCalendar.getTime();
            for (AndroidLed flashingLed : flashingLedList) {
                try {
                    flashingLed.stopFlashingIfRequired();
                    flashingLed.startFlashing(futureRestartDate, SLOW_FLASH_FREQUENCY);
                } catch (IllegalStateException stateException) {
                    // A timer failure on one LED is logged and the loop carries on with the rest.
                    Log.error("TIMER EXCEPTION : " + stateException.getMessage(), stateException);
                }
            }
        }
    }

    /**
     * Runs on the UI thread; currentMode is stored before the switch so manageExpandedVisibility
     * sees the latest mode, and an unknown mode is stored but triggers no update.
     */
    public void updateUi(final String mode) {
        try {
            AndroidBuilder.runOnUiThread(() -> {
                try {
                    currentMode = mode;
                    switch (mode) {
                        case COMPACT_MODE:
                            updateCompactLed();
                            break;
                        case EXPANDED_MODE:
                            updateIfOnline();
                            break;
                        default:
                            break;
                    }
                } catch (Exception ex) {
                    // Failures inside the posted task are logged here, and failures while posting
                    // are logged by the outer catch.
                    Log.error("Exception UI thread update", ex);
                }
            });
        } catch (Exception ex) {
            Log.error("EXCEPTION UPDATE UI : " + ex.getMessage(), ex);
        }
    }

    /**
     * Puts the NOT_CONNECTED text back on the title; any failure, such as a missing title view, is
     * logged.
     */
    private void updateIfOffline() {
        try {
            String connectionState;
            connectionState = MessageApp.NOT_CONNECTED.toString();
            AndroidBuilder.widgets.setText(components.get(indicators[2]), connectionState);
        } catch (Exception ex) {
            Log.error("", ex);
        }
    }

    /**
     * Replaces the title with INVALID_LICENSE, hides the READY row, shows the urgent row unless
     * the online state is NONE, and recolors it from the important-message flag.
     */
    private void updateForInvalidLicense() {
        try {
            final String connectionState = MessageApp.INVALID_LICENSE.toString();
            AndroidBuilder.widgets.setText(components.get(indicators[2]), connectionState);
            manageSimpleVisibility(false, 3);
            manageOptionalVisibility(true, 9);
            updateExpandedLed(9, getDevice().isMessageImportant() + "", true, false);
        } catch (Exception ex) {
            Log.error("", ex);
        }
    }

    /**
     * Stops the compact LED flashing and empties the flashing list so it collects only this pass,
     * sets the title to STATUS, refreshes rows 3 to 9 with the same state arguments
     * attachExpandedPanel used, and then restarts the collected LEDs together.
     */
    private void updateIfOnline() {
        if (reducedLed != null) {
            reducedLed.stopFlashingIfRequired();
        }
        flashingLedList.clear();
        try {
            manageSimpleVisibility(true, 3);
            final String connectionState;
            if (components.get(indicators[2]) != null) {
                connectionState = MessageApp.STATUS.toString();
                AndroidBuilder.widgets.setText(components.get(indicators[2]), connectionState);
            }
            updateExpandedLed(3, getDevice().getOnlineState(), false, false);
            updateExpandedLed(4, getDevice().getDepositOpenedState(), false, false);
            updateExpandedLed(5, getDevice().getDoorClosedState(), false, false);
            updateExpandedLed(6, getDevice().getClaimedState(), false, false);
            updateExpandedLed(7, getDevice().isLowStock() + "", true, true);
            updateExpandedLed(8, getDevice().isHighStock() + "", true, true);
            updateExpandedLed(9, getDevice().isMessageImportant() + "", true, false);
        } catch (Exception ex) {
            Log.error("", ex);
        }

        // Outside the try, so the LEDs collected before any row failure are still restarted.
        startSynchronizedFlashing();
    }

    /**
     * Forgets LED tracking for the expanded rows and the flashing list; the components map and its
     * views are kept.
     */
    public void clear() {
        expandedLedList.clear();
        flashingLedList.clear();
    }

    /**
     * An invalid license marks the message important and ends the starting phase, which makes the
     * urgent row red and hides both progress bars; defaultTab is stored as isCompact, and only
     * when it is false is an expanded refresh posted, with updateUi posting its own work once
     * more.
     */
    void setHasValidLicense(final boolean isValid, boolean defaultTab) {
        isCompact = defaultTab;
        if (!isValid) {
            currentState = PanelState.INVALID_LICENSE;
            getDevice().setMessageImportant(true);
            getDevice().setStarting(false);
        } else {
            currentState = PanelState.ONLINE;
        }
        if (!isCompact) {
            try {
                AndroidBuilder.runOnUiThread(() -> updateUi(EXPANDED_MODE));
            } catch (Exception ex) {
                Log.error("", ex);
            }
        }
    }

    /***************************************************************************************************************************************************************
     *
     * MISCELLANEOUS
     *
     **************************************************************************************************************************************************************/
    public void setCompact(boolean compact) {
        // Only changes whether setHasValidLicense posts an expanded refresh.
        this.isCompact = compact;
    }

    private int getVisibility(boolean isVisible) {
        int visibility;
        if (isVisible) {
            // View.VISIBLE
            visibility = 0;
        } else {
            // View.GONE
            visibility = 8;
        }
        return visibility;
    }
}
