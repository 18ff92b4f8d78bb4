package fr.renvovex.widgets.dialogs.version;

import fr.renvovex.core.logs.Log;
import fr.renvovex.core.version.dependency.DefaultDialogType;
import fr.renvovex.core.version.dependency.GluonHelper;
import fr.renvovex.core.version.exceptions.VersionError;
import fr.renvovex.core.version.exceptions.VersionException;
import fr.renvovex.i18n.Translator;
import fr.renvovex.i18n.model.I18nSimpleArgument;
import fr.renvovex.widgets.dialogs.version.dialogs.DefaultDialog;
import fr.renvovex.widgets.dialogs.version.exceptions.DialogException;
import fr.renvovex.widgets.dialogs.version.graphics.IconFactory;
import fr.renvovex.widgets.dialogs.version.stores.AppleStore;
import fr.renvovex.widgets.dialogs.version.stores.GooglePlayStore;
import fr.renvovex.widgets.dialogs.version.stores.NativeHandler;
import fr.renvovex.widgets.dialogs.version.stores.Store;
import fr.renvovex.widgets.dialogs.version.translations.MessageDialog;

import java.util.Locale;
import java.util.Optional;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.control.ButtonType;
import javafx.scene.layout.Pane;

/**
 * This utility class is for checking version compatibility with server.
 * AppVersionController is able to trigger dialog when a new version is available on the store
 * or when the application version is not supported by the server.
 */
public class AppVersionController {

	//APPLICATION
	private Application applicationInstance;
	//ATTRIBUTES
	private String serverVersion;
	/**
	 * Default store id, used until forApplication replaces it.
	 */
	private String appId = "fr.renvovex.application";
	//LOCALE
	private Locale locale = Locale.FRANCE;
	private final String applicationVersion;
	//STORE
	private Store store = null;

	/**
	 * Create version controller for application version in parameters.
	 *
	 * @param applicationVersion String
	 */
	public AppVersionController(final String applicationVersion) throws VersionException {
		this.applicationVersion = applicationVersion;

		// The store is made here with a null application instance; forApplication builds it again
		// once one is known.
		initStore();
	}

	/**
	 * Set the application instance.
	 *
	 * @param applicationInstance Application
	 * @param appId String
	 * @return AppVersionController
	 */
	public AppVersionController forApplication(final String appId, final Application applicationInstance) throws VersionException {
		this.appId = appId;
		this.applicationInstance = applicationInstance;

		initStore();
		return this;
	}

	/**
	 * Set locale.
	 *
	 * @param locale Locale
	 * @return AppVersionController
	 */
	public AppVersionController usingLocale(final Locale locale) {
		this.locale = locale;
		return this;
	}

	/**
	 * Set native open url.
	 *
	 * @param nativeHandler NativeHandler
	 * @return AppVersionController
	 */
	public AppVersionController usingNativeDelegate(final NativeHandler nativeHandler) {
		if (store != null) {
			// Only applies to the current store; forApplication calls initStore and replaces the
			// store, dropping this delegate, so call this afterwards.
			store.setNativeStoreDelegate(nativeHandler);
		}
		return this;
	}

	/**
	 * Initialize store.
	 */
	private void initStore() throws VersionException {

		final GluonHelper currentPlatform = new GluonHelper();

		if (currentPlatform.isDesktop()) {
			// Desktop has no store, so askForUpdate throws and updateIsAvailable returns false
			// there.
			store = null;

		} else if (currentPlatform.isAndroid()) {
			store = new GooglePlayStore(appId, applicationInstance);

		} else if (currentPlatform.isIOS()) {
			store = new AppleStore(appId, applicationInstance);

		}
	}

	/**
	 * Check that version data is missing, return true if no data.
	 *
	 * @return boolean
	 */
	private boolean isNotValid() {
		if (serverVersion != null) {
			// Data counts as missing only when both versions are empty, or when the server version
			// is null.
			return (serverVersion.isEmpty() && applicationVersion.isEmpty());
		}
		return true;
	}

	/**
	 * Check if application is supported by server, comparing only 1st number.
	 *
	 * @param serverVersion String
	 * @return boolean
	 */
	public boolean isSupportedByServer(final String serverVersion) throws VersionException {
		this.serverVersion = serverVersion;

		if (isNotValid()) {
			throw new VersionException(VersionError.VERSION_UNCOMPLETED);
		}

		final String[] versionServer = this.serverVersion.split("\\.");
		final String[] versionTablet = applicationVersion.split("\\.");

		// The server version needs at least as many parts as the application's, else a mismatch is
		// raised, even though only the first number is compared.
		if (versionServer.length < versionTablet.length) {
			throw new VersionException(VersionError.VERSION_MISMATCHES.withExtraMessage("[1] server :  " + this.serverVersion + "  application : " + applicationVersion));
		}

		try {
			// Only the major number counts: server "3.1" and application "3.9" are supported,
			// "4.0" against "3.9" is not.
			return (Integer.parseInt(versionServer[0]) == Integer.parseInt(versionTablet[0]));
		} catch (final NumberFormatException e) {
			throw new VersionException(VersionError.VERSION_INVALID_NUMERIC_FORMAT);
		}

	}

	/**
	 * Check that update is required checking only 1st number.
	 *
	 * @return boolean
	 */
	private boolean isClientUpdateRequired() throws VersionException {
		if (isNotValid()) {
			throw new VersionException(VersionError.VERSION_UNCOMPLETED);
		}

		final String[] versionServer = serverVersion.split("\\.");
		final String[] versionTablet = applicationVersion.split("\\.");

		if (versionServer.length < versionTablet.length) {
			throw new VersionException(VersionError.VERSION_MISMATCHES.withExtraMessage("[2] server :  " + serverVersion + "  application : " + applicationVersion));
		}

		// Unlike isSupportedByServer, a non-numeric major throws NumberFormatException here rather
		// than VersionException.
		return (Integer.parseInt(versionServer[0]) > Integer.parseInt(versionTablet[0]));
	}

	/**
	 * Check that update exist on the store.
	 */
	public boolean updateIsAvailable() throws VersionException {

		final GluonHelper currentPlatform = new GluonHelper();

		if (currentPlatform.isDesktop()) {
			Log.info("No update available for desktop");
			store = null;
		} else if (currentPlatform.isAndroid()) {

			// An installed version equal to the store's leaves only the cloud route, which always
			// answers false.
			if (isUpToDate(store.getStoreVersion())) {
				return canUpdateFromCloud();
			} else {
				// An update is offered when the store version differs and the local one is not at
				// or above it in all its parts.
				if (!isHigherThanLastUpdate(store.getStoreVersion())) {
					Log.info("Store version : " + store.getStoreVersion());
					return true;
				}
			}
		} else if (currentPlatform.isIOS()) {

			if (isUpToDate(store.getStoreVersion())) {
				return canUpdateFromCloud();
			} else {
				if (!isHigherThanLastUpdate(store.getStoreVersion())) {
					Log.info("Store App version : " + store.getStoreVersion());
					return true;
				}
			}
		} else {
			throw new VersionException(VersionError.UNKNOWN_PLATFORM);
		}
		return false;
	}

	/**
	 * Check that local version is higher than or equal to store version, number by number.
	 *
	 * @return boolean
	 */
	private boolean isHigherThanLastUpdate(final String storeVersion) throws VersionException {
		final String[] versionOnStore = storeVersion.split("\\.");
		final String[] localVersion = applicationVersion.split("\\.");

		if (versionOnStore.length != localVersion.length) {
			throw new VersionException(VersionError.VERSION_MISMATCHES.withExtraMessage("[3] server :  " + storeVersion + "  application : " + applicationVersion));
		}

		try {

			// Parts are compared in order, the first differing one deciding: local 2.0.5 against
			// store 1.9.0 is true. Two or three parts are compared (a third only when present); one
			// part alone gives an index error.
			return  ((Integer.parseInt(localVersion[0]) > Integer.parseInt(versionOnStore[0]))
					|| ((Integer.parseInt(localVersion[0]) == Integer.parseInt(versionOnStore[0]))
					&& ((Integer.parseInt(localVersion[1]) > Integer.parseInt(versionOnStore[1]))
					|| ((Integer.parseInt(localVersion[1]) == Integer.parseInt(versionOnStore[1]))
					&& (localVersion.length < 3 || Integer.parseInt(localVersion[2]) >= Integer.parseInt(versionOnStore[2])))))
			);

		} catch (final NumberFormatException e) {
			throw new VersionException(VersionError.VERSION_INVALID_NUMERIC_FORMAT);
		}
	}

	/**
	 * Check that an update can be taken from cloud; not implemented, always false.
	 *
	 * @return boolean
	 */
	private boolean canUpdateFromCloud() {

		Log.warn(" To do :  canUpdateFromCloud () implementation");

		return false;
	}

	/**
	 * Check that store version equals local version.
	 *
	 * @return boolean
	 */
	private boolean isUpToDate(final String storeVersion) throws VersionException {
		final String[] versionOnStore = storeVersion.split("\\.");
		final String[] localVersion = applicationVersion.split("\\.");

		if (versionOnStore.length != localVersion.length) {
			throw new VersionException(VersionError.VERSION_MISMATCHES.withExtraMessage("[4] server :  " + storeVersion + "  application : " + applicationVersion));
		}

		try {
			// Two or three numeric parts are compared (a third only when present); "1.2.3" equals
			// "1.02.3" because each part is parsed as an integer.
			return ((Integer.parseInt(versionOnStore[0]) == Integer.parseInt(localVersion[0]))
					&& (Integer.parseInt(versionOnStore[1]) == Integer.parseInt(localVersion[1]))
					&& (versionOnStore.length < 3 || Integer.parseInt(versionOnStore[2]) == Integer.parseInt(localVersion[2]))
			);
		} catch (final NumberFormatException e) {
			throw new VersionException(VersionError.VERSION_INVALID_NUMERIC_FORMAT);
		}
	}

	/**
	 * Display update available dialog.
	 *
	 * @param defaultDialogLevel      fr.renvovex.core.version{@link DefaultDialogType}
	 * @param parentOfDialog          {@link javafx.scene.layout.Pane}
	 */
	public void askForUpdate(final DefaultDialogType defaultDialogLevel, final Pane parentOfDialog) throws VersionException {
		if (store == null) {
			throw new VersionException(VersionError.UNKNOWN_PLATFORM.withExtraMessage(MessageDialog.MISSING_STORE.toString()));
		}

		Platform.runLater(() -> {
			// The translator locale is set on the FX thread just before any message text is built.
			Translator.getInstance().createLocale(locale.getLanguage(), locale.getCountry());
			MessageDialog.initTranslationSetting(Translator.getInstance().getCurrentLocale());
			try {
				final DefaultDialog dialog = new DefaultDialog(DefaultDialogType.getLevelForDialog(defaultDialogLevel), parentOfDialog);
				new IconFactory();
				// The store id is shown in the message; OK opens the store, through the native
				// delegate when one is set.
				final Optional<ButtonType> result = dialog.withCustomIcon("/update.png").prepare(MessageDialog.UPDATE_AVAILABLE.toString(), MessageDialog.UPDATE_ON_STORE.withArg(store.getStoreId()).toString(), null).show();

				if (result.isPresent() && result.get().equals(ButtonType.OK)) {
					if (store.getNativeStoreDelegate() == null) {
						store.openStore();
					} else {
						store.getNativeStoreDelegate().open(store.getStoreUrl());
					}
				}

			} catch (final DialogException e) {
				e.handle();
			} catch (final VersionException e) {
				e.handle();
			} catch (final Exception e) {
				Log.error(e.getMessage());
			}
		});
	}

	/**
	 * Display action dialog on message.
	 *
	 * @param defaultDialogLevel {@link DefaultDialogType}
	 * @param parentOfDialog {@link javafx.scene.layout.Pane}
	 */
	public void showDefaultDialog(final DefaultDialogType defaultDialogLevel, final Pane parentOfDialog) {

		Platform.runLater(() -> {
			Translator.getInstance().createLocale(locale.getLanguage(), locale.getCountry());
			MessageDialog.initTranslationSetting(Translator.getInstance().getCurrentLocale());

			try {

				final StringBuilder icon = new StringBuilder();
				final StringBuilder title = new StringBuilder();
				final StringBuilder message = new StringBuilder();

				title.append(MessageDialog.VERSION_CONTROL.toString());
				boolean askForUpdate = false;

				Optional<ButtonType> result = null;

				switch (defaultDialogLevel) {
				case UNKNOWN_VERSION:

					new IconFactory();
					icon.append("/error.png");
					message.append(MessageDialog.UNKNOWN_VERSION.toString()).append("\n\n").append(MessageDialog.CHECK.withArg(new I18nSimpleArgument(MessageDialog.SERVER_RUNNING.toString())).toString());

					result = new DefaultDialog(DefaultDialogType.getLevelForDialog(defaultDialogLevel), parentOfDialog).withCustomIcon(icon.toString()).prepare(title.toString(), message.toString(), null).show();
					break;
				case UNSUPPORTED_VERSION:

					message.append(MessageDialog.UNSUPPORTED_VERSION.toString());
					message.append("\n\n");
					message.append(MessageDialog.SERVER_VERSION.withArg(new I18nSimpleArgument(serverVersion)).toString());
					message.append("\n");
					message.append(MessageDialog.CLIENT_VERSION.withArg(new I18nSimpleArgument(applicationVersion)).toString());
					message.append("\n");

					message.append("\n\n");

					// When no update exists on the store, the major numbers decide whether the
					// message says upgrade or downgrade.
					if (updateIsAvailable()) {
						askForUpdate = true;

						new IconFactory();
						icon.append("/error.png");
						message.append(MessageDialog.MUST_UPDATE_ON_STORE.withArg(new I18nSimpleArgument(store.getStoreId())).toString());

					} else if (isClientUpdateRequired()) {

						new IconFactory();
						icon.append("/error.png");
						message.append(MessageDialog.UPGRADE.toString());

					} else {

						new IconFactory();
						icon.append("/error.png");
						message.append(MessageDialog.DOWNGRADE.toString());
					}

					result = new DefaultDialog(DefaultDialogType.getLevelForDialog(defaultDialogLevel), parentOfDialog).withCustomIcon(icon.toString()).prepare(title.toString(), message.toString(), null).show();
					break;

				default:
					break;
				}

				// The store is opened only in the case where an update was offered on the store;
				// the other outcomes just inform.
				if (result != null && result.isPresent() && result.get().equals(ButtonType.OK) && askForUpdate) {
					store.openStore();
				}
			} catch (final DialogException e) {
				e.handle();
			} catch (final VersionException e) {
				e.handle();
			} catch (final Exception e) {
				Log.error("CM-EXCEPTION:" + e.getMessage(), e);
			}

		});

	}

}
