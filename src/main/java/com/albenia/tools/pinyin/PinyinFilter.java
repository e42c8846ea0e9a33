/*
 * Android Filter for an adapter's list. The constructors build one set of pinyin readings per item
 * from its toString(), using the converter the factory is set to at that moment. performFiltering
 * keeps the items whose reading, or whose lower-cased text, contains the lower-cased query
 * anywhere, not only at the start. publishResults puts the kept items in mObjects and passes them
 * to the PinyinFilterAdatper. pinyinList follows the order of the starting items, and
 * mOriginalValues is copied from them on the first filtering, so both stay tied to that starting
 * list.
 */
package com.albenia.tools.pinyin;

import android.widget.Filter;

import com.albenia.tools.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 适用于汉字拼音混合的ListView Adapter的过滤
 *
 * @param <T>
 */
public class PinyinFilter<T> extends Filter{

	public static final String TAG="PinyinFilter";
	public final static int ALL=-1;
	
	private List<T> mObjects;
    private final Object mLock = new Object();
	private ArrayList<T> mOriginalValues;//汉字原来的结果
	/**
	 * Zero or negative means no cap; a positive N stops the scan once N items have matched.
	 */
	private int maxMatch;//最大的匹配数目
	PinyinFilterAdatper<T> mBaseApdater;
	
	ChineseToPinyin mChineseToPinyin;
	private List<Set<String>> pinyinList;//汉字对应拼音的列表

    public PinyinFilter(List<T> objects,PinyinFilterAdatper<T> adapter) {
    	maxMatch=0;
    	mChineseToPinyin=ChineseToPinyinFactory.getChineseToPinyin();
        init(objects);
        this.pinyinList = getHanziSpellList(objects);
        this.mBaseApdater=adapter;
    }
    
    public PinyinFilter(T[] objects,PinyinFilterAdatper<T> adapter){
    	maxMatch=0;
    	mChineseToPinyin=ChineseToPinyinFactory.getChineseToPinyin();
    	init(objects);
    	this.pinyinList=getHanziSpellList(objects);
    	this.mBaseApdater=adapter;
    }
    
    /**
     * 设置获取的汉字最多数目,默认全部获取
     */
    public void setSearchMaxMatchNum(int match){
    	maxMatch=match;
    }
    
    private void init(List<T>objects) {
        mObjects = objects;
    }

    private void init(T [] objects) {
        // Arrays.asList wraps the array as a fixed-size list that writes through to it.
        mObjects = Arrays.asList(objects);
    }

	private List<Set<String>> getHanziSpellList(T[] objects) {
		List<Set<String>> nameList = new ArrayList<Set<String>>();
			for (int i = 0; i < objects.length; i++) {
				nameList.add(mChineseToPinyin.getChineseToPinyin(objects[i].toString()));
			}
		return nameList;
	}

	/**
	 * the element class should override toString(), otherwise the default Object.toString() is used as the "name"
	 * @param objects
	 * @return
	 */
    private List<Set<String>> getHanziSpellList(List<T> objects){
        List<Set<String>> nameList = new ArrayList<Set<String>>();
        if (null != objects){
            for (int i=0;i<objects.size();i++){
                LogUtil.d(TAG, objects.get(i).toString());
                nameList.add(mChineseToPinyin.getChineseToPinyin(objects.get(i).toString()));
            }
        }
        return nameList;
    }

	/**
	 * 过滤的执行
	 */
	@Override
	protected FilterResults performFiltering(CharSequence prefix) {
		FilterResults results = new FilterResults();
		
		// The copy is made once, on the first filtering. publishResults replaces mObjects but
		// never this copy, so every later query searches the full starting list.
		if(null==mOriginalValues){
        	 synchronized (mLock) {
                 mOriginalValues = new ArrayList<T>(mObjects);
             }
        }

		//当prefix为空,返回全部结果
		if (prefix == null || prefix.length() == 0) {
			synchronized (mLock) {
				ArrayList<T>allList = new ArrayList<T>(mOriginalValues);
				results.values = allList;
				results.count = allList.size();
			}
		} else {
			String prefixString = prefix.toString().toLowerCase();
			// Position i must match pinyinList, which was built in the same starting order.
			final ArrayList<T> values = mOriginalValues;
			final int count = values.size();
			// Items are collected in a LinkedHashSet, so an item matched by several readings appears
			// once and the results keep the original list's order; equal items collapse.
			final Set<T> newValues = new LinkedHashSet<T>(count);
			
			Set<String> tempList;
			String valueText;
			T value;

			next_hanzi: for (int i = 0; i < count; i++) {
				value = values.get(i);
				valueText = value.toString().toLowerCase();

				tempList = pinyinList.get(i);
				Iterator<String> it = tempList.iterator();
				// The text fallback runs only after a reading misses. So an item whose reading set
				// is empty can never match, not even by its text. For example, the query "jing"
				// matches the reading "beijing", but "bj" does not.
				while (it.hasNext()) {
					String pinyin = it.next().toLowerCase();

					if (pinyin.indexOf(prefixString) != -1) {//先按拼音匹配
						newValues.add(value);//Set会自动去除重复项
					} else if (valueText.indexOf(prefixString) != -1) {
						newValues.add(value);
					}
				}
				// The cap is checked only after a whole item has been tested. size > maxMatch - 1
				// is the same as size >= maxMatch, so with maxMatch 3 the scan stops once three
				// items are held.
				if(maxMatch>0){
					if (newValues.size() > (maxMatch - 1)) {
						break next_hanzi;
					}
				}
			}
			List<T>result;
			result=Set2List(newValues);
			results.values=result;
			results.count=result.size();
		}
		return results;
	}

	/**
	 * Publish the filtering result to the adapter
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void publishResults(CharSequence constraint,FilterResults results) {
		// The visible list becomes the filtered result, while the search source stays
		// mOriginalValues.
		mObjects=(List<T>) results.values;
		if(null!=mBaseApdater){
			for(T t:mObjects){
				LogUtil.d(TAG, "publishResults:"+t.toString());
			}
			mBaseApdater.setData(mObjects);
			// An empty result invalidates the adapter instead of reporting a change.
			if (results.count > 0) {
				this.mBaseApdater.notifyDataSetChanged();
			}else{
				this.mBaseApdater.notifyDataSetInvalidated();
			}
		}else{
			return;
		}
	}
	
    public <T> Set<T> List2Set(List<T> list) {
        return new HashSet<T>(list);
    }
    
    /**
     * The copy keeps the set's iteration order, which for the LinkedHashSet built above is the
     * starting list's order.
     */
    public <T> List<T> Set2List(Set<T> set) {
        return new ArrayList<T>(set);
    }
}
