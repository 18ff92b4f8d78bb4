package fr.renvovex.widgets.dialogs.version.stores;

import fr.renvovex.android.libraries.utils.ActivityLauncher;
import fr.renvovex.core.version.dependency.GluonHelper;
import fr.renvovex.core.version.exceptions.VersionError;
import fr.renvovex.core.version.exceptions.VersionException;

import javafx.application.Application;

/**
 * Store abstraction used to verify the store version and force updates
 */
public abstract class Store {
	
	private final String DEFAULT_STORE_VERSION = "0.0.0";
	protected final String USER_AGENT      = "User-Agent";
	protected final String DEFAULT_CONFIG  = "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6";
	
	private String storeVersion;
	/**
	 * This default is replaced in the constructor, even when the argument is null.
	 */
	private String appId                 = "fr.renvovex.cashmagid";
	private Application applicationInstance;
	private String url;
	private NativeHandler nativeStoreDelegate;
	
	protected Store(final String app, final Application appInst) {
		setAppId(app);
		try{
			// This calls the subclass's abstract methods during construction, before subclass
			// field initializers run. AppleStore and GooglePlayStore therefore rely only on static
			// or literal values here.
			setStoreVersion(fetchStoreVersion(String.format(getUrlPattern(), getAppId())));
			// When fetching fails, the application instance is never set, because this line is
			// skipped.
			setApplicationInstance(appInst);		
		}catch(VersionException e){
			e.handle();
			// The default "0.0.0" is used only on an exception; a null result returned normally
			// stays null.
			if(getStoreVersion() == null){
				setStoreVersion(DEFAULT_STORE_VERSION);
			}
		}
	}
	/**
	 * Return a specific URL pattern (according to store vendor)
	 * @return
	 */
	protected abstract String getUrlPattern();
	
	/**
	 * Fetch the version from the store
	 * @param urlAsFormatted
	 * @return String
	 * @throws VersionException
	 */
	protected abstract String fetchStoreVersion(final String urlAsFormatted) throws VersionException;
	/**
	 * Get the store Id
	 * @return String
	 */
	public abstract String getStoreId();
	/**
	 * @return String
	 */
	protected String getAppId() {
		return appId;
	}
	/**
	 * @param appId
	 */
	protected void setAppId(String appId) {
		this.appId = appId;
	}
	/**
	 * @return String
	 */
	public String getStoreVersion() {
		return storeVersion;
	}
	/**
	 * @param storeVersion
	 */
	protected void setStoreVersion(String storeVersion) {
		this.storeVersion = storeVersion;
	}
	/**
	 * @return Application
	 */
	protected Application getApplicationInstance() {
		return applicationInstance;
	}
	/**
	 * @param applicationInstance
	 */
	protected void setApplicationInstance(Application applicationInstance) {
		this.applicationInstance = applicationInstance;
	}
	public void openStore() throws VersionException {
		GluonHelper gluonHelper = new GluonHelper();

		// Only on Android builds
		if (!gluonHelper.isDesktop() && gluonHelper.isAndroid()) {
			try {
				// Check the current Activity instance 
				if(ActivityLauncher.isValidActivity(ActivityLauncher.getActivity())){
					try {
						ActivityLauncher.openPlayStore("market://details?id=" + getAppId());
					} catch (Exception e) {
						ActivityLauncher.openPlayStore("https://play.google.com/store/apps/details?id=" + getAppId());
					}
				}else{
					throw new VersionException(VersionError.GLUON_PLATFORM_INVOCATION_ERROR.withExtraMessage("Invalid activity"));
				}
				
			} catch (Exception ignore) {
				throw new VersionException(VersionError.GLUON_PLATFORM_INVOCATION_ERROR.withExtraMessage(ignore.getMessage()));
			}
		}
	}
	/**
	 * @return NativeHandler
	 */
	public NativeHandler getNativeStoreDelegate() {
		return nativeStoreDelegate;
	}
	/**
	 * @param nativeStoreDelegate
	 */
	public void setNativeStoreDelegate(NativeHandler nativeStoreDelegate) {
		this.nativeStoreDelegate = nativeStoreDelegate;
	}
	/**
	 * @return String
	 */
	public String getStoreUrl() {
		return url;
	}
	/**
	 * @param url
	 */
	public void setStoreUrl(String url) {
		this.url = url;
	}
}
