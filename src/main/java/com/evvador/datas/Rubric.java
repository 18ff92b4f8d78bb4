/*
 * Holds one product category read from a server JSON object or built in code, and writes it back
 * with toJSON. The JSON constructor maps server keys to fields (order_name to shortName, archive
 * to archived, integer excluded to a boolean) and parses a nested TaxGrouping from tax_grouping.
 * toJSON does the reverse mapping, but writes only the tax grouping's id, and adds the child id
 * list and a constant callback flag. Parent and child links are held as ids, not objects. favorite
 * is neither read from nor written to JSON, and id_parent is read but not written.
 */
package com.evvador.datas;

import android.graphics.Color;

import com.evvador.R;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Rubric{

    public static final String TAG = "Rubric";
    private long id;
    private final long id_kitchen_level;
    private String name;

    /**
     * Negative constants, each distinct; nothing inside this class reads them.
     */
    public static final long VIEW_ALL = -1L;
    public static final long VIEW_FAVORITES = -4L;
    public static final long VIEW_BACK_FROM_CHILDS = -5L;

    private final String shortName;
    private final TaxGrouping tvaCode;
    private boolean favorite;
    private int archived;

    private boolean excluded;
    private long id_parent;
    /**
     * Ids of child rubrics rather than objects; every constructor starts it as an empty list, and
     * setChilds may replace it with null, in which case toJSON leaves out the childs key.
     */
    private List<Long> childs;

    private int decimals;
    private String hexadecimal;

    /**
     * Public mutable flags that no constructor sets and toJSON does not write; checkedType starts
     * at 1.
     */
    public boolean checked = false;
    public int checkedType = 1;

    public Rubric(long id, String name, String shortName, TaxGrouping tvaCode, boolean favorite, int archived, String hexadecimal, int decimals, long id_kitchen_level, boolean excluded, long id_parent){
        this.id = id;
        this.name = name;
        this.shortName = shortName;
        this.tvaCode = tvaCode;
        this.favorite = favorite;
        this.archived = archived;
        this.id_kitchen_level = id_kitchen_level;
        this.hexadecimal = hexadecimal;

        this.decimals = decimals;
        this.excluded = excluded;

        this.id_parent = id_parent;

        this.childs = new ArrayList<>();
    }

    /**
     * Builds a rubric with defaults: not favorite, archived 0, decimals 0, kitchen level -99, not
     * excluded, parent 0. The colour is resolved from an app resource into a hex string, so the
     * application instance and its context must already exist when this runs.
     */
    public Rubric(long id, String name, String shortName, TaxGrouping tvaCode){
        this(id, name, shortName, tvaCode, false, 0, Tools.colorIntToHex(MyApplication.getInstance().getApplicationContext(), R.color.custom_view_all_rubric_background_color), 0, -99L, false, 0L);

    }

    /**
     * Every key is required: a missing key makes the matching getLong, getString, getInt or
     * getJSONObject throw JSONException. excluded becomes true only when it equals 1, and favorite
     * is always false here.
     */
    public Rubric(JSONObject rubric) throws JSONException{
        this(rubric.getLong("id"), rubric.getString("name"),
                rubric.getString("order_name"),
                new TaxGrouping(rubric.getJSONObject("tax_grouping")), false,
                rubric.getInt("archive"), rubric.getString("color"),
                rubric.getInt("decimals"), rubric.getLong("id_kitchen_level"),
                rubric.getInt("excluded") == 1, rubric.getLong("id_parent"));
    }

    /**
     * Returns null instead of throwing if any put fails. tvaCode must be non-null, because its
     * toJSON is called directly to nest only the grouping id.
     */
    public JSONObject toJSON(){
        try {
            JSONObject rubric = new JSONObject();
            rubric.put("id", id);
            rubric.put("name", name);
            rubric.put("order_name", shortName);

            rubric.put("id_kitchen_level", id_kitchen_level);
            rubric.put("excluded", excluded ? 1 : 0);
            rubric.put("decimals", decimals);
            rubric.put("tax_grouping", tvaCode.toJSON());
            rubric.put("color", hexadecimal);
            rubric.put("archive", archived);
            // Written as the constant 1 on every output; it has no matching field.
            rubric.put("callback", 1);

            if(childs != null) {
                JSONArray ids = new JSONArray();
                for (Long id : childs) {
                    ids.put(id);
                }
                rubric.put("childs", ids);
            }

            Debug.d(TAG, rubric.toString());

            return rubric;
        } catch (JSONException e) {
            return null;
        }
    }

    public void setExcluded(boolean excluded) {
        this.excluded = excluded;
    }

    public List<Long> getChilds() {
        return childs;
    }

    public void setChilds(List<Long> childs) {
        this.childs = childs;
    }

    public long getId_parent() {
        return id_parent;
    }

    public void setId_parent(long id_parent) {
        this.id_parent = id_parent;
    }

    public long getId_kitchen_level() {
        return id_kitchen_level;
    }

    public void setHexadecimal(String hexadecimal) {
        this.hexadecimal = hexadecimal;
    }

    public String getHexadecimal() { return this.hexadecimal;
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a malformed string; unlike
     * SaleMethod.getColorInt, there is no fallback colour here.
     */
    public int getColorInt(){
        return Color.parseColor(hexadecimal);
    }

    public boolean isExcluded() {
        return excluded;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getShortName() {
        return shortName;
    }

    public int getArchived() {
        return archived;
    }

    public void setArchived(int archived) {
        this.archived = archived;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * Both names must be non-blank after trimming, and the tax grouping must have a positive id.
     * For example, a grouping built without an id gets -99 and fails this check.
     */
    public boolean isValid(){
        return !name.trim().isEmpty() && !shortName.trim().isEmpty() && tvaCode != null && tvaCode.getId() > 0;
    }

    public String getName() {
        return name;
    }

    public int getDecimals() {
        return decimals;
    }

    public void setDecimals(int decimals) {
        this.decimals = decimals;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public TaxGrouping getTvaCode() {
        return tvaCode;
    }
}
