package com.alnolix.sdk.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotated class, method or field are not implemented yet
 */
@Retention(RetentionPolicy.CLASS)
public @interface NotImplemented {}
