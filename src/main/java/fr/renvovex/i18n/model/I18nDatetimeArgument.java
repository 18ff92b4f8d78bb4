/*
 * Formats LocalDateTime, LocalDate and LocalTime values for a locale, with the parts shown chosen
 * by a DateFormat stored under the "format" filter, or REAL when none is set. formatArgument
 * dispatches on the value's type to formatDatetime, formatDate or formatTime, and each builds a
 * DateTimeFormatter pattern. The date parts come from the locale's short date pattern through
 * getLocalizedDatePatten, which maps localized pattern letters to standard ones and widens the
 * year to four digits. Errors are logged and give an empty string.
 */
package fr.renvovex.i18n.model;

import fr.renvovex.core.logs.Log;
import fr.renvovex.i18n.cmbase.Formatter.DateFormat;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class I18nDatetimeArgument extends I18nArgument {

    private final Map<String, Object> filters= new HashMap<>();
    /**
     * The value stored under this key must be a DateFormat, because formatArgument casts it to
     * one.
     */
    public static final  String FORMAT ="format";

    public I18nDatetimeArgument(Object instance) {
        super(instance);
    }

    public I18nDatetimeArgument(Object instance,DateFormat format) {
        super(instance);
        this.filters.put(FORMAT,format);
    }

    /**
     * Both are captured once, when the class loads, and only fill the missing half so that a
     * LocalDate or a LocalTime can be formatted as a LocalDateTime.
     */
    private static final LocalDate NOW_DATE = LocalDate.now();
    private static final LocalTime NOW_TIME = LocalTime.now();

    @Override
    protected synchronized String formatArgument(Locale locale) {

        StringBuilder builder = new StringBuilder();
        try {

            // A value of any other type matches no branch and gives an empty string.
            if (this.getInstance() instanceof LocalDateTime) {
                builder.append(formatDatetime((LocalDateTime) this.getInstance(), (DateFormat) filters.getOrDefault(FORMAT, DateFormat.REAL), locale));
            } else if (this.getInstance() instanceof LocalDate) {
                builder.append(formatDate(LocalDateTime.of((LocalDate) this.getInstance(), I18nDatetimeArgument.NOW_TIME), (DateFormat) filters.getOrDefault(FORMAT, DateFormat.REAL), locale));
            } else if (this.getInstance() instanceof LocalTime) {
                builder.append(formatTime(LocalDateTime.of(I18nDatetimeArgument.NOW_DATE, (LocalTime) this.getInstance()), (DateFormat) filters.getOrDefault(FORMAT, DateFormat.REAL), locale));
            }

        } catch (Exception e) {
            // Any exception lands here, for example formatTime refusing DAY or MONTH, or a filter
            // that is not a DateFormat. It is logged, and the builder, still empty, is returned.
            Log.error("EXCEPTION : " + e.getMessage(), e);
        }
        return builder.toString();
    }

    @Override
    public synchronized void addFilter(Map<String, Object> filters) {
        this.filters.putAll(filters);
    }

    @Override
    public synchronized void clearFilters() {
        filters.clear();
    }

    private synchronized String formatDatetime(LocalDateTime resource, DateFormat format, Locale locale) {

        switch (format) {
            case HOUR:
                // Example: the short pattern dd/MM/yy becomes dd/MM/yyyy, so HOUR uses the pattern
                // dd/MM/yyyy HH:mm.
                return DateTimeFormatter.ofPattern(getLocalizedDatePatten(locale, format) + " HH:mm").toFormat().format(resource);

            case MONTH:
            case DAY:
                // For MONTH, getLocalizedDatePatten has already removed the day field, while DAY
                // keeps it. Neither adds time fields.
                return  DateTimeFormatter.ofPattern(getLocalizedDatePatten(locale, format)).toFormat().format(resource);

            case REAL:
            default:

                return DateTimeFormatter.ofPattern(getLocalizedDatePatten(locale, format) + " HH:mm:ss").toFormat().format(resource);

        }

    }


    private synchronized String formatDate(LocalDateTime resource, DateFormat format, Locale locale) {

        switch (format) {
            case DAY:
            case REAL:
            case HOUR:
            case MONTH:
            default:

                // A date is shown without any time, whatever format is chosen, so the class-load
                // time paired with it never appears.
                return  DateTimeFormatter.ofPattern(getLocalizedDatePatten(locale, format)).toFormat().format(resource);

        }

    }

    private synchronized String formatTime(LocalDateTime resource, DateFormat format, Locale locale) {
        switch (format) {
            case DAY:
            case MONTH:
                // A time has no date to show, so these formats are refused, and formatArgument
                // turns the refusal into an empty string.
                throw new IllegalArgumentException("Invalid DateFormat : [" + format + "] for a time object");

            case HOUR:
                // The pattern begins with a space, so the output does too, for example " 14:05".
                return  DateTimeFormatter.ofPattern(" HH:mm").toFormat().format(resource);


            case REAL:
            default:
                return  DateTimeFormatter.ofPattern(" HH:mm:ss").toFormat().format(resource);

        }
    }

    public synchronized String getLocalizedDatePatten(Locale locale, DateFormat format) {
        // toLocalizedPattern writes the pattern with the locale's own pattern letters, which can
        // differ from the standard letters DateTimeFormatter expects.
        String from = ((SimpleDateFormat) java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT, locale)).toLocalizedPattern();
        // An empty pattern is only logged, and processing continues.
        if (from.trim().isEmpty()) {
            Log.warn("no local pattern to secure !!! ");
        }
        String pattern;
        if (format.equals(DateFormat.MONTH)) {
            pattern = cleanDayFromPattern(from);
        } else {
            // Two-letter year runs become four letters, and t, n and j become d, M and d. A
            // pattern that already held yyyy becomes eight y's here, and the check below collapses
            // them.
            pattern = from.replace("yy", "yyyy").replace("aaaa", "yyyy").replace("aa", "yyyy").replace("uuuu", "yyyy").replace("uu", "yyyy").replace("t", "d").replace("n", "M").replace("j", "d");
        }
        // Counts every y in the pattern. For example, yyyyyyyy gives 8, which is over 4, so that
        // run of eight is replaced by yyyy.
        int occurrence = occurrenceCount(pattern, "y");
        if (occurrence > 4) {
            StringBuilder from2 = new StringBuilder();
            for (int i = 0; i < occurrence; i++)
                from2.append("y");
            return pattern.replace(from2, "yyyy");
        }
        return pattern;
    }

    private String cleanDayFromPattern(String pattern) {
        // Widens the year, maps n to M, and removes a d, dd, j, jj, t or tt day field together
        // with one adjacent /, - or . separator. For example, dd/MM/yy becomes MM/yyyy.
        return pattern.replace("yy", "yyyy").replace("aa", "yyyy").replace("uu", "yyyy").replace("jj/", "").replace("jj-", "").replace("jj.", "").replace("j/", "").replace("j-", "").replace("j.", "").replace("/jj", "").replace("-jj", "").replace(".jj", "").replace("/j", "").replace("-j", "").replace(".j", "").replace("tt/", "").replace("tt.", "").replace("tt-", "").replace("t/", "").replace("t.", "").replace("t-", "").replace("/tt", "").replace(".tt", "").replace("-tt", "").replace("/t", "").replace(".t", "").replace("-t", "").replace("dd/", "").replace("dd-", "").replace("dd.", "").replace("d/", "").replace("d-", "").replace("d.", "").replace("/dd", "").replace("-dd", "").replace(".dd", "").replace("/d", "").replace("-d", "").replace(".d", "").replace("n", "M");
    }

    private int occurrenceCount(String pattern, String s) {
        // Counts by cutting the string at the last occurrence of s until none is left. For
        // example, y in dd/MM/yyyy gives 4.
        int occurence = 0;
        while (pattern.contains(s)) {
            occurence++;
            pattern = pattern.substring(0, pattern.lastIndexOf(s));
        }
        return occurence;
    }
}
