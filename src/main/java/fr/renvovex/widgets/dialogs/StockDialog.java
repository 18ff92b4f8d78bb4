/*
 * Shows a single shared stock dialog with one row per displayed StockRow, one cell per StockColumn
 * and a footer of per-currency totals, and collects typed quantities for outputs or
 * replenishments. Callers fill the lists from getColumns and getData and pick a mode through
 * setFooterText. They call open to build and show the dialog, then updateDialog to apply pending
 * deposits and rebuild the rows and footer on the UI thread. The footer text drives most branches:
 * gauge levels, minimum row height, stock checks on input, which totals are summed and when
 * validation can be enabled. Typed quantities flow from the text-watcher callbacks into
 * userInputs, which redraws the affected gauges and the footer; pendingDeposits and userInputs
 * persist across openings until clearPending or clearInputs empties them.
 */
package fr.renvovex.widgets.dialogs;

import fr.renvovex.android.libraries.event.AndroidClickHandler;
import fr.renvovex.android.libraries.event.AndroidTextWatcher;
import fr.renvovex.android.libraries.exceptions.AndroidException;
import fr.renvovex.android.libraries.model.AbstractCustomDialog;
import fr.renvovex.android.libraries.model.DialogVisibility;
import fr.renvovex.android.libraries.model.Dimension;
import fr.renvovex.android.libraries.utils.AndroidBuilder;
import fr.renvovex.android.libraries.utils.AndroidSize;
import fr.renvovex.core.logs.Log;
import fr.renvovex.i18n.model.I18nString;
import fr.renvovex.widgets.model.PendingDeposit;
import fr.renvovex.widgets.model.StockColumn;
import fr.renvovex.widgets.model.StockRow;
import fr.renvovex.widgets.shared.IconCm;
import fr.renvovex.widgets.shared.MessageApp;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Registers itself as both click handler and text watcher, so performClick and the three text
 * callbacks all receive views built in loadRows.
 */
public class StockDialog extends AbstractCustomDialog implements AndroidClickHandler, AndroidTextWatcher {

	/**
	 * Single shared instance returned by getInstance; since it is reused, the lists, maps and mode
	 * set on it carry over from one opening to the next.
	 */
	private static StockDialog instance;
	/**
	 * Width percentage passed to both dialog buttons in open; constructDialog lowers it to 15 on
	 * devices wider than 750 dp, and nothing sets it back afterwards.
	 */
	private int pctButton = 25;
	private String titleText = "";
	private Object titleLabel;
	/**
	 * Mode selector compared against MessageApp constants throughout: it picks the gauge formula,
	 * the minimum row height, whether input is checked against stock, which totals the footer sums
	 * and whether validation depends on inputs.
	 */
	private I18nString footerText = MessageApp.TOTAL;
	/**
	 * Sorted in place by StockColumn index in createContentLayout; its size divides baseWidth for
	 * every cell and header width.
	 */
	private final ArrayList<StockColumn> columns = new ArrayList<StockColumn>();
	/**
	 * Rows in display order; an OUTPUT cell's edit-text id is INPUT_IDS_RANGES plus the row's
	 * index here, so reordering or removing rows between loadRows and typing would map input to a
	 * different row.
	 */
	private final ArrayList<StockRow> data = new ArrayList<StockRow>();
	private Object mainContainer;
	private Object scrollView, progressLoading;
	private Object scrollContainer;
	private Object footerContainer;
	/**
	 * Both maps are keyed by a row container that has tooltip lines: the first gives its tooltip
	 * container, the second its StockRow; performClick needs both keys before it toggles a row.
	 */
	private final HashMap<Object, Object> rowTooltipsHashMap = new HashMap<Object, Object>();
	private final HashMap<Object, StockRow> rowHashMap = new HashMap<Object, StockRow>();
	/**
	 * Set by loadRows to the clamped per-row height and reused by performClick and
	 * afterTextChanged when they resize rows or rebuild gauges.
	 */
	private int rowHeight = 0;
	/**
	 * Running footer height: createContentLayout starts it at 40, manageFooter resets it per mode,
	 * and the addTotals methods add one line height per total label.
	 */
	private int footerHeight = 0;
	/**
	 * The footer height cap is maxFooterLines times 16, so 96 by default; above it manageFooter
	 * caps the height and wraps the totals in a scroll view.
	 */
	private int maxFooterLines = 6;
	/**
	 * Side of the plus-minus icon in PRICE cells; the price label beside it shrinks by this plus
	 * 10 for the two spacers.
	 */
	private int iconSideLength = 20;
	private Object footerLabel;
	/**
	 * Optional pre-converted grand total; when non-empty, manageFooter shows it instead of the
	 * per-currency total lines. open resets it to empty, so it only takes effect when set after
	 * open.
	 */
	private String totalConvertedForMultiCurrencies = "";
	/**
	 * Deposits added or updated by updateData, keyed by value, currency and type; updateDialog
	 * copies their quantities onto matching rows.
	 */
	private final ArrayList<PendingDeposit> pendingDeposits = new ArrayList<PendingDeposit>();
	/**
	 * Base offset for edit-text ids: a row at data index 3 gets id 832023, and onTextChanged
	 * subtracts the base to get index 3 back.
	 */
	private final int INPUT_IDS_RANGES = 832020;
	/**
	 * Set while a rejected entry is being rolled back in afterTextChanged, so that watcher calls
	 * during the rollback keep the saved text and skip the gauge and footer refresh.
	 */
	private boolean isManagingInvalidInput = false;
	/**
	 * Typed quantity per row; an entry is removed when its field is emptied, and loadRows moves
	 * surviving entries onto the new row objects, matched by display value.
	 */
	private final HashMap<StockRow, BigDecimal> userInputs = new HashMap<StockRow, BigDecimal>();
	/**
	 * Gauge view currently shown for each row, so afterTextChanged can swap it for a redrawn one
	 * at the same child index.
	 */
	private final HashMap<StockRow, Object> userInputGauges = new HashMap<StockRow, Object>();
	/**
	 * True only in TOTAL_OUTPUT mode, as set by open; then onTextChanged rejects quantities above
	 * stock minus reserved.
	 */
	private boolean checkStockOnInput = false;
	/**
	 * Column title strip, kept as a field so manageFooter can make it visible once the rows and
	 * footer are ready.
	 */
	private Object headerContainer;

	// ===========================================================
	// CONSTRUCTOR
	// ===========================================================

	private StockDialog() {
		// This is a static flag on AndroidBuilder rather than a field of this dialog, so it is set
		// for the builder as a whole when the singleton is first created.
		AndroidBuilder.invertButtonOrder = true;
	}

	/**
	 * Lazily creates the instance on the first call and returns that same object on every later
	 * call.
	 */
	public static StockDialog getInstance() {
		if (instance == null) {
			instance = new StockDialog();
		}
		return instance;
	}

	// ===========================================================
	// PRIVATE METHODS
	// ===========================================================
	private void constructDialog() {
		// Builds the content and wraps it in a two-button dialog; a failure before setDialog is
		// only logged and leaves no dialog, so the next open tries again.
		try {
			// Registered on the builder before the dialog views are created; constructDialog runs
			// only when getDialog() is null, so this happens once per built dialog.
			AndroidBuilder.currentDialog = this;
			// Created here; createContentLayout only creates one itself if this is still null, and
			// it then clears and refills it.
			mainContainer = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");
			createContentLayout();
			// In single-button mode the labels passed are CLOSE and BTN_CANCEL, otherwise
			// BTN_CANCEL and BTN_VALIDATE; open then sets which buttons show.
			if (singleButtonMode) {
				setDialog(AndroidBuilder.dialogs.getDialog(MessageApp.CLOSE.toString(), MessageApp.BTN_CANCEL.toString(), mainContainer));
			}
			else {
				setDialog(AndroidBuilder.dialogs.getDialog(MessageApp.BTN_CANCEL.toString(), MessageApp.BTN_VALIDATE.toString(), mainContainer));
			}
			// Checked after the dialog exists but before open configures the buttons, which is
			// where pctButton is read.
			if (deviceSize.getWidthInDp() > 750.0f) {
				pctButton = 15;
			}
		}
		catch (ClassNotFoundException | IllegalAccessException | InstantiationException | NoSuchMethodException | IllegalArgumentException
		        | InvocationTargetException x) {
			Log.error("CAN'T SHOW LAST MESSAGE DIALOG !!! (REFLEXION)", x);
		}
		catch (Exception e) {
			Log.error("CAN'T SHOW LAST MESSAGE DIALOG !!! (OTHER)", e);
		}
	}

	/**
	 * Builds the fixed frame into mainContainer in this order: title, column header, scroll view
	 * wrapping scrollContainer, separator, progress indicator and footer. Row views are added
	 * later by loadRows and footer content by manageFooter.
	 */
	private void createContentLayout() {
		try {
			if (mainContainer == null) {
				mainContainer = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");
			}
			AndroidBuilder.layouts.clearViews(mainContainer);
			Object titleContainer = AndroidBuilder.layouts.getContainer("CENTER", "HORIZONTAL");
			AndroidBuilder.layouts.adjustSize(titleContainer, baseWidth, 40);
			headerContainer = AndroidBuilder.layouts.getContainer("CENTER", "HORIZONTAL");
			// Header and scroll widths subtract one unit per column; with baseWidth 600 and 4
			// columns the header is 596 wide while each column label is 600 / 4 = 150.
			AndroidBuilder.layouts.adjustSize(headerContainer, baseWidth - getColumns().size(), 40);
			AndroidBuilder.views.setBackgroundWithCorner(headerContainer, 0, "0,0,0,0", "0,0,0,175", 1);
			Object separatorContainer = AndroidBuilder.layouts.getContainer("CENTER", "HORIZONTAL");
			AndroidBuilder.layouts.adjustSize(separatorContainer, -1, 10);
			footerContainer = AndroidBuilder.layouts.getContainer("CENTER", "HORIZONTAL");
			// Initial footer height; manageFooter later recomputes it from the totals it lays out.
			footerHeight = 40;
			AndroidBuilder.layouts.adjustSize(footerContainer, baseWidth, footerHeight);

			scrollView = AndroidBuilder.widgets.getScrollView(60);
			// The scroll area gets 60 percent of screen height minus the footer: an 800 dp tall
			// screen gives 480, so 440 here; manageFooter resizes it again with the final footer
			// height.
			int scrollViewHeight = (int) (deviceSize.getHeightInDp() * 60) / 100;
			AndroidBuilder.layouts.adjustSize(scrollView, baseWidth - getColumns().size(), scrollViewHeight - footerHeight);
			AndroidBuilder.views.setBackgroundWithCorner(scrollView, 0, "0,0,0,0", "0,0,0,175", 1);
			scrollContainer = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");
			AndroidBuilder.layouts.adjustSize(scrollContainer, baseWidth - getColumns().size(), -2);
			AndroidBuilder.views.setBackgroundWithCorner(scrollContainer, 0, "0,0,0,0", "0,0,0,175", 1);

			progressLoading = AndroidBuilder.widgets.getProgressIndicator();
			titleLabel = AndroidBuilder.widgets.getLabel(getTitleText());
			AndroidBuilder.widgets.setTextSize(titleLabel, 20);

			// Sorted under the list's lock by ascending StockColumn index, and before the header
			// loop, so the header order matches the cell order used in loadRows.
			synchronized (getColumns()) {
				Collections.sort(getColumns(), (StockColumn r1, StockColumn r2) -> (r1.getIndex() - r2.getIndex()));
			}

			for (StockColumn col : getColumns()) {
				Object tvName = AndroidBuilder.widgets.getLabel(col.getName());
				adaptLabelToSmallScreens(tvName, baseWidth);
				AndroidBuilder.layouts.setGravity(tvName, "CENTER_HORIZONTAL");
				// Integer division: with baseWidth 600 and 7 columns each label is 85 wide.
				AndroidBuilder.layouts.adjustSize(tvName, baseWidth / getColumns().size(), 40);
				AndroidBuilder.views.setBackgroundWithCorner(tvName, 0, "0,0,0,0", "0,0,0,175", 1);
				AndroidBuilder.views.addView(headerContainer, tvName);
			}

			AndroidBuilder.views.addView(titleContainer, titleLabel);
			AndroidBuilder.views.addView(scrollView, scrollContainer);
			AndroidBuilder.views.addView(mainContainer, titleContainer);
			AndroidBuilder.views.addView(mainContainer, headerContainer);
			AndroidBuilder.views.addView(mainContainer, scrollView);
			AndroidBuilder.views.addView(mainContainer, separatorContainer);
			AndroidBuilder.views.addView(mainContainer, progressLoading);
			AndroidBuilder.views.addView(mainContainer, footerContainer);

			// Scroll view and header start with visibility 8; manageFooter sets both to 0 and the
			// progress indicator to 8, which first happens through updateDialog.
			AndroidBuilder.views.setVisibility(scrollView, 8);
			AndroidBuilder.views.setVisibility(headerContainer, 8);
		}
		catch (ClassNotFoundException x) {
			Log.error("CAN'T BUILD DIALOG !!! (REFLEXION)", x);
		}
		catch (IllegalAccessException x) {
			Log.error("CAN'T BUILD DIALOG !!! (REFLEXION)", x);
		}
		catch (InstantiationException x) {
			Log.error("CAN'T BUILD DIALOG !!! (REFLEXION)", x);
		}
		catch (NoSuchMethodException x) {
			Log.error("CAN'T BUILD DIALOG !!! (REFLEXION)", x);
		}
		catch (IllegalArgumentException x) {
			Log.error("CAN'T BUILD DIALOG !!! (REFLEXION)", x);
		}
		catch (InvocationTargetException x) {
			Log.error("CAN'T BUILD DIALOG !!! (REFLEXION)", x);
		}
		catch (Exception e) {
			Log.error("CAN'T BUILD DIALOG !!! (OTHER)", e);
		}
	}

	// ===========================================================
	// METHODS FOR/FROM SUPERCLASS/INTERFACES
	// ===========================================================

	@Override
	public void open() {
		// Device size and base width are refreshed on each call, before the UI work is posted, so
		// later loadRows and manageFooter calls size cells from current values.
		deviceSize = new AndroidSize();
		setBaseWidth();
		totalConvertedForMultiCurrencies = "";
		// Only TOTAL_OUTPUT turns on stock checking; TOTAL_REPLENISHMENT shares the output layout
		// but accepts any positive quantity.
		if (footerText.equals(MessageApp.TOTAL_OUTPUT)) {
			checkStockOnInput = true;
		}
		else {
			checkStockOnInput = false;
		}

		try {
			// All view work runs on the UI thread; rows and footer content come from updateDialog,
			// whose UI work uses the containers this runnable builds.
			AndroidBuilder.runOnUiThread(() -> {
				try {
					if (getDialog() == null) {
						constructDialog();
					}
					AndroidBuilder.actions.manageSelectionImpl(getDialog(), false, this);
					AndroidBuilder.dialogs.showDialog(getDialog());
					// Single-button mode passes DialogVisibility(false, false) for the cancel
					// button, while the validation button gets (true, true) in both modes.
					if (singleButtonMode) {
						AndroidBuilder.dialogs.setCancelButton(getDialog(), new DialogVisibility(false, false), pctButton);
						AndroidBuilder.dialogs.setValidationButton(getDialog(), new DialogVisibility(true, true), pctButton);
					}
					else {
						AndroidBuilder.dialogs.setCancelButton(getDialog(), new DialogVisibility(true, true), pctButton);
						AndroidBuilder.dialogs.setValidationButton(getDialog(), new DialogVisibility(true, true), pctButton);
					}
					// Marked opened only after the dialog is shown and both buttons are set; an
					// exception above skips this and is only logged.
					setOpened(true);
				}
				catch (IllegalArgumentException ignored) {
					Log.error("ANDROID EXCEPTION : UI Thread : " + ignored.getMessage(), ignored);
				}
				catch (Exception ex) {
					Log.error("ANDROID EXCEPTION : UI Thread : bad context => " + ex.getMessage(), ex);
					for (StackTraceElement el : ex.getStackTrace()) {
						Log.error(" => " + el.toString());
					}
				}
			});
		}
		catch (ClassNotFoundException x) {
			Log.error("CAN'T SHOW DIALOG !!! (REFLEXION)", x);
		}
		catch (IllegalAccessException x) {
			Log.error("CAN'T SHOW DIALOG !!! (REFLEXION)", x);
		}
		catch (NoSuchMethodException x) {
			Log.error("CAN'T SHOW DIALOG !!! (REFLEXION)", x);
		}
		catch (IllegalArgumentException x) {
			Log.error("CAN'T SHOW DIALOG !!! (REFLEXION)", x);
		}
		catch (InvocationTargetException x) {
			Log.error("CAN'T SHOW DIALOG !!! (REFLEXION)", x);
		}
		catch (Exception x) {
			Log.error("CAN'T SHOW DIALOG !!! (OTHER)", x);
		}
	}

	/**
	 * Pending deposits survive dismiss and reopen because the instance is shared; this is the only
	 * place in the class where they are emptied.
	 */
	public void clearPending() {
		pendingDeposits.clear();
	}

	/**
	 * Empties the typed quantities, which loadRows would otherwise restore into the OUTPUT fields
	 * on the next rebuild.
	 */
	public void clearInputs() {
		getUserInputs().clear();
	}

	/**
	 * Builds one row container per displayed StockRow into scrollContainer, then calls
	 * manageFooter. The maps cleared below are refilled here, so views from a previous build are
	 * no longer recognised by performClick or the text callbacks.
	 */
	private synchronized void loadRows() throws NoSuchMethodException, InstantiationException, NoSuchFieldException, AndroidException, IllegalAccessException,
	        InvocationTargetException, ClassNotFoundException {
		// Row height is 60 percent of screen height split over every row in data, displayed or
		// not, then clamped to 40..100: 480 / 12 = 40, 480 / 3 = 160 becomes 100, 480 / 20 = 24
		// becomes 40. An empty data list makes the division throw ArithmeticException, which
		// updateDialog's runnable logs.
		int h = (int) (deviceSize.getHeightInDp() * 60) / 100;
		rowHeight = h / getData().size();
		if (rowHeight < 40) {
			rowHeight = 40;
		}
		else if (rowHeight > 100) {
			rowHeight = 100;
		}

		// Output and replenishment rows hold an edit text sized rowHeight - 21 above a 20-high
		// error label, so their minimum rises to 60, leaving the edit text 39.
		if (footerText.equals(MessageApp.TOTAL_OUTPUT) || footerText.equals(MessageApp.TOTAL_REPLENISHMENT)) {
			if (rowHeight < 60) {
				rowHeight = 60;
			}
		}

		// Counts displayed rows only, incremented once per row below; its parity picks the plain
		// or shaded background for alternating stripes.
		AtomicInteger i = new AtomicInteger();
		rowTooltipsHashMap.clear();
		rowHashMap.clear();
		// viewsMap maps each edit text to its error label; it and the gauge map are refilled with
		// the new views below.
		viewsMap.clear();
		userInputGauges.clear();

		for (StockRow row : getData()) {
			// Hidden rows get no views but still occupy a slot in data, so they still count toward
			// the edit-text ids of later rows.
			if (row.isDisplayed()) {
				Object rowContainer = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");
				AndroidBuilder.layouts.adjustSize(rowContainer, -1, rowHeight);
				AndroidBuilder.views.setBackgroundWithCorner(rowContainer, 0, "0,0,0,0", "0,0,0,175", 1);

				Object currentObject = null;
				Object cellsContainer = AndroidBuilder.layouts.getContainer("CENTER", "HORIZONTAL");
				AndroidBuilder.layouts.adjustSize(rowContainer, -1, rowHeight);
				for (StockColumn col : getColumns()) {

					switch (col.getType()) {

						case INPUT: {
							currentObject = AndroidBuilder.widgets.getLabel("" + row.getQtyPending());
							adaptLabelToSmallScreens(currentObject, baseWidth);
							AndroidBuilder.layouts.setGravity(currentObject, "CENTER");
							break;
						}
						case OUTPUT: {
							currentObject = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");
							Object view = AndroidBuilder.widgets.getEditText();
							AndroidBuilder.widgets.setInputType(view, 2);
							AndroidBuilder.views.addView(currentObject, view);
							// The id encodes the row's index in data (its first equal element), so
							// onTextChanged can find the row from the view alone.
							AndroidBuilder.views.setId(view, INPUT_IDS_RANGES + getData().indexOf(row));
							AndroidBuilder.layouts.adjustSize(view, -1, rowHeight - 21);
							AndroidBuilder.actions.manageTextChanged(view, this);
							AndroidBuilder.layouts.setGravity(view, "CENTER_HORIZONTAL");
							if (getUserInputs().size() > 0) {
								// The key set is copied first, since the map is changed inside
								// the loop.
								for (StockRow r : new ArrayList<StockRow>(userInputs.keySet())) {
									// Earlier inputs carry over to the rebuilt field: an entry
									// whose row shows the same value text, compared
									// case-insensitively, fills the field and is moved under this
									// row object.
									if (row.getValue().equalsIgnoreCase(r.getValue())) {
										// intValue drops any fraction, though onTextChanged only
										// ever stores whole numbers.
										AndroidBuilder.widgets.setText(view, "" + getUserInputs().get(r).intValue());
										userInputs.put(row, userInputs.remove(r));
									}
								}
							}
							Object tvError = AndroidBuilder.widgets.getLabel("");
							adaptLabelToSmallScreens(tvError, baseWidth);
							AndroidBuilder.layouts.setGravity(tvError, "CENTER_HORIZONTAL");
							AndroidBuilder.widgets.setTextColor(tvError, "255,0,0,255");
							AndroidBuilder.layouts.adjustSize(tvError, -1, 20);
							AndroidBuilder.views.addView(currentObject, tvError);
							// Tapping the error label reaches performClick, which moves focus back
							// to this edit text.
							AndroidBuilder.actions.manageClick(tvError, this);
							viewsMap.put(view, tvError);
							break;
						}
						case GAUGE: {
							// Gauge level by mode: empty and inventory modes show stock;
							// TOTAL_INPUT adds the pending deposit, so stock 50 with 10 pending
							// shows 60; every other mode subtracts the typed quantity, so stock 50
							// with 5 typed shows 45.
							if (getFooterText().equals(MessageApp.EMPTY) || getFooterText().equals(MessageApp.INVENTORY)) {
								row.setQtyGauge(row.getQtyStock());
							}
							else if (getFooterText().equals(MessageApp.TOTAL_INPUT)) {
								row.setQtyGauge(row.getQtyStock() + getPendingQuantityForRow(row));
							}
							else {
								row.setQtyGauge(row.getQtyStock() - getUserInputQuantityForRow(row));
							}
							currentObject = row.getAndroidGauge(new Dimension(baseWidth / getColumns().size(), rowHeight));
							// Stored so afterTextChanged can replace this exact view when the
							// typed quantity changes.
							userInputGauges.put(row, currentObject);
							break;
						}
						case QUANTITY: {

							StringBuilder labelText = new StringBuilder("" + row.getQtyStock());
							// A non-zero reserved quantity adds a second line: stock 50 with 8
							// reserved gives '50', then the LOADER text followed by ': 8'.
							if (row.getQtyReserved() != 0) {
								labelText.append("\n").append(MessageApp.LOADER.toString()).append(": ").append(row.getQtyReserved());
							}
							currentObject = AndroidBuilder.widgets.getLabel(labelText.toString());
							adaptLabelToSmallScreens(currentObject, baseWidth);
							AndroidBuilder.layouts.setGravity(currentObject, "CENTER");
							break;
						}
						case PRICE: {
							// The plus-minus icon appears only for rows with tooltip lines outside
							// EMPTY mode, the same rows that loadRows makes clickable below.
							if (row.getTooltipLines().size() > 0 && !footerText.equals(MessageApp.EMPTY)) {
								currentObject = AndroidBuilder.layouts.getContainer("CENTER", "HORIZONTAL");
								Object spaceLeft = AndroidBuilder.layouts.getContainer("CENTER", "HORIZONTAL");
								AndroidBuilder.layouts.adjustSize(spaceLeft, 5, -1);
								Object spaceRight = AndroidBuilder.layouts.getContainer("CENTER", "HORIZONTAL");
								AndroidBuilder.layouts.adjustSize(spaceRight, 5, -1);
								Object ivIcon = AndroidBuilder.widgets.getImage(IconCm.PLUS_MINUS, iconSideLength, iconSideLength);
								Object tvPrice = AndroidBuilder.widgets.getLabel(row.getValue());
								// The price label shrinks by the icon side plus the two 5-wide
								// spacers: 150 - (20 + 10) = 120 in a 150-wide cell.
								AndroidBuilder.layouts.adjustSize(tvPrice, baseWidth / getColumns().size() - (iconSideLength + 10), -1);
								adaptLabelToSmallScreens(tvPrice, baseWidth);
								AndroidBuilder.layouts.setGravity(tvPrice, "CENTER");
								AndroidBuilder.views.addView(currentObject, spaceLeft);
								AndroidBuilder.views.addView(currentObject, ivIcon);
								AndroidBuilder.views.addView(currentObject, spaceRight);
								AndroidBuilder.views.addView(currentObject, tvPrice);
							}
							else {
								currentObject = AndroidBuilder.widgets.getLabel(row.getValue());
								adaptLabelToSmallScreens(currentObject, baseWidth);
								AndroidBuilder.layouts.setGravity(currentObject, "CENTER");
							}
							break;
						}
						case TOTAL_ROW: {
							currentObject = AndroidBuilder.widgets.getLabel(row.getTotalLine());
							adaptLabelToSmallScreens(currentObject, baseWidth);
							AndroidBuilder.layouts.setGravity(currentObject, "CENTER");
							break;
						}
						default: {
							currentObject = AndroidBuilder.widgets.getLabel("");
							break;
						}
					}

					// Every cell is resized to the column width and row height after its case,
					// including the containers built in the OUTPUT and PRICE cases.
					AndroidBuilder.layouts.adjustSize(currentObject, baseWidth / getColumns().size(), rowHeight);

					if ((i.get() % 2) == 0) {
						AndroidBuilder.views.setBackgroundWithCorner(currentObject, 0, "0,0,0,0", "0,0,0,175", 1);
					}
					else {
						AndroidBuilder.views.setBackgroundWithCorner(currentObject, 0, "0,0,0,30", "0,0,0,175", 1);
					}

					AndroidBuilder.views.addView(cellsContainer, currentObject);
				}

				AndroidBuilder.views.addView(rowContainer, cellsContainer);

				// Rows with tooltip lines get an extra container below the cells. It starts with
				// visibility 8 and is toggled by performClick, which grows the row by 20 per line.
				if (row.getTooltipLines().size() > 0) {
					Object rowTips = AndroidBuilder.layouts.getContainer("CENTER", "HORIZONTAL");
					if ((i.get() % 2) == 0) {
						AndroidBuilder.views.setBackgroundWithCorner(rowTips, 0, "0,0,0,0", "0,0,0,175", 1);
					}
					else {
						AndroidBuilder.views.setBackgroundWithCorner(rowTips, 0, "0,0,0,30", "0,0,0,175", 1);
					}
					AndroidBuilder.layouts.adjustSize(rowContainer, -1, rowHeight);
					// In EMPTY mode the tooltips are built but no click handler is attached, so
					// they cannot be opened.
					if (!footerText.equals(MessageApp.EMPTY)) {
						AndroidBuilder.actions.manageClick(rowContainer, this);
					}
					rowTooltipsHashMap.put(rowContainer, rowTips);
					rowHashMap.put(rowContainer, row);

					Object linesTips = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");
					// In TOTAL_INVENTORY the tooltip area splits into a lines column of baseWidth
					// minus one column width and a totals column one cell wide: 450 and 150 with
					// baseWidth 600 and 4 columns.
					if (footerText.equals(MessageApp.TOTAL_INVENTORY)) {
						AndroidBuilder.layouts.adjustSize(linesTips, baseWidth - (baseWidth / getColumns().size()), -1);
					}
					else {
						AndroidBuilder.layouts.adjustSize(linesTips, -1, -1);
					}
					AndroidBuilder.views.setBackgroundWithCorner(linesTips, 0, "0,0,0,0", "0,0,0,175", 1);
					Object totalTips = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");
					AndroidBuilder.views.setBackgroundWithCorner(totalTips, 0, "0,0,0,0", "0,0,0,175", 1);
					AndroidBuilder.layouts.adjustSize(totalTips, baseWidth / getColumns().size(), -1);

					for (String s : row.getTooltipLines()) {
						Object tvTooltip = AndroidBuilder.widgets.getLabel(s);
						AndroidBuilder.layouts.setGravity(tvTooltip, "CENTER");
						AndroidBuilder.layouts.adjustSize(tvTooltip, -1, 20);
						AndroidBuilder.views.addView(linesTips, tvTooltip);
					}

					AndroidBuilder.views.addView(rowTips, linesTips);

					if (footerText.equals(MessageApp.TOTAL_INVENTORY)) {
						for (String s : row.getTotalLineList()) {
							Object tvTooltip2 = AndroidBuilder.widgets.getLabel(s);
							AndroidBuilder.layouts.setGravity(tvTooltip2, "CENTER");
							AndroidBuilder.layouts.adjustSize(tvTooltip2, -1, 20);
							AndroidBuilder.views.addView(totalTips, tvTooltip2);
						}
						AndroidBuilder.views.addView(rowTips, totalTips);
					}

					AndroidBuilder.views.addView(rowContainer, rowTips);
					AndroidBuilder.views.setVisibility(rowTips, 8);
				}
				// Incremented only for displayed rows, so hidden rows do not break the stripe
				// alternation.
				i.getAndIncrement();
				AndroidBuilder.views.addView(scrollContainer, rowContainer);
			}
		}
		// The footer is rebuilt after the rows because manageFooter also makes the scroll view and
		// header visible and hides the progress indicator.
		manageFooter();
	}

	/**
	 * Applies pending deposits to the rows on the calling thread, then on the UI thread clears the
	 * rows, may disable validation, and rebuilds rows and footer through loadRows.
	 */
	@Override
	public void updateDialog() {
		try {
			// A deposit matches a displayed row on numeric value, currency and cash type; its
			// quantity replaces the row's pending quantity.
			for (PendingDeposit pd : pendingDeposits) {
				boolean isFound = false;
				for (StockRow r : getData()) {
					if (r.getNumericValue().equals(pd.getValue()) && r.getCurrencyCode().equalsIgnoreCase(pd.getCurrency())
					        && r.getCashType().equalsIgnoreCase(pd.getType())) {
						if (r.isDisplayed()) {
							isFound = true;
							r.setQtyPending(pd.getQuantity());
						}
					}
				}
				// A deposit with no displayed match goes to every row whose type starts with
				// CASHBOX_, and those rows also get their tooltip lines replaced by the list of
				// all unmatched deposits; with several unmatched deposits these rows end with the
				// quantity of the last one.
				if (!isFound) {
					for (StockRow optionRow : getData()) {
						if (optionRow.getType().startsWith("CASHBOX_")) {
							optionRow.setQtyPending(pd.getQuantity());
							optionRow.getTooltipLines().clear();
							optionRow.getTooltipLines().addAll(getCashBoxContentForPendingDeposits());
						}
					}
				}
			}

			AndroidBuilder.runOnUiThread(() -> {
				try {
					AndroidBuilder.layouts.clearViews(scrollContainer);

					// Validation is turned off when nothing is typed or an error label shows text;
					// this check reads viewsMap before loadRows refills it, so it sees the
					// previous build's labels.
					if (footerText.equals(MessageApp.TOTAL_OUTPUT) || footerText.equals(MessageApp.TOTAL_REPLENISHMENT)) {
						if (getUserInputs().size() == 0 || userInputContainsError()) {
							enableValidButton(false);
						}
					}

					loadRows();
					// Resize the dialog when its width (in dp) is smaller than the base width
					if (deviceSize.getDensity() > 0) {
						if ((AndroidBuilder.views.getWidth(mainContainer) / deviceSize.getDensity()) < baseWidth) {
							AndroidBuilder.layouts.adjustSizeForFrame(mainContainer, -2, -2);
						}
					}
				}
				catch (Exception x) {
					Log.error("EXCEPTION ON UPDATE DIALOG : " + x.getMessage(), x);
				}
			});

		}
		catch (ClassNotFoundException x) {
			Log.error("CAN'T UPDATE DIALOG !!! (REFLEXION)", x);
		}
		catch (IllegalAccessException x) {
			Log.error("CAN'T UPDATE DIALOG !!! (REFLEXION)", x);
		}
		catch (NoSuchMethodException x) {
			Log.error("CAN'T UPDATE DIALOG !!! (REFLEXION)", x);
		}
		catch (IllegalArgumentException x) {
			Log.error("CAN'T UPDATE DIALOG !!! (REFLEXION)", x);
		}
		catch (InvocationTargetException x) {
			Log.error("CAN'T UPDATE DIALOG !!! (REFLEXION)", x);
		}
		catch (Exception e) {
			Log.error("CAN'T UPDATE DIALOG !!! (OTHER)", e);
		}
	}

	/**
	 * Rebuilds the footer. The mode picks which addTotals methods fill labelsContainer and the
	 * per-currency totals map. The grand-total column then comes from that map or from
	 * totalConvertedForMultiCurrencies, and the footer, its optional scroll view and the rows'
	 * scroll view are sized from the final footerHeight.
	 */
	private void manageFooter() {
		try {
			HashMap<String, BigDecimal> totals = new HashMap<String, BigDecimal>();

			AndroidBuilder.layouts.clearViews(footerContainer);
			Object labelsContainer = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");
			String totalEquals = "";
			Object separator = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");
			AndroidBuilder.layouts.adjustSize(separator, -1, 30);
			// This 30 is kept only when footerText matches none of the branches below; each branch
			// resets footerHeight to 0 before the totals add their line heights.
			footerHeight += 30;
			Object totalContainer = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");
			AndroidBuilder.layouts.adjustSize(totalContainer, (baseWidth / 3) - 10, -1);
			boolean isFooterLabelDisplayed = false;
			boolean isFooterDisplayed = false;
			boolean isFooterScrollable = false;
			String labelText = "";
			boolean isSingleRow = false;

			// EMPTY mode sums nothing, so totals stays empty and the footer ends with height 0.
			if (footerText.equals(MessageApp.EMPTY)) {
				footerHeight = 0;
				isFooterLabelDisplayed = false;
				isFooterDisplayed = false;
			}
			else if (footerText.equals(MessageApp.TOTAL_INVENTORY)) {

				footerHeight = 0;
				// Each distinct row type gets one summary label: RECYCLERS sums value times stock,
				// and other types add up their rows' own total lines.
				for (String type : getLinesType()) {
					if (type.equalsIgnoreCase("RECYCLERS")) {
						addTotalsForRecyclers(totals, labelsContainer);
					}
					else {
						addTotalsForOtherTypes(totals, labelsContainer, type);
					}
				}

				isFooterDisplayed = false;
				isFooterLabelDisplayed = false;
			}
			else if (footerText.equals(MessageApp.TOTAL_INPUT)) {
				footerHeight = 0;
				labelText = MessageApp.TOTAL_INPUT.toString();
				isFooterLabelDisplayed = true;
				isFooterDisplayed = true;
				// In input and output modes the total column is one cell plus 20 wide, replacing
				// the baseWidth / 3 - 10 set above.
				AndroidBuilder.layouts.adjustSize(totalContainer, (baseWidth / getColumns().size()) + 20, -1);
				// Totals per currency of the pending deposits
				addTotalsForPendingDeposits(totals, labelsContainer);
			}
			else if (footerText.equals(MessageApp.TOTAL_OUTPUT) || footerText.equals(MessageApp.TOTAL_REPLENISHMENT)) {
				footerHeight = 0;
				labelText = footerText.toString();
				isFooterLabelDisplayed = true;
				isFooterDisplayed = true;
				AndroidBuilder.layouts.adjustSize(totalContainer, (baseWidth / getColumns().size()) + 20, -1);
				addTotalsForUserInputs(totals, labelsContainer);
			}

			// With 20-high lines, four currencies give 80 and stay fixed; five give 100, which is
			// capped to 96 and made scrollable.
			if (footerHeight > (maxFooterLines * 16)) {
				footerHeight = (maxFooterLines * 16);
				isFooterScrollable = true;
			}
			boolean mixedCurrenciesTotalDisplayed = false;
			// A converted total replaces the per-currency totals. With several currencies it is
			// prefixed '  = ' and sets mixedCurrenciesTotalDisplayed. With one currency it gets '
			// = ' and sets the flag only when it does not end in that code. With no currencies it
			// is shown after three spaces.
			if (!getTotalConvertedForMultiCurrencies().isEmpty()) {
				if (totals.size() > 1) {
					Object tvTotalFinal = getLabelForTotalRight("  = " + getTotalConvertedForMultiCurrencies());
					AndroidBuilder.views.addView(totalContainer, tvTotalFinal);
					mixedCurrenciesTotalDisplayed = true;
				}
				else if (totals.size() == 1) {

					for (String cc : totals.keySet()) {
						if (!getTotalConvertedForMultiCurrencies().endsWith(cc)) {
							Object tvTotalFinal = getLabelForTotalRight(" = " + getTotalConvertedForMultiCurrencies());
							AndroidBuilder.layouts.setGravity(tvTotalFinal, "CENTER");
							AndroidBuilder.views.addView(totalContainer, tvTotalFinal);
							mixedCurrenciesTotalDisplayed = true;
						}
						else {
							Object tvTotalFinal = getLabelForTotalRight("" + getTotalConvertedForMultiCurrencies());
							AndroidBuilder.layouts.setGravity(tvTotalFinal, "CENTER");
							AndroidBuilder.views.addView(totalContainer, tvTotalFinal);
						}
					}
				}
				else {
					Object tvTotalFinal = getLabelForTotalRight("   " + getTotalConvertedForMultiCurrencies());
					AndroidBuilder.layouts.setGravity(tvTotalFinal, "CENTER");
					AndroidBuilder.views.addView(totalContainer, tvTotalFinal);
				}
			}

			// With several currencies each total line starts with '=', as in '= 70.00 EUR'; with
			// zero or one it starts with a space and is centred.
			if (totals.size() > 1) {
				totalEquals = "=";
				isSingleRow = false;
			}
			else {
				isSingleRow = true;
			}
			if (getTotalConvertedForMultiCurrencies().isEmpty()) {
				for (String currencyCode : totals.keySet()) {
					// Totals are rounded half-up to two places only for display; the map keeps the
					// unrounded sums.
					String total = totalEquals + " " + totals.get(currencyCode).setScale(2, BigDecimal.ROUND_HALF_UP) + " " + currencyCode;
					Object tvTotalFinal = getLabelForTotalRight(total);
					if (isSingleRow) {
						AndroidBuilder.layouts.setGravity(tvTotalFinal, "CENTER");
					}
					AndroidBuilder.views.addView(totalContainer, tvTotalFinal);
				}
			}

			// With zero or one currency and no mixed converted total, the label column gets
			// visibility 8, leaving only the total column.
			if (isSingleRow && !mixedCurrenciesTotalDisplayed) {
				AndroidBuilder.views.setVisibility(labelsContainer, 8);
			}

			// 25 leaves room for the explanation label when it sits above the scrolling totals;
			// the footer scroll view gets footerHeight minus this.
			int totalContainerHeightFix = 25;
			if (isFooterScrollable) {
				Object auxContainer = null;
				Object scrollFooter = AndroidBuilder.widgets.getScrollView(0.1f);
				if (isFooterLabelDisplayed) {
					auxContainer = AndroidBuilder.layouts.getContainer("CENTER", "HORIZONTAL");
					if (isFooterDisplayed) {
						Object tvFooterExplanation = AndroidBuilder.widgets.getLabel(labelText);
						AndroidBuilder.layouts.adjustSize(tvFooterExplanation, -1, -2);
						AndroidBuilder.widgets.setTextSize(tvFooterExplanation, 16);
						AndroidBuilder.layouts.setGravity(tvFooterExplanation, "CENTER_HORIZONTAL");
						AndroidBuilder.layouts.setOrientation(footerContainer, "VERTICAL");
						AndroidBuilder.views.addView(footerContainer, tvFooterExplanation);
					}
					else {
						totalContainerHeightFix = 0;
					}
				}
				else {
					auxContainer = AndroidBuilder.layouts.getContainer("CENTER_VERTICAL", "HORIZONTAL");
					totalContainerHeightFix = 0;
				}

				// total container
				AndroidBuilder.views.addView(auxContainer, labelsContainer);
				AndroidBuilder.views.addView(auxContainer, totalContainer);
				AndroidBuilder.views.addView(scrollFooter, auxContainer);
				AndroidBuilder.views.addView(footerContainer, scrollFooter);
				AndroidBuilder.layouts.adjustSize(scrollFooter, -1, footerHeight - totalContainerHeightFix);
			}
			else if (isFooterLabelDisplayed) {
				Object tvFooterExplanation = AndroidBuilder.widgets.getLabel(labelText);
				AndroidBuilder.layouts.adjustSize(tvFooterExplanation, -1, -2);
				AndroidBuilder.widgets.setTextSize(tvFooterExplanation, 16);
				AndroidBuilder.layouts.setGravity(tvFooterExplanation, "CENTER_HORIZONTAL");
				AndroidBuilder.layouts.setOrientation(footerContainer, "VERTICAL");
				AndroidBuilder.views.addView(footerContainer, tvFooterExplanation);
				footerHeight += 25;
				footerHeight += 5;
				Object auxContainer = AndroidBuilder.layouts.getContainer("CENTER", "HORIZONTAL");
				AndroidBuilder.layouts.adjustSize(auxContainer, -1, -1);
				AndroidBuilder.layouts.adjustSize(totalContainer, -2, footerHeight - 25);
				AndroidBuilder.views.addView(auxContainer, labelsContainer);
				AndroidBuilder.views.addView(auxContainer, totalContainer);
				AndroidBuilder.views.addView(footerContainer, auxContainer);
			}
			else {
				// Remaining non-scrolling cases, such as inventory and empty modes: labels and
				// totals sit side by side at the footer's height.
				AndroidBuilder.layouts.adjustSize(totalContainer, -2, footerHeight);
				AndroidBuilder.views.addView(footerContainer, labelsContainer);
				AndroidBuilder.views.addView(footerContainer, totalContainer);
			}
			AndroidBuilder.layouts.adjustSize(footerContainer, baseWidth - getColumns().size(), footerHeight);
			int h = (int) (deviceSize.getHeightInDp() * 60) / 100;
			// The rows' scroll area is what is left of 60 percent of screen height after the
			// footer and the inherited smallHeightLandscapeSpace: with 480, a 90 footer and 0
			// spare it gets 390.
			int scrollWorkerHeight = h - (footerHeight + smallHeightLandscapeSpace);
			AndroidBuilder.layouts.adjustSize(scrollView, baseWidth - getColumns().size(), scrollWorkerHeight);

			// Visibility 0 here is the counterpart of the 8 set in createContentLayout, revealing
			// the rows once the footer is sized.
			AndroidBuilder.views.setVisibility(scrollView, 0);
			AndroidBuilder.views.setVisibility(headerContainer, 0);
			AndroidBuilder.views.setVisibility(progressLoading, 8);

			AndroidBuilder.views.setBackgroundWithCorner(footerContainer, 10, "0,0,0,0", "0,0,0,175", 1);
		}
		catch (Exception x) {
			Log.error("EXCEPTION ON DIALOG STOCK FOOTER : " + x.getMessage(), x);
		}
	}

	/**
	 * Sums value times quantity of the pending deposits per currency. It adds one right-aligned
	 * label and 16 or 20 of footer height per currency (16 when baseWidth is below 400); 3 x 20
	 * and 2 x 5 EUR give '70.00 EUR'.
	 */
	private void addTotalsForPendingDeposits(HashMap<String, BigDecimal> totals, Object labelsContainer) {
		try {
			for (String currencyCode : getCurrenciesForPendingDeposit(pendingDeposits)) {
				BigDecimal total = BigDecimal.ZERO;
				for (PendingDeposit pd : pendingDeposits) {
					if (pd.getCurrency().equalsIgnoreCase(currencyCode)) {
						total = total.add(pd.getValue().multiply(new BigDecimal(pd.getQuantity())));
					}
				}
				String totalString = total.setScale(2, BigDecimal.ROUND_HALF_UP).toString() + " " + currencyCode + " ";

				Object tvCashBoxTotal = AndroidBuilder.widgets.getLabel("  " + totalString);
				adaptLabelToSmallScreens(tvCashBoxTotal, baseWidth);
				int lineHeight = baseWidth < 400 ? 16 : 20;
				AndroidBuilder.layouts.setGravity(tvCashBoxTotal, "RIGHT");
				footerHeight += lineHeight;
				AndroidBuilder.views.addView(labelsContainer, tvCashBoxTotal);
				if (totals.containsKey(currencyCode)) {
					totals.put(currencyCode, totals.get(currencyCode).add(total));
				}
				else {
					totals.put(currencyCode, total);
				}
			}
		}
		catch (Exception exc) {
			Log.error("EXCEPTION ON CALCULATING TOTAL FOR PENDING DEPOSITS : " + exc.getMessage(), exc);
		}
	}

	/**
	 * Same layout as for pending deposits, but sums each typed row's numeric value times its typed
	 * quantity: 4 on a 50 USD row and 2 on a 10 USD row give 220.00 USD. Currency order follows
	 * the HashMap's key order, which is not fixed.
	 */
	private void addTotalsForUserInputs(HashMap<String, BigDecimal> totals, Object labelsContainer) {
		try {
			for (String currencyCode : getCurrenciesForUserInputs(getUserInputs())) {
				BigDecimal total = BigDecimal.ZERO;
				for (StockRow row : getUserInputs().keySet()) {
					if (row.getCurrencyCode().equalsIgnoreCase(currencyCode)) {
						total = total.add(row.getNumericValue().multiply(getUserInputs().get(row)));
					}
				}
				String totalString = total.setScale(2, BigDecimal.ROUND_HALF_UP).toString() + " " + currencyCode + " ";

				Object tvCashBoxTotal = AndroidBuilder.widgets.getLabel("  " + totalString);
				adaptLabelToSmallScreens(tvCashBoxTotal, baseWidth);
				int lineHeight = baseWidth < 400 ? 16 : 20;
				AndroidBuilder.layouts.setGravity(tvCashBoxTotal, "RIGHT");
				footerHeight += lineHeight;
				AndroidBuilder.views.addView(labelsContainer, tvCashBoxTotal);
				if (totals.containsKey(currencyCode)) {
					totals.put(currencyCode, totals.get(currencyCode).add(total));
				}
				else {
					totals.put(currencyCode, total);
				}
			}
		}
		catch (Exception exc) {
			Log.error("EXCEPTION ON CALCULATING TOTAL FOR USER INPUTS : " + exc.getMessage(), exc);
		}
	}

	/**
	 * Sums value times stock per currency for RECYCLERS rows into one label per currency. The
	 * currency list counts only displayed rows, while the rows summed for a currency include
	 * hidden ones.
	 */
	private void addTotalsForRecyclers(HashMap<String, BigDecimal> totals, Object labelsContainer) {
		try {

			for (String currencyCode : getCurrenciesForRows(getRows("RECYCLERS"))) {

				BigDecimal total = BigDecimal.ZERO;
				for (StockRow rr : getRows("RECYCLERS", currencyCode)) {
					total = total.add(rr.getNumericValue().multiply(new BigDecimal(rr.getQtyStock())));
				}
				BigDecimal roundedTotal = total.setScale(2, BigDecimal.ROUND_HALF_UP);
				String labelString = MessageApp.RECYCLERS.toString() + " (" + currencyCode + ") :: " + roundedTotal.toString() + " " + currencyCode;
				Object tvRecycledBoxTotal = AndroidBuilder.widgets.getLabel("  " + labelString);
				adaptLabelToSmallScreens(tvRecycledBoxTotal, baseWidth);
				int lineHeight = baseWidth < 400 ? 16 : 20;
				if (footerText.equals(MessageApp.TOTAL_INVENTORY)) {
					AndroidBuilder.layouts.adjustSize(tvRecycledBoxTotal, (baseWidth * 2) / 3, lineHeight);
					AndroidBuilder.layouts.setGravity(tvRecycledBoxTotal, "CENTER_VERTICAL");
				}
				footerHeight += lineHeight;
				AndroidBuilder.views.addView(labelsContainer, tvRecycledBoxTotal);
				if (totals.containsKey(currencyCode)) {
					totals.put(currencyCode, totals.get(currencyCode).add(total));
				}
				else {
					totals.put(currencyCode, total);
				}
			}
		}
		catch (Exception exc) {
			Log.error("EXCEPTION ON CALCULATING TOTAL FOR RECYCLERS : " + exc.getMessage(), exc);
		}
	}

	/**
	 * Builds one label for a row type from the rows' own total lines, parsing each amount back out
	 * of its text to add to totals. A line whose remainder after removing the code is not a number
	 * throws NumberFormatException, which manageFooter's catch logs.
	 */
	private void addTotalsForOtherTypes(HashMap<String, BigDecimal> totals, Object labelsContainer, String type) {
		StringBuilder lineRegister = new StringBuilder();
		ArrayList<String> currenciesList = getCurrenciesForRows(getRows(type));
		String currencyCode = "";

		if (currenciesList.size() == 1) {
			currencyCode = currenciesList.get(0);
			for (StockRow row : getRows(type, currenciesList.get(0))) {
				lineRegister.append(row.getTotalLine());
				// The amount is the total line with the currency code removed and trimmed, so
				// '125.50 EUR' gives 125.50.
				String rowValueLine = row.getTotalLine().replace(currenciesList.get(0), "").trim();
				BigDecimal rowValue = new BigDecimal(rowValueLine);
				if (totals.containsKey(currenciesList.get(0))) {
					totals.put(currenciesList.get(0), totals.get(currenciesList.get(0)).add(rowValue));
				}
				else {
					totals.put(currenciesList.get(0), rowValue);
				}
			}
		}
		else if (currenciesList.size() > 1) {
			// Mixed types are labelled MIXED and the rows are walked once per currency, so a row
			// holding both codes is visited for each. For lines '10.00 EUR' and '3.00 USD', the
			// EUR pass appends '10.00 EUR'. In the USD pass the EUR line adds a newline-and-tabs
			// separator but is skipped, then '3.00 USD' is appended after it.
			currencyCode = MessageApp.MIXED.toString();
			for (String cc : currenciesList) {
				for (StockRow row : getRows(type, cc)) {
					for (String rowTotal : row.getTotalLineList()) {
						if (!lineRegister.toString().isEmpty() && !lineRegister.toString().trim().endsWith(cc) && !rowTotal.trim().endsWith(cc)) {
							lineRegister.append("\n\t\t");
						}
						if (rowTotal.trim().endsWith(cc)) {
							String rowValueLineOther = rowTotal.replace(cc, "").trim();
							BigDecimal rowValueOther = new BigDecimal(rowValueLineOther);
							lineRegister.append(rowTotal);
							if (totals.containsKey(cc)) {
								totals.put(cc, totals.get(cc).add(rowValueOther));
							}
							else {
								totals.put(cc, rowValueOther);
							}
						}
					}
				}
			}
		}

		// An empty currency list leaves currencyCode empty, so this type adds no label and no
		// height.
		if (!currencyCode.isEmpty()) {

			StringBuilder labelBuilder = new StringBuilder();
			// CASHBOX_ types take the CASH_BOX text, plus '_' and the second word when the type
			// splits on a space into exactly two parts; LOADER takes the LOADER text; any other
			// type has no prefix.
			if (type.startsWith("CASHBOX_")) {
				labelBuilder.append(MessageApp.CASH_BOX.toString());
				String[] splitted = type.split(" ");
				if (splitted.length == 2) {
					labelBuilder.append("_").append(splitted[1]);
				}
			}
			else if (type.equalsIgnoreCase("LOADER")) {
				labelBuilder.append(MessageApp.LOADER.toString());
			}

			String labelString = labelBuilder.toString().trim() + " (" + currencyCode + ") :: \n" + "\t\t" + lineRegister.toString();
			Object tvOptionalBoxesTotal;
			try {
				tvOptionalBoxesTotal = AndroidBuilder.widgets.getLabel("  " + labelString);
				adaptLabelToSmallScreens(tvOptionalBoxesTotal, baseWidth);
				// Label height is 20 per line, or 16 below baseWidth 400: a header line plus one
				// register line gives 40.
				int labelHeight = getNumberOfLines(labelString) * 20;
				if (baseWidth < 400) {
					labelHeight = getNumberOfLines(labelString) * 16;
				}
				if (footerText.equals(MessageApp.TOTAL_INVENTORY)) {
					AndroidBuilder.layouts.adjustSize(tvOptionalBoxesTotal, (baseWidth * 2) / 3, labelHeight);
					AndroidBuilder.layouts.setGravity(tvOptionalBoxesTotal, "CENTER_VERTICAL");
				}
				footerHeight += labelHeight;
				AndroidBuilder.views.addView(labelsContainer, tvOptionalBoxesTotal);
			}
			catch (Exception exc) {
				Log.error("EXCEPTION ON CALCULATING TOTAL ON OPTIONAL BOXES : " + exc.getMessage(), exc);
			}
		}
	}

	/**
	 * Splits on the newline character; String.split drops trailing empty pieces, so 'A\nB\n'
	 * counts 2 lines.
	 */
	private int getNumberOfLines(String labelString) {
		String[] lines = labelString.split("\\\n");
		return lines.length;
	}

	/**
	 * Builds a grand-total label in black, with larger text only when baseWidth exceeds 400; if
	 * the builder throws, the error is logged and null is returned.
	 */
	private Object getLabelForTotalRight(String totalString) {
		Object tv;
		try {
			tv = AndroidBuilder.widgets.getLabel(totalString);
			AndroidBuilder.layouts.setGravity(tv, "CENTER_VERTICAL");
			AndroidBuilder.widgets.setTextColor(tv, "0,0,0,255");
			AndroidBuilder.widgets.setTextStyle(tv, 1);
			if (baseWidth > 400) {
				AndroidBuilder.widgets.setTextSize(tv, 16);
			}
		}
		catch (Exception exc) {
			Log.error("FAIL TO CREATE LABEL FOR TOTAL IN STOCK DIALOG : " + exc.getMessage(), exc);
			tv = null;
		}
		return tv;
	}

	/**
	 * Shrinks text to size 12 when the available width is below 400; a failure is only logged and
	 * leaves the size unchanged.
	 */
	private void adaptLabelToSmallScreens(Object o, int availableWidth) {
		if (availableWidth < 400) {
			try {
				AndroidBuilder.widgets.setTextSize(o, 12);
			}
			catch (Exception x) {
				Log.error("CAN'T REDUCE TEXT", x);
			}
		}
	}

	/**
	 * Every row of a type, compared case-insensitively, including hidden rows.
	 */
	private ArrayList<StockRow> getRows(String type) {
		ArrayList<StockRow> filtered = new ArrayList<StockRow>();
		for (StockRow r : getData()) {
			if (r.getType().equalsIgnoreCase(type)) {
				filtered.add(r);
			}
		}
		return filtered;
	}

	/**
	 * Rows with their own currency match the code case-insensitively; rows with a null code match
	 * when their mixed-code list contains it exactly.
	 */
	private ArrayList<StockRow> getRows(String type, String currencyCode) {
		ArrayList<StockRow> filtered = new ArrayList<StockRow>();
		for (StockRow r : getData()) {
			if (r.getCurrencyCode() != null) {
				if (r.getType().equalsIgnoreCase(type) && r.getCurrencyCode().equalsIgnoreCase(currencyCode)) {
					filtered.add(r);
				}
			}
			else {
				if (r.getType().equalsIgnoreCase(type)) {
					if (r.getMixedCurrencyCodes().contains(currencyCode)) {
						filtered.add(r);
					}
				}
			}

		}
		return filtered;
	}

	/**
	 * Returns the quantity of the first deposit with equal value and currency, ignoring type, or
	 * 0. BigDecimal.equals also compares scale, so 20.0 and 20.00 do not match.
	 */
	private int getPendingQuantityForRow(StockRow srow) {
		int q = 0;
		for (PendingDeposit pd : pendingDeposits) {
			if (pd.getValue().equals(srow.getNumericValue()) && pd.getCurrency().equalsIgnoreCase(srow.getCurrencyCode())) {
				q = pd.getQuantity();
				return q;
			}
		}
		return q;
	}

	/**
	 * Typed quantity for the row as an int, or 0 when nothing is typed.
	 */
	private int getUserInputQuantityForRow(StockRow srow) {
		if (getUserInputs().containsKey(srow)) {
			return getUserInputs().get(srow).intValue();
		}
		return 0;
	}

	/**
	 * Adds a pending deposit, or replaces the quantity of one with the same value, currency and
	 * type rather than adding to it: calls with 3 and then 5 for the same note leave 5. The rows
	 * change only when updateDialog next runs.
	 */
	public void updateData(BigDecimal billValue, String currencyCode, int qtyDeposit, String optionName) {

		boolean isAlreadyContained = false;
		for (PendingDeposit pd : pendingDeposits) {
			if (pd.getValue().equals(billValue) && pd.getCurrency().equalsIgnoreCase(currencyCode) && pd.getType().equalsIgnoreCase(optionName)) {
				isAlreadyContained = true;
				pd.setQuantity(qtyDeposit);
			}
		}
		if (!isAlreadyContained) {
			PendingDeposit pd = new PendingDeposit(billValue, currencyCode, optionName);
			pd.setQuantity(qtyDeposit);
			pendingDeposits.add(pd);
		}
	}

	/**
	 * Notifies the observer, when one is set, before dismissing; forceDialogsClosing dismisses
	 * without any notification.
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

	public void forceDialogsClosing() {
		dismiss();
	}

	// ===========================================================
	// GETTERS/SETTERS
	// ===========================================================

	public String getTitleText() {
		return titleText;
	}

	public void setTitleText(String titleText) {
		this.titleText = titleText;
	}

	public I18nString getFooterText() {
		return footerText;
	}

	/**
	 * open reads the mode to set checkStockOnInput, so a change takes full effect from the next
	 * open and updateDialog.
	 */
	public void setFooterText(I18nString footerText) {
		this.footerText = footerText;
	}

	/**
	 * Returned as the live list, which createContentLayout sorts in place.
	 */
	public ArrayList<StockColumn> getColumns() {
		return columns;
	}

	public ArrayList<StockRow> getData() {
		return data;
	}

	/**
	 * Distinct row types over all rows, in first-seen order; duplicates are found
	 * case-sensitively, so 'Loader' and 'LOADER' would each be listed.
	 */
	private ArrayList<String> getLinesType() {
		ArrayList<String> lines = new ArrayList<String>();
		for (StockRow r : getData()) {
			if (!lines.contains(r.getType())) {
				lines.add(r.getType());
			}
		}
		return lines;
	}

	/**
	 * Distinct currency codes of displayed rows in first-seen order; a row with a null code
	 * contributes each of its mixed codes.
	 */
	private ArrayList<String> getCurrenciesForRows(ArrayList<StockRow> rows) {
		ArrayList<String> currencies = new ArrayList<String>();
		for (StockRow r : rows) {
			if (r.isDisplayed()) {
				if (r.getCurrencyCode() != null) {
					if (!currencies.contains(r.getCurrencyCode())) {
						currencies.add(r.getCurrencyCode());
					}
				}
				else {
					for (String cc : r.getMixedCurrencyCodes()) {
						if (!currencies.contains(cc)) {
							currencies.add(cc);
						}
					}
				}
			}
		}
		return currencies;
	}

	/**
	 * Distinct deposit currencies, in the order of pendingDeposits.
	 */
	private ArrayList<String> getCurrenciesForPendingDeposit(ArrayList<PendingDeposit> pendings) {
		ArrayList<String> currencies = new ArrayList<String>();
		for (PendingDeposit pd : pendings) {
			if (!currencies.contains(pd.getCurrency())) {
				currencies.add(pd.getCurrency());
			}
		}
		return currencies;
	}

	/**
	 * Distinct currencies of the typed rows, in the HashMap's iteration order.
	 */
	private ArrayList<String> getCurrenciesForUserInputs(HashMap<StockRow, BigDecimal> userInputs) {
		ArrayList<String> currencies = new ArrayList<String>();
		for (StockRow r : userInputs.keySet()) {
			if (!currencies.contains(r.getCurrencyCode())) {
				currencies.add(r.getCurrencyCode());
			}
		}
		return currencies;
	}

	public String getTotalConvertedForMultiCurrencies() {
		return this.totalConvertedForMultiCurrencies;
	}

	public void setTotalConvertedForMultiCurrencies(String totalConvertedForMultiCurrencies) {
		this.totalConvertedForMultiCurrencies = totalConvertedForMultiCurrencies;
	}

	public HashMap<StockRow, BigDecimal> getUserInputs() {
		return userInputs;
	}

	/**
	 * Returns true as soon as any error label has non-blank text; a label whose text cannot be
	 * read is logged and skipped.
	 */
	private boolean userInputContainsError() {
		for (Object view : viewsMap.keySet()) {
			Object text = viewsMap.get(view);
			try {
				if (!AndroidBuilder.widgets.getText(text).trim().isEmpty()) {
					return true;
				}
			}
			catch (Exception x) {
				Log.error("EXCEPTION ON CONTROLLING ERROR ON USER INPUT : " + x.getMessage(), x);
			}
		}
		return false;
	}

	/**
	 * Duplicate check for a candidate row. Against an existing RECYCLERS row it compares numeric
	 * value, currency and cash type; against any other row only the display value,
	 * case-insensitively. The branch follows the existing row's type, not the candidate's.
	 */
	public boolean contains(StockRow rowToAdd) {
		for (StockRow r : getData()) {
			if (r.getType().equalsIgnoreCase("RECYCLERS")) {
				if (r.getNumericValue().equals(rowToAdd.getNumericValue()) && r.getCurrencyCode().equalsIgnoreCase(rowToAdd.getCurrencyCode())
				        && r.getCashType().equalsIgnoreCase(rowToAdd.getCashType())) {
					return true;
				}
			}
			else {
				if (r.getValue().equalsIgnoreCase(rowToAdd.getValue())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Lists each pending deposit with no displayed matching row as quantity x value currency
	 * (kind), such as 3 x 20 EUR followed by the NOTE text in brackets; types other than NOTE and
	 * COIN get an empty suffix.
	 */
	private ArrayList<String> getCashBoxContentForPendingDeposits() {
		ArrayList<String> contents = new ArrayList<String>();
		for (PendingDeposit pd : pendingDeposits) {
			boolean isContains = false;
			for (StockRow row : getData()) {
				if (pd.getValue().equals(row.getNumericValue()) && pd.getCurrency().equalsIgnoreCase(row.getCurrencyCode()) && pd.getType().equalsIgnoreCase(row.getCashType())) {
					if (row.isDisplayed()) {
						isContains = true;
					}
				}
			}
			if (!isContains) {
				String cashType = "";
				switch (pd.getType()) {
					case "NOTE":
						cashType = "(" + MessageApp.NOTE.toString() + ")";
						break;
					case "COIN":
						cashType = "(" + MessageApp.COIN.toString() + ")";
						break;
				}
				String message = pd.getQuantity() + " x " + pd.getValue() + " " + pd.getCurrency() + " " + cashType;
				contents.add(message);
			}
		}
		return contents;
	}

	// ===========================================================
	// ABSTRACT METHODS
	// ===========================================================

	@Override
	protected void doOnShown() {
		// Clears the focus-related window flags of the dialog one second after it is shown
		if (footerText.equals(MessageApp.TOTAL_OUTPUT) || footerText.equals(MessageApp.TOTAL_REPLENISHMENT)) {
			TimerTask t = new TimerTask() {

				@Override
				public void run() {
					try {
						AndroidBuilder.runOnUiThread(() -> {
							AndroidBuilder.dialogs.clearFlags(getDialog(), android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							        | android.view.WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
						});
					}
					catch (Exception x) {
						Log.error("EXCEPTION ON UI THREAD : DO ON SHOWN", x);
					}
				}
			};
			// The timer is a daemon, so its thread does not keep the JVM alive; each call in
			// output or replenishment mode creates a new Timer whose single task runs once after
			// 1000 ms.
			new Timer("DIALOG FLAGS REMOVING DELEGATE", true).schedule(t, 1000);
		}
	}

	// ===========================================================
	// OVERRIDE METHODS
	// ===========================================================

	@Override
	public void performClick(Object view) throws AndroidException {
		// The view is a row container with tooltips
		if (rowTooltipsHashMap.containsKey(view) && rowHashMap.containsKey(view)) {
			// Visibility 0 means the tooltips are open, so they are set to 8 and the row shrinks
			// back to rowHeight. Otherwise they open and the row grows by 20 per tooltip line: 60
			// with 3 lines becomes 120.
			int visibility = AndroidBuilder.views.getVisibility(rowTooltipsHashMap.get(view));
			try {
				if (visibility == 0) {
					AndroidBuilder.views.setVisibility(rowTooltipsHashMap.get(view), 8);
					AndroidBuilder.layouts.adjustSize(view, -1, rowHeight);
				}
				else {
					AndroidBuilder.views.setVisibility(rowTooltipsHashMap.get(view), 0);
					AndroidBuilder.layouts.adjustSize(view, -1, rowHeight + (rowHashMap.get(view).getTooltipLines().size()) * 20);
					AndroidBuilder.widgets.scrollToBottom(scrollView);
				}
			}
			catch (Exception e) {
				Log.error("EXCEPTION ON TOGGLING VISIBILITY : " + e.getMessage(), e);
			}
		}
		// The view is the error label of an edit text
		if (viewsMap.containsValue(view)) {
			// Every edit text mapped to the tapped error label is given focus in the dialog;
			// loadRows creates one label per edit text.
			for (Object o : viewsMap.keySet()) {
				if (viewsMap.get(o).equals(view)) {
					try {
						AndroidBuilder.views.requestFocusInDialog(o, true, getDialog());
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Swipe and tap events are accepted and ignored.
	 */
	@Override
	public void performSwipeLeft(Object view) throws AndroidException {
	}

	@Override
	public void performSwipeRight(Object view) throws AndroidException {
	}

	@Override
	public void performSingleTapUp(Object view, Object motionEvent) throws AndroidException {
	}

	/**
	 * Runs after each edit. With no error it either finishes a rollback or refreshes each typed
	 * row's gauge, the validate button and the footer. With an error it disables validation, shows
	 * the message under the field and restores the text saved by beforeTextChanged.
	 */
	@Override
	public void afterTextChanged(Object s, Object viewContainer) {
		try {
			if (errorMessage.toString().trim().isEmpty()) {
				if (isManagingInvalidInput) {
					// Pass after a rollback: the cursor moves to the end of the restored text and
					// the flag is cleared, with no refresh.
					AndroidBuilder.widgets.setSelection(viewContainer, textBeforeChanged.toString().trim().length());
					isManagingInvalidInput = false;
				}
				else {
					// Validation is only enabled here, when at least one typed quantity is above
					// zero and no error label shows text; it is disabled in the error branch and
					// in updateDialog.
					boolean mayEnable = false;
					for (StockRow row : getUserInputs().keySet()) {
						if (getUserInputs().get(row).intValue() > 0) {
							mayEnable = true;
						}
						Object currentGauge = userInputGauges.get(row);
						Object parent = AndroidBuilder.views.getParent(currentGauge);
						// The old gauge is removed and the new one inserted at the same child
						// index, so the cells keep their order in the row.
						int i = AndroidBuilder.views.indexOfChild(parent, currentGauge);
						AndroidBuilder.views.removeView(parent, currentGauge);
						row.setQtyGauge(row.getQtyStock() - getUserInputQuantityForRow(row));
						Object gauge = row.getAndroidGauge(new Dimension(baseWidth / getColumns().size(), rowHeight));
						AndroidBuilder.views.addView(parent, gauge, i);
						userInputGauges.put(row, gauge);
					}
					if (mayEnable && !userInputContainsError()) {
						enableValidButton(true);
					}
					// Footer totals are rebuilt from userInputs after each accepted change.
					manageFooter();
				}
			}
			else {
				enableValidButton(false);
				// The flag is set before the field text is restored, so watcher calls during the
				// restore keep textBeforeChanged and take the rollback branch above.
				isManagingInvalidInput = true;
				AndroidBuilder.widgets.setText(viewsMap.get(viewContainer), errorMessage.toString().trim());
				AndroidBuilder.widgets.setText(viewContainer, textBeforeChanged.toString().trim());
			}
		}
		catch (Exception x) {
			Log.error("", x);
		}
	}

	/**
	 * Clears errorMessage before every change so onTextChanged starts from an empty message;
	 * outside a rollback it also saves the current text and clears the field's error label.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after, Object viewContainer) {
		try {
			errorMessage.delete(0, errorMessage.length());
			if (!isManagingInvalidInput) {
				textBeforeChanged.delete(0, textBeforeChanged.length());
				textBeforeChanged.append(s);
				// errorMessage was just emptied, so this blanks the error label.
				AndroidBuilder.widgets.setText(viewsMap.get(viewContainer), errorMessage.toString().trim());
			}
		}
		catch (Exception x) {
			Log.error("", x);
		}
	}

	/**
	 * Maps the field back to its row through the id offset, then records, removes or rejects the
	 * typed quantity; a rejection only fills errorMessage, which afterTextChanged then acts on.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count, Object viewContainer) {
		try {
			StockRow correspondingRow = getData().get(AndroidBuilder.views.getId(viewContainer) - INPUT_IDS_RANGES);
			if (checkStockOnInput) {
				if (!s.toString().trim().isEmpty()) {
					// Text too long for an int makes parseInt throw; the catch below logs it,
					// errorMessage stays empty and userInputs keeps the row's previous entry.
					int enterredQty = Integer.parseInt(s.toString());
					// The limit is stock minus reserved. With stock 50 and 8 reserved, typing 45
					// builds an error ending in 42 and leaves the quantity unstored. The short
					// message is used below 400 dp width, the long one with ': ' otherwise.
					if (enterredQty > (correspondingRow.getQtyStock() - correspondingRow.getQtyReserved())) {
						if (deviceSize.getWidthInDp() < 400) {
							errorMessage.append(MessageApp.MAX_QTY_AVAILABLE_S).append(" ").append((correspondingRow.getQtyStock() - correspondingRow.getQtyReserved()));
						}
						else {
							errorMessage.append(MessageApp.MAX_QTY_AVAILABLE_L).append(": ").append((correspondingRow.getQtyStock() - correspondingRow.getQtyReserved()));
						}
					}
					else {
						// In checking mode any accepted value, 0 included, is stored;
						// afterTextChanged still enables validation only for a value above 0.
						getUserInputs().put(correspondingRow, new BigDecimal(enterredQty));
					}
				}
				else {
					getUserInputs().remove(correspondingRow);
				}
			}
			else {
				// Outside checking mode a value of 0 is never stored; it removes any earlier entry
				// for the row.
				if (!s.toString().trim().isEmpty()) {

					int enterredQty = Integer.parseInt(s.toString());
					if (enterredQty > 0) {
						getUserInputs().put(correspondingRow, new BigDecimal(enterredQty));
					}
					else {
						getUserInputs().remove(correspondingRow);
					}
				}
				else {
					getUserInputs().remove(correspondingRow);
				}
			}
		}
		catch (Exception x) {
			Log.error("", x);
		}
	}
}
