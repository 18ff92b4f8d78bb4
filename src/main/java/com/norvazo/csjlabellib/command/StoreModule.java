package com.norvazo.csjlabellib.command;

/**
 *		表示存储模块的枚举值
 */

public enum StoreModule {
	/** RAM */
	STOREMODULE_RAM,
	/** 闪存 */
	STOREMODULE_FLASH
}
