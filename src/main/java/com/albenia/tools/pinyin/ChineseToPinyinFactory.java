/*
 * Builds a converter for a ChineseType and stores that type in a shared static field, which the
 * no-argument overload reuses.
 */
package com.albenia.tools.pinyin;

public class ChineseToPinyinFactory {
	
	public static ChineseType mChineseType=ChineseType.PINYIN4J;
	
	public static ChineseToPinyin getChineseToPinyin(ChineseType type){
		ChineseToPinyin pinyi=null;
		switch(type){
		case HANZI:
			pinyi=new HanziToPinyinUtil();
			break;
		case PINYIN4J:
			pinyi=new PinYin4j();
			break;
		}
		
		// Later no-argument calls build this same kind; a null type throws at the switch before
		// reaching here.
		mChineseType=type;
		return pinyi;
	}
		
	public static ChineseToPinyin getChineseToPinyin(){
		return getChineseToPinyin(mChineseType);
	}
	
	public static void setChineseType(ChineseType type){
		mChineseType=type;
	}
}
