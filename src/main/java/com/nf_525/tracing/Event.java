/*
 * Holds one audit-trail entry whose description is a JSON string with a "title" and a "datas"
 * object. getSubtitle maps the entry's code to a key list from NF525_Events or CustomEvents and
 * reads those keys from "datas". writeJSON embeds the parsed description in an export object.
 * toString builds a comma-separated line ending with a signature flag.
 */
package com.nf_525.tracing;

import com.evvador.tools.Tools;
import com.evvador.utility.Debug;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Event {
    private static final String TAG = "Event";
    public static final String data_1 = "data_1";
    public static final String data_2 = "data_2";
    public static final String data_3 = "data_3";
    public static final String data_4 = "data_4";
    /**
     * RSASignatureGenerator also uses this format when building signed text. Changing the pattern
     * changes every future event signature. It yields 14 digits, from year to second, with no
     * separators.
     */
    public static final DateFormat signatureDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

    private int AuditId;
    private int Operation;
    private int Code;
    private String Description;
    private Date Horodatage;
    private String periodDate;
    private String Operateur;
    private String Terminal;
    private String Signature;
    private boolean sync;
    /**
     * Starts as "N" in the constructor, and previousSignature starts as "". Both are part of the
     * signed text, so changing them after signing changes what the stored signature should cover.
     */
    private String hasReportSignature;
    private String previousSignature;

    public Event(int id, int operation, int code, String description, String periodDate, Date horodatage, String operateur, String terminal, String signature) {
        this.AuditId = id;
        this.Operation = operation;
        this.Code = code;
        this.Description = description;
        this.Horodatage = horodatage;
        this.periodDate = periodDate;
        this.Operateur = operateur;
        this.Terminal = terminal;
        this.Signature = signature;
        this.sync = false;
        this.hasReportSignature = "N";
        this.previousSignature = "";
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public String getPeriodDate() {
        return periodDate;
    }

    public String getPreviousSignature() {
        return previousSignature;
    }

    public void setPreviousSignature(String previousSignature) {
        this.previousSignature = previousSignature;
    }

    public String hasReportSignature() {
        return hasReportSignature;
    }

    public void setHasReportSignature(String hasReportSignature) {
        this.hasReportSignature = hasReportSignature;
    }

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
    }

    public int getOperation() {
        return Operation;
    }

    public String getDescription() {
        return Description;
    }

    /**
     * Returns "Undefined" when the description is not valid JSON or has no "title" key.
     */
    public String getTitle() {
        try {
            JSONObject json = new JSONObject(getDescription());
            return json.getString("title");
        } catch (JSONException je) {
            return "Undefined";
        }
    }

    /**
     * Values are joined with " / ". For AUDIT_CHANGE_TABLE with datas {data_1:"A", data_2:"B"},
     * the result is "A / B". A missing key or a malformed description gives "Undefined
     * JSONException". An unmatched code or an empty key list gives "".
     */
    public String getSubtitle() {
        String[] subtitles = null;
        for (NF525_Events event : NF525_Events.values()) {
            if (Code == event.getCode()) {
                subtitles = event.getSubtitles();
            }
        }
        if (subtitles == null) {
            for (CustomEvents event : CustomEvents.values()) {
                if (Code == event.getCode()) {
                    subtitles = event.getSubtitles();
                }
            }
        }
        if (subtitles != null && subtitles.length > 0) {
            try {
                JSONObject json = new JSONObject(getDescription());
                JSONObject obj = json.getJSONObject("datas");
                ArrayList<String> strings = new ArrayList<>();
                for (String subtitle : subtitles) {
                    strings.add(obj.getString(subtitle));
                }
                return Tools.implode(" / ", strings);
            } catch (JSONException je) {
                return "Undefined JSONException";
            }
        }

        return "";
    }

    /**
     * If the description is not valid JSON, the exception skips the remaining puts, and the object
     * returns with only id, operation and code. The date uses Tools.DEFAULT_DATE_PATTERN, not the
     * signature format.
     */
    public JSONObject writeJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", AuditId);
            json.put("operation", Operation);
            json.put("code", Code);
            json.put("description", new JSONObject(Description));
            SimpleDateFormat dateFormat = new SimpleDateFormat(Tools.DEFAULT_DATE_PATTERN, Locale.getDefault());
            json.put("date", dateFormat.format(Horodatage));
            json.put("log", Operateur);
            json.put("device", Terminal);
            json.put("signature", Signature == null ? "" : Signature);
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException", e);
        }
        return json;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public Date getHorodatage() {
        return Horodatage;
    }

    public String getOperateur() {
        return Operateur;
    }

    public String getTerminal() {
        return Terminal;
    }

    public void setTerminal(String terminal) {
        Terminal = terminal;
    }

    public String getSignature() {
        return Signature;
    }

    public void setSignature(String signature) {
        Signature = signature;
    }

    public int getAuditId() {
        return AuditId;
    }

    public void setAuditId(int auditId) {
        AuditId = auditId;
    }

    /**
     * Uses the same field order as jetStringSignature, but derives the flag from the argument: "O"
     * when it is empty and "N" otherwise. The argument must be non-null.
     */
    public String toString(String précédentSignature) {
        return AuditId + ","
                + Operation + ","
                + Description + ","
                + signatureDateFormat.format(Horodatage) + ","
                + Operateur + ","
                + Terminal + ","
                + (précédentSignature.isEmpty() ? "O" : "N") + ","
                + précédentSignature;
    }

}
