/*
 * Holds a device's manufacturer, model, serial and uuid, set once in the constructor and only read
 * afterwards. The constructor takes uuid last even though it is the first field, so argument order
 * matters when creating one.
 */
package com.evvador.datas;

public class MultiPosPocket {

    private String uuid;
    private String manufacturer;
    private String model;
    private String serial;

    public MultiPosPocket(String manufacturer, String model, String serial, String uuid) {
        this.manufacturer = manufacturer;
        this.model = model;
        this.serial = serial;
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getSerial() {
        return serial;
    }
}
