/*
 * Matches a name against a query, first as lowercase text and then through pinyin. contains
 * collects each character's readings via PinYin.of and tries start positions. matchFrom then
 * consumes the query recursively, letting each character match a full reading or its initial, or
 * end the match with a reading prefix.
 */
package com.dalvomex.hap.plugin.android.personselector.query;

/**
 * 按文字或拼音查找：查询串（不分大小写）是名字的一段，或者名字中连续几个字的拼音，每个字可写全拼或首字母，
 * 最后一个字可只写拼音的开头，如"张伟"可由"张"、"zhangw"、"zw"、"zhangwei"查到。
 */
public class TextSearcher {

    /**
     * @param fullMatch true 时须与整个名字相配，false 时相配一段即可
     */
    public static boolean contains(boolean fullMatch, String text, String query) {
        String t = text.toLowerCase(), q = query.toLowerCase();
        if (fullMatch ? t.equals(q) : t.contains(q)) return true;
        // An empty query never matches through pinyin, only through the text check above.
        if (q.isEmpty()) return false;
        String[][] pinyin = new String[t.length()][];
        for (int i = 0; i < t.length(); i++) pinyin[i] = PinYin.of(t.charAt(i));
        // A full match may only start at the first character; a partial match tries every start.
        for (int i = 0; i < (fullMatch ? 1 : t.length()); i++) {
            if (matchFrom(pinyin, i, q, 0, fullMatch)) return true;
        }
        return false;
    }

    /** q 从 j 起，能否由第 i 个字起的拼音拼出。 */
    private static boolean matchFrom(String[][] pinyin, int i, String q, int j, boolean fullMatch) {
        // The query is used up: a partial match succeeds anywhere, a full match only after the
        // last character.
        if (j == q.length()) return !fullMatch || i == pinyin.length;
        if (i == pinyin.length) return false;
        for (String p : pinyin[i]) {
            if (q.startsWith(p, j) && matchFrom(pinyin, i + 1, q, j + p.length(), fullMatch)) return true;
            if (q.charAt(j) == p.charAt(0) && matchFrom(pinyin, i + 1, q, j + 1, fullMatch)) return true;
            // A partial query may end inside a reading: in "zhangwe", "we" is a prefix of "wei".
            if (!fullMatch && p.startsWith(q.substring(j))) return true;
        }
        return false;
    }
}
