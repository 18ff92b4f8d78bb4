/*
 * Declares the English source texts of a version-check dialog as annotated static I18nString
 * fields, and offers two helpers around the shared I18n state. initTranslationSetting sets the
 * I18n locale, registers the "translation_dialog" bundle with the Translator if it is not yet
 * registered, and creates the matching locale. translate then resolves a text through I18n.tr, so
 * it should run after that setup.
 */
package fr.renvovex.widgets.dialogs.version.translations;

import fr.renvovex.i18n.Translator;
import fr.renvovex.i18n.annotation.BundleDeclaration;
import fr.renvovex.i18n.annotation.CmI18n;
import fr.renvovex.i18n.cmbase.I18n;
import fr.renvovex.i18n.model.I18nString;

import java.util.Locale;

@BundleDeclaration
public final class MessageDialog {

    //DIALOG VERSION
    @CmI18n
    public static I18nString VERSION_CONTROL = new I18nString("Version control");

    @CmI18n
    public static I18nString SERVER_VERSION = new I18nString("Server version : {0}");

    @CmI18n
    public static I18nString CLIENT_VERSION = new I18nString("Your version : {0}");

    @CmI18n
    public static I18nString MUST_UPDATE_ON_STORE = new I18nString("Update from {0} is required");

    @CmI18n
    public static I18nString UPGRADE = new I18nString("Please update.");

    @CmI18n
    public static I18nString DOWNGRADE = new I18nString("Please downgrade.");

    @CmI18n
    public static I18nString CHECK = new I18nString("Please check {0}");

    @CmI18n
    public static I18nString SERVER_RUNNING = new I18nString("server is running.");

    @CmI18n
    public static I18nString UNSUPPORTED_VERSION = new I18nString("This version is not supported.");

    @CmI18n
    public static I18nString UNKNOWN_VERSION = new I18nString("This version is not returned.");

    @CmI18n
    public static I18nString NO_STORE = new I18nString("No store found for update.");

    @CmI18n
    public static I18nString MISSING_STORE = new I18nString("Missing store parameters for update.");

    @CmI18n
    public static I18nString UPDATE_AVAILABLE = new I18nString("Update available.");

    @CmI18n
    public static I18nString UPDATE_ON_STORE = new I18nString("A new update is available on {0} .");


    /**
     * The isRegistered check lets this run on every setup without registering the bundle twice.
     * The locale reaches createLocale as its language and country codes, e.g. "fr" and "FR" for
     * Locale.FRANCE.
     */
    public static void initTranslationSetting(Locale locale) {
        I18n.setLocale(locale);
        if(!Translator.getInstance().getBundleManager().isRegistered("translation_dialog"))
            Translator.getInstance().getBundleManager().registerBundle("translation_dialog");
        Translator.getInstance().createLocale(locale.getLanguage(), locale.getCountry());
    }


    /**
     * Resolves against the locale last given to I18n.setLocale, as done by initTranslationSetting.
     */
    public static String translate(String value){
        return I18n.tr(value);
    }

}
