/*
 * Contract fed by UserAction.manageTextChanged, which passes on each TextWatcher event with the
 * watched view appended; the static StringBuilders and map are single instances shared by every
 * user of the interface.
 */
package fr.renvovex.android.libraries.event;

import java.util.HashMap;

public interface AndroidTextWatcher {

    public static StringBuilder textBeforeChanged = new StringBuilder();

    public static StringBuilder errorMessage = new StringBuilder();

    public static HashMap<Object, Object> viewsMap = new HashMap<Object, Object>();

    public void beforeTextChanged(CharSequence cs, int start, int count, int after, Object view);

    public void onTextChanged(CharSequence cs, int start, int before, int count, Object view);

    public void afterTextChanged(Object cs, Object view);

}
