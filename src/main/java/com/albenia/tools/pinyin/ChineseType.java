package com.albenia.tools.pinyin;

/**
 * 使用什么方法转换汉字到拼音 
 *
 */
public enum ChineseType {
	/**
	 * Each constant selects one converter class in ChineseToPinyinFactory.
	 */
	HANZI,//使用HanziToPinyin进行转换
	PINYIN4J;//使用pinyin4j进行转换
}
