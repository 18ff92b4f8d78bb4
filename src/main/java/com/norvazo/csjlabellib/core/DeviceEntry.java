/*
 * Record of one registered connection; DeviceRegistry compares key to find duplicates and entries
 * to remove.
 */
package com.norvazo.csjlabellib.core;

final class DeviceEntry
{
    public String key = null;

	public DeviceEntry() {}
}
