/*
 * Turns literal backslash-n sequences into real line breaks.
 */
package com.prilatia.dialog.utils;

public class StringUtil {
    public static String unescape(String description){
        return description.replaceAll("\\\\n","\\\n");
    }
}
