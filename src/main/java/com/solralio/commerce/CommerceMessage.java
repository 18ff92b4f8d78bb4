package com.solralio.commerce;

import android.content.Context;
import android.content.Intent;

import com.solralio.utilities.Log;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for all messages used in communication with the Payment Platform.
 */
public abstract class CommerceMessage {

    public static final String MESSAGE_TYPE_NONPAYMENTTRIGGER = "NONPAYMENTTRIGGER";
    public static final String MESSAGE_TYPE_PAYMENTTRIGGER = "PAYMENTTRIGGER";
    public static final String MESSAGE_TYPE_PAYMENTAPI = "PAYMENTAPI";
    public static final String MESSAGE_TYPE_UNKNOWN = "UNKNOWN";
    public static final String MESSAGE_TYPE_INTERAPP = "INTERAPP";

    /** The Constant INTENT_ACTION_PREFIX. */
    public static final String INTENT_ACTION_PREFIX = "com.solralio.commerce.intent.action.";

    /** The Constant INTENT_CATEGORY. */
    public static final String INTENT_CATEGORY = "com.solralio.commerce.intent.category.CP_MESSAGE";

    /** The Constant INTENT_EXTRA_PAYLOAD. */
    public static final String INTENT_EXTRA_PAYLOAD = "com.solralio.commerce.intent.extra.PAYLOAD";

    /** The Constant INTENT_EXTRA_HANDLE. */
    public static final String INTENT_EXTRA_HANDLE = "com.solralio.commerce.intent.extra.HANDLE";

	/**
	 * Only receivers holding this permission get the broadcasts from send().
	 */
	private static final String INTENT_RECEIVER_PERMISSION = "com.solralio.commerce.permission.FORWARD_CP_MESSAGE";

    private static final String TAG = CommerceMessage.class.getSimpleName();

    /**
     * Null until setJsonObject is called; until then put, get and getKeys throw
     * NullPointerException and no payload extra is added.
     */
    private JSONObject mJsonObject;
    private String mHandle;

    /**
     * Gets a base intent for a named Message.
     *
     * @param messageName
     *            the name of the message className to be used for the intent.
     * @return the Intent
     */
    public static Intent createIntentWithName(String messageName) {
        // The action is the prefix plus the message name, e.g. CP_INTERAPP_MESSAGE gives
        // com.solralio.commerce.intent.action.CP_INTERAPP_MESSAGE; buildMessageFromIntent strips
        // the prefix back off.
        Intent paymentMessageIntent = new Intent(INTENT_ACTION_PREFIX + messageName);
        paymentMessageIntent.addCategory(INTENT_CATEGORY);
        return paymentMessageIntent;
    }

    /**
     * Gets a base intent for the specified CommerceMessage.
     * Includes string extra for the Json payload and extra for the Handle.
     *
     * @param message
     *            the message to be used for the intent.
     * @return the Intent
     */
    public static Intent createIntentForMessage(CommerceMessage message) {
        Intent paymentMessageIntent = CommerceMessage.createIntentWithName(message.getName());
        // The payload extra is added only when a JSON body is set; the handle extra is always
        // added, even when null.
        if (message.mJsonObject != null) {
            paymentMessageIntent.putExtra(CommerceMessage.INTENT_EXTRA_PAYLOAD, message.getAsJsonString());
        }
        paymentMessageIntent.putExtra(CommerceMessage.INTENT_EXTRA_HANDLE, message.mHandle);
        return paymentMessageIntent;
    }


    /**
     * Gets the handle.
     *
     * @return the handle
     */
    public final String getHandle() {
        return mHandle;
    }

    /**
     * Checks if is of type.
     *
     * @param type
     *            the type
     * @return true, if is of type
     */
    public final boolean isTypeOfMessage(String type) {
        // Throws NullPointerException when type is null.
        return type.equals(getMessageType());
    }

    /**
     * Puts a value into the top level of the message body.
     * String is the type-safest.
     *
     * @param name
     *            the name
     * @param value
     *            the value
     * @return success
     */
    public boolean put(String name, Object value) {
        try {
            mJsonObject.put(name, value);
            // Reports whether the key exists afterwards; org.json removes a key put with a null
            // value, so null gives false.
            return mJsonObject.has(name);
        } catch (JSONException e) {
            Log.w(TAG, "SDK Unable to put value into this object. "+e.getMessage());
            return false;
        }
    }

    /**
     * Get a value from top level of the message body.
     *
     * @param name
     *            the name
     * @return the object
     */
    public Object get(String name) {
        // A missing key and a read failure both return null, so callers cannot tell them apart.
        if (mJsonObject.has(name)) {
            try {
                return mJsonObject.get(name);
            } catch (JSONException e) {
                Log.w(TAG, "SDK Unable to retrieve " + name + ". " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Gets the top level keys for this message.
     *
     * @return the keys
     */
    public List<String> getKeys() {
        Iterator<?> keys = mJsonObject.keys();
        // A copy: later puts do not change the returned list.
        List<String> result = new ArrayList<String>();
        while (keys.hasNext()) {
            result.add((String) keys.next());
        }
        return result;
    }


    /**
     * Send the message.
     *
     * @param context
     *            the context
     * @return the status
     */
    public Status send(Context context) {
        Intent intent = createIntentForMessage(this);
        // Fire-and-forget: the returned status reports 0 once the intent is handed off, not that
        // any receiver got it.
        context.sendBroadcast(intent, INTENT_RECEIVER_PERMISSION);
        // Return result
        Status status = new Status();
        status.setStatus(0);
        status.setMessage(getName() + " sent.");
        return status;
    }

    /**
     * Gets the name of the message.
     * @return  a String containing the name of the message.
     */
    public abstract String getName();

    /**
     * Gets the message type.
     * @return  a String containing the message type.
     */
    public abstract String getMessageType();

    /**
     * Sets the handle.
     *
     * @param handle
     *            the new handle
     */
    protected void setHandle(String handle) {
        this.mHandle = handle;
    }

    /**
     * Gets the json object.
     *
     * @return the json object
     */
    protected JSONObject getJsonObject() {
        return mJsonObject;
    }

    /**
     * Sets the json object.
     *
     * @param jsonObject
     *            the new json object
     */
    protected void setJsonObject(JSONObject jsonObject) {
        this.mJsonObject = jsonObject;
    }

    /**
     * The default ignores the JSON, so a subclass that does not override it gets no data from an
     * incoming intent.
     */
    protected void populateMessageFromJson(JSONObject jsonObject) {
        // Should be overridden in subclasses
    }

    protected abstract String getAsJsonString();

    /**
     * The Class CommerceMessageBuilder.
     */
    public static class CommerceMessageBuilder {

        /**
         * Group 1 is a word's first letter, group 2 the rest, e.g. _TAXES gives T and AXES. A word
         * needs a leading underscore and at least two letters.
         */
        private static final Pattern NAME_TRANSFORMER_PATTERN = Pattern.compile( "_([A-Za-z])([A-Za-z]+)");
        
        private static final String REQUESTS_PREFIX = "REQUESTS";
        private static final String NOTIFIES_PREFIX = "NOTIFIES";
        private static final String RECEIVES_PREFIX = "RECEIVES";
        
        private static final String REQUESTS_POSTFIX = "Request";
        private static final String NOTIFIES_POSTFIX = "Notification";
        private static final String RECEIVES_POSTFIX = "Response";
        
        /**
         * Builds the payment message instance for the specified className.
         *
         * @param messageClass
         *            the message Class.
         * @return the message instance
         */
        public static CommerceMessage buildMessageByClass(Class messageClass) {
            CommerceMessage message = null;
            // Non-CommerceMessage classes give null without instantiation; an accessible
            // no-argument constructor is required, otherwise the error is logged and null
            // returned.
            if (CommerceMessage.class.isAssignableFrom(messageClass)) {
                try {
                    message = (CommerceMessage) messageClass.getDeclaredConstructor().newInstance();
                } catch (NoSuchMethodException | InstantiationException | IllegalAccessException
                        | InvocationTargetException e) {
                    Log.e(TAG, "Error constructing class " + messageClass.getSimpleName() + ".", e);
                }
            }
            return message;
        }

        /**
         * Builds a payment message instance for a given intent.
         *
         * @param intent
         *            the intent
         * @return the commerce message
         */
        public static CommerceMessage buildMessageFromIntent(Intent intent) {
            CommerceMessage result = null;
            String action = intent.getAction();
            // Skips as many characters as the prefix has; an action no longer than the prefix
            // gives null.
            if (action != null && action.length() > INTENT_ACTION_PREFIX.length()) {
                String messageClassName = getMessageClassName(action.substring(INTENT_ACTION_PREFIX.length()));
                if (messageClassName != null) {
                    result = loadMessageByName(messageClassName);
                    if (result != null) {
                        populateMessageFromIntent(result, intent);
                    }
                }
            }
            return result;
        }

        public static CommerceMessage populateMessageFromIntent(CommerceMessage message, Intent intent) {
            JSONObject jsonObj;
            try {
                // Unparseable JSON is logged and replaced by an empty object rather than aborting.
                String payload = intent.getStringExtra(CommerceMessage.INTENT_EXTRA_PAYLOAD);
                jsonObj = payload != null ? new JSONObject(payload) : new JSONObject();
            } catch (JSONException e) {
                Log.w(TAG, "Unable to parse payload for message " + message.getName() + ". " + e.getMessage());
                jsonObj = new JSONObject();
            }
            message.populateMessageFromJson(jsonObj);
            return message;
        }

        /**
         * Converts a message name into a class name. The CP_APP_ or CP_SYSTEM_
         * prefix is removed, every underscore-led word is capitalized and a postfix
         * is appended for the type prefix, for example:
         * CP_APP_RECEIVES_TAXES_CALC ==> TaxesCalcResponse
         * CP_APP_NOTIFIES_PAYMENT_STARTED ==> PaymentStartedNotification
         * CP_APP_REQUESTS_PAYMENT_STARTED ==> PaymentStartedRequest
         * Names starting with CP_INTERAPP_MESSAGE map to CommerceAppMessage. The name is qualified
         * with the package of its prefix: api for CP_APP_, triggers for CP_SYSTEM_.
         *
         * @param input the message name
         * @return the qualified class name, or null if the name has no known prefix
         */
        private static String getMessageClassName(String input) {
            String resultName = input;
            // Checked first and by prefix only, so any name starting with CP_INTERAPP_MESSAGE maps
            // to CommerceAppMessage.
            if (input.startsWith("CP_INTERAPP_MESSAGE")) {
                resultName = CommerceAppMessage.class.getName();
            } else {
                //remove CP_APP_ or CP_SYSTEM_
                resultName = null;
                String packagePrefix = null;
                if (input.startsWith("CP_APP_")) {
                    // 7 and 10 are the lengths of CP_APP_ and CP_SYSTEM_.
                    resultName = input.substring(7);
                    packagePrefix = "com.solralio.commerce.api.";
                } else if (input.startsWith("CP_SYSTEM_")) {
                    resultName = input.substring(10);
                    packagePrefix = "com.solralio.commerce.triggers.";
                }
                if (resultName == null) {
                    return null;
                }

                //purge _ and capitalize first letters
                StringBuilder sb = new StringBuilder(packagePrefix);
                Matcher matcher = NAME_TRANSFORMER_PATTERN.matcher(resultName);
                // The leading type word has no underscore before it, so it is dropped;
                // single-letter words and digits are skipped too. RECEIVES_TAXES_CALC gives
                // TaxesCalc.
                while (matcher.find()) {
                    if (matcher.groupCount() >= 2) {
                        sb.append(matcher.group(1)).append(matcher.group(2).toLowerCase());
                    }
                }

                // The prefixes differ, so at most one postfix is appended.
                if (TYPE_CONVERSION.NOTIFIES.addPostfixIfMatching(resultName, sb) || TYPE_CONVERSION.REQUESTS.addPostfixIfMatching(resultName, sb) ||
                    TYPE_CONVERSION.RECEIVES.addPostfixIfMatching(resultName, sb)) {
                    resultName = sb.toString();
                } else {
                    // An unknown type word still yields the camel-cased name, just without a
                    // postfix.
                    Log.w(TAG, "Unrecognized prefix for " + resultName + ".");
                    resultName = sb.toString();
                }
            }
            return resultName;
        }

        private static CommerceMessage loadMessageByName(String messageClassName) {
            CommerceMessage result = null;
            try {
                Class messageClass = Class.forName(messageClassName);
                result = buildMessageByClass(messageClass);
                
            } catch (ClassNotFoundException e) {
                // A class that cannot be found is logged and gives null, so buildMessageFromIntent
                // returns null.
                Log.e(TAG, "Error finding class " + messageClassName + ".", e);
            }
            return result;
        }


        /**
         * Maps the type word after CP_APP_ or CP_SYSTEM_ to its class-name postfix.
         */
        private static enum TYPE_CONVERSION {
            NOTIFIES(NOTIFIES_PREFIX, NOTIFIES_POSTFIX),
            REQUESTS(REQUESTS_PREFIX, REQUESTS_POSTFIX),
            RECEIVES(RECEIVES_PREFIX, RECEIVES_POSTFIX);

            final String mPrefix;
            final String mPostfix;

            TYPE_CONVERSION(String prefix, String postfix) {
                mPrefix = prefix;
                mPostfix = postfix;
            }

            boolean addPostfixIfMatching(String input, StringBuilder nameInProgress) {
                if (input.startsWith(mPrefix)) {
                    nameInProgress.append(mPostfix);
                    return true;
                }
                return false;
            }
        }
    }
}
