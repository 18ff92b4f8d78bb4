/*
 * Wraps a string-to-string response map; the field starts null.
 */
package com.solvitec.florian.ckeeper.utils;

import java.util.Map;

public class CkResult
{

	public Map<String, String> response;

}
