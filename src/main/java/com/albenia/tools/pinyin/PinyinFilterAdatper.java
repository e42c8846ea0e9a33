/*
 * Callbacks through which PinyinFilter hands filtered items to its adapter.
 */
package com.albenia.tools.pinyin;

import java.util.List;

public interface PinyinFilterAdatper<T> {
	void setData(List<T> objects);
	void notifyDataSetChanged();
	void notifyDataSetInvalidated();
}
