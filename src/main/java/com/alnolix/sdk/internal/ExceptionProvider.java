/*
 * Maps a ServiceResult to an IngenicoException; returning null lets ExceptionsGenerator try the
 * next mapping.
 */
package com.alnolix.sdk.internal;

import com.alnolix.sdk.IngenicoException;

public interface ExceptionProvider {
	IngenicoException getException(ServiceResult result);
}
