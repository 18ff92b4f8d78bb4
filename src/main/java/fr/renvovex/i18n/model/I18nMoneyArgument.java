/*
 * Formats a BigDecimal amount as money, showing a currency code, a symbol, both or neither. The
 * choice is held in a filter map that the constructor fills from a CurrencyMode and that addFilter
 * can change. formatArgument formats the number with the locale's currency format under a
 * placeholder currency and strips the placeholder. It then puts the text from getCurrencyDisplay
 * before or after the number, on the side where the locale's format places its currency. The
 * currency comes from an overridden code filter or from the locale, through defineCurrency.
 */
package fr.renvovex.i18n.model;

import fr.renvovex.i18n.cmbase.Formatter;
import fr.renvovex.i18n.cmbase.I18n;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class I18nMoneyArgument extends I18nArgument {

    private final Map<String, Object> filters = new HashMap<>();

    private final Currency currency;
    public static final String OVERRIDDEN_CURRENCY_CODE = "currency_code";
    public static final String OVERRIDDEN_CURRENCY_SYMBOL = "currency_symbol";
    public static final String HIDE_CURRENCY_CODE = "hide_code";
    public static final String HIDE_CURRENCY_SYMBOL = "hide_currency";

    public I18nMoneyArgument(Object instance, Currency currency, Formatter.CurrencyMode displayType) {
        super(instance);

        // Subclasses of BigDecimal are also refused, because the class name must match exactly.
        if (!(instance instanceof BigDecimal) || !(this.getArgumentClass().getName().equalsIgnoreCase(BigDecimal.class.getName())))
            throw new IllegalArgumentException("Only BigDecimal are allowed for this Argument type");

        this.currency = currency;

        switch (displayType) {
            // For example, with euros the code EUR is shown and the symbol is hidden, so
            // getCurrencyDisplay yields EUR.
            case CODE:
                this.filters.put(OVERRIDDEN_CURRENCY_CODE, currency.getCurrencyCode());
                this.filters.put(OVERRIDDEN_CURRENCY_SYMBOL, "");
                this.filters.put(HIDE_CURRENCY_CODE, false);
                this.filters.put(HIDE_CURRENCY_SYMBOL, true);
                break;
            case SYMBOL:
                this.filters.put(OVERRIDDEN_CURRENCY_CODE, "");
                // The symbol is fixed here, from the locale that is current at construction, not
                // from the locale later passed to formatArgument.
                this.filters.put(OVERRIDDEN_CURRENCY_SYMBOL, currency.getSymbol(I18n.getSafeLocaleForCurrency(I18n.getLocale())));
                this.filters.put(HIDE_CURRENCY_CODE, true);
                this.filters.put(HIDE_CURRENCY_SYMBOL, false);
                break;
            case NONE:
                // NONE sets no overrides and hides both parts, so the display is empty and only a
                // space is added next to the number.
                this.filters.put(HIDE_CURRENCY_CODE, true);
                this.filters.put(HIDE_CURRENCY_SYMBOL, true);
                break;
            default:

        }
    }


    @Override
    protected synchronized String formatArgument(Locale locale) {


        NumberFormat format = NumberFormat.getCurrencyInstance(I18n.getSafeLocaleForCurrency(locale));
        // A placeholder currency lets the formatter's own currency text be removed below, so the
        // chosen display can be added separately.
        format.setCurrency(Currency.getInstance("XXX"));
        Currency referenceCurrency = defineCurrency(locale);

        try {
            // Keeps whichever allows more fraction digits, the locale format or the currency's
            // default. Any failure leaves the format unchanged.
            format.setMaximumFractionDigits(Math.max(format.getMaximumFractionDigits(), referenceCurrency.getDefaultFractionDigits()));
        } catch (Exception ignored) {
        }

        if (truncateIfNoDecimal()) {
            try {
                ((BigDecimal) getInstance()).toBigIntegerExact();
                format.setMaximumFractionDigits(0);
            } catch (ArithmeticException ignored) {
            }
        }

        // Removes the placeholder code and the surrounding whitespace, leaving only the formatted
        // number.
        String value = format.format(getInstance()).replaceAll("XXX", "").trim();


        // insertBefore formats the value again and checks whether the output starts with the
        // placeholder's symbol, that is, whether the locale puts the currency first.
        if (insertBefore(format))
            value = getCurrencyDisplay(referenceCurrency) + " " + value;

        else
            value = value + " " + getCurrencyDisplay(referenceCurrency);


        return value;

    }

    private synchronized String getCurrencyDisplay(Currency referenceCurrency) {
        StringBuilder currencyDisplay = new StringBuilder();
        // Flags are read through toString and parseBoolean, so both Boolean false and the text
        // "false" count as shown.
        if (!Boolean.parseBoolean(filters.getOrDefault(HIDE_CURRENCY_CODE, false).toString())) {
            if (filters.getOrDefault(OVERRIDDEN_CURRENCY_CODE, "").toString().isEmpty()) {
                // Without an override, the reference currency's own code is used. Code and symbol
                // are appended with no separator between them.
                currencyDisplay.append(referenceCurrency.getCurrencyCode().toUpperCase());
            } else {
                currencyDisplay.append(filters.get(OVERRIDDEN_CURRENCY_CODE).toString());
            }
        }
        if (!Boolean.parseBoolean(filters.getOrDefault(HIDE_CURRENCY_SYMBOL, false).toString())) {
            if (filters.getOrDefault(OVERRIDDEN_CURRENCY_SYMBOL, "").toString().isEmpty()) {
                currencyDisplay.append(referenceCurrency.getSymbol());
            } else {
                currencyDisplay.append(filters.get(OVERRIDDEN_CURRENCY_SYMBOL).toString());
            }
        }
        return currencyDisplay.toString();
    }

    @Override
    public synchronized void addFilter(Map<String, Object> filters) {
        this.filters.putAll(filters);
    }

    @Override
    public synchronized void clearFilters() {
        filters.clear();

    }


    private boolean showCurrencyCode() {
        if (filters.containsKey(HIDE_CURRENCY_CODE))
            return ! (Boolean) filters.get(HIDE_CURRENCY_CODE);
        return true;
    }

    private boolean insertBefore(NumberFormat format) {
        return format.format(getInstance()).trim().startsWith(format.getCurrency().getSymbol());
    }

    private Currency defineCurrency(Locale locale) {

        // An override must be a valid ISO 4217 code, or Currency.getInstance throws.
        if (filters.get(OVERRIDDEN_CURRENCY_CODE) != null && !filters.get(OVERRIDDEN_CURRENCY_CODE).toString().isEmpty()) {
            return Currency.getInstance(filters.get(OVERRIDDEN_CURRENCY_CODE).toString());

        } else {
            try {
                // This fails when the locale has no usable country. The language is then reused as
                // the country, so fr becomes fr-FR, and if that also fails the default locale's
                // currency is used.
                return Currency.getInstance(locale);
            } catch (java.lang.IllegalArgumentException localeIllegal) {
                try {
                    // language tags separate language and country with a hyphen
                    return Currency.getInstance(Locale.forLanguageTag(locale.getLanguage() + "-" + locale.getLanguage().toUpperCase()));

                } catch (Exception e) {
                    return Currency.getInstance(Locale.getDefault());
                }
            }
        }
    }

    private boolean truncateIfNoDecimal() {
        return false;

    }


}
