/*
 * Builds a list screen from the homepage layout with a header view on top, and fills data with
 * three placeholder store rows holding a picture, name, rating, service mode and distance.
 */
package net.nordetec.nail.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import net.nordetec.nail.R;
import net.nordetec.nail.adapter.StoreDetailAdapter;

public class FragmentStoreDetail extends Fragment{
    Activity activity;
    ArrayList<HashMap<String,Object>> data = new ArrayList<HashMap<String, Object>>();
    HashMap<String,Object> map = new HashMap<String,Object>();
    StoreDetailAdapter adapter = null;
    private View headView;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState){
        // The hosting activity is captured here rather than in onCreate.
        activity = getActivity();
        View view = inflater.inflate(R.layout.homepage,null);
        ListView listView = (ListView) view.findViewById(R.id.citySort);
        // The header is inflated without a parent and added to the list after the adapter is set.
        headView = inflater.inflate(R.layout.homepage_head,null);

        // Each pass writes the same five keys with fixed sample values, such as a rating of 3 and
        // a distance of "3km".
        for(int i = 0;i < 3;i++){
            map.put("homepage_stroe_picture",R.drawable.store_picture);
            map.put("homepage_name","示例店铺");
            map.put("homepage_ratingbar",3F);
            map.put("homepage_servermode","上门");
            map.put("homepage_distance","3km");
            data.add(map);
        }
        listView.setAdapter(adapter);
        listView.addHeaderView(headView);
        return view;
        }


}
