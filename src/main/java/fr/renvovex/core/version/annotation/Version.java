package fr.renvovex.core.version.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *
 * Annotation that manages the versioning
 */
@Repeatable(Versions.class)
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.ANNOTATION_TYPE, ElementType.FIELD, ElementType.METHOD, ElementType.TYPE, ElementType.CONSTRUCTOR, ElementType.LOCAL_VARIABLE, ElementType.PACKAGE, ElementType.PARAMETER, ElementType.TYPE_PARAMETER, ElementType.TYPE_USE})
public @interface Version {
    // Kind of change recorded for the annotated element; there is no default, so every use must
    // name one.
    Actions action();

    /**
     * @return The New|Update Date of the annotated class
     */
    String date();  // => The New|Update Date of the annotated class

    /**
     * @return A comment about the annotated class
     */
    String comment(); // => A comment about the annotated class

    /**
     * @return The Tag name that contains this class
     */
    String tag(); // => The Tag name that contains this class

    // Fixed set of change kinds a Version entry can record.
    enum Actions {
        ADD,
        UPDATE,
        REMOVE,
        FIX,
    }
}
