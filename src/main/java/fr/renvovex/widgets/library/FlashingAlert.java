package fr.renvovex.widgets.library;

import fr.renvovex.android.libraries.utils.AndroidBuilder;
import fr.renvovex.core.logs.Log;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * <div id=en>
 * 
 * Handle the flashing alert when elements are stored on output tray or on interactive device.<br>
 * 
 * </div> <div id=fr>
 * 
 * Gère les clignotements en cas de présence d'élément au niveau du plateau de sortie ou du dispositif intéractif.<br>
 * 
 * </div>
 * 
 */
public class FlashingAlert {
	/**
	 * <div id=en> Default flashing alert key. </div> <div id=fr> Nom de la clef correspond à la valeur par défaut. </div>
	 * 
	 */
	public final String EMPTY = "empty";

	/**
	 * <div id=en> Output tray flashing alert key. </div> <div id=fr> Nom de la clef correspond aux alertes concernant le plateau de sortie. </div>
	 * 
	 */
	public final String OUTPUT_TRAY = "output_tray";

	/**
	 * <div id=en> Interactive device flashing alert key. </div> <div id=fr> Nom de la clef correspond aux alertes concernant le dispositif intéractif.
	 * </div>
	 * 
	 */
	public final String INTERACTIVE_DEVICE = "interactive_device";

	/**
	 * <div id=en> Output tray and interactive device flashing alert key. </div> <div id=fr> Nom de la clef correspond aux alertes concernant à la fois le
	 * plateau de sortie et le dispositif intéractif. </div>
	 * 
	 */
	public final String BOTH = "both";

	/**
	 * <div id=en> Number of milliseconds between flashes for highlighted elements </div> <div id=fr> Nombre de millisecondes entre les clignotements pour
	 * une notification d'éléments. </div>
	 * 
	 */
	public final int FAST_FLASH_FREQUENCY = 250;

	/**
	 * Holds one transition drawable per state key; a key with no registered alert yields null from
	 * getTransitionDrawable.
	 */
	private final HashMap<String, Object> transitionDrawableMap = new HashMap<String, Object>();
	/**
	 * State keys whose insertion order determines the built state string compared against the one
	 * on display.
	 */
	private final ArrayList<String> currentStates = new ArrayList<String>();
	private boolean visualAlertMayHaveChanged = false,
			initiatingAnimation = false;
	/**
	 * Starts empty so the first stateHasChanged() call is always true, since the built state is
	 * never empty (it falls back to EMPTY).
	 */
	private String currentDrawableDisplayed = "";

	/**
	 * <div id=en> Add highlight flashing alert relative to a state. </div> <div id=fr> Ajout d'une alerte relative à un état. </div>
	 * 
	 * @param state
	 *            <div id=en>The state value to look for and to inform.</div> <div id=fr>La clef correspond à l'état à contrôler et à surveiller.</div>
	 * @param firstColor
	 *            <div id=en>The background main color in hexadecimal.</div> <div id=fr>La couleur de fond principale en hexadécimal.</div>
	 * @param secondColor
	 *            <div id=en>The interlace background color in hexadecimal.</div> <div id=fr>La couleur de fond entre deux alternances en hexadécimal.</div>
	 * @param borderColor
	 *            <div id=en>The border color in hexadecimal.</div> <div id=fr>La couleur de la bordure en hexadécimal.</div>
	 */
	public void addSupportedAlert(String state, String firstColor,
			String secondColor, String borderColor) {
		// A later call with the same state replaces the earlier drawable; if building fails, null
		// is stored under that key.
		transitionDrawableMap.put(state,
				getVisualAlert(firstColor, secondColor, borderColor));
	}

	/**
	 * <div id=en> Initiate and manage animation for the registered options with their respective colors. </div> <div id=fr> Initialise et gère l'animation
	 * suivant les options enrengistrées avec leurs couleurs respectives. </div>
	 * 
	 * 
	 * @param node
	 *            <div id=en>The node to apply a background on.</div> <div id=fr>Le noeud sur lequel il faut appliquer le fond.</div>
	 */
	public void manageAnimation(Object node) {
		// Guards against re-entry while the timer task, timer and flashing are being started
		// below.
		if (!initiatingAnimation) {
			if (!AndroidBuilder.animations.isFlashing()
					&& transitionDrawableMap.size() > 0) {
				// The background is swapped before flashing starts so the timer task is created
				// for the drawable already on the node.
				setTransitionDrawableForState(node);
				boolean output_tray_found = getCurrentStates().contains(
						OUTPUT_TRAY) || getCurrentStates().contains(
						INTERACTIVE_DEVICE);

				// Flashing only starts when OUTPUT_TRAY or INTERACTIVE_DEVICE is present; other
				// states just get their static background.
				if (output_tray_found) {
					initiatingAnimation = true;
					AndroidBuilder.animations
							.initFlashingTimerTask(getTransitionDrawable());
					AndroidBuilder.animations.initTimer();
					AndroidBuilder.animations.startFlashing(new Date(),
							FAST_FLASH_FREQUENCY);
					initiatingAnimation = false;
				}
			} else if (isVisualAlertMayHaveChanged() && stateHasChanged()) {
				AndroidBuilder.animations
						.stopFlashingIfRequired(getTransitionDrawable());
				// Clearing the flag lets the next call take the first branch and restart flashing
				// with the new drawable if still needed.
				AndroidBuilder.animations.setFlashing(false);
				setVisualAlertMayHaveChanged(false);
				setTransitionDrawableForState(node);
			}
		}
	}

	private void setTransitionDrawableForState(Object node) {
		// Skips the reflective background call when the same state set is already shown.
		if (stateHasChanged()) {
			currentDrawableDisplayed = getBuiltState();
			try {
				AndroidBuilder.views.setTransitionBackgroundWithCorner(node,
						getTransitionDrawable());
			} catch (ClassNotFoundException | NoSuchMethodException
					| InvocationTargetException | IllegalAccessException e) {
				// On failure currentDrawableDisplayed has already been updated, so the same state
				// will not be retried.
				Log.error(" UNABLE TO SET TRANSITION BACKGROUND ", e);
			}
		}
	}

	private boolean stateHasChanged() {
		// Case-insensitive, so states that differ only by case count as unchanged.
		return !currentDrawableDisplayed.trim().equalsIgnoreCase(getBuiltState());
	}

	private String getBuiltState() {
		StringBuilder cursor = new StringBuilder();
			// Each state is padded with spaces; e.g. ["output_tray", "both"] gives "output_tray
			// both" after trimming.
			for (String currentState : getCurrentStates()) {
				cursor.append(" ").append(currentState).append(" ");
			}

			// An empty list, or states that are all blank, falls back to EMPTY so the result is
			// never empty.
			if (cursor.toString().trim().isEmpty()) {
				cursor.append(EMPTY);
			}
		return cursor.toString().trim();
	}

	private Object getTransitionDrawable() {
		// Both device states together map to the BOTH key, not to either single key; any other
		// states are ignored here.
		if (getCurrentStates().contains(OUTPUT_TRAY)
				&& getCurrentStates().contains(INTERACTIVE_DEVICE)) {
			return transitionDrawableMap.get(BOTH);
		} else if (getCurrentStates().contains(OUTPUT_TRAY)) {
			return transitionDrawableMap.get(OUTPUT_TRAY);
		} else if (getCurrentStates().contains(INTERACTIVE_DEVICE)) {
			return transitionDrawableMap.get(INTERACTIVE_DEVICE);
		} else {
			return transitionDrawableMap.get(EMPTY);
		}
	}

	/**
	 * <div id=en> Get the current visual alert evaluation status.</div> <div id=fr> Récupérer le status de l'estimation du changement d'alerte graphique.
	 * </div>
	 * 
	 * 
	 * @return
	 *         <div id=en>True if the visual alert state has to be evaluated again, false otherwise.</div>
	 *         <div id=fr>Vrai si l'état d'alerte graphique doit être réévalué, faux sinon.</div>
	 */
	public boolean isVisualAlertMayHaveChanged() {
		return visualAlertMayHaveChanged;
	}

	/**
	 * <div id=en> Set the current visual alert evaluation status.</div> <div id=fr> Définir la réévaluation du status du changement d'alerte graphique. </div>
	 * 
	 * @param visualAlertMayHaveChanged
	 *            <div id=en>True if the visual alert state has to be evaluated again, false otherwise.</div>
	 *            <div id=fr>Vrai si l'état d'alerte graphique doit être réévalué, faux sinon.</div>
	 */
	public void setVisualAlertMayHaveChanged(boolean visualAlertMayHaveChanged) {
		this.visualAlertMayHaveChanged = visualAlertMayHaveChanged;
	}

	private Object getVisualAlert(String firstColor, String secondColor,
			String borderColor) {
		try {
			// Both drawables share the corner radius, border colour and border width and differ
			// only in fill colour.
			Object backgroundOne = AndroidBuilder.views.getDrawableWithCorner(20f, borderColor, firstColor, 5);
			Object backgroundTwo = AndroidBuilder.views.getDrawableWithCorner(20f, borderColor, secondColor, 5);
			return AndroidBuilder.views.getTransitionFromDrawables(backgroundOne, backgroundTwo);
		} catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | InstantiationException | IllegalAccessException e) {
			Log.error("CAN'T SET VISUAL ALERT", e);
		}
		// Reached only after a failure logged above.
		return null;
	}

	/**
	 * <div id=en> Get the current states. </div> <div id=fr> Récupérer les différents état. </div>
	 * 
	 * @return
	 *         <div id=en>Return the current states.</div>
	 *         <div id=fr>Retourner les différents état.</div>
	 */
	public ArrayList<String> getCurrentStates() {
		return currentStates;
	}
}
