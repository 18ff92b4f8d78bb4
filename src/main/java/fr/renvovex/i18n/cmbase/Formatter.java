package fr.renvovex.i18n.cmbase;

import fr.renvovex.i18n.model.I18nDatetimeArgument;
import fr.renvovex.i18n.model.I18nMoneyArgument;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Currency;

/**
 *  Public formatting class
 * 
 */
public abstract class Formatter {

    /**
     *  display currency Code (For example: EUR)
     * 
     *  display currency Symbol (For example: €)
     * 
     *  display no currency
     */
    public enum CurrencyMode {

        CODE,
        SYMBOL,
        NONE

    }

    /**
     *  Display Time and Date
     * 
     *  Display Only Time (No date)
     * 
     *  Display Date with no time
     * 
     *  Display Month and Year (No day)
     */
    public enum DateFormat {

        REAL,
        HOUR,
        DAY,
        MONTH

    }

    /**
     * Display LocalDateTime Object 
     * 
     * @param a_dateTime
     *            the date and time
     * @return translated View
     */
    public static synchronized String toString ( final LocalDateTime a_dateTime ) {
        // Each call builds a new argument object; the static synchronized modifier serializes all
        // formatting calls across threads.
        return new I18nDatetimeArgument( a_dateTime ).toString();
    }

    /**
     * Display LocalDateTime Object
     * 
     * @param a_dateTime
     *            the date and time
     * @param a_dateFormat
     *            The date format
     * @return translated View
     */
    public static synchronized String toString ( final LocalDateTime a_dateTime, final DateFormat a_dateFormat ) {
        return new I18nDatetimeArgument( a_dateTime, a_dateFormat ).toString();
    }

    /**
     * Display date only
     * 
     * @param a_date
     *            The date
     * @return the translated view
     */
    public static synchronized String toString ( final LocalDate a_date ) {
        return new I18nDatetimeArgument( a_date ).toString();
    }

    /**
     * Display date only
     * 
     * @param a_date
     *            The date
     * @param a_dateFormat
     *            The date format
     * @return the translated view
     */
    public static synchronized String toString ( final LocalDate a_date, final DateFormat a_dateFormat ) {
        return new I18nDatetimeArgument( a_date, a_dateFormat ).toString();
    }

    /**
     * Display Time only
     * 
     * @param a_aetTime
     *            the time
     * @return translated View
     */
    public static synchronized String toString ( final LocalTime a_aetTime ) {
        return new I18nDatetimeArgument( a_aetTime ).toString();
    }

    /**
     * Display Time only
     * 
     * @param a_aetTime
     *            the time
     * @param a_aetDateFormat
     *            The time format
     * @return translated View
     */
    public static synchronized String toString ( final LocalTime a_aetTime, final DateFormat a_aetDateFormat ) {
        return new I18nDatetimeArgument( a_aetTime, a_aetDateFormat ).toString();
    }

    /**
     * Returns a String object representing the specified integer.
     * 
     * @param a_value
     *            int : the value to convert
     * @return String : the string data.
     */
    public static synchronized String toString ( final int a_value ) {
        return toString( new BigDecimal( a_value ) );
    }

    /**
     * Returns a String object representing the specified long.
     * 
     * @param a_value
     *            long : the value to convert
     * @return String : the string data.
     */
    public static synchronized String toString ( final long a_value ) {
        return toString( new BigDecimal( a_value ) );
    }

    /**
     * Returns a String object representing the specified BigDecimal's value.
     * 
     * @param a_value
     *            BigDecimal: the object
     * @return String : the string data.
     */
    public static synchronized String toString ( final BigDecimal a_value ) {
        // Precision defaults to the value's own scale, so new BigDecimal("3.10") prints two
        // decimals while an int or long prints none.
        return toString( a_value, a_value.scale() );
    }

    /**
     * Returns a String object representing the specified BigDecimal's value.
     * 
     * @param a_value
     *            BigDecimal: the object
     * @param a_precision
     *            The number of decimal place
     * @return String : the string data.
     */
    public static synchronized String toString ( final BigDecimal a_value, final int a_precision ) {
        // A new NumberFormat is taken each call for the current thread's locale, since
        // NumberFormat instances are not thread-safe.
        final NumberFormat l_format = NumberFormat.getInstance( I18n.getLocale() );
        // With a positive precision the fraction digits are fixed, e.g. 2 turns 1.5 into "1.50" in
        // an English locale; the value goes through double, so very large or very precise values
        // can lose digits.
        if( a_precision > 0 ) {
            l_format.setMinimumFractionDigits(a_precision);
            l_format.setMaximumFractionDigits(a_precision);
            return l_format.format(a_value.doubleValue());
        } else {
            // Zero or negative precision formats the truncated integer part, e.g. 12.9 with
            // precision 0 gives "12" and no rounding.
            return l_format.format(a_value.longValue());
        }
    }

    /**
     * Display a monetary value
     * 
     * @param a_value
     *            The monetary value
     * @param a_currencyCode
     *            The currency code (EUR, USD, ...), ISO 4217
     * @param a_currencyMode
     *            Whether to display the currency as a symbol, Code or nothing at
     *            all
     * @return the Amount formatted as a monetary amount according to the currency
     *         code
     */
    public static synchronized String toCurrencyString ( final BigDecimal a_value, final String a_currencyCode,
            final CurrencyMode a_currencyMode ) {
        // Currency.getInstance throws IllegalArgumentException for a code that is not ISO 4217,
        // and NullPointerException for null.
        return toCurrencyString( a_value, Currency.getInstance( a_currencyCode ), a_currencyMode );
    }

    /**
     * Display a monetary value
     * 
     * @param a_value
     *            The monetary value
     * @param a_currency
     *            The currency
     * @param a_currencyMode
     *            Whether to display the currency as a symbol, Code or nothing at
     *            all
     * @return the Amount formatted as a monetary amount according to the currency
     *         code
     */
    public static synchronized String toCurrencyString ( final BigDecimal a_value, final Currency a_currency, final CurrencyMode a_currencyMode ) {
        return new I18nMoneyArgument( a_value, a_currency, a_currencyMode ).toString();
    }
}
