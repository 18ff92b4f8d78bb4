/*
 * Holds a message, an integer status and a list of warning strings, with a setter and getter for
 * each, and renders them either as bare JSON members through toJson or as labelled lines through
 * toString. toJson writes the members in field declaration order, not in @QtMatcher index order.
 * It passes the message and every non-null warning through escapeJson, so quotes, backslashes and
 * control characters stay valid inside JSON strings.
 */
package fr.renvovex.generated.structure;

import fr.renvovex.api.model.QtMatcher;
import fr.renvovex.api.model.QtStructure;

import java.util.ArrayList;
import java.util.stream.Collectors;

public class NumericStatus extends QtStructure {

    @QtMatcher(id = "is_message", index = 0)
	 private String message;

    @QtMatcher(id = "ii_status", index = 2)
	 private int status;

    @QtMatcher(id = "islst_warnings", index = 1)
	 private ArrayList<String> warnings;


	public NumericStatus() {
		super();
	}

	public NumericStatus(String message, ArrayList<String> warnings, int status) {
		super();
        this.message = message;
        this.status = status;
        this.warnings = warnings;
	}
	
    public void setMessage(String message){
        this.message=message;
    }
    public void setStatus(int status){
        this.status=status;
    }
    public void setWarnings(ArrayList<String> warnings){
        this.warnings=warnings;
    }

    public String getMessage(){
        return this.message;
    }
    public int getStatus(){
        return this.status;
    }
    public ArrayList<String> getWarnings(){
        return this.warnings;
    }

    /**
     * Returns bare JSON members with no enclosing braces. The message is escaped and put in
     * quotes, so a null message comes out as the quoted text "null".
     */
    public String toJson(){
		String json = "";
	    	 json+="\"is_message\":\"" + escapeJson(String.valueOf(this.message)) + "\"";
	        json+=",";
            json+="\"ii_status\":" + this.status;
	        json+=",";
            // Each warning is escaped and put in quotes, like the message; a null list comes out as null.
            json+="\"islst_warnings\":" + (this.warnings == null ? "null" : this.warnings.stream()
                    .map(w -> w == null ? "null" : "\"" + escapeJson(w) + "\"")
                    .collect(Collectors.joining(",", "[", "]")));
	    return json;
    }

    /**
     * Escapes one character at a time; for example a"b followed by a newline becomes a\"b\n. The
     * argument must not be null, which toJson ensures through String.valueOf and its own null
     * check on each warning.
     */
    private static String escapeJson(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Each field goes on its own line, and since every line starts with a newline, the result
     * begins with a line break.
     */
    public String toString(){
        String str = "";
	    	 str+="\n" + " is_message : " + this.message;
            str+="\n" + " ii_status : " + this.status;
            str+="\n" + " islst_warnings : " + this.warnings;
	    return str;
    }

}
