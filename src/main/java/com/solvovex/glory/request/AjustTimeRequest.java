/*
 * Builds an AdjustTimeRequest SOAP body carrying the session id and the device's current local
 * date and time, split into separate year, month, day, hour, minute and second attributes.
 */
package com.solvovex.glory.request;

import android.os.Handler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

public class AjustTimeRequest extends Request {
    private final String TAG = "AjustTimeRequest";

    public AjustTimeRequest(String IDSession, Handler handler) {
        super(IDSession, handler);
        SoapAction = "AdjustTimeOperation";
        MethodName = "AdjustTimeRequest";
    }

    @Override
    public String getSoapAction() {
        return SoapAction;
    }

    @Override
    public String getMethodName() {
        return MethodName;
    }

    @Override
    public void createSoapObject(String idSession) {
        request = new SoapObject("", "bru:" + MethodName);
        request.addAttribute("xmlns:bru", "http://www.glory.co.jp/bruebox.xsd");
        // SeqNo is sent as the literal text "?", as the sibling requests here also do.
        request.addProperty("http://www.glory.co.jp/bruebox.xsd", "SeqNo", "?");
        request.addProperty("http://www.glory.co.jp/bruebox.xsd", "SessionID", idSession);
        SoapObject date = new SoapObject("", "Date");
        // The yyyy-MM-dd string is split on '-', so ls[0] is the year, ls[1] the month and ls[2]
        // the day, each zero-padded to its pattern width; they are attached to Date in month,
        // year, day order.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String currentDate = dateFormat.format(new Date());
        String[] ls = currentDate.split("-");
        date.addAttribute("bru:month", ls[1]);
        date.addAttribute("bru:year", ls[0]);
        date.addAttribute("bru:day", ls[2]);
        request.addSoapObject(date);
        SoapObject time = new SoapObject("", "Time");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        String currentTime = timeFormat.format(new Date());
        // Likewise HH:mm:ss splits on ':', so 14:07:09 gives hour 14, minute 07 and second 09, on
        // the 24-hour clock.
        String[] ts = currentTime.split(":");
        time.addAttribute("bru:hour", ts[0]);
        time.addAttribute("bru:minute", ts[1]);
        time.addAttribute("bru:second", ts[2]);
        request.addSoapObject(time);
        super.createSoapEnveloppe();
    }
}
