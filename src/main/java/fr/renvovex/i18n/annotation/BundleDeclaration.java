/*
 * Declares a runtime-retained, documented marker annotation for types; it has no elements, so
 * using it carries no values.
 */
package fr.renvovex.i18n.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface BundleDeclaration {
}
