/*
 * Wraps one string under the is_base64_png_data key, written quoted by toJson and on a newline-led
 * line by toString; the string is passed through unchanged, without decoding or checking.
 */
package fr.selranor.generated.structure;

import fr.selranor.api.model.QtMatcher;
import fr.selranor.api.model.QtStructure;

public class Pixmap extends QtStructure {

    @QtMatcher(id = "is_base64_png_data", index = 0)
    private String base64_png_data;

    public Pixmap() { }

    public Pixmap(String base64_png_data) {
        this.base64_png_data = base64_png_data;
    }

    public void setBase64_png_data(String base64_png_data) {
        this.base64_png_data = base64_png_data;
    }

    public String getBase64_png_data() {
        return base64_png_data;
    }

    public String toJson() {
        // A null field is written as the quoted word null.
        String base64_png_data = "\"is_base64_png_data\":\"" + this.base64_png_data + "\"";

        return (base64_png_data);
    }

    @Override
    public String toString() {
        String base64_png_data = "\n is_base64_png_data : " + this.base64_png_data;

        return (base64_png_data);
    }
}
