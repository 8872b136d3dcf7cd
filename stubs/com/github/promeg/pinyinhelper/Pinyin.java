// Stand-in for TinyPinyin's Pinyin (com.github.promeg:tinypinyin), which no registry here serves.
// Words found in the registered dictionaries take the dictionary's pinyin (longest match first);
// every other Chinese character is converted by pinyin4j (upper case, no tone, ü as V, first reading),
// and any other character is kept as it is. Items are joined with the given separator.
package com.github.promeg.pinyinhelper;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Pinyin {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    private static volatile Map<String, String[]> words = Collections.emptyMap();

    private Pinyin() {
    }

    public static Config newConfig() {
        return new Config();
    }

    /** Replaces the dictionaries in use with those of the config; null removes them all. */
    public static void init(Config config) {
        Map<String, String[]> all = new HashMap<>();
        if (config != null) {
            for (PinyinMapDict dict : config.dicts) {
                Map<String, String[]> mapping = dict.mapping();
                if (mapping == null) {
                    continue;
                }
                for (Map.Entry<String, String[]> e : mapping.entrySet()) {
                    if (e.getKey() == null || e.getKey().isEmpty() || e.getValue() == null
                            || e.getValue().length != e.getKey().length()) {
                        continue;
                    }
                    all.put(e.getKey(), e.getValue().clone());
                }
            }
        }
        words = all;
    }

    public static boolean isChinese(char c) {
        // '〇' (U+3007) lies outside this range, so this stub never counts it as Chinese, unlike
        // TinyPinyin, whose isChinese also accepts it.
        return c >= '\u4E00' && c <= '\u9FA5' && readings(c) != null;
    }

    public static String toPinyin(String str, String separator) {
        Map<String, String[]> dict = words;
        int longest = 0;
        for (String word : dict.keySet()) {
            longest = Math.max(longest, word.length());
        }
        List<String> items = new ArrayList<>(str.length());
        int i = 0;
        while (i < str.length()) {
            String[] match = null;
            for (int len = Math.min(longest, str.length() - i); len >= 1 && match == null; len--) {
                match = dict.get(str.substring(i, i + len));
            }
            if (match != null) {
                Collections.addAll(items, match);
                i += match.length;
            } else {
                char c = str.charAt(i);
                items.add(isChinese(c) ? readings(c)[0] : String.valueOf(c));
                i++;
            }
        }
        return String.join(separator, items);
    }

    private static String[] readings(char c) {
        try {
            String[] r = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            return r == null || r.length == 0 ? null : r;
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Config {
        private final List<PinyinMapDict> dicts = new ArrayList<>();

        private Config() {
        }

        public Config with(PinyinMapDict dict) {
            if (dict != null) {
                dicts.add(dict);
            }
            return this;
        }
    }
}
