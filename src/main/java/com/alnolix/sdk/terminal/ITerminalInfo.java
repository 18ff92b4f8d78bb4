package com.alnolix.sdk.terminal;

import com.alnolix.sdk.IIngenicoApi;
import com.alnolix.sdk.IngenicoException;

/**
 * Public entry point for querying the terminal; implemented by TerminalInfo over a bound service.
 */
public interface ITerminalInfo extends IIngenicoApi {

	/**
	 * Method for getting information on current POS device
	 * @return TerminalInfoResult object contains POS information
	 * 
	 * @throws IngenicoException in case server reject the request
	 */
	TerminalInfoResult getTerminalInfo() throws IngenicoException;
}
