package com.norsarel.platform.internal;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marker annotation for hidden fields and methods.
 */
@Hidden
@Retention(RetentionPolicy.RUNTIME)
public @interface Hidden {

}
