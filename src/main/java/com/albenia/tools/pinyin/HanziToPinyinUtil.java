/*
 * Converts text to pinyin from HanziToPinyin's token list, either as full pinyin or as one
 * character per token, and wraps the full form in a one-element set to act as a ChineseToPinyin.
 * Both static methods return the input unchanged when Collator lists no Locale.CHINA, or when the
 * token list is null or empty.
 */
package com.albenia.tools.pinyin;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class HanziToPinyinUtil extends ChineseToPinyin{
	public static String getHanziToPinyin(String source) {
        if (!Arrays.asList(Collator.getAvailableLocales()).contains(
                Locale.CHINA)) {
            return source;
        }
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin
                .getInstance().get(source);
        if (tokens != null && tokens.size() != 0) {
            StringBuffer stringBuffer = new StringBuffer();
            for (HanziToPinyin.Token token : tokens) {
                // Only PINYIN tokens carry pinyin in target; all other tokens keep their source
                // text.
                if (token.type == HanziToPinyin.Token.PINYIN) {//拼音
                    stringBuffer.append(token.target);
                } else {
                    stringBuffer.append(token.source);
                }
            }
            return stringBuffer.toString();
        }
        return source;
    }

    /**
     * Builds one character per token: the first letter of a PINYIN target, otherwise '#'. For
     * example, PINYIN tokens with targets "ZHONG" and "GUO" followed by one other token give
     * "ZG#".
     */
    public static String getFirstPinYin(String source) {
        if (!Arrays.asList(Collator.getAvailableLocales()).contains(
                Locale.CHINA)) {
            return source;
        }

        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin
                .getInstance().get(source);
        if (tokens != null && tokens.size() != 0) {
            StringBuffer stringBuffer = new StringBuffer();
            for (HanziToPinyin.Token token : tokens) {
                if (token.type == HanziToPinyin.Token.PINYIN) {//拼音
                    // This assumes a PINYIN target is never empty, or charAt(0) throws.
                    stringBuffer.append(token.target.charAt(0));
                } else {
                    stringBuffer.append("#");
                }
            }
            return stringBuffer.toString();
        }
        return source;
    }


	@Override
	public Set<String> getChineseToPinyin(String chinese) {
		String pinyi=getHanziToPinyin(chinese);
		// Each call builds a new set holding the single joined string, so getFirstPinyin on this
		// class returns the full pinyin.
		Set<String> set=new HashSet<String>(); 
		set.add(pinyi);
		return set;
	}

}
