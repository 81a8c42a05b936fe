package com.dorrovo.v3x;

import org.apache.commons.text.StringEscapeUtils;

public class Utils {

    /**
     * Undoes Java escapes ("\\n", "\\t", "\\u00e9", ...); null stays null.
     */
    public static String unescapeJava(String text) {
        return StringEscapeUtils.unescapeJava(text);
    }
}
