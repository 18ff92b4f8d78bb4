/*
 * Holds a single display name, written by toJson as one quoted identity___display_name pair with
 * no braces and by toString as one newline-led line.
 */
package fr.selranor.generated.structure;

import fr.selranor.api.model.QtMatcher;
import fr.selranor.api.model.QtStructure;

public class ThingIdentity extends QtStructure {

    @QtMatcher(id = "identity___display_name", index = 0)
    private String name;

    public ThingIdentity() { }

    public ThingIdentity(String name) {
        this.name = name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String toJson() {
        // The name is not escaped, and a null name is written as the quoted word null.
        String name = "\"identity___display_name\":\"" + this.name+ "\"";

        return (name);
    }

    @Override
    public String toString() {
        String name = "\n identity___display_name : " + this.name;

        return (name);
    }
}
