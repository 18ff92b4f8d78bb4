/*
 * Builds one server signal from raw text. The constructor keeps the text after
 * HandshakeMessage.prepareSafePrices and takes the "params" value from it. It throws
 * ServerException naming the type when any key declared by the SignalType is missing. It then
 * fills each declared SignalParam in turn and adds a copy to params. The declared SignalParam
 * objects are written by every signal of that type, so the copy keeps this signal's value. format
 * and toString render the result as a single tab-separated log line.
 */
package fr.selranor.api.signal;

import fr.renvovex.core.logs.Log;
import fr.selranor.api.delegates.history.Loggable;
import fr.selranor.api.exceptions.RenvoVexError;
import fr.selranor.api.exceptions.ServerException;
import fr.selranor.api.model.ArrayElementType;
import fr.selranor.api.model.HandshakeMessage;
import fr.selranor.api.model.QtStructure;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Signal message, parse server data depending on {@link SignalType}
 */
public class MessageSignal implements Loggable {

    /**
     * Signal params {@link ArrayList}
     */
    private final ArrayList<SignalParam> params = new ArrayList<>();

    /**
     * {@link SignalType}
     */
    private final SignalType type;

    /**
     * Input after prepareSafePrices; format prints it whole for structure values.
     */
    private final String rawJson;

    /**
     * Constructor
     *
     * @param type   {@link SignalType}
     * @param values Server data to set to parse
     * @throws ServerException
     *             raise when a parameter is missing
     */
    public MessageSignal(final SignalType type, final String values) throws ServerException {
        this.type = type;
        this.rawJson = HandshakeMessage.prepareSafePrices(values);
        final String rawParams = HandshakeMessage.extractValueForKey(this.rawJson, "params");
        // Key presence is checked by name only, on every key found anywhere in rawParams.
        ArrayList<String> listKeys = getKeysList(rawParams);
        for (SignalParam param : type.getParams()) {
            if (!listKeys.contains(param.getKey().toString())) {
                throw new ServerException(RenvoVexError.SIGNAL_PARAMETERS.withExtraMessage(this.type.name()));
            }
            try {
                SignalParam temp = new SignalParam(param.getKey(), param.getInstanceObject());
                // Writes into the type's own SignalParam; its getValue then filters array elements
                // before the value is copied into temp.
                param.setParam(HandshakeMessage.extractValueForKey(rawParams, param.getKey().toString()));
                temp.setValue(param.getValue());
                getParams().add(temp);
            } catch (Exception e) {
                Log.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Collects each quoted name made of letters, digits, '-' or '_' that is followed directly by
     * ':', without duplicates. Nested keys count too: {"state":1,"message":{"title":"x"}} gives
     * [state, message, title]. A space before the colon hides the key.
     */
    private ArrayList<String> getKeysList(String rawParams) {
        ArrayList<String> keys = new ArrayList<>();
        String patternText = "\"[a-zA-Z0-9-_]+\":";
        Pattern pattern = Pattern.compile(patternText);
        Matcher matcher = pattern.matcher(rawParams);
        while (matcher.find()) {
            String key = matcher.group().replaceAll("\"", "").replaceAll(":", "");
            if (!keys.contains(key)) {
                keys.add(key);
            }
        }
        return keys;
    }

    /**
     * Getter for {@link #type}
     *
     * @return {@link #type}
     */
    public SignalType getType() {
        return type;
    }

    @Override
    public String toString() {
        return format();
    }

    @Override
    public String format() {
        StringBuilder sb = new StringBuilder();
        sb.append("[ SIGNAL  ]" + "\t");
        if (getType() != null) {
            // The "%1$-15s" pattern left-aligns the type name in 15 characters.
            sb.append("[ ").append(String.format("%1$" + -15 + "s", getType().toString())).append(" ]" + "\t");
        } else {
            sb.append("[ ").append(String.format("%1$" + -15 + "s", "ERROR Null Type")).append(" ]" + "\t");
        }
        sb.append("[ " + getParams().size() + " ]" + "\t");

        for (SignalParam signalParam : getParams()) {
            if (isArray(signalParam)) {
                Field field = getFieldForParam(signalParam);
                if (field != null) {
                    sb.append("\t").append(String.format("%-30s", "Array[" + getTypeForArray(field) + "]"));
                } else {
                    sb.append("\t").append(String.format("%-30s", "ERROR ON ARRAY !!!"));
                }

            } else {
                if (signalParam.getValue() instanceof QtStructure) {
                    sb.append("\t").append(String.format("%-30s", "QtStructure"));
                    // A DialogNotification with a non-empty icon file gets a short note instead of
                    // the raw text.
                    if (signalParam.getValue() instanceof DialogNotification) {
                        if (((DialogNotification) signalParam.getValue()).getIconFile() != null && !((DialogNotification) signalParam.getValue()).getIconFile().isEmpty()) {

                            sb.append("\t has Image Json too big");
                        } else {
                            sb.append("\t").append(rawJson);
                        }
                    } else {
                        sb.append("\t").append(rawJson);
                    }

                } else {
                    if (signalParam.getValue() != null) {
                        // "&sep" becomes a comma, and each literal backslash followed by 'n'
                        // becomes a real line break.
                        sb.append("\t").append(String.format("%" + -30 + "s", signalParam.getValue().toString().replaceAll("&sep", ",").replaceAll("\\\\n", "\n")));
                    } else {
                        sb.append("\t").append(String.format("%" + -30 + "s", "ERROR null value"));
                    }

                }
            }
        }
        sb.append("\n");
        return sb.toString();
    }

    private boolean isArray(SignalParam signalParam) {
        Field field = getFieldForParam(signalParam);
        // True only when the ParamKey constant itself carries ArrayElementType.
        return field != null && field.isAnnotationPresent(ArrayElementType.class) && field.getName().equalsIgnoreCase(signalParam.getKey().name());
    }

    private Field getFieldForParam(SignalParam signalParam) {
        // Enum constants are declared fields of their class, so this finds the constant whose name
        // matches the key, ignoring case.
        for(Field field : signalParam.getKey().getClass().getDeclaredFields()){
            if(field.getName().equalsIgnoreCase(signalParam.getKey().name())){
                return field;
            }
        }
        return null;
    }

    private String getTypeForArray(Field field) {
        // Simple class name of the array element type
        String[] split = field.getAnnotation(ArrayElementType.class).arrayElement().split("\\.");
        // Keeps the part after the last dot, so "fr.selranor.generated.structure.Amount" gives
        // "Amount".
        if(split.length>0) {
            return split[split.length-1];
        } else {
            return field.getAnnotation(ArrayElementType.class).arrayElement();
        }
    }

    /**
     * Getter params
     *
     * @return {@link #params}
     */
    public ArrayList<SignalParam> getParams() {
        return params;
    }
}
