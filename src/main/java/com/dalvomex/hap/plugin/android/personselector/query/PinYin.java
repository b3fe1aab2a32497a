/*
 * Converts Chinese characters to toneless pinyin through pinyin4j, using one shared output format
 * that the static block sets up. of(char) returns every distinct reading of a character.
 * of(String) joins the first reading of each character into a sort key. init and validate each
 * look up a single character, to load the dictionary early or to check it.
 */
package com.dalvomex.hap.plugin.android.personselector.query;

import android.content.Context;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.LinkedHashSet;

/**
 * 汉字转拼音（pinyin4j 的字典）：小写、不带声调，ü 写作 v；多音字给出全部读音。
 */
public class PinYin {

    /**
     * Shared by every lookup; changing its settings changes all readings, including the value
     * validate expects.
     */
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /** 预先载入拼音字典，免得第一次搜索时才去读。 */
    public static void init(Context context) {
        of('中');
    }

    /** 字典是否可用。 */
    public static boolean validate() {
        // Indexing [0] is safe because of(char) always returns at least one element.
        return "zhong".equals(of('中')[0]);
    }

    /** 一个字的各个读音；不是汉字的，就是它自己（小写）。 */
    public static String[] of(char c) {
        String[] all = null;
        try {
            all = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        // When no reading is found, the character stands for itself, lowercased: 'A' gives {"a"}.
        // This guarantees callers a non-empty array.
        if (all == null || all.length == 0) return new String[]{String.valueOf(Character.toLowerCase(c))};
        // With tones dropped, readings that differ only by tone become duplicates; the
        // LinkedHashSet removes them and keeps dictionary order, so [0] stays the first reading.
        return new LinkedHashSet<>(java.util.Arrays.asList(all)).toArray(new String[0]);
    }

    /** 整个词的拼音，每个字取第一个读音，用作排序。 */
    public static String of(String text) {
        StringBuilder b = new StringBuilder();
        // An empty text gives ""; a character with no reading adds itself.
        for (int i = 0; i < text.length(); i++) b.append(of(text.charAt(i))[0]);
        return b.toString();
    }
}
