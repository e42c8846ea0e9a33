package net.nordetec.nail.view;

/**
 * 按位置加载的列表: LocationUtil.getLocationInfo fills the position before the list loads.
 */
public class BaseItemListActivity extends BaseActivity {
	/**
	 * Boxed; null until a location is filled in.
	 */
	public Double latitude;
	public Double longitude;
	public String city;
}
