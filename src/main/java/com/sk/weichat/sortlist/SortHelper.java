/*
 * Builds list entries that can be sorted. toSortModel spells a name in uppercase pinyin and
 * derives its index letter, and compare orders the resulting entries. The pinyin format is set up
 * once in the constructor and shared by every spell call. Models must come from toSortModel, which
 * always fills both wholeSpell and firstLetter.
 */
package com.sk.weichat.sortlist;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Comparator;

/**
 * Spells names in pinyin and orders the models: letters A–Z first, "#" last, then by spelling.
 */
public class SortHelper<T> implements Comparator<SortModel<T>> {
    /**
     * Shared by all spell calls and configured only in the constructor, so every spelling comes
     * out uppercase and without tone marks.
     */
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public SortHelper() {
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public SortModel<T> toSortModel(T bean, String name) {
        SortModel<T> model = new SortModel<>();
        model.bean = bean;
        // A null name is treated as empty, which gives an empty spelling and therefore "#".
        model.wholeSpell = spell(name == null ? "" : name.trim());
        char first = model.wholeSpell.isEmpty() ? '#' : model.wholeSpell.charAt(0);
        // For "bob" the spelling is "BOB" and the letter is "B". For "3com" the spelling is
        // "3COM", and because '3' is outside A–Z the letter is "#".
        model.firstLetter = first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
        return model;
    }

    /**
     * Chinese characters become their uppercase pinyin, everything else is upper-cased as is.
     */
    private String spell(String name) {
        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray()) {
            String[] pinyin = null;
            try {
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination ignored) {
            }
            // For a character with several readings only the first is used. A character that has
            // no pinyin, or a format error, falls back to the upper-cased character itself.
            if (pinyin != null && pinyin.length > 0) {
                sb.append(pinyin[0]);
            } else {
                sb.append(Character.toUpperCase(c));
            }
        }
        return sb.toString();
    }

    @Override
    public int compare(SortModel<T> a, SortModel<T> b) {
        boolean aOther = "#".equals(a.firstLetter);
        boolean bOther = "#".equals(b.firstLetter);
        // When exactly one side is in "#", that side sorts after the other. Within the same group
        // the order is plain String order of the spellings, so "ALICE" comes before "BOB".
        if (aOther != bOther) {
            return aOther ? 1 : -1;
        }
        return a.wholeSpell.compareTo(b.wholeSpell);
    }
}
