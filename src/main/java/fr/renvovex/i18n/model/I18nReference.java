/*
 * Records a translatable key and its text, the classes that use it, and, for each class, the line
 * numbers where the key appears. The list helpers match keys, and texts where checked, ignoring
 * case, so references coming from different sources can be compared.
 */
package fr.renvovex.i18n.model;

import fr.renvovex.core.logs.Log;
import fr.renvovex.i18n.bundle.SourceExtractor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class I18nReference {
    private final String key;
    private final String text;
    private final ArrayList<String> useClasses;
    private final Map<String, List<String>> locations;

    public I18nReference(String key, String text) {
        this.useClasses = new ArrayList<>();
        this.locations = new HashMap<>();
        this.key = key;
        this.text = text;
    }


    public boolean isContained(List<I18nReference> inBundle) {
        for (I18nReference ref : inBundle) {
            // Only the keys are compared, ignoring case.
            if (this.getKey().equalsIgnoreCase(ref.getKey()))
                return true;
        }
        return false;
    }


    public boolean isCopy(List<I18nReference> inBundle) {
        for (I18nReference ref : inBundle) {
            // Both key and text must match, ignoring case.
            if (this.getKey().equalsIgnoreCase(ref.getKey()) && this.getText().equalsIgnoreCase(ref.getText())) {
                return true;
            }
        }
        return false;
    }

    public I18nReference getOriginalReference(List inBundle) {
        // Treats every element of the raw list as an I18nReference and returns the first one with
        // a matching key, or null if there is none.
        for (I18nReference ref : (List<I18nReference>) inBundle) {
            if (this.key.equalsIgnoreCase(ref.key)) {
                return ref;
            }
        }
        return null;
    }


    public void addUseForClass(String classFullName) {
        try {
            // Each class is recorded once, and repeat calls are ignored.
            if (!this.useClasses.contains(classFullName)) {
                this.useClasses.add(classFullName);
                // The class is added before this lookup, so if Class.forName or the extraction
                // fails, the error is logged and the class stays in useClasses with no locations
                // entry.
                this.locations.put(classFullName, SourceExtractor.getLineNumbers(Class.forName(classFullName), this.getKey()));
            }
        } catch (Exception e) {
            Log.error("Exception : " + e.getMessage(), e);
        }

    }


    public String getKey() {
        return key;
    }

    public String getText() {
        return text;
    }

    /**
     * Returns the list itself, so changes made by callers show up here.
     */
    public ArrayList<String> getUseClasses() {
        return useClasses;
    }

    @Override
    public String toString() {
        return "\n" + key + "\n" + text + "\n" + useClasses + "\n" + locations;
    }

    public Map<String, List<String>> getLocations() {
        return locations;
    }

    public boolean isFromContext(String context) {
        return getUseClasses().contains(context);
    }

    public static List<String> extractContextForList(List<I18nReference> refs) {

        List<String> contexts = new ArrayList<>();
        for (I18nReference ref : refs) {
            // Gathers the distinct class names of all references, in first-seen order.
            for (String context : ref.getUseClasses()) {
                if (!contexts.contains(context)) {
                    contexts.add(context);
                }
            }
        }

        return contexts;
    }
}
