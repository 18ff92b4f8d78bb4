package fr.selranor.api.model;

import fr.renvovex.core.logs.Log;
import fr.selranor.api.delegates.history.Loggable;
import fr.selranor.api.exceptions.RenvoVexError;
import fr.selranor.api.exceptions.ServerException;
import fr.selranor.api.websocket.handshake.HandShakeDelegate;
import fr.selranor.generated.structure.Message;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * This class manage a request calling from client to server.</br>The object is composed of :</br>Instance : name of
 * class </br>Parameter : any object parameter or nested object</br>Result : this object is loaded by default and it
 * need to be fill by developer</br>Function : the method to run</br>JobId : of the request to identify in server side
 */
public class MessageRequest implements Loggable {

    private final AbstractMessage instance;
    private final AbstractMessage parameter;
    private final AbstractMessage result;
    private final String jobId;
    private String function = "";

    /**
     * Default constructor
     *
     * @param instance  invoking object
     * @param parameter to run with the object
     * @param result    returning object
     * @throws ServerException thrown while adding the parameter fields to the result
     */
    public MessageRequest(AbstractMessage instance, AbstractMessage parameter, AbstractMessage result) throws
            ServerException {
        this.instance = instance;
        this.parameter = parameter;
        this.result = result;
        // The job id is random per request, so two requests built from the same objects still get
        // distinct ids; RequestStatus matches replies to requests through it.
        jobId = UUID.randomUUID().toString();
        // add fields and values in result object
        for (Map.Entry<String, DataModel> dataModelEntry : parameter.getFieldDefinitions().entrySet()) {
            DataModel entry = dataModelEntry.getValue();
            this.result.withField(dataModelEntry.getKey(), entry.getGlobalType(), entry.getElementType());
        }
    }

    /**
     * Returning the result object sent to server during a request.
     *
     * @return the current result
     */
    public AbstractMessage getResult() {
        return result;
    }

    /**
     * Check that a function name has been set
     *
     * @return true if object is valid and can be converted to JSon
     * @throws ServerException thrown if request is invalid
     */

    private boolean isValidRequest() throws ServerException {
        // An empty function name aborts serialization before any JSON is built, so toJson never
        // returns a half-built call.
        if (function.isEmpty()) {
            throw new ServerException(RenvoVexError.MISSING_FUNCTION);
        }
        return true;
    }

    /**
     * Generate a JSon string representing the instance object including all nested object thrown
     * {@link #getCallerObject()}
     *
     * @return JSon in RPC format
     * @throws ServerException thrown for object invalid
     */
    public String toJson() throws ServerException {
        StringBuilder sb = new StringBuilder();
        if (isValidRequest()) {
            sb.append("{");
            sb.append(getCallerObject());
            sb.append("}");
        }
        return sb.toString();
    }

    /**
     * Best practice sub method that manage parsing for the instance object and parse the parameter and or the
     * return value depending if object is filled. It must be return object to complete specification. </br>Only
     * {@link QtStructure} and object represented as Enum are accepted.
     *
     * @return the value for key <i>cm_ws_rpc_call</i>
     */
    private String getCallerObject() {
        StringBuilder jsonBuilder = new StringBuilder();
        jsonBuilder.append("\"cm_ws_rpc_call\" : {");
        jsonBuilder.append(getSimplePair("function", function, false));
        jsonBuilder.append(",");
        jsonBuilder.append(getSimplePair("job_id", jobId, false));
        // The session id is read again at build time, so a request built before the handshake and
        // sent after it still carries the session.
        if (!HandShakeDelegate.getSessionId().isEmpty()) {
            jsonBuilder.append(",");
            jsonBuilder.append(getSimplePair("session_id", HandShakeDelegate.getSessionId(), false));
        }
        if (instance != null) {
            jsonBuilder.append(",");
            jsonBuilder.append(getObjectPair("instance", instance));
        }
        if (parameter != null) {
            jsonBuilder.append(",");
            jsonBuilder.append(getObjectPair("params", parameter));
        }
        if (result != null) {
            jsonBuilder.append(",");
            jsonBuilder.append(getObjectPair("result", result));
        }
        jsonBuilder.append("}");
        return jsonBuilder.toString();
    }

    /**
     * Build simple key/value pair JSon
     *
     * @param key     name of field
     * @param value   the value to be setted
     * @param isValue is it is a enum type value, boolean, or numeric except string
     * @return the key in JSon format
     */
    private String getSimplePair(String key, String value, boolean isValue) {
        StringBuilder jsonBuilder = new StringBuilder();
        jsonBuilder.append("\"");
        jsonBuilder.append(key);
        jsonBuilder.append("\":");
        if (isValue) {
            jsonBuilder.append(value);
        } else {
            jsonBuilder.append("\"");
            jsonBuilder.append(value);
            jsonBuilder.append("\"");
        }
        return jsonBuilder.toString();
    }

    /**
     * Key:{@link Object} are related to instance, parameter, result object in {@link #getCallerObject()}
     *
     * @param key    the key to parse (generally it can be instance, parameter or result depending if the object have
     *               been set before calling {@link #toJson()}
     * @param object the {@link Object} to translate with a <b>key</b>
     * @return the JSon to insert in main JSon for a sub object
     */
    private String getObjectPair(String key, Object object) {
        StringBuilder jsonBuilder = new StringBuilder();
        jsonBuilder.append("\"");
        jsonBuilder.append(key);
        jsonBuilder.append("\":{");
        // Only AbstractMessage contents are written; any other object yields an empty object
        // "key":{}.
        if (object instanceof AbstractMessage) {
            AbstractMessage objectAbstract = (AbstractMessage) object;
            boolean isFirstIteration = true;
            HashMap<String, DataModel> fields = objectAbstract.getFieldDefinitions();
            // Field order follows the HashMap iteration order, so key order in the JSON is not
            // stable between runs.
            for (String fieldKey : fields.keySet()) {
                if (isFirstIteration) {
                    jsonBuilder.append(doForOneField(fieldKey, fields.get(fieldKey)));
                    isFirstIteration = false;
                } else {
                    jsonBuilder.append(",");
                    jsonBuilder.append(doForOneField(fieldKey, fields.get(fieldKey)));
                }
            }
        }
        jsonBuilder.append("}");
        return jsonBuilder.toString();
    }

    /**
     * This method wrap and write the JSon array for the given key and for given Object </br>There is no list in
     * parameters or result
     * that are generated for only one parameter (ie. Object is a reference slug)
     *
     * @param key    the key in JSon field relative to the object
     * @param object the object to write in JSon
     * @return the Json part for given list object
     */
    private String getListPair(String key, Object object) {
        // Keys starting with "ahash_" are always sent as an empty array, whatever the list holds.
        if (key.startsWith("ahash_")) { //default value here for ahash
            return "\"" + key + "\":[]";
        }
        StringBuilder jsonBuilder = new StringBuilder();
        jsonBuilder.append("\"");
        jsonBuilder.append(key);
        jsonBuilder.append("\":[");
        if (object instanceof ArrayList) {
            ArrayList objectList = (ArrayList) object;
            // Elements that are neither QtStructure nor Enum are skipped, but their separating
            // comma is still written.
            for (int index = 0; index < objectList.size(); index++) {
                Object obj = objectList.get(index);
                // separate every element after the first one
                if (index > 0) {
                    jsonBuilder.append(",");
                }
                if (obj instanceof QtStructure) {
                    jsonBuilder.append("{");
                    // The toJson method is looked up as declared on the concrete class only, so an
                    // inherited toJson is not found and the whole list becomes empty.
                    try {
                        Method meth = obj.getClass().getDeclaredMethod("toJson");
                        jsonBuilder.append(meth.invoke(obj));
                    } catch (Exception e) {
                        Log.info(" ATTEMPT TO EXPORT A LIST ELEMENT THAT IS NOT A VALID STRUCTURE OR REFERENCE " +
                                "RESULT " +
                                "RETURNED [KEY:" + key + "] ");
                        return "\"" + key + "\":[]";
                    }
                    jsonBuilder.append("}");
                } else if (obj instanceof Enum) {
                    try {
                        Method meth = obj.getClass().getDeclaredMethod("getValue");
                        // A failing enum getValue is only logged, which can leave a dangling comma
                        // in the array.
                        jsonBuilder.append(meth.invoke(obj));
                    } catch (Exception e) {
                        Log.error(" ATTEMPT TO EXPORT A LIST ELEMENT THAT IS NOT A VALID ENUM OR REFERENCE RESULT " +
                                "RETURNED " +
                                "[KEY:" + key + "] ", e);
                    }
                }
            }
        }
        jsonBuilder.append("]");
        return jsonBuilder.toString();
    }

    /**
     * Depending of object instance this method perform the correct filling attribute
     *
     * @param key         name of the field
     * @param dataContent value attributed throw key
     * @return part of Json to be append in current JSon chain
     */
    private String doForOneField(String key, DataModel dataContent) {
        // Dispatch is on the runtime class of the stored value. Only strings are quoted, with
        // backslashes and quotes escaped; numbers and booleans are written raw through toString,
        // an enum by its getValue(), as in lists.
        if (dataContent.getGlobalType() instanceof String) {
            return getSimplePair(key, dataContent.getGlobalType().toString().replace("\\", "\\\\")
                    .replace("\"", "\\\""), false);
        } else if (dataContent.getGlobalType() instanceof Boolean) {
            return getSimplePair(key, dataContent.getGlobalType().toString(), true);
        } else if (dataContent.getGlobalType() instanceof BigDecimal) {
            return getSimplePair(key, dataContent.getGlobalType().toString(), true);
        } else if (dataContent.getGlobalType() instanceof Integer
                || dataContent.getGlobalType() instanceof Double
                || dataContent.getGlobalType() instanceof Float
                || dataContent.getGlobalType() instanceof Long) {
            return getSimplePair(key, dataContent.getGlobalType().toString(), true);
        } else if (dataContent.getGlobalType() instanceof ArrayList) {
            return getListPair(key, dataContent.getGlobalType());
        } else if (dataContent.getGlobalType() instanceof Enum) {
            try {
                Method meth = dataContent.getGlobalType().getClass().getDeclaredMethod("getValue");
                return getSimplePair(key, String.valueOf(meth.invoke(dataContent.getGlobalType())), true);
            } catch (Exception e) {
                Log.error(" ATTEMPT TO EXPORT A FIELD THAT IS NOT A VALID ENUM [KEY:" + key + "] ", e);
                return getObjectPair(key, dataContent.getGlobalType());
            }
        } else {
            return getObjectPair(key, dataContent.getGlobalType());
        }
    }

    public MessageRequest withFunction(String function) {
        this.function = function;
        return this;
    }

    public String getJobId() {
        return jobId;
    }

    public String getFunction() {
        return function;
    }

    public AbstractMessage getParameter() {
        return parameter;
    }

    @Override
    public String format() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[ REQUEST ]\t");
        // A negative width left-justifies the function name in a 70-character column so the log
        // columns line up.
        stringBuilder.append(String.format("%1$" + (-70) + "s", "[ " + getFunction() + " ]"));
        stringBuilder.append("\t");
        if (getParameter().getFieldDefinitions().size() > 0) {
            int size = 1;
            stringBuilder.append("[ PARAMS => ");
            for (String key : getParameter().getFieldDefinitions().keySet()) {
                StringBuilder builder = new StringBuilder();
                builder.append(" ");
                builder.append(key).append(" : ");
                // This calls getClass on the element type, so a null element type fails here.
                if (getParameter().getFieldDefinitions().get(key).getElementType().getClass().isEnum()) {
                    String name = getParameter().getFieldDefinitions().get(key).getElementType().toString();
                    builder.append(name);
                } else {
                    if (getParameter().getFieldDefinitions().get(key).getElementType().getClass().getPackage()
                            .equals(Message.class.getPackage())) {
                        builder.append("QtStructure");
                    } else {
                        String name = getParameter().getFieldDefinitions().get(key).getGlobalType().toString();
                        builder.append(name);
                    }
                }
                // A width of 1 never pads, so the entry is written as is.
                stringBuilder.append(String.format("%1$" + size + "s", builder.toString()));
                stringBuilder.append("\t");
            }
            stringBuilder.trimToSize();
            stringBuilder.append(" ]");
        }
        stringBuilder.append("\n");
        return stringBuilder.toString();
    }

    public String getAbortedRequestJson(boolean disconnected) throws ServerException {
        String json;
        // The "\\n" sequences stay as literal backslash-n, so they appear as JSON newline escapes
        // inside is_message.
        StringBuilder reason = new StringBuilder("Aborted operation :\\n ");
        if (disconnected) {
            reason.append("Client has been disconnected \\n");
        } else {
            reason.append("Cancelled according to user's choices \\n");
        }
        StringBuilder jsonBuilder = new StringBuilder();
        jsonBuilder.append("{\"cm_ws_rpc_call\":{");
        // These %s slots are filled by String.format below; any '%' in the result part is doubled
        // so the format call keeps it as data.
        jsonBuilder.append("\"function\":\"%s\",");
        jsonBuilder.append("\"job_id\":\"%s\",");
        if (!HandShakeDelegate.getSessionId().isEmpty()) {
            jsonBuilder.append("\"session_id\":\"%s\",");
        }
        jsonBuilder.append(getObjectPair("result", result).replace("%", "%%"));
        jsonBuilder.append(",");
        jsonBuilder.append("\"status\":{\"ii_status\":").append(RenvoVexError.ABORTED_FUNCTION.getValue());
        jsonBuilder.append(" , \"is_message\":\"").append(reason.toString()).append("\"} }}");
        // Without a session the placeholders cannot be filled in order, so this always throws
        // instead of sending an abort.
        if (!HandShakeDelegate.getSessionId().isEmpty()) {
            json = String.format(jsonBuilder.toString(), getFunction(), getJobId(), HandShakeDelegate
                    .getSessionId());
        } else {
            throw new ServerException(RenvoVexError.INVALID_JSON_GENERATION.withExtraMessage(getFunction()));
        }
        return json;
    }

    /**
     * Request completing a dialog contains <i>.dialogCancel</i> or <i>.dialogValid</i> in its function name.
     *
     * @return true if the request is completing an operation dialog, otherwise false
     */
    public boolean isDialogRequest() {
        return getFunction().contains(".dialogCancel") || getFunction().contains(".dialogValid");
    }
}
