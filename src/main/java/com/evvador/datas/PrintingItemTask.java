package com.evvador.datas;

/**
 * A pending item of a preparation print job; the preparation template only keeps a slot for it.
 */
public class PrintingItemTask {
}
