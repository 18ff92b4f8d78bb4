/*
 * One configurable print element parsed from a JSON object: font, visibility, alignment, size,
 * styles, line feeds, a type key and an optional suffix. PrepareTemplate picks the item that
 * matches a field through getType and calls handle with the text. handle sets the printer modes on
 * the PrinterManager, prints the text and then turns its styles off again.
 */
package com.evvador.printing.model;

import com.evvador.printing.manager.PrinterManager;
import com.evvador.printing.manager.templates.PrepareManager;
import com.evvador.utility.Debug;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PrepareTemplateItem {
    public static final String TAG = "PrepareTemplateItem";
    /**
     * Integer codes matched against the JSON values; codes outside these sets are ignored when
     * printing. The style codes start at 2.
     */
    public static int FONTA12_24 = 0;
    public static int FONTB9_17 = 1;
    public static int ALIGNMENT_LEFT = 0;
    public static int ALIGNMENT_CENTER = 1;
    public static int ALIGNMENT_RIGHT = 2;
    public static int SIZE_NORMAL = 0;
    public static int SIZE_MEDIUM = 1;
    public static int SIZE_BIG = 2;
    public static int STYLE_INVERTED = 2;
    public static int STYLE_UNDERLINE = 3;
    public static int STYLE_BOLD = 4;

    /**
     * Values of the JSON type key that PrepareTemplate maps to its line fields.
     */
    public static String TYPE_ATTRIBUTES = "attributes";

    public static String TYPE_OPERATOR = "operator";
    public static String TYPE_TABLE_NUMBER = "table_number";
    public static String TYPE_PEOPLE_NUMBER = "people_number";
    public static String TYPE_COMMENT = "comment";
    public static String TYPE_DATE = "date";
    public static String TYPE_SALE_METHOD = "sale_method";
    public static String TYPE_CLIENT_NAME = "client_name";
    public static String TYPE_CLIENT_ADDRESS = "client_address";
    public static String TYPE_CLIENT_POSTAL = "client_postal";
    public static String TYPE_CLIENT_PHONES = "client_phones";
    public static String TYPE_ORDER_WHEN = "order_for_when";



    private int font;
    private boolean visible;
    private int alignment;
    private int size;
    private final ArrayList<Integer> styles;
    /**
     * Number of line feeds after and before the text, read from the line_feed and line_feed_top
     * keys.
     */
    private int lineFeedBottom;
    private int lineFeedTop;
    private String type;
    private String suffix;


    /**
     * Each key is read separately, so a missing or ill-typed key only leaves its default: font A,
     * visible, no top feed, one bottom feed, left alignment, normal size, empty suffix and no
     * styles. type has no default and stays null when absent, and visible is true only for the
     * integer 1.
     */
    public PrepareTemplateItem(JSONObject item) {
        font = FONTA12_24;
        visible = true;
        lineFeedTop = 0;
        lineFeedBottom = 1;
        alignment = ALIGNMENT_LEFT;
        size = SIZE_NORMAL;
        suffix = "";
        styles = new ArrayList<>();

        try {
            font = item.getInt("font");
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
        try {
            visible = item.getInt("visible") == 1;
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
        try {
            lineFeedTop = item.getInt("line_feed_top");
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
        try {
            lineFeedBottom = item.getInt("line_feed");
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
        try {
            alignment = item.getInt("alignment");
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
        try {
            size = item.getInt("size");
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
        try {
            type = item.getString("type");
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
        try {
            suffix = item.getString("suffix");
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
        try {
            // A non-integer entry ends the loop, keeping the styles read before it.
            for(int i = 0; i < item.getJSONArray("style").length(); i++){
                styles.add(item.getJSONArray("style").getInt(i));
            }
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getType() {
        return type;
    }

    public int getFont() {
        return font;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getSize() {
        return size;
    }

    /**
     * Returns the internal list, so changes made by a caller alter how this item prints.
     */
    public ArrayList<Integer> getStyles() {
        return styles;
    }

    /**
     * Null or empty text prints nothing at all. Otherwise the top feeds come first, even for an
     * invisible item, which then stops before any text or bottom feeds.
     */
    public void handle(PrinterManager printerManager, String text) {
        if(text == null || text.isEmpty()) {
            return;
        }

        for(int i = 0; i < lineFeedTop; ++i){
            printerManager.lineFeed();
        }
        String str_text = PrepareManager.e(text);
        // The suffix is joined with one space, so the text 12 with suffix min prints as 12 min.
        if(this.suffix != null && !this.suffix.isEmpty()) {
            str_text = str_text + " " + this.suffix;
        }
        if(!visible){
            return;
        }
        // Font, alignment and size are set only for known codes; otherwise the printer keeps
        // whatever mode the previous command left.
        if (font == FONTA12_24) {
            printerManager.fontA();
        } else if (font == FONTB9_17) {
            printerManager.fontB();
        }
        if(alignment == ALIGNMENT_LEFT){
            printerManager.alignLeft();
        } else if(alignment == ALIGNMENT_CENTER){
            printerManager.alignCenter();
        }else if(alignment == ALIGNMENT_RIGHT){
            printerManager.alignRight();
        }
        if(size == SIZE_NORMAL){
            printerManager.standardSize();
        } else if(size == SIZE_MEDIUM){
            printerManager.mediumSize();
        } else if(size == SIZE_BIG){
            printerManager.bigSize();
        }
        for(int i = 0; i < styles.size(); ++i) {
            if(styles.get(i) == STYLE_INVERTED) {
                printerManager.reverseOn();
            } else if(styles.get(i) == STYLE_UNDERLINE) {
                printerManager.underline(true);
            } else if(styles.get(i) == STYLE_BOLD) {
                printerManager.boldOn();
            }
        }
        printerManager.text(str_text);
        // Styles are switched off in the same order after the text so they do not carry into the
        // next item, while font, alignment and size are not reset.
        for(int i = 0; i < styles.size(); ++i) {
            if(styles.get(i) == STYLE_INVERTED) {
                printerManager.reverseOff();
            } else if(styles.get(i) == STYLE_UNDERLINE) {
                printerManager.underline(false);
            } else if(styles.get(i) == STYLE_BOLD) {
                printerManager.boldOff();
            }
        }
        for(int i = 0; i < lineFeedBottom; ++i){
            printerManager.lineFeed();
        }
    }
}
