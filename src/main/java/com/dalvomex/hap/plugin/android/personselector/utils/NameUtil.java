/*
 * Keeps a name's last two characters ("abcd" gives "cd") and maps null to a fixed placeholder.
 */
package com.dalvomex.hap.plugin.android.personselector.utils;

public class NameUtil {
    public static String getName(String name){
        if (name == null)
            name = "无名";
        else if (name.length() > 2)
            name = name.substring(name.length() - 2);
        return name;
    }
}
