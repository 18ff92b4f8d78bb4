/*
 * Builds SQL expression text that wraps a column or expression in nested replace() calls, one per
 * accented letter, so comparisons can ignore those accents.
 */
package com.evvador.tools;

public class SQLQuery {

    /**
     * For example, text "name" with é and e yields "replace(name, 'é', 'e')"; the two characters
     * are quoted, but text is inserted as given.
     */
    private static String replace(String text, char a, char b) {
        return "replace("+text+", '"+a+"', '"+b+"')";
    }

    public String getReplaceAccentString(String text) {
        if(text == null || text.isEmpty())
            return text;

        return replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(text, 'é', 'e'), 'è', 'e'),
                'à', 'a'), 'ù', 'u'), 'ë', 'e'), 'ê', 'e'), 'ï', 'î'), 'ô', 'o'), 'ö', 'o'), 'ü', 'u'), 'û', 'u'), 'ä', 'a'), 'â', 'a'), 'ñ', 'n'), 'ç', 'c');
    }


}
