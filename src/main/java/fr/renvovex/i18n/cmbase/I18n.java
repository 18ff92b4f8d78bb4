package fr.renvovex.i18n.cmbase;

import fr.renvovex.core.logs.Log;
import fr.renvovex.i18n.Translator;
import fr.renvovex.i18n.model.I18nDynamic;
import fr.renvovex.i18n.model.I18nSimpleArgument;
import fr.renvovex.i18n.model.I18nString;

import java.lang.reflect.Field;
import java.util.Currency;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang.StringUtils;

/**
 * Base class of internationalization
 *
 * 
 * 
 */
public abstract class I18n {

    private static final Thread initialThread = Thread.currentThread();
    private static final ConcurrentMap<Thread, Locale> registeredThread = new ConcurrentHashMap<>();

    /**
     * Retrieves the localized version of the requested string
     *
     * @param a_text
     *            untranslated text
     *
     * @return Translated text
     */
    public static synchronized String tr ( final String a_text ) {
        return tr( a_text, "" );

    }

    /**
     * Retrieves the localized version of the requested string
     *
     * @param a_text
     *            untranslated text
     * @param a_context
     *            in which context the translation is performed
     *
     * @return Translated text
     */
    public static synchronized String tr ( final String a_text, final String a_context ) {
        return tr( a_text, a_context, 1 );

    }

    /**
     * Retrieves the localized version of a lyric
     *
     * @param a_tex
     *            the text to be translated
     * @param a_context
     *            context of the translation
     * @param a_quantity
     *            quantity of translated text
     * @param a_classToExtract
     *            source class to find the translation
     * @return Returns the plural form corresponding to this quantity.
     */
    public static synchronized String tr ( final String a_tex, final String a_context, final int a_quantity,
            final String a_classToExtract ) {
        // Retrieving the translation source key
        String l_key = extractKeyForClassBundle( a_classToExtract, a_context );
        l_key += a_tex;
        return I18nDynamic.getInstance().getTranslation( a_tex, l_key, a_quantity );
    }

    /**
     * Retrieves the localized version of a lyric
     *
     * @param a_tex
     *            the text to be translated
     * @param a_context
     *            context of the translation
     * @param a_quantity
     *            quantity of translated text
     * @return Returns the plural form corresponding to this quantity.
     */
    public static synchronized String tr ( final String a_tex, final String a_context, final int a_quantity ) {
        // Retrieve source key of translation
        String l_key = extractKeyForClassBundle( "", a_context );
        l_key += a_tex;
        return I18nDynamic.getInstance().getTranslation( a_tex, l_key, a_quantity );
    }

    public static Thread getInitialThread () {
        return initialThread;
    }

    /**
     * Returns a key for the bundle names
     *
     * @param a_caller
     *            fully qualified name of the caller class, or empty to use the
     *            first class outside I18n found in the call stack
     * @param a_context
     *            context of the translation
     * @return the key prefix "class|context", or empty if no caller class was found
     */
    private static synchronized String extractKeyForClassBundle ( final String a_caller, final String a_context ) {
        String l_result = "";
        if( StringUtils.isEmpty( a_caller ) ) {
            boolean l_include = false;
            for( final StackTraceElement l_element : Thread.currentThread().getStackTrace() ) {
                if( l_element.getClassName().equalsIgnoreCase( I18n.class.getName() ) ) {
                    l_include = true;
                }
                if( l_include && !l_element.getClassName().equalsIgnoreCase( I18n.class.getName() ) ) {
                    l_result = l_element.getClassName();
                    l_result += "|";
                    l_result += a_context;
                    l_result += "\u0004";
                    break;
                }
            }
        } else {
            l_result = a_caller;
            l_result += "|";
            l_result += a_context;
            l_result += "\u0004";
        }
        return l_result;
    }

    /**
     * Change locale for the current thread. A locale with a country is reduced
     * to its language only.
     * <p>
     * The locale of the other threads is not modified.</p>
     *
     * @param a_newLocale Locale => new locale
     */

    public static synchronized void setLocale ( final Locale a_newLocale ) {
        if( a_newLocale != null ) {
            if( !a_newLocale.getCountry().isEmpty() ) {
                setLocale(Thread.currentThread(), Locale.forLanguageTag(a_newLocale.getLanguage()));
            } else {
                setLocale(Thread.currentThread(), a_newLocale);
            }
        }
    }
    /**
     * Set a new locale for a Thread
     *
     * @param a_thread
     * @param a_newLocale
     */
    public static synchronized void setLocale ( final Thread a_thread, final Locale a_newLocale ) {
        if( a_newLocale == null ) {
            registeredThread.put( a_thread, Locale.getDefault() );
        } else {
            registeredThread.put( a_thread, a_newLocale );
        }
    }

    public static synchronized void setAppLocale ( final Locale a_newLocale ) {
        setLocale( a_newLocale );
        for( final Map.Entry<Thread, Locale> l_set : registeredThread.entrySet() ) {
            setLocale( l_set.getKey(), a_newLocale );
        }
    }

    /**
     * Return locale for the thread
     *
     * @return Locale or default default locale
     */
    public static synchronized Locale getLocale () {
        return getLocale(Thread.currentThread());
    }

    /**
     * Return locale for thread
     *
     * @param currentThread the thread
     * @return Locale or default default locale
     */
    public static synchronized Locale getLocale(Thread currentThread) {
        if (I18n.isAndroidUnsupportedVersion()) {
            if (I18n.registeredThread.containsKey(currentThread)) {
                return I18n.registeredThread.get(currentThread);
            }
            return Locale.getDefault();
        } else {

            return I18n.registeredThread.getOrDefault(currentThread, Locale.getDefault());
        }
    }

    /**
     * Get currency for locale
     *
     * @return currency for the locale. null if no currency found
     */
    public static synchronized Currency getCurrency () {
        return getCurrency( getLocale() );
    }

    /**
     * Get currency for locale
     *
     * @param a_locale
     *            the locale to work
     *
     * @return currency for the locale. null if no currency found
     */
    public static synchronized Currency getCurrency ( final Locale a_locale ) {
        Currency l_result = null;
        try {
            l_result = Currency.getInstance( getSafeLocaleForCurrency( a_locale ) );
        } catch ( final IllegalArgumentException l_e ) {
            Log.error( l_e.getMessage() );
        }
        return l_result;
    }

    /**
     * Returns a locale that can be used to find the related currency
     *
     * return the locale
     */
    public static synchronized Locale getSafeLocaleForCurrency ( final Locale a_locale ) {
        final Locale[] locales = Locale.getAvailableLocales();
        for( final Locale l_loc : locales ) {
            if( l_loc.getLanguage().equalsIgnoreCase( a_locale.getLanguage() )
                    && !l_loc.getCountry().isEmpty()
                    && l_loc.getCountry().toLowerCase().equalsIgnoreCase( l_loc.getLanguage().toLowerCase() ) ) {
                return l_loc;
            }
        }
        final Locale[] l_localesNoCountryEqualLang = Locale.getAvailableLocales();
        for( final Locale l_loc : l_localesNoCountryEqualLang ) {
            if( l_loc.getLanguage().equalsIgnoreCase( a_locale.getLanguage() ) && !l_loc.getCountry().isEmpty() ) {
                return l_loc;
            }
        }
        return a_locale;
    }

    /**
     * Format i18n message with arguments!<br>
     *
     * @param a_text
     *            the text mask
     * @param a_args
     *            arguments to replace! {1}, {2}, ...
     * @return String the formated string
     */
    public static synchronized String format ( final String a_text, final Object... a_args ) {
        final I18nString l_string = new I18nString( a_text );
        l_string.clearArgs();
        try {
            for( final Object l_arg : a_args ) {
                l_string.withArg( new I18nSimpleArgument( l_arg.toString() ) );
            }
        } catch ( final Exception l_e ) {
            Log.error( l_e.getMessage() );
        }
        return l_string.toString();
    }

    /**
     * Return available locale
     *
     * @return available locales
     */
    public static synchronized CopyOnWriteArrayList<Locale> getAvailableLocales () {
        return Translator.getInstance().getBundleManager().getAvailableLocale();
    }

    /**
     * Returns the locale provided as an argument, but in the language provided as
     * an argument
     *
     * @param a_locale
     *            Translate atributs
     * @return the localized string
     */
    public static synchronized String getLocaleInUserLanguage ( final Locale a_locale ) {
        return a_locale.getDisplayLanguage( a_locale );
    }
    
    public static synchronized boolean isAndroidUnsupportedVersion(){
    	// Outside Android the SDK version cannot be read: the version is then considered supported
    	boolean sdkRead = false;
    	try {
			Class<?> buildVersionClass = Class.forName("android.os.Build$VERSION");
			Field sdkIntField = buildVersionClass.getDeclaredField("SDK_INT");
			int currentApiVersion = (Integer) sdkIntField.get(null);
			sdkRead = true;
			Class<?> buildVersionCodesClass = Class.forName("android.os.Build$VERSION_CODES");
			Field oreoField = buildVersionCodesClass.getDeclaredField("O");
			int oreoCode = (Integer) oreoField.get(null);

			// Check if the current version is less than the required Oreo version
			return currentApiVersion < oreoCode;
    	}catch(Exception tdr) {
    		return sdkRead;
    	}
    }
}
