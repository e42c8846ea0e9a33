/*
 * Subclasses map text to a set of pinyin readings; getFirstPinyin takes the first one the iterator
 * returns, or an empty string when the set is null or empty.
 */
package com.albenia.tools.pinyin;

import java.util.Set;

public abstract class ChineseToPinyin {
	public abstract Set<String> getChineseToPinyin(String chinese);
	public String getFirstPinyin(String chinese){
		Set<String> set=getChineseToPinyin(chinese);
		if(set!=null){
			if(!set.isEmpty()){
				return set.iterator().next();
			}
			return "";
		}
		return "";
	}
}
