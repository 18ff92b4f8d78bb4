/*
 * Plain holder pairing a raw string with a DataModel value.
 */
package com.sunmi;

public class Data {
    public String data;
    public DataModel dataModel;
}
