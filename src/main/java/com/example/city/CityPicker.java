/*
 * Builds three equal-width spinners for province, city and district from the resource cities.txt
 * beside this class, one space-separated line per city: province, city, then its districts. The
 * lines become an ordered map of province to city to districts. Picking a province refills the
 * city spinner, picking a city refills the district spinner, and picking a district notifies the
 * listener. getCity_info reads the current city and district.
 */
package com.example.city;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 省市区选择: three lists, province, city and district, from cities.txt beside this class (one
 * line a city: province, city, then its districts). getCity_info gives the city and the district.
 */
public class CityPicker extends LinearLayout {

	public interface OnSelectingListener {
		void selected(boolean selected);
	}

	/** province → city → districts */
	private final Map<String, Map<String, List<String>>> regions = new LinkedHashMap<String, Map<String, List<String>>>();
	private final Spinner province;
	private final Spinner city;
	private final Spinner couny;
	private OnSelectingListener onSelectingListener;

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		try {
			// Read as UTF-8; an IOException becomes an IllegalStateException, so building the view
			// fails.
			BufferedReader in = new BufferedReader(new InputStreamReader(CityPicker.class.getResourceAsStream("cities.txt"), "UTF-8"));
			for (String line; (line = in.readLine()) != null;) {
				// Split on single spaces; every line needs at least province and city, or p[1]
				// throws.
				String[] p = line.trim().split(" ");
				// Lines sharing a province merge under one entry. A repeated city in that province
				// replaces its earlier district list.
				if (!regions.containsKey(p[0])) {
					regions.put(p[0], new LinkedHashMap<String, List<String>>());
				}
				// A subList view over the split array; a line with only two fields gives the city
				// an empty district list.
				regions.get(p[0]).put(p[1], Arrays.asList(p).subList(2, p.length));
			}
			in.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		province = spinner(context);
		city = spinner(context);
		couny = spinner(context);
		// Each listener reads the current province from its spinner, so the city and district
		// lists always match the province shown.
		province.setOnItemSelectedListener(new Selected() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				fill(city, new ArrayList<String>(regions.get(province.getSelectedItem()).keySet()));
			}
		});
		city.setOnItemSelectedListener(new Selected() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				fill(couny, regions.get(province.getSelectedItem()).get(city.getSelectedItem()));
			}
		});
		couny.setOnItemSelectedListener(new Selected() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (onSelectingListener != null) {
					onSelectingListener.selected(true);
				}
			}
		});
		// Filled last, after every listener is attached, so the selection this produces runs the
		// cascade to the cities and districts.
		fill(province, new ArrayList<String>(regions.keySet()));
	}

	private Spinner spinner(Context context) {
		Spinner spinner = new Spinner(context);
		// Width 0 with weight 1 gives each of the three spinners a third of the row.
		addView(spinner, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return spinner;
	}

	private void fill(Spinner spinner, List<String> items) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	public void setOnSelectingListener(OnSelectingListener onSelectingListener) {
		this.onSelectingListener = onSelectingListener;
	}

	/** 选中的城市和区县 */
	public ArrayList<String> getCity_info() {
		ArrayList<String> info = new ArrayList<String>();
		// Either entry is null when its spinner has no selection, for example a city with no
		// districts.
		info.add((String) city.getSelectedItem());
		info.add((String) couny.getSelectedItem());
		return info;
	}

	/**
	 * Gives onNothingSelected an empty body so each listener above writes only onItemSelected.
	 */
	private abstract static class Selected implements AdapterView.OnItemSelectedListener {
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
