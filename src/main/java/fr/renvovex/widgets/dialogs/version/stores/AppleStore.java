/*
 * Store backed by the Apple lookup service: fetchStoreVersion, called from the Store constructor,
 * downloads the lookup response for the bundle id, takes the version and the store page link from
 * it, and pads a two-part version to three parts.
 */
package fr.renvovex.widgets.dialogs.version.stores;

import fr.renvovex.core.version.exceptions.VersionError;
import fr.renvovex.core.version.exceptions.VersionException;
import fr.renvovex.core.version.json.JsonMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Application;

public class AppleStore extends Store {

	/**
	 * Static constants, so they are already set when the Store constructor calls
	 * fetchStoreVersion, before this subclass's own initialization has run.
	 */
	private static final String URL_KEY     = "trackViewUrl";
	private static final String VERSION_KEY = "version";
	
	public AppleStore(final String appId, final Application appInstance){
		super(appId, appInstance);
	}
	
	@Override
	protected String fetchStoreVersion(String urlAsFormatted) throws VersionException {
		final AtomicReference<String> ioVersion = new AtomicReference<String>();
		
		StringBuilder sb       = new StringBuilder();

		try{
			final URL url               = new URL(urlAsFormatted);
			final URLConnection urlConn = url.openConnection();
			if (urlConn == null) {
				return null;
			}
	
			urlConn.setRequestProperty(USER_AGENT, DEFAULT_CONFIG);
	
			BufferedReader pageReader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			String nextLine = "";

			// readLine drops line breaks, so the whole body is joined into one string for the key
			// lookups.
			while ((nextLine = pageReader.readLine()) != null) {
				sb.append(nextLine);
			}
			
			ioVersion.set(JsonMessage.extractValueForKey(sb.toString(), VERSION_KEY));
			// complete a "major.minor" version with a patch number
			if(ioVersion.get() != null && !ioVersion.get().isEmpty()){
				String[] version = ioVersion.get().split("\\.");
				// Only exactly two dot-separated parts get a patch number, so "2.1" becomes
				// "2.1.0" while "2.1.3" is left as is.
				if(version.length > 0 && version.length == 2){
					ioVersion.set(ioVersion.get() +".0");
				}
			}
			
			setStoreUrl(JsonMessage.extractValueForKey(sb.toString(), URL_KEY));
			
		}catch(IOException e){
			// Connection or read failures become a VersionException, which the Store constructor
			// handles by falling back to its default version.
			throw new VersionException(VersionError.STORE_VERSION_EXCEPTION.withExtraMessage(e.getMessage()));
		}
		return ioVersion.get();
	}

	@Override
	public String getStoreId() {
		return "Apple Store";
	}

	@Override
	protected String getUrlPattern() {
		return "http://itunes.apple.com/lookup?bundleId=%s&country=fr";
	}

}
