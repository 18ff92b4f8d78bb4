/*
 * Exposes a label-printer API as a LoggingPrinter subclass whose public methods call the same
 * super method with the same arguments and hand back its result. Banner comments group them into
 * print configuration, NV bitmap storage, print jobs, printer status, check and version,
 * communication, printer search, log setup and context setup. No fields are declared, so an
 * instance keeps no state of its own beyond what LoggingPrinter holds.
 */
package com.norvazo.sdk.labelprint;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.norvazo.csjlabellib.api.LoggingPrinter;

/**
 * Every override here only forwards to the same method of LoggingPrinter, so behaviour, return codes and
 * defaults all come from it; a body added here changes what callers of LabelPrinter see without
 * touching LoggingPrinter.
 */
public class LabelPrinter extends LoggingPrinter {

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //////                       OVERRIDE PRINTING CONFIGURATION                              //////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public int clearOutput(){ return super.clearOutput(); }
    @Override
    public int getBackupSpeed(){ return super.getBackupSpeed(); }
    @Override
    public int getBatchProcessing(){ return super.getBatchProcessing(); }
    @Override
    public int getContinuousMediaLength(){ return super.getContinuousMediaLength(); }
    @Override
    public int getFormatAttribute(){ return super.getFormatAttribute(); }
    @Override
    public int getHorizontalMagnification(){ return super.getHorizontalMagnification(); }
    @Override
    public int getHorizontalOffset(){ return super.getHorizontalOffset(); }
    @Override
    public int getLabelSensor(){ return super.getLabelSensor(); }
    @Override
    public int getMeasurementUnit(){ return super.getMeasurementUnit(); }
    @Override
    public int getMediaHandling(){ return super.getMediaHandling(); }
    @Override
    public int getPrintDarkness(){ return super.getPrintDarkness(); }
    @Override
    public int getPrintMethod(){ return super.getPrintMethod(); }
    @Override
    public int getPrintSpeed(){ return super.getPrintSpeed(); }
    @Override
    public int getSensorLocation(){ return super.getSensorLocation(); }
    @Override
    public int getSlewSpeed(){ return super.getSlewSpeed(); }
    @Override
    public int getStartOffset(){ return super.getStartOffset(); }
    @Override
    public int getStopOffset(){ return super.getStopOffset(); }
    @Override
    public int getVerticalMagnification(){ return super.getVerticalMagnification(); }
    @Override
    public int getVerticalOffset(){ return super.getVerticalOffset(); }
    /**
     * Setters pass their argument through untouched and return the superclass's int. This class
     * does no range check or clamping, so a value such as -1 reaches LoggingPrinter as -1.
     */
    @Override
    public int setBackupSpeed(int backupSpeed){ return super.setBackupSpeed(backupSpeed); }
    @Override
    public int setContinuousMediaLength(int continuousMediaLength){
        return super.setContinuousMediaLength(continuousMediaLength); }
    @Override
    public int setFormatAttribute(int formatAttribute){
        return super.setFormatAttribute(formatAttribute); }
    @Override
    public int setHorizontalMagnification(int horizontalMagnification){
        return super.setHorizontalMagnification(horizontalMagnification); }
    @Override
    public int setHorizontalOffset(int horizontalOffset){
        return super.setHorizontalOffset(horizontalOffset); }
    @Override
    public int setLabelSensor(int labelSensor){ return super.setLabelSensor(labelSensor); }
    @Override
    public int setMeasurementUnit(int measurementUnit){ return super.setMeasurementUnit(measurementUnit); }
    @Override
    public int setMediaHandling(int mediaHandling){ return super.setMediaHandling(mediaHandling); }
    @Override
    public int setPrintDarkness(int printDarkness){ return super.setPrintDarkness(printDarkness); }
    @Override
    public int setPrintMethod(int printMethod){ return super.setPrintMethod(printMethod); }
    @Override
    public int setPrintSpeed(int printSpeed){ return super.setPrintSpeed(printSpeed); }
    @Override
    public int setSensorLocation(int sensorLocation){ return super.setSensorLocation(sensorLocation); }
    @Override
    public int setSlewSpeed(int slewSpeed){ return super.setSlewSpeed(slewSpeed); }
    @Override
    public int setStartOffset(int startOffset){ return super.setStartOffset(startOffset); }
    @Override
    public int setStopOffset(int stopOffset){ return super.setStopOffset(stopOffset); }
    @Override
    public int setVerticalMagnification(int verticalMagnification){
        return super.setVerticalMagnification(verticalMagnification); }
    @Override
    public int setVerticalOffset(int verticalOffset){ return super.setVerticalOffset(verticalOffset); }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    //////                                   OVERRIDE NV                                      //////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public int storeNVBitmap(String gid, String bitmapName, int threshold,
                             int width, int height){
        // The five arguments keep their order. Width and height are both plain ints, so a call
        // site that swaps them still compiles and is not caught here.
        return super.storeNVBitmap(gid, bitmapName, threshold, width, height);
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    //////                               OVERRIDE PRINTING JOB                                //////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public int print(LabelDesign labelDesign, int bufferPos){ return super.print(labelDesign, bufferPos); }
    /**
     * getPause has no matching setter in this class, so the pause state can only be read through
     * this API.
     */
    @Override
    public int getPause(){ return super.getPause(); }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    //////                            OVERRIDE PRINTER STATUS                                 //////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public int getCommandInterpreterInAction(){ return super.getCommandInterpreterInAction(); }
    @Override
    public int getDoubleHeat(){ return super.getDoubleHeat(); }
    @Override
    public int getFeedSpeed(){ return super.getFeedSpeed(); }
    @Override
    public int getPaperError(){ return super.getPaperError(); }
    @Override
    public int getRibbonEnd(){ return super.getRibbonEnd(); }
    @Override
    public int getPrinting(){ return super.getPrinting(); }
    @Override
    public int getWaitingForPeeling(){ return super.getWaitingForPeeling(); }
    /**
     * DoubleHeat and FeedSpeed are the only items in the status group with setters. The other
     * status methods here are getters only.
     */
    @Override
    public int setDoubleHeat(int doubleHeat){ return super.setDoubleHeat(doubleHeat); }
    @Override
    public int setFeedSpeed(int feedSpeed){ return super.setFeedSpeed(feedSpeed); }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    //////                        OVERRIDE PRINTER CHECK AND VERSION                          //////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public int printerCheck(){ return super.printerCheck(); }
    @Override
    public int getVersionCode(){ return super.getVersionCode(); }
    /**
     * The version comes in two forms: an int code from getVersionCode and a String name from this
     * method.
     */
    @Override
    public String getVersionName(){ return super.getVersionName(); }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    //////                              OVERRIDE COMMUNICATION                                //////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public int connect(int interfaceType,  String address){
        // The four connect overloads differ by parameter types and count: (int, String), (int,
        // UsbDevice), (int, String, int) and (int, String, int, int). A call such as connect(type,
        // null) matches both two-argument overloads and does not compile, so a null second
        // argument needs a cast such as (String) null.
        return super.connect(interfaceType, address); }
    @Override
    public int connect(int interfaceType, UsbDevice usbDevice){
        return super.connect(interfaceType, usbDevice); }
    @Override
    public int connect(int interfaceType, String interfaceName, int localPort){
        return super.connect(interfaceType, interfaceName, localPort); }
    @Override
    public int connect(int interfaceType, String ipAddr, int ipPort,
                       int spiPort){ return super.connect(interfaceType, ipAddr, ipPort, spiPort); }
    @Override
    public int disconnect(){ return super.disconnect(); }
    /**
     * The byte array reference goes to the superclass as is, and no copy is taken in this class.
     */
    @Override
    public int sendData(byte[] cmd){ return super.sendData(cmd); }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    //////                               OVERRIDE Search Printer                               //////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public String[] searchLabelPrinter(int interfaceType, int usbVid, int usbPid[]){
        // usbPid uses the C-style declaration int usbPid[], which is the same type as int[], and
        // the array reference is passed without a copy. Both search methods take identical
        // arguments and differ only in their return type.
        return super.searchLabelPrinter(interfaceType, usbVid, usbPid); }
    @Override
    public CitizenPrinterInfo[] searchCitizenPrinter(int interfaceType, int usbVid, int usbPid[]){
        return super.searchCitizenPrinter(interfaceType,usbVid,usbPid);
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    //////                               OVERRIDE Config LOG                                   //////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void setLog(int logType, String filePath, int logSize){
        // This is the only void method in the class, so log setup gives the caller no status code
        // back.
        super.setLog(logType, filePath, logSize);
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    //////                                  OVERRIDE SPECIAL                                  //////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public int setContext(Context context){
        // The Context is forwarded without being stored here, because this class has no fields.
        // The returned int comes straight from the superclass.
        return super.setContext(context);
    }
}
