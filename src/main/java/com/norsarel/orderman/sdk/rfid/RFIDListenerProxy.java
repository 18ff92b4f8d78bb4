package com.norsarel.orderman.sdk.rfid;

/**
 * Adapts a public RFIDListener to the internal listener type so that client code never depends on
 * the internal package.
 */
class RFIDListenerProxy implements com.orderman.rubicon.rfid.RFIDListener {
    /**
     * Synchronized only to reduce possibility of double wrapping.
     *
     * @param listener to be wrapped.
     */
    public static synchronized RFIDListenerProxy wrap(RFIDListener listener)
	{
		// The lock on the class only narrows the window for wrapping the same listener twice; it
		// does not make duplicate wrapping impossible.
		throw new RuntimeException("stub");
	}

	/**
	 * Do not use this method - use wrap instead.
	 */
	private RFIDListenerProxy(RFIDListener listener)
	{
		throw new RuntimeException("stub");
	}

	@Override
	public void onTagRead(com.orderman.rubicon.rfid.RFIDAdapter.TagType type, byte[] tagID)
	{
		// Receives the internal tag type, which has to be mapped to the public RFIDAdapter.TagType
		// before it is forwarded.
		throw new RuntimeException("stub");
	}

	@Override
	public void onAdapterLost()
	{
		throw new RuntimeException("stub");
	}
   
}
