/*
 * Integer codes for a record's state: active is 0, archived 1, deleted 2, and ALL is -1, outside
 * that range.
 */
package com.evvador.datas;

public class DatasType {
    public static final int ALL = -1;
    public static final int ACTIVE = 0;
    public static final int ARCHIVED = 1;
    public static final int DELETED = 2;

}
