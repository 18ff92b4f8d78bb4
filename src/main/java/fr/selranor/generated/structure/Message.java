/*
 * Holds one message record of eight fields and renders it in two ways. toJson writes the fields as
 * comma-joined "key":value pairs in field declaration order, with no surrounding braces. toString
 * writes one newline-led "key : value" line per field. The keys in both methods equal each field's
 * QtMatcher id, and each annotation's index equals that field's position in the full constructor's
 * parameter list. Fields are filled through that constructor or through the no-argument
 * constructor plus setters, and nothing checks them, so toJson needs type and operation to have
 * been set.
 */
package fr.selranor.generated.structure;

import fr.selranor.api.model.QtMatcher;
import fr.selranor.api.model.QtStructure;
import fr.selranor.generated.enumeration.MessageType;
import fr.selranor.generated.enumeration.Operation;

public class Message extends QtStructure {

    /**
     * Index 2 is type's third place in the full constructor. Declaration order, index order and
     * toJson order all differ here, so adding a field means updating the index set and both output
     * methods separately.
     */
    @QtMatcher(id = "ie_type", index = 2)
    private MessageType type;
    @QtMatcher(id = "ie_operation", index = 5)
    private Operation operation;
    @QtMatcher(id = "idt_local_timestamp", index = 1)
    private String local_timestamp;
    @QtMatcher(id = "iobj_iot_identity", index = 0)
    private ThingIdentity iot_identity;
    @QtMatcher(id = "is_data", index = 4)
    private String data;
    @QtMatcher(id = "is_message_type_text", index = 6)
    private String message_type_text;
    @QtMatcher(id = "is_text", index = 3)
    private String text;
    @QtMatcher(id = "is_operation_text", index = 7)
    private String operation_text;

    public Message() { }

    /**
     * Parameters run in annotation index order, from iot_identity at 0 to operation_text at 7, not
     * in the order the body assigns them. Arguments are passed by position, so swapping two String
     * arguments such as text and data still compiles.
     */
    public Message(ThingIdentity iot_identity, String local_timestamp, MessageType type, String text, String data, Operation operation, String message_type_text, String operation_text) {
        this.type = type;
        this.operation = operation;
        this.local_timestamp = local_timestamp;
        this.iot_identity = iot_identity;
        this.data = data;
        this.message_type_text = message_type_text;
        this.text = text;
        this.operation_text = operation_text;
    }

    public void setType(MessageType type) {
        this.type = type;
    }
    public void setOperation(Operation operation) {
        this.operation = operation;
    }
    public void setLocal_timestamp(String local_timestamp) {
        this.local_timestamp = local_timestamp;
    }
    public void setIot_identity(ThingIdentity iot_identity) {
        this.iot_identity = iot_identity;
    }
    public void setData(String data) {
        this.data = data;
    }
    public void setMessage_type_text(String message_type_text) {
        this.message_type_text = message_type_text;
    }
    public void setText(String text) {
        this.text = text;
    }
    public void setOperation_text(String operation_text) {
        this.operation_text = operation_text;
    }

    public MessageType getType() {
        return type;
    }
    public Operation getOperation() {
        return operation;
    }
    public String getLocal_timestamp() {
        return local_timestamp;
    }
    public ThingIdentity getIot_identity() {
        return iot_identity;
    }
    public String getData() {
        return data;
    }
    public String getMessage_type_text() {
        return message_type_text;
    }
    public String getText() {
        return text;
    }
    public String getOperation_text() {
        return operation_text;
    }

    /**
     * type and operation are written unquoted through getValue, so both must be non-null here or a
     * NullPointerException is thrown. The String fields are wrapped in quotes without escaping, so
     * a null one comes out as the quoted word null.
     */
    public String toJson() {
        String type = "\"ie_type\":" + this.type.getValue();
        String operation = "\"ie_operation\":" + this.operation.getValue();
        String local_timestamp = "\"idt_local_timestamp\":\"" + this.local_timestamp + "\"";
        String iot_identity = "\"iobj_iot_identity\":" + this.iot_identity;
        String data = "\"is_data\":\"" + this.data+ "\"";
        String message_type_text = "\"is_message_type_text\":\"" + this.message_type_text+ "\"";
        String text = "\"is_text\":\"" + this.text+ "\"";
        String operation_text = "\"is_operation_text\":\"" + this.operation_text + "\"";

        return (type + "," + operation + ","
                + local_timestamp + ","
                + iot_identity + ","
                + data + ","
                + message_type_text + ","
                + text + ","
                + operation_text);
    }

    @Override
    public String toString() {
        // Enums are printed through their own toString rather than getValue, so unlike toJson this
        // method still works with null fields and prints null. Every line starts with a newline,
        // so the result opens with one.
        String type = "\n ie_type : " +  this.type;
        String operation = "\n ie_operation : " + this.operation;
        String local_timestamp = "\n idt_local_timestamp : " + this.local_timestamp;
        String iot_identity = "\n iobj_iot_identity : " + this.iot_identity;
        String data = "\n is_data : " + this.data;
        String message_type_text = "\n is_message_type_text : " + this.message_type_text;
        String text = "\n is_text : " + this.text;
        String operation_text = "\n is_operation_text : " + this.operation_text;

        return (type
                + operation
                + local_timestamp
                + iot_identity
                + data
                + message_type_text
                + text
                + operation_text);
    }
}
