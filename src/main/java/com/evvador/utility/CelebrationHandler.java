/*
 * Finds the names celebrated on today's date from a bundled semicolon-separated asset. The
 * constructor reads the asset's lines into memory once. launch then fills the public names list
 * with the first field of each line whose day and month match the current date, so names is null
 * until launch runs.
 */
package com.evvador.utility;

import android.content.Context;

import com.evvador.datas.country.Country;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

public class CelebrationHandler {

    public static final String TAG = "CelebrationHandler";
    public Context myContext;
    public ArrayList<String> names;
    private ArrayList<String> lines;
    private BufferedReader reader = null;

    public CelebrationHandler(Context context){
        this.myContext = context;
        this.init();
    }

    /**
     * Initialisation : charge les fichier dans lines.
     */
    private void init(){
        Debug.d(TAG, "init() is called");

        lines = new ArrayList();
        try {
            String csvLine = null;

            // Only France and its overseas territories have a file; elsewhere reader stays null,
            // readLine throws, the generic catch logs it and lines stays empty.
            if(Country.Companion.isFranceAndDomTom()) {
                reader = new BufferedReader(new InputStreamReader(myContext.getAssets().open("fete-fr.txt")));
            }

            // This first line is read but not stored.
            csvLine = reader.readLine();

            while (csvLine != null) {
                csvLine = reader.readLine();
                lines.add(csvLine);
            }
        } catch (NumberFormatException e) {
            Debug.e(TAG, "NumberFormatException " + e.getMessage());
        } catch (IOException e) {
            Debug.e(TAG, "IOException " + e.getMessage());
        }  catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Debug.e(TAG, "IOException " + e.getMessage());
                } catch (Exception e) {
                    Debug.e(TAG, "Exception " + e.getMessage());
                }
            }
        }
    }

    /**
     * Lance le calcul si jamais c'est un jour où le prénom est à l'honneur.
     */
    public void launch() {
        Debug.d(TAG, "launch() is called");

        names = new ArrayList();
        String[] elems;
        Calendar calendar = Calendar.getInstance();
        for (String line : lines) {
            elems = StringUtils.split(line, ";");
            // StringUtils.split returns null for a null line, so null entries are skipped here.
            if(elems != null) {
                if (elems.length == 3) {
                    // Fields are name, day, month, with the month 1-based, hence the +1 on the
                    // 0-based Calendar.MONTH; fields 14 and 7 match the fourteenth day of the
                    // seventh month.
                    if (Integer.parseInt(elems[1].trim()) == calendar.get(Calendar.DAY_OF_MONTH)
                    && Integer.parseInt(elems[2].trim()) == (calendar.get(Calendar.MONTH)+1)) {
                        names.add(elems[0]);
                    }
                }
            }
        }
    }
}
