package fr.renvovex.widgets.dialogs.version.stores;

/**
 * Native handler injected to all Store <br>
 * can open urls for example
 */
public interface NativeHandler {
	/**
	 * @param url : the url to open
	 */
	void open(final String url);
}
