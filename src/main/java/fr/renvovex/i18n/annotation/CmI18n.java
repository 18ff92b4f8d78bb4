/*
 * Declares a runtime-retained, documented marker annotation for fields, parameters and local
 * variables; with no elements, its presence alone carries meaning.
 */
package fr.renvovex.i18n.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
public @interface CmI18n {

}
