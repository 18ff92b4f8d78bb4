package com.alnolix.sdk.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotated class, method or field are experimental features
 * <p> Beware of using it <p/>
 */
@Retention(RetentionPolicy.CLASS)
public @interface IngenicoExperimental {}
