package com.alnolix.sdk.internal;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Retained in source only, so it is absent at runtime and reflection cannot see it.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface NewFormat {

}
