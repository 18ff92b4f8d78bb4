/*
 * Store that reads the version from the Play Store details page requested in French: it downloads
 * the page as one string, finds the fragment after the "Version actuelle" label with a first
 * pattern, then pulls the version text out of that fragment with a second one. A missing match
 * yields null rather than an error.
 */
package fr.renvovex.widgets.dialogs.version.stores;

import fr.renvovex.core.logs.Log;
import fr.renvovex.core.version.exceptions.VersionError;
import fr.renvovex.core.version.exceptions.VersionException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javafx.application.Application;

public class GooglePlayStore extends Store {

	public GooglePlayStore(final String app, final Application context) {
		super(app, context);
	}

	@Override
	protected String fetchStoreVersion(String urlAsFormatted) throws VersionException {
		// Group 1 captures the text after the first span tag that follows the label div, up to the
		// next '>'; that capture is what the second pattern searches.
		final String versionPattern = "<div[^>]*?>"+ getCurrentVersionIncludingTranslations() +"</div><span[^>]*?>(.*?)><div[^>]*?>(.*?)><span[^>]*?>(.*?)</span>";
		final AtomicReference<String> ioVersion  = new AtomicReference<String>();
		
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

			// Lines are joined without separators, so the page becomes a single line and the
			// patterns need no multi-line handling.
			while ((nextLine = pageReader.readLine()) != null) {
				sb.append(nextLine);
			}
			
			final String _version = getApplicationVersion(versionPattern, sb.toString());
			if(_version == null){
				return null;
			}
			// Takes the characters between the htlgb"> marker and the next '<', provided "</s"
			// follows them.
			final String parsedVersion = getApplicationVersion("htlgb\">([^<]*)</s", _version);
			ioVersion.set(parsedVersion);
			
		}catch(IOException e){
			throw new VersionException(VersionError.STORE_VERSION_EXCEPTION.withExtraMessage(e.getMessage()));
		}
		return ioVersion.get();
	}

	/**
	 * @param startWith
	 * @param source
	 * @return String the first captured group, or null when nothing matches
	 */
	private String getApplicationVersion(final String startWith, final String source) {
		// Only the first match counts; when nothing matches, or the pattern does not compile
		// (which is logged), the result is null.
		try {
			final Pattern p = Pattern.compile(startWith);
			if (p == null) {
				return null;

			}
			final Matcher m;
			if ((m = p.matcher(source)) == null || !m.find()) {
				return null;
			}

			return m.group(1);
		} catch (PatternSyntaxException e) {
			Log.error(e.getMessage(), e);
		}
		return null;
	}
	
	/**
	 * @return
	 */
	private String getCurrentVersionIncludingTranslations(){
		return "Version\\sactuelle";
	}

	@Override
	public String getStoreId() {
		return "Google Play Store";
	}

	@Override
	protected String getUrlPattern() {
		return "https://play.google.com/store/apps/details?id=%s&hl=fr";
	}

}
