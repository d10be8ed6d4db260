/*
 * Maps numeric language ids to Java Locale objects in a static, mutable HashMap filled once at
 * class load; an id with no entry gets null from get. Indonesian is keyed by "in", the code Java's
 * Locale uses for that language.
 */
package com.tencent.tme.live.emoji;

import java.util.HashMap;
import java.util.Locale;

public class LocaleMap {
    // langId, locale
    public static final HashMap<Integer, Locale> localeMap = new HashMap<Integer, Locale>() {
        {
            // EN 1
            put(1, Locale.ENGLISH);
            // ZH 4
            put(4, Locale.CHINESE);
            // zh-tw
            put(2, Locale.TAIWAN);
            // TH
            put(5, new Locale("th", "TH"));
            //VI
            put(3, new Locale("vi", "VN"));
            //ar 19
            put(19, new Locale("ar", ""));
            //es 13,14
            put(13, new Locale("es", "US"));
            // Ids 13 and 14 both give es-US, so the two are treated alike wherever a locale is
            // looked up.
            put(14, new Locale("es", "US"));
            //pt, br 11,12
            put(11, new Locale("pt", "BR"));
            // Ids 11 and 12 likewise share pt-BR.
            put(12, new Locale("pt", "BR"));
            // ru 9
            put(9, new Locale("ru", "RU"));
            // 10 tr
            put(10, new Locale("tr", "TR"));
            //de
            put(8, new Locale("de", ""));
            // fr, 法语
            put(7, Locale.FRENCH);
            //hi
            put(23, new Locale("hi",""));
            // Indonesian 18
            put(18, new Locale("in", "ID"));
        }
    };

}
