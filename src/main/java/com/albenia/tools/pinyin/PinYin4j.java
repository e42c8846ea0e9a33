/*
 * Lists every pinyin spelling of a text as the cross product of its chars' readings. The format is
 * lowercase, toneless, with v for ü, so readings differing only in tone fall together. A char with
 * no reading, or whose lookup throws, contributes itself.
 */
package com.albenia.tools.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 使用pinyin4j转换: every full reading of the text, lowercase and without tones, one for each
 * combination of the readings of its polyphones; other characters stay as they are.
 */
public class PinYin4j extends ChineseToPinyin {
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	public PinYin4j() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	@Override
	public Set<String> getChineseToPinyin(String chinese) {
		Set<String> readings = new LinkedHashSet<String>();
		// Seeded with one empty string so the first char's choices have something to extend; empty
		// input returns a set holding only "".
		readings.add("");
		for (char c : chinese.toCharArray()) {
			// A LinkedHashSet drops readings made equal by removing tones.
			Set<String> choices = new LinkedHashSet<String>();
			try {
				String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
				if (pinyin != null) {
					for (String p : pinyin) {
						choices.add(p);
					}
				}
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (choices.isEmpty()) {
				choices.add(String.valueOf(c));
			}
			// Each existing prefix is joined with each choice. For example, prefixes {a, b} and
			// choices {c, d} give {ac, ad, bc, bd}, so the count multiplies per char.
			Set<String> next = new LinkedHashSet<String>();
			for (String start : readings) {
				for (String choice : choices) {
					next.add(start + choice);
				}
			}
			readings = next;
		}
		// Returned as a plain HashSet, so build order is not kept.
		return new HashSet<String>(readings);
	}
}
