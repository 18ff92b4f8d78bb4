package fr.selranor.api.model;

import fr.selranor.api.exceptions.RenvoVexError;
import fr.selranor.api.utils.ObjectLoader;
import fr.selranor.api.websocket.handshake.HandShakeDelegate;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ApiManager json request structure
 */
public abstract class HandshakeMessage {

    public static final String CALLER_KEY = "cm_ws_rpc_call";
    public static final String FUNCTION_KEY = "function";
    public static final String JOB_ID_KEY = "job_id";
    public static final String SESSION_ID = "session_id";
    public static final String PARAM_KEY = "params";
    public static final String RESULT_KEY = "result";
    public static final String RESULT_OPT_SUB_KEY = "a_result";
    public static final String INSTANCE_KEY = "instance";
    public static final String STATUS_KEY = "status";
    public static final String STATUS_MESSAGE_KEY = "is_message";
    public static final String STATUS_CODE_NUM_KEY = "ii_status";
    public static final String STATUS_CODE_BOOL_KEY = "ib_ok";
    public static final String STATUS_WARNINGS_KEY = "islst_warnings";
    private static final String PICTURE_KEY = "ipix_picture";

    /**
     * Key lookup on raw JSON text by regex and substring, tried in order: picture key, font keys,
     * plain value, object, array; returns "" when nothing matches.
     */
    public static synchronized String extractValueForKey(String jsonW, String key) {


        // Picture payloads are read by substring rather than by regex.
        if (key.equalsIgnoreCase(PICTURE_KEY))
            return extractOversizeString(jsonW, key);

        if (key.startsWith("ifont_"))
            return extractFontString(jsonW, key);

        if (!extract(buildValueRegex(key), jsonW, key).isEmpty()) {
            String value = safeExtractStringValue(jsonW, key);

            // Recomputes value when the raw match is "crCashType"; the result equals the first
            // extraction.
            if (extract(buildValueRegex(key), jsonW, key).equalsIgnoreCase("crCashType"))
                value = safeExtractStringValue(jsonW, key);

            // A blank quoted value falls back to the raw regex match.
            if (!value.trim().isEmpty())
                return value;
            else
                return extract(buildValueRegex(key), jsonW, key);
        }

        if (!extract(buildObjectRegex(key), jsonW, key).isEmpty()) {
            return cleanExtracted(extract(buildObjectRegex(key), jsonW, key));
        }

        if (!extract(buildArrayRegex(key), jsonW, key).isEmpty()) {
            return cleanExtracted(extract(buildArrayRegex(key), jsonW, key));
        }
        return "";
    }

    private static synchronized String extractOversizeString(String jsonW, String key) {

        if (jsonW.contains(key)) {

            String part = jsonW.substring(jsonW.indexOf(key) + key.length() + 1);
            part = part.substring(part.indexOf(':') + 1).trim();

            // A quoted value is read up to its closing quote; otherwise up to the next comma or
            // closing brace, and a null value gives "".
            if (part.startsWith("\""))
                return part.substring(1, part.indexOf('"', 1));
            String raw = part.split("[,}]")[0].trim();
            return raw.equals("null") ? "" : raw;

        } else
            return "";
    }

    private static synchronized String extractFontString(String jsonW, String key) {

        if (jsonW.contains(key)) {
            String part = jsonW.substring(jsonW.indexOf(key) + key.length() + 1);
            // Takes the text after the next colon.
            part = part.split(":")[1];

            while (part.startsWith("\"")) {
                part = part.substring(1);
            }

            try {
                // "&sep" placeholders from the prepareSafe methods are turned back into commas and
                // quotes removed; no comma afterwards yields "".
                return part.substring(0, part.lastIndexOf(",")).replaceAll("&sep", ",").replaceAll("\"", "");
            } catch (StringIndexOutOfBoundsException e) {
                return "";
            }

        } else {
            return "".replaceAll("&sep", ",");
        }
    }

    private static synchronized String extract(final String regex, String subject, String key) {
        String result = "";

        Matcher matcher = Pattern.compile(regex).matcher(subject);

        if (matcher.find()) {
            // Strips the leading "key": and optional opening quote; a trailing quote is removed
            // below.
            result = matcher.group().replaceAll("\"" + key + "\":\\s?(\")?", "");

            if (result.endsWith("\"")) {
                return result.substring(0, result.length() - 1);
            }
        }
        return result;
    }

    /**
     * Trims an object or array to its first balanced closing bracket, e.g. "[1,[2]],x]" gives
     * "[1,[2]]"; brackets inside strings are counted too. Empty input throws.
     */
    public static synchronized String cleanExtracted(String json) {
        String openChar = json.substring(0, 1);
        String closeChar = openChar.equalsIgnoreCase("{") ? "}" : "]";

        int openCount = 0;
        int closedCount = 0;

        for (int i = 0; i < json.length(); i++) {
            if (json.charAt(i) == openChar.charAt(0))
                openCount++;

            if (json.charAt(i) == closeChar.charAt(0))
                closedCount++;


            if (openCount == closedCount) {
                return json.substring(0, i + 1);
            }
        }
        return json;
    }

    private static synchronized String buildValueRegex(String key) {
        // Matches a scalar: optional quotes around characters that are not commas or brackets, so
        // values containing commas need the &sep escaping first.
        return "\"" + key + "\":\\s?((\"){0,1}([^\\,\\{\\}\\[\\]])+(\"){0,1})";
    }

    private static synchronized String buildObjectRegex(String key) {
        // Greedy match up to the last closing brace in the subject; cleanExtracted trims it back.
        return "\"" + key + "\":\\s?\\{.*\\}";
    }

    /**
     * Subjectively extract value for the given key from the given json
     *
     * @param json: original full json string answer content
     * @param key:  in normal cases it is value of result key but can occur to be someone else if result is empty.
     * @return Only the value of the searched key IN THE FULL JSON.
     * If you request preset.sITemID, you'll get NAME Items and not the summary item id because result :[] is empty
     */
    private static synchronized String safeExtractStringValue(String json, String key) {

        // An HTML answer has no JSON values to read.
        if (json.contains("<html>")) {
            return "";
        }

        String target = "\"" + key + "\":";
        // If the key is absent, indexOf gives -1 and the substring starts at target.length() minus
        // one.
        String value = json.substring(json.indexOf(target) + target.length());

        if (value.startsWith("\"")) {

            if (value.startsWith("\""))
                value = value.substring(1);

            int index;
            if ((index = value.indexOf("\"")) != -1) {
                value = value.substring(0, index);
                if (value.endsWith(",")) {
                    return value.substring(0, value.length() - 1);
                } else
                    return value;

            } else
                return "";

        } else
            return "";
    }

    private static String buildArrayRegex(String key) {
        // Greedy up to the last closing bracket; cleanExtracted trims it.
        return "\"" + key + "\":\\s?\\[.*\\]";
    }

    /**
     * Builds a call envelope with a fresh random job id; session_id is present only when a session
     * exists, and the format argument count follows the same test.
     */
    public static synchronized String getJson(String function) {

        StringBuilder callDesign = new StringBuilder();
        callDesign.append("{\"").append(CALLER_KEY).append("\":{");
        callDesign.append("\"").append(FUNCTION_KEY).append("\":\"%s\",");
        callDesign.append("\"").append(JOB_ID_KEY).append("\":\"%s\",");
        if (!HandShakeDelegate.getSessionId().isEmpty())
            callDesign.append("\"").append(SESSION_ID).append("\":\"%s\",");
        callDesign.append("\"").append(STATUS_KEY).append("\":null,");
        callDesign.append("\"").append(PARAM_KEY).append("\":null,");
        callDesign.append("\"").append(RESULT_KEY).append("\":null,");
        callDesign.append("\"").append(INSTANCE_KEY).append("\":null }}");

        String callPrepared;

        if (HandShakeDelegate.getSessionId().isEmpty())
            callPrepared = String.format(callDesign.toString(), function, UUID.randomUUID().toString());
        else
            callPrepared = String.format(callDesign.toString(), function, UUID.randomUUID().toString(), HandShakeDelegate.getSessionId());

        return callPrepared;
    }

    public static synchronized int getStatusCode(String json) {
        if (!extractValueForKey(json, STATUS_KEY).isEmpty()) {
            String status = extractValueForKey(json, STATUS_KEY);

            if (status.contains(STATUS_CODE_BOOL_KEY)) {
                // ib_ok is read before ii_status; true is code 0 and false the generic error code.
                String ok = extractValueForKey(status, STATUS_CODE_BOOL_KEY).trim();
                return ok.equalsIgnoreCase("true") ? 0 : ok.equalsIgnoreCase("false") ? RenvoVexError.GENERIC.getValue() : Integer.parseInt(ok);
            } else if (status.contains(STATUS_CODE_NUM_KEY)) {
                return Integer.parseInt(extractValueForKey(status, STATUS_CODE_NUM_KEY).trim());
            }
        }

        // No status key gives UNKNOWN's current value, which withNumericValue may have changed.
        return RenvoVexError.UNKNOWN.getValue();

    }

    public static synchronized String getWarnings(String json) {

        if (!extractValueForKey(json, STATUS_KEY).isEmpty()) {
            String status = extractValueForKey(json, STATUS_KEY);

            if (status.contains(STATUS_WARNINGS_KEY)) {
                return extractValueForKey(status, STATUS_WARNINGS_KEY).trim();
            }
        }
        // Missing warnings yield an empty JSON array text.
        return "[]";
    }


    public static synchronized String prepareSafePrices(String json) {
        // Protects decimal commas like "12,50" by turning them into "12&sep50" so later comma
        // splitting keeps prices whole; a number right after '[' or a comma is an array element,
        // e.g. [1,2], and its separator stays.
        return getSafePattern(json, "(?<![\\[,0-9])[0-9]+,[0-9]{0,2}");
    }

    private static synchronized String getSafePattern(String json, String pattern) {
        Matcher matcher = Pattern.compile(pattern).matcher(json);

        while (matcher.find()) {
            String current = matcher.group();

            if (!current.endsWith(",")) {
                // The match is used as a regex by replaceAll, and matches ending in a comma are
                // left untouched.
                json = json.replaceAll(current, current.replaceAll(",", "&sep"));
            }
        }
        return json;
    }

    public static synchronized String prepareSafeMessages(String json) {
        // Escapes commas inside the is_message string value; the greedy .* may span to a later
        // quote.
        return getSafePattern(json, "\"" + STATUS_MESSAGE_KEY + "\"\\s?:\\s?\".*,\\s?.*\"");
    }

    public static synchronized String prepareSafeWarnings(String json) {
        return getSafePattern(json, "\"" + STATUS_WARNINGS_KEY + "\"\\s?:\\s?\".*,\\s?.*\"");
    }




    // EXTRACTOR PART FOR RESULTS OBJECTS


    /**
     * Extract a the first element of the key into array
     * @param jsonResultKey Json received as server answer
     * @param key must be result or params
     * @return the first element of the key array
     */
    public static synchronized String extractFirstElement(String jsonResultKey, String key){
        return ObjectLoader.extractFirstElement(jsonResultKey,key);
    }


}
