package com.galtenor.kxqp;

import android.icu.text.Transliterator;

/**
 * Spells Chinese text in Latin letters (pinyin without tones), for sorting app names.
 */
public class PinyinHelper {

    private static PinyinHelper instance;
    private final Transliterator transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");

    public static synchronized PinyinHelper getInstance() {
        if (instance == null) {
            instance = new PinyinHelper();
        }
        return instance;
    }

    public String getPinyin(String text) {
        return text == null ? "" : transliterator.transliterate(text).trim();
    }
}
