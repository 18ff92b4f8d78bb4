/*
 * Declares the decoder each tag uses to turn a raw value into text.
 */
package com.torterio.domain;

@FunctionalInterface
public interface ECRDecode {
	String decode(String data);
}
