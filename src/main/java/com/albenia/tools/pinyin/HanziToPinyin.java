/*
 * Splits text into tokens for pinyin use, with one lazily created instance holding a pinyin4j
 * format set to uppercase, no tones and v for ü. get walks the text one char at a time. A char
 * with any reading becomes its own PINYIN token whose target is its first reading. Consecutive
 * other chars gather into one run, LATIN below code 256 and UNKNOWN otherwise, whose target equals
 * its source.
 */
package com.albenia.tools.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.ArrayList;

/**
 * 汉字转拼音: splits a text into tokens, each Chinese character one PINYIN token with its first
 * reading in capitals (by pinyin4j), each run of other characters one LATIN or UNKNOWN token.
 */
public class HanziToPinyin {

	/**
	 * type is one of the three constants; source is the original text and target is its pinyin, or
	 * the same text for non-PINYIN tokens.
	 */
	public static class Token {
		public static final int LATIN = 1;
		public static final int PINYIN = 2;
		public static final int UNKNOWN = 3;

		public int type;
		public String source;
		public String target;

		public Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	private static HanziToPinyin instance;
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private HanziToPinyin() {
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized HanziToPinyin getInstance() {
		if (instance == null) {
			instance = new HanziToPinyin();
		}
		return instance;
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		StringBuilder run = new StringBuilder();
		int runType = Token.LATIN;
		for (char c : input.toCharArray()) {
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
				e.printStackTrace();
			}
			int type = pinyin != null && pinyin.length > 0 ? Token.PINYIN : c < 256 ? Token.LATIN : Token.UNKNOWN;
			// The pending run is closed before every PINYIN char and whenever the char class
			// changes. For example, "ab", a Chinese char, then "c" give LATIN "ab", one PINYIN
			// token, then LATIN "c".
			if (run.length() > 0 && (type == Token.PINYIN || type != runType)) {
				tokens.add(new Token(runType, run.toString(), run.toString()));
				run.setLength(0);
			}
			if (type == Token.PINYIN) {
				tokens.add(new Token(type, String.valueOf(c), pinyin[0]));
			} else {
				run.append(c);
				runType = type;
			}
		}
		// Flushes a run still open at the end; empty input returns an empty list.
		if (run.length() > 0) {
			tokens.add(new Token(runType, run.toString(), run.toString()));
		}
		return tokens;
	}
}
