/*
 * Shows a horizontal row of small dot views, one per registered panel id, and highlights the dot
 * of the active panel. Ids are registered first, and getLayoutForAndroid builds the root
 * container. manageVisibility rebuilds the dots when their count no longer matches the ids, hides
 * the row while the soft keyboard is open or fewer than two panels exist, then recolors the dots.
 * Dots and ids share positions: the dot at index i belongs to panelIdList entry i.
 */
package fr.renvovex.widgets.library;

import fr.renvovex.android.libraries.utils.AndroidBuilder;
import fr.renvovex.core.logs.Log;
import fr.renvovex.widgets.exception.RenvoVexError;
import fr.renvovex.widgets.exception.WidgetException;
import fr.renvovex.widgets.layouts.AbstractLayout;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public class NavigationIndicator extends AbstractLayout {

	/**
	 * The order of ids sets the order of the dots.
	 */
	private final ArrayList<String> panelIdList = new ArrayList<>();
	private final ArrayList<Object> ledList = new ArrayList<>();
	private Object rootContainer = null;
	private String currentActive = "";

	public NavigationIndicator() {
		super("NAVIGATION");
	}

	/**
	 * Duplicates are ignored. Only the id is recorded; the dots are rebuilt on the next
	 * manageVisibility, which sees the size mismatch.
	 */
	public void registerPanelForNavigation(String panelId) {
		if (!panelIdList.contains(panelId)) {
			panelIdList.add(panelId);
		}
	}

	public void manageVisibility(boolean isSoftKeyboardOpened) {
		try {
			if (panelIdList.size() != ledList.size()) {
				refresh();
			}
			// 8 = android View.GONE, 0 = android View.VISIBLE
			if (isSoftKeyboardOpened) {
				AndroidBuilder.views.setVisibility(getIndicator(), 8);
			} else {
				if (panelIdList.size() < 2) {
					AndroidBuilder.views.setVisibility(getIndicator(), 8);
				} else {
					AndroidBuilder.views.setVisibility(getIndicator(), 0);
				}
			}
			manageLedColor();
		} catch (Exception ex) {
			Log.error("EXCEPTION : " + ex.getMessage());
		}
	}

	public void adjustPosition(int y) {
		try {
			AndroidBuilder.views.setTranslationY(getIndicator(), y);

		} catch (Exception ex) {
			Log.error("Exception on adjusting position ", ex);
		}
	}

	/**
	 * For each panel id, in list order, adds a 15x10 holder containing a 10x10 rounded dot.
	 * rootContainer must already exist, so getLayoutForAndroid has to run first.
	 */
	private void addContent() {
		ledList.clear();
		try {
			for (String panelId : panelIdList) {
				Object contLed = AndroidBuilder.layouts.getContainer("CENTER", "HORIZONTAL");
				AndroidBuilder.layouts.adjustSize(contLed, 15, 10);
				Object led = AndroidBuilder.layouts.getContainer("CENTER", "HORIZONTAL");
				AndroidBuilder.layouts.adjustSize(led, 10, 10);
				AndroidBuilder.views.setBackgroundWithCorner(led, 10, "255,255,255,255", "0,0,0,255", 1);
				if (!ledList.contains(led)) {
					ledList.add(led);
				}
				AndroidBuilder.views.addView(contLed, led);
				AndroidBuilder.views.addView(rootContainer, contLed);
			}
		} catch (Exception ex) {
			Log.error("EXCEPTION : " + ex.getMessage(), ex);
		}

	}

	@Override
	public Object getLayoutForAndroid() {
		try {
			rootContainer = AndroidBuilder.layouts.getContainer("CENTER", "HORIZONTAL");
			AndroidBuilder.layouts.adjustSize(rootContainer, -1, 10);

			addContent();
		} catch (Exception ex) {
			Log.error("EXCEPTION : " + ex.getMessage(), ex);
		}
		return rootContainer;
	}

	@Override
	public void refresh() {
		try {
			// Removing the old dots first keeps refreshes from stacking copies.
			AndroidBuilder.layouts.clearViews(rootContainer);
			addContent();
		} catch (Exception ex) {
			Log.error("EXCEPTION : " + ex.getMessage(), ex);
		}
	}

	public ArrayList<String> getPanelIdList() {
		return panelIdList;
	}

	/**
	 * True once getLayoutForAndroid has created the root container.
	 */
	public boolean exists() {
		return getIndicator() != null;
	}

	public Object getIndicator() {
		return rootContainer;
	}

	public String getCurrentActive() {
		return currentActive;
	}

	/**
	 * Only registered ids are accepted; any other id throws NAVIGATION_NOT_REGISTERED with the id
	 * appended and leaves the current value unchanged.
	 */
	public void setActiveId(String currentActive) throws WidgetException {
		if (panelIdList.contains(currentActive)) {
			this.currentActive = currentActive;
		} else {
			throw new WidgetException(
					RenvoVexError.NAVIGATION_NOT_REGISTERED.withExtraMessage(" [ " + currentActive + " ] "));
		}
	}

	/**
	 * Paints every dot grey, then paints white the dot at the active id's index; with no active
	 * id, all dots stay grey.
	 */
	private void manageLedColor() throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException,
			InstantiationException, IllegalAccessException {
		for (Object led : ledList) {
			AndroidBuilder.views.setBackgroundWithCorner(led, 10, "121,121,121,255", "0,0,0,255", 1);
		}
		if (!currentActive.isEmpty()) {
			if (panelIdList.contains(currentActive)) {
				AndroidBuilder.views.setBackgroundWithCorner(ledList.get(panelIdList.indexOf(currentActive)),
						10, "255,255,255,255", "0,0,0,255", 1);
			}

		}
	}
}
