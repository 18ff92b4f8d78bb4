/*
 * Shows a single shared dialog that lists the index/label pairs of its data map as tappable rows,
 * each with the hardware type's icon, and reports the tapped row's index through the observer's
 * valid callback. open() builds the layout on the UI thread the first time only, with the list
 * hidden and a progress indicator shown. updateDialog() then rebuilds the rows from the data map,
 * shows the list and hides the indicator. Every row view is kept under its index so performClick
 * can turn a tapped view back into that index, store it as the selection and close the dialog.
 * Callers fill getData() and set the title and hardware type before these calls.
 */
package fr.renvovex.widgets.dialogs;

import fr.renvovex.android.libraries.event.AndroidClickHandler;
import fr.renvovex.android.libraries.exceptions.AndroidException;
import fr.renvovex.android.libraries.model.AbstractCustomDialog;
import fr.renvovex.android.libraries.model.DialogVisibility;
import fr.renvovex.android.libraries.utils.AndroidBuilder;
import fr.renvovex.android.libraries.utils.AndroidSize;
import fr.renvovex.android.libraries.utils.DrawableConverter;
import fr.renvovex.core.logs.Log;
import fr.renvovex.widgets.model.HardwareType;
import fr.renvovex.widgets.shared.MessageApp;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 *
 * SELECT HARDWARE DIALOG.
 */
public class SelectHardwareDialog extends AbstractCustomDialog implements AndroidClickHandler {

	/**
	 * Created on the first getInstance call and reused after that, so data, selection and built
	 * views carry over from one opening to the next.
	 */
	private static SelectHardwareDialog instance;

	// OBJECTS
	private Object mainContainer;
	private Object headerContainer;
	private Object scrollView;
	private Object progressLoading;
	private Object titleLabel;

	/**
	 * Holds the row cells inside the scroll view and is emptied on every updateDialog.
	 */
	private Object scrollContainer;

	// SETTINGS
	private int pctButton = 25;

	// ATTRIBUTES
	private String titleText = "";
	/**
	 * Gives the icon path used for every row.
	 */
	private HardwareType hardwareType = HardwareType.UNKNOWN;
	/**
	 * Keys must be decimal integers, because loadList parses them. Rows follow HashMap iteration
	 * order, not numeric order.
	 */
	private final HashMap<String, String> data = new HashMap<String, String>();
	/**
	 * Maps each row's index string to its clickable row container, which is how performClick finds
	 * the selection.
	 */
	private final HashMap<String, Object> viewsForClicks = new HashMap<>();
	/**
	 * Stays empty until a row is tapped and is reset on every updateDialog.
	 */
	private String userSelection = "";

	/**
	 * Constructor.
	 */
	private SelectHardwareDialog() {
		// Sets a static builder flag once, when the shared instance is created, and never clears
		// it.
		AndroidBuilder.invertButtonOrder = true;
	}

	/**
	 * Get a unique instance.
	 *
	 * @return SelectHardwareDialog
	 */
	public static SelectHardwareDialog getInstance() {

		if (instance == null) {
			instance = new SelectHardwareDialog();
		}

		return instance;
	}

	/**
	 * Construct dialog.
	 */
	private void constructDialog() {
		try {
			AndroidBuilder.currentDialog = this;
			mainContainer = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");
			createContentLayout();

			// BUILD DIALOG
			if (singleButtonMode) {
				// In single-button mode both button texts are the cancel label, so whichever
				// button open() shows reads as cancel.
				setDialog(AndroidBuilder.dialogs.getDialog(MessageApp.BTN_CANCEL.toString(), MessageApp.BTN_CANCEL.toString(), mainContainer));
			} else {
				setDialog(AndroidBuilder.dialogs.getDialog(MessageApp.BTN_CANCEL.toString(), MessageApp.BTN_VALIDATE.toString(), mainContainer));
			}

			// WIDE DEVICE : SMALLER BUTTONS
			if (deviceSize.getWidthInDp() > 750) {
				// Narrower buttons on wide screens, for example 800 dp gives 15 instead of 25. The
				// value is never set back to 25 and is passed as the button size in open().
				pctButton = 15;
			}

		} catch (ClassNotFoundException | IllegalAccessException | InstantiationException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException se) {
			Log.error("CAN'T SHOW SELECT HARDWARE DIALOG !!! (REFLEXION)", se);
		} catch (final Exception se) {
			Log.error("CAN'T SHOW SELECT HARDWARE DIALOG !!! (OTHER)", se);
		}
	}

	/**
	 * Create layout for content.
	 */
	private void createContentLayout() {
		try {
			// constructDialog normally creates this first, so this check only matters when the
			// method is reached another way.
			if (mainContainer == null) {
				mainContainer = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");
			}

			// CLEAR CONTAINER
			AndroidBuilder.layouts.clearViews(mainContainer);

			// HEADER
			final Object titleRow = AndroidBuilder.layouts.getContainer("CENTER", "HORIZONTAL");
			AndroidBuilder.layouts.adjustSize(titleRow, baseWidth, 40);
			headerContainer = AndroidBuilder.layouts.getContainer("CENTER", "HORIZONTAL");

			scrollView = AndroidBuilder.widgets.getScrollView(60f);
			// The cast happens before dividing by 100, so the result is truncated: 733 dp gives
			// 43980 / 100 = 439.
			final int heightOfScroll = (int) (deviceSize.getHeightInDp() * 60f) / 100;
			AndroidBuilder.layouts.adjustSize(scrollView, baseWidth, heightOfScroll);

			// ADJUST CONTAINERS
			AndroidBuilder.views.setBackgroundWithCorner(scrollView, 0, "0,0,0,0", "0,0,0,175", 1);

			scrollContainer = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");
			AndroidBuilder.layouts.adjustSize(scrollContainer, baseWidth, -2);

			progressLoading = AndroidBuilder.widgets.getProgressIndicator();

			// BUILD ROW CONTENT
			titleLabel = AndroidBuilder.widgets.getLabel(getTitleText());
			AndroidBuilder.widgets.setTextSize(titleLabel, 20f);
			AndroidBuilder.views.addView(titleRow, titleLabel);

			AndroidBuilder.views.addView(scrollView, scrollContainer);
			AndroidBuilder.views.addView(mainContainer, titleRow);
			AndroidBuilder.views.addView(mainContainer, headerContainer);
			AndroidBuilder.views.addView(mainContainer, scrollView);

			// Children stack in insertion order: title, header, list, progress. The indicator
			// stays visible until updateDialog hides it and shows the list.
			AndroidBuilder.views.addView(mainContainer, progressLoading);

			// 8 : GONE
			AndroidBuilder.views.setVisibility(scrollView, 8);
			AndroidBuilder.views.setVisibility(headerContainer, 8);

		} catch (ClassNotFoundException | IllegalAccessException | InstantiationException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException se) {
			Log.error("CAN'T BUILD DIALOG !!! (REFLEXION)", se);
		} catch (final Exception se) {
			Log.error("CAN'T BUILD DIALOG !!! (OTHER)", se);
		}
	}

	@Override
	public void open() {

		// Device size and base width are recomputed on every open, before any layout is built, so
		// each opening uses current dimensions.
		deviceSize = new AndroidSize();
		setBaseWidth();
		try {
			// All view work runs on the UI thread. The layout and title label are built only while
			// no dialog exists, so later opens reuse them.
			AndroidBuilder.runOnUiThread(() -> {
				try {
					if (getDialog() == null) {
						constructDialog();
					}
					AndroidBuilder.actions.manageSelectionImpl(getDialog(), false, SelectHardwareDialog.this);
					AndroidBuilder.dialogs.showDialog(getDialog());

					if (singleButtonMode) {
						AndroidBuilder.dialogs.setCancelButton(getDialog(), new DialogVisibility(false, false), pctButton);
						AndroidBuilder.dialogs.setValidationButton(getDialog(), new DialogVisibility(true, true), pctButton);
					} else {
						AndroidBuilder.dialogs.setCancelButton(getDialog(), new DialogVisibility(true, true), pctButton);
						AndroidBuilder.dialogs.setValidationButton(getDialog(), new DialogVisibility(true, true), pctButton);
					}
					// Reached only when every step above succeeds; any failure is logged instead.
					setOpened(true);
				} catch (final IllegalArgumentException ex) {
					Log.error("ANDROID EXCEPTION : UI Thread : " + ex.getMessage(), ex);
				} catch (final Exception e1) {
					Log.error("ANDROID EXCEPTION : UI Thread : bad context => " + e1.getMessage(), e1);
					for (final StackTraceElement element : e1.getStackTrace()) {
						Log.error(" => " + element.toString());
					}
				}
			});

		} catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException se) {
			Log.error("CAN'T SHOW DIALOG !!! (REFLEXION)", se);
		} catch (final Exception se) {
			Log.error("CAN'T SHOW DIALOG !!! (OTHER)", se);
		}
	}

	@Override
	public void updateDialog() {
		try {

			AndroidBuilder.runOnUiThread(() -> {
				try {

					// Old rows, the selection and the click map are cleared before loading so that
					// views from a previous data set can no longer be matched.
					AndroidBuilder.layouts.clearViews(scrollContainer);
					userSelection = "";
					viewsForClicks.clear();

					loadList();

					// 0 : VISIBLE, 8 : GONE
					AndroidBuilder.views.setVisibility(scrollView, 0);
					AndroidBuilder.views.setVisibility(progressLoading, 8);

					// Pixel width divided by density gives dp, and the density check avoids
					// dividing by zero. For example, 600 px at density 2 is 300 dp, which is below
					// a base width of 400, so the container is resized.
					if (deviceSize.getDensity() > 0 && AndroidBuilder.views.getWidth(mainContainer) / deviceSize.getDensity() < baseWidth) {
						AndroidBuilder.layouts.adjustSizeForFrame(mainContainer, -2, -2);
					}

				} catch (final Exception e1) {
					Log.error("EXCEPTION ON UPDATE DIALOG : " + e1.getMessage(), e1);
				}
			});
		} catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException se) {
			Log.error("CAN'T UPDATE DIALOG !!! (REFLEXION)", se);
		} catch (final Exception se) {
			Log.error("CAN'T UPDATE DIALOG !!! (OTHER)", se);
		}
	}

	/**
	 * Load a list as rows.
	 */
	private void loadList() {

		for (final String key : getData().keySet()) {
			Log.debug("DO ROW FOR INDEX : " + key + "  LABEL : " + getData().get(key));
			try {
				// A non-numeric key makes parseInt throw. The error is caught below, so only that
				// row is skipped and the others still load.
				AndroidBuilder.views.addView(scrollContainer, getCellForList(Integer.parseInt(key), getData().get(key)));
			} catch (final Exception e) {
				Log.error(" EXCEPTION ON ADDING ROW FOR INDEX : " + key + "  LABEL : " + getData().get(key) + "  ERROR : " + e.getMessage());
			}
		}
	}

	/**
	 * Get cell for list.
	 *
	 * @param indexOfRow int
	 * @param label String
	 * @return Object
	 */
	private Object getCellForList(final int indexOfRow, final String label) {

		try {

			// BASE CONTAINER FOR CELL
			final Object containerCell = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");
			// Cell width is 90% of the base width and the row is 20 narrower: a base width of 400
			// gives a 360 cell and a 340 row.
			AndroidBuilder.layouts.adjustSize(containerCell, (int) (baseWidth * 0.9), 140);

			// ROW CONTAINER
			final Object rowContainer = AndroidBuilder.layouts.getContainer("CENTER", "HORIZONTAL");
			AndroidBuilder.layouts.adjustSize(rowContainer, (int) (baseWidth * 0.9) - 20, 120);
			AndroidBuilder.actions.manageClick(rowContainer, this);
			// The key is rebuilt from the parsed integer, so a data key "07" is stored and later
			// reported as "7".
			viewsForClicks.put("" + indexOfRow, rowContainer);

			// SET BACKGROUND AND ROUND CORNER FOR ROW
			AndroidBuilder.views.setBackgroundWithCorner(rowContainer, 15, "0,0,0,0", "0,0,0,255", 3);

			// ADD ICON
			final Object imageView = AndroidBuilder.widgets.getImage(hardwareType.getIconPath(), 100, 100);
			// The same icon path is loaded again as a classpath resource, turned into a drawable,
			// tinted and then set on the image view.
			final Object adrIcon = DrawableConverter.getImageAsDrawable(this.getClass().getResourceAsStream(hardwareType.getIconPath()));
			AndroidBuilder.widgets.applyFilterOnDrawable(adrIcon, "0,0,0,255");
			AndroidBuilder.widgets.setImageDrawable(imageView, adrIcon);
			AndroidBuilder.views.addView(rowContainer, imageView);

			final Object lblCell = AndroidBuilder.widgets.getLabel(label);

			// ADJUST TEXT : 1/3 OF 90% OF WIDTH ON WIDE DIALOG, 2/3 OTHERWISE
			if (baseWidth > 400) {
				// A base width of 500 gives 500 × 0.9 / 3 − 100 = 50.
				AndroidBuilder.layouts.adjustSize(lblCell, (int) (baseWidth * 0.9 * 1d / 3d - 100d), -2);
			} else {
				// A base width of 400 gives 400 × 0.9 × 2/3 − 100 = 140.
				AndroidBuilder.layouts.adjustSize(lblCell, (int) (baseWidth * 0.9 * 2d / 3d - 100d), -2);
			}

			AndroidBuilder.widgets.setTextSize(lblCell, 18f);
			AndroidBuilder.views.addView(rowContainer, lblCell);

			// ADD ROW TO CONTAINER
			AndroidBuilder.views.addView(containerCell, rowContainer);

			// RETURN CONTAINER CELL
			return containerCell;

		} catch (final Exception e) {
			Log.error("EXCEPTION ON CREATING CELL FOR INDEX : " + indexOfRow + " WITH LABEL : " + label, e);
		}
		// Returned only when building the cell failed and the error has been logged.
		return null;
	}

	/**
	 * Notifies the observer if one is set, then always dismisses.
	 */
	public void doOnValid() {
		if (getDialogObserver() != null) {
			getDialogObserver().onValid();
		}
		dismiss();
	}

	public void doOnCancel() {
		if (getDialogObserver() != null) {
			getDialogObserver().onCancel();
		}
		dismiss();
	}

	/**
	 * Dismisses without calling either observer callback.
	 */
	public void forceDialogsClosing() {
		dismiss();
	}

	/**
	 * Get title text.
	 *
	 * @return String
	 */
	public String getTitleText() {
		return titleText;
	}

	/**
	 * Set title text.
	 *
	 * @param titleText String
	 */
	public void setTitleText(final String titleText) {
		// Takes effect only if set before the first open, because the title label is built only
		// once.
		this.titleText = titleText;
	}

	/**
	 * Get hardware type.
	 *
	 * @return HardwareType
	 */
	public HardwareType getHardwareType() {
		return hardwareType;
	}

	/**
	 * Set hardware type.
	 *
	 * @param hardwareType HardwareType
	 */
	public void setHardwareType(final HardwareType hardwareType) {
		this.hardwareType = hardwareType;
	}

	/**
	 * Get data as list index / label.
	 *
	 * @return HashMap
	 */
	public HashMap<String, String> getData() {
		// Returns the live map itself, so caller changes show up at the next updateDialog.
		return data;
	}

	/**
	 * Get identifier of line clicked.
	 *
	 * @return String
	 */
	public String getUserSelection() {
		// Holds the re-stringified row index, or an empty string if nothing was tapped since the
		// last update.
		return userSelection;
	}

	@Override
	public void performClick(final Object compo) throws AndroidException {
		for (final String sId : viewsForClicks.keySet()) {
			// A matching row records its key and validates, which notifies the observer and
			// dismisses the dialog.
			if (viewsForClicks.get(sId).equals(compo)) {
				userSelection = sId;
				doOnValid();
			}
		}
	}

	@Override
	public void performSingleTapUp(final Object compo, final Object motionEvent) throws AndroidException {
	}

	@Override
	public void performSwipeLeft(final Object compo) throws AndroidException {
	}

	@Override
	public void performSwipeRight(final Object compo) throws AndroidException {
	}

	@Override
	protected void doOnShown() {
		// nothing to do on this dialog
	}
}
