package fr.selranor.api.model;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Any field declared with this annotation is automatically filled from data returned from message
 * from server. The couple {@link QtMatcher#id()} / key in server match
 * to get the correct value.
 * The annotation {@link QtMatcher#index()} is used for identifying the field throw reflexion
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface QtMatcher {

    /**
     * The main key relative to server data to generate Json item
     */
    String id();

    /**
     * A reflexion index to match on QtStructure field index
     */
    int index() default 0;
}
