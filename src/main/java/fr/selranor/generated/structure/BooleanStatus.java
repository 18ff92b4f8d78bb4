/*
 * Carries a message, a list of warnings and an ok flag. toJson() writes them as the body of a JSON
 * object and toString() as one line per field, and ChangeDeviceInfo nests this structure as its
 * start status.
 */
package fr.selranor.generated.structure;

import fr.selranor.api.model.QtMatcher;
import fr.selranor.api.model.QtStructure;

import java.util.ArrayList;
import java.util.stream.Collectors;

public class BooleanStatus extends QtStructure {

    @QtMatcher(id = "is_message", index = 0)
    private String message;
    @QtMatcher(id = "ib_ok", index = 2)
    private boolean ok;
    @QtMatcher(id = "islst_warnings", index = 1)
    private ArrayList<String> warnings;

    public BooleanStatus() {}

    public BooleanStatus(String message, ArrayList<String> warnings, boolean ok) {
        this.message = message;
        this.ok = ok;
        this.warnings = warnings;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    /**
     * The list is stored as given, not copied, so later changes the caller makes to it show up in
     * this object.
     */
    public void setWarnings(ArrayList<String> warnings) {
        this.warnings = warnings;
    }

    public String getMessage() {
        return this.message;
    }

    public boolean getOk() {
        return this.ok;
    }

    public ArrayList<String> getWarnings() {
        return this.warnings;
    }

    /**
     * A null warnings list is written as null and an empty one as [], and warnings ["a", null]
     * come out as "islst_warnings":["a",null].
     */
    public String toJson() {
        var ret = "";
        ret += "\"is_message\":\"" + this.message + "\"";
        ret += "," + "\"ib_ok\":" + this.ok;
        // The list items are written quoted, like the message, but not escaped.
        ret += "," + "\"islst_warnings\":" + (this.warnings == null ? "null" : this.warnings.stream()
                .map(w -> w == null ? "null" : "\"" + w + "\"")
                .collect(Collectors.joining(",", "[", "]")));
        return ret;
    }

    @Override
    public String toString() {
        String ret = "";
        ret += "\n is_message : " + message;
        ret += "\n ib_ok : " + ok;
        // ArrayList.toString() prints items unquoted and separated by a comma and a space, for
        // example [a, b], unlike the JSON form.
        ret += "\n islst_warnings : " + warnings;
        return ret;
    }
}
