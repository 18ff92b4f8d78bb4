package fr.selranor.api.signal;

import fr.renvovex.core.logs.Log;
import fr.selranor.api.exceptions.ServerException;
import fr.selranor.api.model.ArrayElementType;
import fr.selranor.api.model.HandshakeMessage;
import fr.selranor.api.utils.NamingHelper;
import fr.selranor.api.utils.ObjectLoader;
import fr.selranor.api.utils.PathHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Signal param,used by {@link MessageSignal} to set param value depending on {@link ParamKey}
 */
public class SignalParam {

    /**
     * Param value
     */
    private Object value;

    /**
     * {@link ParamKey}
     */
    private final ParamKey key;

    /**
     * Instance type to map values to it, could be anything (List, Object, Enum ...)
     */
    private final Object instanceType;

    /**
     * Constructor
     *
     * @param key          {@link ParamKey}
     * @param instanceType type to map values to it
     */
    public SignalParam(ParamKey key, Object instanceType) {
        this.key = key;
        this.instanceType = instanceType;
    }

    /**
     * Getter for {@link #key}
     *
     * @return {@link #key}
     */
    public ParamKey getKey() {
        return key;
    }

    /**
     * Getter for {@link #value}
     *
     * @return {@link #value}; when it is a non-empty {@link ArrayList} and the key declares an
     * {@link ArrayElementType}, elements of any other class are removed first
     */
    public Object getValue() {
        // Filtering changes the stored list in place, so the first read removes the foreign
        // elements for good.
        if(value instanceof ArrayList && ((ArrayList<?>)value).size()>0){
        for (Field field : getKey().getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(ArrayElementType.class) && field.getName().equalsIgnoreCase(getKey().name())) {
                try {
                    Class<?> clazz = Class.forName(field.getAnnotation(ArrayElementType.class).arrayElement());
                    ArrayList<Object> emptyObjectToRemove = new ArrayList<>();
                    for (Object object : (ArrayList<?>)value) {
                        // Only the exact class is kept. Subclasses of the element type are removed
                        // as well.
                        if (!clazz.equals(object.getClass())) {
                            emptyObjectToRemove.add(object);}
                        }
                    ((ArrayList<?>)value).removeAll(emptyObjectToRemove);
                } catch (ClassNotFoundException e) {
                    Log.error(" Class not found : " + field.getAnnotation(ArrayElementType.class).arrayElement());
                }
            }
        }}
        return value;
    }

    /**
     * Setter for param value
     *
     * @param values {@link Object} to cast to instance object {@link #instanceType}
     * @throws ServerException raise when parse json is a problem
     */
    public void setParam(String values) throws ServerException {
        // Device info JSON is rewritten before loading so that its inventory status objects fit
        // the expected shape.
        if (getKey().equals(ParamKey.DEVICE_INFO_LIST)) {
            value = ObjectLoader.getLoadedObject(this, getConvertedBooleanStatus(values));
        } else {
            value = ObjectLoader.getLoadedObject(this, values);
            if (instanceType instanceof DialogNotification) {
                // A missing "ib_visible" key marks the payload as a partial update.
                if (!values.contains("ib_visible")) {
                    ((DialogNotification) value).setUpdateOnly(true);
                    ((DialogNotification) value).getFieldsUpdated().clear();
                    ((DialogNotification) value).getFieldsUpdated().putAll(ObjectLoader.getFieldFoundInJson(value.getClass(), values));

                } else {
                    ((DialogNotification) value).setUpdateOnly(false);
                }
            }
        }
    }

    private String getConvertedBooleanStatus(String rawJson) {
        StringBuilder finalResult = new StringBuilder();

        String currentChain = rawJson;
        while (!currentChain.isEmpty()) {
            String key = "\"inv_start_status\":";
            int index = currentChain.indexOf(key);
            // The check is index > 0, so a key at position 0 is not rewritten and the rest is
            // copied unchanged.
            if (index > 0) {
                index = index + key.length();
                finalResult.append(currentChain, 0, index);
                String currentProcess = currentChain.substring(index);
                // Takes text up to the first closing brace, so a status object with nested braces
                // would be cut short.
                int indexEnd = currentProcess.indexOf("}");
                AtomicReference<String> currentInvResult = new AtomicReference<String>(currentProcess.substring(0, indexEnd + 1));
                currentChain = currentProcess.substring(currentInvResult.get().length());
                final String isOkBool = "ib_ok";
                if (currentInvResult.get().contains(isOkBool)) {
                    // A status code of 0 becomes true and any other code becomes false; the ib_ok
                    // value is then replaced with that word.
                    String resultIb_ok = HandshakeMessage.getStatusCode(currentInvResult.get()) == 0 ? "true" : "false";
                    currentInvResult.set(currentInvResult.get().replace("\"" + isOkBool + "\":" + HandshakeMessage.getStatusCode(currentInvResult.get()), "\"" + isOkBool + "\":" + resultIb_ok));
                    // Missing "is_message" and "islst_warnings" entries are added as empty values
                    // in front of "ib_ok".
                    if (!currentInvResult.get().contains("is_message")) {
                        currentInvResult.set(currentInvResult.get().replace("\"" + isOkBool + "\":", "\"is_message\":\"\" , \"" + isOkBool + "\":"));
                    }

                    if (!currentInvResult.get().contains("islst_warnings")) {
                        currentInvResult.set(currentInvResult.get().replace("\"" + isOkBool + "\":", "\"islst_warnings\":[] , \"" + isOkBool + "\":"));
                    }
                }
                // A status object without "ib_ok" is appended unchanged.
                finalResult.append(currentInvResult);
            } else {
                finalResult.append(currentChain);
                currentChain = "";
            }
        }
        return finalResult.toString();
    }

    /**
     * Getter for {@link #instanceType}
     *
     * @return {@link #instanceType}
     */
    public Object getInstanceObject() {
        return instanceType;
    }

    @Override
    public String toString() {
        StringBuilder mDescription = new StringBuilder();
        mDescription.append("\n-------------------------------------------------------");
        mDescription.append("\n KEY : ").append(this.key.name());
        mDescription.append("\n TYPE : ").append(this.instanceType.getClass().getTypeName());
        if (isEnum()) {
            // getValue() must be non-null here, or this line throws.
            mDescription.append("\n VALUE : ").append(((Enum<?>) getValue()).name());
        } else {
            mDescription.append("\n VALUE : ").append(getValue().toString());
        }
        mDescription.append("\n-------------------------------------------------------");
        return mDescription.toString();
    }

    private boolean isEnum() {
        // Decides whether the value is an enum by checking that a generated source file exists on
        // disk, not by the value's runtime type.
        String enumClassName = NamingHelper.convertEnumValueToClassName(key.name());
        try {
            File enumWithTrueName = new File(PathHelper.getGeneratedEnumDirPath(enumClassName + ".java"));
            return enumWithTrueName.exists();
        } catch (NoClassDefFoundError ex) {
            return false;
        }
    }

    /**
     * Setter for {@link #value}
     *
     * @param value new value
     */
    public void setValue(Object value) {
        this.value = value;
    }
}
