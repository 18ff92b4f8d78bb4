/*
 * Describes one multipos device for Gson, with each exposed field stored under a single-letter
 * JSON key.
 */
package com.evvador.multipos;

import com.evvador.R;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceMultipos {
    @Expose
    @SerializedName("a")
    public String type;
    @Expose
    @SerializedName("b")
    public String version;
    @Expose
    @SerializedName("c")
    public String deviceName;

    @Expose
    @SerializedName("d")
    public String nLog;
    @Expose
    @SerializedName("e")
    public long idNote;

    @Expose
    @SerializedName("f")
    public int image;


    /**
     * Starts with an empty nLog, idNote -99 and the generic multipos icon. Only type "display"
     * switches to the display icon; "tetra" and "multipos" keep the default.
     */
    public DeviceMultipos(String type, String version, String deviceName) {
        this.type = type;
        this.version = version;
        this.deviceName = deviceName;
        nLog = "";
        idNote = -99;
        image = R.drawable.ic_multipos;

        if(type.equals("display")){
            image = R.drawable.ic_icon_display;
        } else if(type.equals("tetra")){

        } else if(type.equals("multipos")){
        }
    }
}
