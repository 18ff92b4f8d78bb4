package fr.selranor.api.model;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *
 * Mapping class for array result and params
 */
@Documented
@Retention(RetentionPolicy.RUNTIME) // This tells the compiler to write the Annotation to the class file and the reflection API to read it
@Target(ElementType.FIELD)
public @interface ArrayElementType {

    /**
     * String name of the Object or CashType for elements
     * If it's an object this should be no case sensitive exact to
     * the kind Object :
     * generated.enumeration for enumeration
     * generated.objects for Objects
     * CashType and complex for CashType
     * @return the name of the object or CashType as string for
     */
    String arrayElement() default "Object";
}
