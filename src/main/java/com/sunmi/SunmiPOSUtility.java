/*
 * Single shared object that drives a DSKernel link and pushes title/content text packets through
 * it. connect() creates and initialises the kernel, and the connection callback immediately sends
 * the launcher screen. detail(), cash() and launcher() each build a JSON object with "title" and
 * "content" keys, wrap it with UPacketFactory.buildShowText and send it. All three use mDSKernel
 * without a null check, so connect() must have run and disconnect() must not have cleared it.
 */
package com.sunmi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evvador.R;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

import sunmi.ds.DSKernel;
import sunmi.ds.callback.IConnectionCallback;
import sunmi.ds.callback.IReceiveCallback;
import sunmi.ds.data.DSData;
import sunmi.ds.data.DSFile;
import sunmi.ds.data.DSFiles;
import sunmi.ds.data.DataPacket;

public class SunmiPOSUtility
{
    //============================== LOGGER ==================================
    public static String TAG = SunmiPOSUtility.class.getSimpleName();

    private static SunmiPOSUtility mInstance;

    /**
     * Null until connect() and again after disconnect(); every send method depends on it.
     */
    public DSKernel mDSKernel;

    private SunmiPOSUtility()
    {
    }

    public static SunmiPOSUtility getInstance()
    {
        // Created on the first call and reused by every later call.
        if (mInstance == null)
            mInstance = new SunmiPOSUtility();
        return mInstance;
    }

    public void connect(Context ctx)
    {
        Debug.d(TAG, "connect() is called");
        // Each call replaces mDSKernel with a fresh instance before wiring its callbacks.
        mDSKernel = DSKernel.newInstance();
        mDSKernel.init(ctx, new IConnectionCallback()
        {
            @Override
            public void onConnected(ConnState connState)
            {
                Debug.d(TAG, "onConnected() is called");
                // Sends the launcher text as soon as the link is up, so the welcome screen appears
                // without a separate call.
                launcher(ctx);
            }

            @Override
            public void onDisConnect()
            {
                Debug.d(TAG, "onDisConnect() is called");
            }
        });

        // The receive callbacks only log, so incoming commands, data and files have no further
        // effect.
        mDSKernel.addReceiveCallback(new IReceiveCallback()
        {
            @Override
            public void onReceiveCMD(DSData dsData)
            {
                Debug.d(TAG, "onReceiveCMD() is called");
            }

            @Override
            public void onReceiveData(DSData dsData)
            {
                Debug.d(TAG, "onReceiveData() is called");
            }

            @Override
            public void onReceiveFile(DSFile dsFile)
            {
                Debug.d(TAG, "onReceiveFile() is called");
            }

            @Override
            public void onReceiveFiles(DSFiles dsFiles)
            {
                Debug.d(TAG, "onReceiveFiles() is called");
            }
        });
    }

    public void disconnect()
    {
        Debug.d(TAG, "disconnect() is called");
        if (mDSKernel != null)
        {
            // Destroys the kernel and nulls the field, so a repeated disconnect() does nothing.
            mDSKernel.onDestroy();
            mDSKernel = null;
        }
    }

    public void detail(Context ctx, final NoteTicket note, final OrderDetail detail)
    {
        Debug.d(TAG, "detail() is called");
        try
        {
            JSONObject object = new JSONObject();
            // For quantity 2 and orderable "Coffee" the title reads "2 Coffee", then three spaces,
            // the rounded line total and the merchant currency symbol.
            object.put("title", detail.getQuantity() + " " + detail.getOrderable().getName() + "   " + Tools.roundDecimals(ctx, detail.getDynamicTotalTTC(true)) + MerchantAccount.Companion.getInstance().currency.getSymbol());
            // The content shows the whole note's rounded total, so each item update also refreshes
            // the running sum.
            object.put("content", Tools.roundDecimals(ctx, note.getDynamicTotalTTC()) + MerchantAccount.Companion.getInstance().currency.getSymbol());
            String jsonStr = object.toString();
            Debug.d(TAG, "jsonStr = " + jsonStr);
            // The packet is addressed to the package name DSKernel reports.
            DataPacket packet = UPacketFactory.buildShowText(DSKernel.getDSDPackageName(), jsonStr, null);
            mDSKernel.sendData(packet);
        }
        catch (JSONException e)
        {
            // On a JSON failure the error is only logged and no packet is sent.
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
    }

    public void cash(Context ctx, NoteTicket note, float remain)
    {
        Debug.d(TAG, "cash() is called");
        try
        {
            JSONObject object = new JSONObject();

            // With no payments yet, the label is the "total" string; otherwise it is "remaining".
            // The label is followed by the rounded remain value and the currency symbol.
            object.put("content", (note.getPayments().isEmpty() ? ctx.getString(R.string.total) : ctx.getString(R.string.remaining)) + " " + Tools.roundDecimals(ctx, remain) + MerchantAccount.Companion.getInstance().currency.getSymbol());
            // The title stays empty until a payment exists and then shows only the first payment's
            // mean name and rounded sum, even when there are several payments.
            object.put("title", note.getPayments().isEmpty() ? "" : note.getPayments().get(0).getPaymentMean().getName() + " " + Tools.roundDecimals(ctx, note.getPayments().get(0).getSum()) + MerchantAccount.Companion.getInstance().currency.getSymbol());
            String jsonStr = object.toString();
            DataPacket packet = UPacketFactory.buildShowText(DSKernel.getDSDPackageName(), jsonStr, null);
            mDSKernel.sendData(packet);
        }
        catch (JSONException e)
        {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
    }

    public void launcher(Context context)
    {
        Debug.d(TAG, "launcher() is called");
        try
        {
            JSONObject object = new JSONObject();
            // The point-of-sale name is preferred as the title; the app name and version are used
            // only when it is absent.
            if (MyApplication.getPointOfSaleInfos() != null)
            {
                object.put("title", MyApplication.getPointOfSaleInfos().getName());
            }
            else
            {
                try
                {
                    PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    // The app name comes from com.torterio.R, not the com.evvador.R used for the
                    // other strings.
                    object.put("title", context.getString(com.torterio.R.string.app_name) + " " + pinfo.versionName);
                }
                catch (final NullPointerException | PackageManager.NameNotFoundException e)
                {
                    // If the lookup fails, the title is left out and the packet is still sent with
                    // content only.
                    Debug.e(TAG, "Exception", e);
                }
            }
            // The stored VFDMessage preference supplies the content and falls back to the
            // "welcome" string when nothing is saved.
            object.put("content", LocalPreferenceManager.getInstance(context).getString(LocalPreferenceConstant.VFDMessage, context.getString(R.string.welcome)));
            String jsonStr = object.toString();
            DataPacket packet = UPacketFactory.buildShowText(DSKernel.getDSDPackageName(), jsonStr, null);
            mDSKernel.sendData(packet);
        }
        catch (JSONException e)
        {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
    }
}
