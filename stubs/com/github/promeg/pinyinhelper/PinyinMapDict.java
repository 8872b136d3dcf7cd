// Stand-in for TinyPinyin's PinyinMapDict (com.github.promeg:tinypinyin), which no registry here serves.
// A user dictionary: each word maps to the pinyin of its characters, one entry per character.
package com.github.promeg.pinyinhelper;

import java.util.Map;

public abstract class PinyinMapDict {

    public abstract Map<String, String[]> mapping();
}
