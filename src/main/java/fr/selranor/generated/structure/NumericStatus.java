/*
 * Holds a message, an integer status and a list of warning strings, rendered as comma-joined
 * "key":value pairs by toJson or as newline-led lines by toString. Each QtMatcher index equals the
 * field's position in the full constructor, where warnings comes second.
 */
package fr.selranor.generated.structure;

import fr.selranor.api.model.QtMatcher;
import fr.selranor.api.model.QtStructure;

import java.util.ArrayList;
import java.util.stream.Collectors;

public class NumericStatus extends QtStructure {

    @QtMatcher(id = "is_message", index = 0)
    private String message;
    @QtMatcher(id = "ii_status", index = 2)
    private int status;
    @QtMatcher(id = "islst_warnings", index = 1)
    private ArrayList<String> warnings;

    public NumericStatus() { }

    public NumericStatus(String message, ArrayList<String> warnings, int status) {
        this.message = message;
        this.status = status;
        this.warnings = warnings;
    }

    public void setMessage(String message) {
        this.message = message;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    /**
     * Stores the caller's list itself, so later changes the caller makes to that list show up in
     * getWarnings and in both output methods.
     */
    public void setWarnings(ArrayList<String> warnings) {
        this.warnings = warnings;
    }

    public String getMessage() {
        return message;
    }
    public int getStatus() {
        return status;
    }
    public ArrayList<String> getWarnings() {
        return warnings;
    }

    /**
     * The warnings are written quoted, like the message, and a null list becomes null; neither is
     * escaped.
     */
    public String toJson() {
        String message = "\"is_message\":\"" + this.message+ "\"";
        // status is an int, so it is always written bare; a default-constructed object writes 0.
        String status = "\"ii_status\":" + this.status;
        // For warnings ["low", null] this gives "islst_warnings":["low",null], and an empty list
        // gives [].
        String warnings = "\"islst_warnings\":" + (this.warnings == null ? "null" : this.warnings.stream()
                .map(w -> w == null ? "null" : "\"" + w + "\"")
                .collect(Collectors.joining(",", "[", "]")));

        return (message + "," + status + ","
                + warnings);
    }

    @Override
    public String toString() {
        String message = "\n is_message : " + this.message;
        String status = "\n ii_status : " + this.status;
        String warnings = "\n islst_warnings : " + this.warnings;

        return (message + status
                + warnings);
    }
}
