/*
 * Wraps each LabelPrinter2 operation it overrides with logging, plus four connect overloads that
 * call the superclass's connectLib. Each method calls the superclass to do the real work and, when
 * the Logger2 instance's enabled flag is set, records the call, its arguments and its result.
 * Property getters log the value read, property setters log the value passed with the return code,
 * and action methods such as connect, print and the printer searches log once before the
 * superclass call and once after. All methods share the one Logger2 built in the constructor, and
 * every superclass return value is handed back unchanged, so callers get the same results whether
 * logging is on or off.
 */
package com.norvazo.csjlabellib.api;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.norvazo.csjlabellib.logging.Logger2;
import com.norvazo.csjlabellib.command.LabelDesignFormatter;
import com.norvazo.sdk.labelprint.CitizenPrinterInfo;
import com.norvazo.sdk.labelprint.LabelDesign;

/**
 * Drop-in subclass of LabelPrinter2 that adds logging around the inherited printer operations
 * without changing their return values.
 */
public class LoggingPrinter extends LabelPrinter2
{		
    /**
     * The single logger used by every method here; the constructor replaces the null initialiser
     * and nothing reassigns it, so methods can dereference it without a null check.
     */
    private Logger2 log = null;

    public LoggingPrinter()
    {
        // Each LoggingPrinter builds its own Logger2, so two instances hold separate loggers even
        // though both are created with the same tag string.
        log = new Logger2("CSJLabelLib");
    }

    @Override
    public int getVersionCode()
    {
        // The superclass value is kept in a local so that exactly the value logged is the one
        // returned; unlike the property getters below, this uses logResult rather than logValue.
        final int result = super.getVersionCode();

        // Every log call in this class sits behind this flag, so work done only for logging, such
        // as Integer.toString or building strings, is skipped when logging is off.
        if (log.enabled)
            log.logResult("getVersionCode", Integer.toString(result));

        return result;
    }

    @Override
    public String getVersionName()
    {
        final String result = super.getVersionName();

        if (log.enabled)
            log.logResult("getVersionName", result);

        return result;
    }

    // region LabelPrinter2 Property Getters
    @Override
    public int getBackupSpeed()
    {
        // Each property getter follows this shape: read from the superclass, log the property name
        // and value through logValue when enabled, then return the value untouched.
        final int value = super.getBackupSpeed();
        if (log.enabled)
            log.logValue("BackupSpeed", Integer.toString(value));

        return value;
    }
    @Override
    public int getBatchProcessing()
    {
        final int value = super.getBatchProcessing();
        if (log.enabled)
            log.logValue("BatchProcessing", Integer.toString(value));

        return value;
    }

    @Override
    public int getCommandInterpreterInAction()
    {
        final int value = super.getCommandInterpreterInAction();
        if (log.enabled)
            log.logValue("CommandInterpreterInAction", Integer.toString(value));

        return value;
    }

    @Override
    public int getContinuousMediaLength()
    {
        final int value = super.getContinuousMediaLength();
        if (log.enabled)
            log.logValue("ContinuousMediaLength", Integer.toString(value));

        return value;
    }

    @Override
    public int getDoubleHeat()
    {
        final int value = super.getDoubleHeat();
        if (log.enabled)
            log.logValue("DoubleHeat", Integer.toString(value));

        return value;
    }

    @Override
    public int getFeedSpeed()
    {
        final int value = super.getFeedSpeed();
        if (log.enabled)
            log.logValue("FeedSpeed", Integer.toString(value));

        return value;
    }

    @Override
    public int getFormatAttribute()
    {
        final int value = super.getFormatAttribute();
        if (log.enabled)
            log.logValue("FormatAttribute", Integer.toString(value));

        return value;
    }

    @Override
    public int getHorizontalMagnification()
    {
        final int value = super.getHorizontalMagnification();
        if (log.enabled)
            log.logValue("HorizontalMagnification", Integer.toString(value));

        return value;
    }

    @Override
    public int getHorizontalOffset()
    {
        final int value = super.getHorizontalOffset();
        if (log.enabled)
            log.logValue("HorizontalOffset", Integer.toString(value));

        return value;
    }

    @Override
    public int getLabelSensor()
    {
        final int value = super.getLabelSensor();
        if (log.enabled)
            log.logValue("LabelSensor", Integer.toString(value));

        return value;
    }

    @Override
    public int getMeasurementUnit()
    {
        final int value = super.getMeasurementUnit();
        if (log.enabled)
            log.logValue("MeasurementUnit", Integer.toString(value));

        return value;
    }

    @Override
    public int getMediaHandling()
    {
        final int value = super.getMediaHandling();
        if (log.enabled)
            log.logValue("MediaHandling", Integer.toString(value));

        return value;
    }

    @Override
    public int getPaperError()
    {
        final int value = super.getPaperError();
        if (log.enabled)
            log.logValue("PaperError", Integer.toString(value));

        return value;
    }

    @Override
    public int getPause()
    {
        final int value = super.getPause();
        if (log.enabled)
            log.logValue("Pause", Integer.toString(value));

        return value;
    }

    @Override
    public int getPrintDarkness()
    {
        final int value = super.getPrintDarkness();
        if (log.enabled)
            log.logValue("PrintDarkness", Integer.toString(value));

        return value;
    }

    @Override
    public int getPrintMethod()
    {
        final int value = super.getPrintMethod();
        if (log.enabled)
            log.logValue("PrintMethod", Integer.toString(value));

        return value;
    }

    @Override
    public int getPrintSpeed()
    {
        final int value = super.getPrintSpeed();
        if (log.enabled)
            log.logValue("PrintSpeed", Integer.toString(value));

        return value;
    }

    @Override
    public int getPrinting()
    {
        final int value = super.getPrinting();
        if (log.enabled)
            log.logValue("Printing", Integer.toString(value));

        return value;
    }

    @Override
    public int getRibbonEnd()
    {
        final int value = super.getRibbonEnd();
        if (log.enabled)
            log.logValue("RibbonEnd", Integer.toString(value));

        return value;
    }

    @Override
    public int getSensorLocation()
    {
        final int value = super.getSensorLocation();
        if (log.enabled)
            log.logValue("SensorLocation", Integer.toString(value));

        return value;
    }

    @Override
    public int getSlewSpeed()
    {
        final int value = super.getSlewSpeed();
        if (log.enabled)
            log.logValue("SlewSpeed", Integer.toString(value));

        return value;
    }

    @Override
    public int getStartOffset()
    {
        final int value = super.getStartOffset();
        if (log.enabled)
            log.logValue("StartOffset", Integer.toString(value));

        return value;
    }

    @Override
    public int getStopOffset()
    {
        final int value = super.getStopOffset();
        if (log.enabled)
            log.logValue("StopOffset", Integer.toString(value));

        return value;
    }

    @Override
    public int getVerticalMagnification()
    {
        final int value = super.getVerticalMagnification();
        if (log.enabled)
            log.logValue("VerticalMagnification", Integer.toString(value));

        return value;
    }

    @Override
    public int getVerticalOffset()
    {
        final int value = super.getVerticalOffset();
        if (log.enabled)
            log.logValue("VerticalOffset", Integer.toString(value));

        return value;
    }

    @Override
    public int getWaitingForPeeling()
    {
        final int value = super.getWaitingForPeeling();
        if (log.enabled)
            log.logValue("WaitingForPeeling", Integer.toString(value));

        return value;
    }
    // endregion

    // region LabelPrinter2 Property Setters
    @Override
    public int setBackupSpeed(final int speed)
    {
        // Setters log only after the superclass call, recording the property name, the requested
        // value and the return code; if the superclass throws, no entry is written for that set.
        final int result = super.setBackupSpeed(speed);
        if (log.enabled)
            log.logResult("BackupSpeed", Integer.toString(speed), result);
        return result;
    }

    @Override
    public int setContext(final Context context)
    {
        // Unlike the plain setters, this logs the call before delegating, and writes the
        // placeholder "[Context]" instead of the Context object itself.
        if (log.enabled)
            log.logCall("setContext", "[Context]");

        final int result = super.setContext(context);
        if (log.enabled)
            log.logResult("setContext", result);
        return result;
    }

    @Override
    public int setContinuousMediaLength(final int length)
    {
        final int result = super.setContinuousMediaLength(length);
        if (log.enabled)
            log.logResult("ContinuousMediaLength", Integer.toString(length), result);
        return result;
    }

    @Override
    public int setDoubleHeat(final int heat)
    {
        final int result = super.setDoubleHeat(heat);
        if (log.enabled)
            log.logResult("DoubleHeat", Integer.toString(heat), result);
        return result;
    }

    @Override
    public int setFeedSpeed(final int speed)
    {
        final int result = super.setFeedSpeed(speed);
        if (log.enabled)
            log.logResult("FeedSpeed", Integer.toString(speed), result);
        return result;
    }

    @Override
    public int setFormatAttribute(final int attribute)
    {
        final int result = super.setFormatAttribute(attribute);
        if (log.enabled)
            log.logResult("FormatAttribute", Integer.toString(attribute), result);
        return result;
    }

    @Override
    public int setHorizontalMagnification(final int mag)
    {
        final int result = super.setHorizontalMagnification(mag);
        if (log.enabled)
            log.logResult("HorizontalMagnification", Integer.toString(mag), result);
        return result;
    }

    @Override
    public int setHorizontalOffset(final int offset)
    {
        final int result = super.setHorizontalOffset(offset);
        if (log.enabled)
            log.logResult("HorizontalOffset", Integer.toString(offset), result);
        return result;
    }

    @Override
    public int setLabelSensor(final int sensor)
    {
        final int result = super.setLabelSensor(sensor);
        if (log.enabled)
            log.logResult("LabelSensor", Integer.toString(sensor), result);
        return result;
    }

    @Override
    public int setMeasurementUnit(final int unit)
    {
        final int result = super.setMeasurementUnit(unit);
        if (log.enabled)
            log.logResult("MeasurementUnit", Integer.toString(unit), result);
        return result;
    }

    @Override
    public int setMediaHandling(final int handling)
    {
        final int result = super.setMediaHandling(handling);
        if (log.enabled)
            log.logResult("MediaHandling", Integer.toString(handling), result);
        return result;
    }

    @Override
    public int setPrintDarkness(final int value)
    {
        final int result = super.setPrintDarkness(value);
        if (log.enabled)
            log.logResult("PrintDarkness", Integer.toString(value), result);
        return result;
    }

    @Override
    public int setPrintMethod(final int method)
    {
        final int result = super.setPrintMethod(method);
        if (log.enabled)
            log.logResult("PrintMethod", Integer.toString(method), result);
        return result;
    }

    @Override
    public int setPrintSpeed(final int speed)
    {
        final int result = super.setPrintSpeed(speed);
        if (log.enabled)
            log.logResult("PrintSpeed", Integer.toString(speed), result);
        return result;
    }

    @Override
    public int setSensorLocation(final int location)
    {
        final int result = super.setSensorLocation(location);
        if (log.enabled)
            log.logResult("SensorLocation", Integer.toString(location), result);
        return result;
    }

    @Override
    public int setSlewSpeed(final int speed)
    {
        final int result = super.setSlewSpeed(speed);
        if (log.enabled)
            log.logResult("SlewSpeed", Integer.toString(speed), result);
        return result;
    }

    @Override
    public int setStartOffset(final int offset)
    {
        final int result = super.setStartOffset(offset);
        if (log.enabled)
            log.logResult("StartOffset", Integer.toString(offset), result);
        return result;
    }

    @Override
    public int setStopOffset(final int offset)
    {
        final int result = super.setStopOffset(offset);
        if (log.enabled)
            log.logResult("StopOffset", Integer.toString(offset), result);
        return result;
    }

    @Override
    public int setVerticalMagnification(final int mag)
    {
        final int result = super.setVerticalMagnification(mag);
        if (log.enabled)
            log.logResult("VerticalMagnification", Integer.toString(mag), result);
        return result;
    }

    @Override
    public int setVerticalOffset(final int offset)
    {
        final int result = super.setVerticalOffset(offset);
        if (log.enabled)
            log.logResult("VerticalOffset", Integer.toString(offset), result);
        return result;
    }
    // endregion

    // region LabelPrinter2 Method Overrides
    @Override
    public int clearOutput()
    {
        // Action methods log the call before delegating and the result after, so a superclass call
        // that throws leaves a call entry with no matching result entry.
        if (log.enabled)
            log.logCall("clearOutput");

        final int result = super.clearOutput();
        if (log.enabled)
            log.logResult("clearOutput", result);
        return result;
    }

    /**
     * Not an override: each connect overload forwards to connectLib with the same arguments, then
     * logs the result together with getLastError, read right after connectLib returns and before
     * anything else in this method touches the printer.
     */
    public int connect(final int pType, final String address)
    {
        if (log.enabled)
            log.logCall("connect", pType, address);

        int result = super.connectLib(pType, address);

        if (log.enabled)
            log.logResult("connect", result, super.getLastError());

        return result;
    }

    /**
     * Same pattern as the two-argument connect, with the timeout also passed to connectLib and
     * recorded in the call entry.
     */
    public int connect(final int pType, final String address, final int timeoutMs)
    {
        if (log.enabled)
            log.logCall("connect", pType, address, timeoutMs);

        int result = super.connectLib(pType, address, timeoutMs);

        if (log.enabled)
            log.logResult("connect", result, super.getLastError());

        return result;
    }

    /**
     * Variant that also takes a port; all four values are logged before the call and passed to
     * connectLib in the same order.
     */
    public int connect(final int pType, final String address, final int port, final int timeoutMs)
    {
        if (log.enabled)
            log.logCall("connect", pType, address, port, timeoutMs);

        int result = super.connectLib(pType, address, port, timeoutMs);

        if (log.enabled)
            log.logResult("connect", result, super.getLastError());

        return result;
    }

    /**
     * The UsbDevice is logged as the placeholder "[UsbDevice]" rather than its contents, while
     * pType is logged as given.
     */
    public int connect(final int pType, final UsbDevice device)
    {
        if (log.enabled)
            log.logCall("connect", pType, "[UsbDevice]");

        final int result = super.connectLib(pType, device);

        if (log.enabled)
            log.logResult("connect", result, super.getLastError());

        return result;
    }

    @Override
    public int disconnect()
    {
        if (log.enabled)
            log.logCall("disconnect");

        final int result = super.disconnect();
        if (log.enabled)
            log.logResult("disconnect", result);
        return result;
    }

    @Override
    public int printerCheck()
    {
        if (log.enabled)
            log.logCall("printerCheck");

        final int result = super.printerCheck();
        if (log.enabled)
            log.logResult("printerCheck", result);
        return result;
    }

    @Override
    public CitizenPrinterInfo[] searchCitizenPrinter(int PrinterType, int TimeoutSecond, int[] Cancel)
    {
        if (log.enabled)
            log.logCall("searchCitizenPrinter", PrinterType, TimeoutSecond);

        // When logging is enabled, Cancel must be a non-null array with at least one element,
        // because Cancel[0] is read after the search returns.
        final CitizenPrinterInfo [] info = super.searchCitizenPrinter(PrinterType, TimeoutSecond, Cancel);

        if (log.enabled)
        {
            String data = "";
            // The result list is formatted only when Cancel[0] is zero; any other value logs an
            // empty data string alongside that Cancel value.
            if (Cancel[0] == 0)
            {
                for (int i = 0; i < info.length; i++)
                {
                    // Entries taking the first branch show ipAddress left-aligned in a
                    // 15-character column, then two spaces and macAddress, so MAC columns line up;
                    // for example, an 11-character address gets 4 padding spaces. Entries taking
                    // the else branch show deviceName and bdAddress.
                    if (info[i].ipAddress != "")
                        data = data + "\r\n " + String.format("%-15s", info[i].ipAddress) + "  " + info[i].macAddress;
                    else
                        data = data + "\r\n " + info[i].deviceName + "  " + info[i].bdAddress;
                }
            }

            // Cancel[0] is passed as the logged status, followed by the string assembled above,
            // which starts with a line break whenever it has entries.
            log.logResult("searchCitizenPrinter", Cancel[0], data);
        }

        return info;
    }

    @Override
    public String[] searchLabelPrinter(int PrinterType, int TimeoutSecond, int[] Cancel)
    {
        if (log.enabled)
            log.logCall("searchLabelPrinter", PrinterType, TimeoutSecond);

        // Same flow as the search above, except each returned string is logged as-is on its own
        // line, with no column formatting.
        final String[] info = super.searchLabelPrinter(PrinterType, TimeoutSecond, Cancel);
        if (log.enabled)
        {
            String data = "";
            if (Cancel[0] == 0)
            {
                for (int i = 0; i < info.length; i++)
                {
                    // Each entry is prefixed with "\r\n " so the logged list starts on a new line,
                    // one printer per line.
                    data = data + "\r\n " + info[i];
                }
            }

            log.logResult("searchLabelPrinter", Cancel[0], data);
        }

        return info;
    }

    @Override
    public int sendData(final byte[] data)
    {
        // The whole byte array is handed to logCall; how it is rendered in the log is up to
        // Logger2.
        if (log.enabled)
            log.logCall("sendData", data);

        final int result = super.sendData(data);
        if (log.enabled)
            log.logResult("sendData", result);

        return result;
    }

    @Override
    public int storeNVBitmap(final String position, final String bmpName, final int trimStart, final int trimEnd, final int turn)
    {
        if (log.enabled)
            log.logCall("storeNVBitmap", position, bmpName, trimStart, trimEnd, turn);

        final int result = super.storeNVBitmap(position, bmpName, trimStart, trimEnd, turn);
        if (log.enabled)
            log.logResult("storeNVBitmap", result);

        return result;
    }

    @Override
    public int print(LabelDesign label, int numPrints)
    {
        // LabelDesignFormatter.toScript runs only when logging is enabled, so turning the label
        // into a script costs nothing otherwise; "[See below]" stands in the argument list because
        // the script is passed separately as the details.
        if (log.enabled)
            log.logCallWithDetails("print", LabelDesignFormatter.toScript(label), new Object[]{"[See below]", numPrints});

        final int result = super.print(label, numPrints);
        if (log.enabled)
            log.logResult("print", result);

        return result;
    }
    // endregion

    public void setLog(final int numParams, final String defaultMsg, final int flag)
    {
        // Unlike every other method here, this is not gated on log.enabled: it always forwards to
        // logMessage with the given parameter count, default message and flag.
        log.logMessage(numParams, defaultMsg, flag);
    }
}
