/*
 * Pulls the raw text of one key's value out of a JSON string with regular expressions, without
 * parsing the document. extractValueForKey tries a scalar pattern first, then an object and then
 * an array pattern, and for the last two trims the greedy match back to its first balanced block;
 * it returns an empty string when nothing matches.
 */
package fr.renvovex.core.version.json;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class JsonMessage {

    public static String extractValueForKey(String response, String key) {

        // is it {key:string}
        if (!extract(buildValueRegex(key), response, key).isEmpty()) {
            return extract(buildValueRegex(key), response, key);
        }

        // is it {key:{...}}
        if (!extract(buildObjectRegex(key), response, key).isEmpty()) {
            return cleanExtracted(extract(buildObjectRegex(key), response, key));
        }

        // is it {key:[...]}
        if (!extract(buildArrayRegex(key), response, key).isEmpty()) {
            return cleanExtracted(extract(buildArrayRegex(key), response, key));
        }

        return "";
    }

    private static String extract(String formattedKey, String response, String key) {

        Pattern p = Pattern.compile(formattedKey);
        Matcher m = p.matcher(response);

        if (m.find()) {
            // Strips the quoted key, its colon, one optional space and the opening quote, and the
            // next line drops a closing quote; for {"version":"1.2.3"} this leaves 1.2.3.
            String storeVersion = m.group().replaceAll("\"" + key + "\":\\s?(\")?", "");
            return storeVersion.endsWith("\"") ? storeVersion.substring(0, storeVersion.length() - 1) : storeVersion;
        }

        return "";
    }

    /**
     * Counts opening and closing characters of the kind the text starts with and cuts at the first
     * point where they balance; for {"a":1},"b":{}} this returns {"a":1}. The input must not be
     * empty.
     */
    public static String cleanExtracted(String extracted) {
        final String firstChar = extracted.substring(0, 1);
        final String lastChar = firstChar.equalsIgnoreCase("{") ? "}" : "]";

        int countIn = 0;
        int countOut = 0;

        for (int i = 0; i < extracted.length(); i++) {

            if (extracted.charAt(i) == firstChar.charAt(0)) {
                countIn++;
            }

            if (extracted.charAt(i) == lastChar.charAt(0)) {
                countOut++;
            }

            if (countIn == countOut) {
                return extracted.substring(0, i + 1);
            }
        }
        return extracted;
    }

    private static String buildValueRegex(String key) {
        // A quoted string may hold any character; an unquoted value may not contain a comma or any
        // bracket, so nested values fall through to the object and array patterns.
        return "\"" + key + "\":\\s?(\"[^\"\\\\]*(?:\\\\.[^\"\\\\]*)*\"|[^\\,\\{\\}\\[\\]]+)";
    }

    private static String buildObjectRegex(String key) {
        // With DOTALL the greedy .* runs to the last closing brace in the whole response, which is
        // why object results go through cleanExtracted.
        return "(?s)\"" + key + "\":\\s?\\{.*\\}";
    }

    private static String buildArrayRegex(String key) {
        return "(?s)\"" + key + "\":\\s?\\[.*\\]";
    }
}
