/*
 * Shows a paged list of stores near the user, loaded from the server by location and narrowed by
 * three filter spinners. onCreate takes the app-wide request entity and its field map, and
 * onCreateView binds the views and calls getLocationInfo, which gets coordinates from a cached
 * location or a location callback and then loads the first page. Every load clears and refills the
 * shared fields map, sets the request key, saves a copy as listFields and starts a
 * GetClientListTask. The task's reply is appended to data, the list the adapter shows. Pulling up
 * at the list end asks for the page named by nextPageId, and a reply from a task started before
 * the latest filter change is dropped.
 */
package net.nordetec.nail.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.nordetec.nail.MyApplication;
import net.nordetec.nail.R;
import net.nordetec.nail.adapter.StoreListAdapter;
import net.nordetec.nail.entity.BaseRequestEntity;
import net.nordetec.nail.entity.BaseResponseEntity;
import net.nordetec.nail.entity.Client;
import net.nordetec.nail.entity.TempLocationInfo;
import net.nordetec.nail.net.HttpRequest;
import net.nordetec.nail.utils.CheckNetUtil;
import net.nordetec.nail.utils.LocationUtil;

/**
 * 首页-店铺页面的Fragment
 */
public class FragmentStore extends Fragment {

    private PullToRefreshListView mPullToRefreshListView; // 店铺列表
    private StoreListAdapter adapter; // 店铺适配器
    /**
     * The adapter is built on this same list, so new queries clear it and replies append to it in
     * place instead of replacing it.
     */
    private List<Client> data = new ArrayList<>(); // adapter数据见
    private View view; // 当前view
    private Activity activity;
    private Gson gson;
    private BaseRequestEntity requestEntity; // 请求体
    private Map<String, Object> fields;
    /**
     * A new copy is made for each new query; GetClientListTask compares its saved reference with
     * this field to tell current replies from stale ones.
     */
    private Map<String, Object> listFields; // 列表第一页的请求字段
    /**
     * Request key of the current listing, reused when the next page is fetched; each filter choice
     * replaces it.
     */
    private String requestStr = "GetClientByDistance";
    private BaseResponseEntity responseEntity;
    private List<Client> clients;
    private ProgressDialog progressDialog;
    /**
     * Null until a reply arrives and 0 when the server named no next page; either value stops a
     * pull-up from sending a request.
     */
    private Integer nextPageId;

    /**
     * Set from the cached location or the location callback before the first load, then sent with
     * every query; filter queries also send city.
     */
    private Double longitude;
    private Double latitude;
    private String city;
    private TextView currentLocationTextView;

    /**
     * Each flag makes its spinner's listener ignore one selection callback: the one the spinner
     * fires when first laid out, or the one caused when another listener resets it to position 0.
     * Only a user's own choice sends a request.
     */
    private boolean serverFirstTime = true;
    private boolean distanceFirstTime = true;
    private boolean sortFirstTime = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        activity.setTheme(android.R.style.Theme_Holo_Light);

        // 获得全局请求对象
        requestEntity = MyApplication.getInstance().getEntity();
        // 得到所有参数
        fields = requestEntity.getFields();
        // 转换json实例
        gson = MyApplication.gson;

    }

    // 先异步获得当前地址
    private void getLocationInfo() {
        // A cached location is used at once; otherwise a callback is installed on the application
        // and the location client is asked for a fix, and the first load waits for that callback.
        TempLocationInfo tli = MyApplication.tempLocationInfo;
        if(tli != null){
            currentLocationTextView.setText("当前位置：" + tli.getAddress());
            city = tli.getCity();
            longitude = tli.getLongitude();
            latitude = tli.getLatitude();
            firstGetCientList();
        }else{
            // Besides filling the label and coordinates like the branch above, the callback passes
            // the fix to LocationUtil.putIntoCache before starting the first load.
            MyApplication.handleLocation = new MyApplication.HandleLocation() {
                @Override
                public void handleLocation(BDLocation bdLocation) {
                    currentLocationTextView.setText("当前位置：" + bdLocation.getAddrStr());
                    city = bdLocation.getCity();
                    longitude = bdLocation.getLongitude();
                    latitude = bdLocation.getLatitude();
                    LocationUtil.putIntoCache(bdLocation);
                    firstGetCientList();
                }
            };

            LocationClient mLocationClient = MyApplication.mLocationClient;
            if(mLocationClient != null && mLocationClient.isStarted()){
                mLocationClient.requestLocation();
            }else{
                mLocationClient.start();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 设置视图
        view = inflater.inflate(R.layout.store, null);

        currentLocationTextView = (TextView) view.findViewById(R.id.store_currentLoc);

        // 初始化Spinner
        initSpinner();

        // The location text view must be bound first, since a cached location writes to it at
        // once. The list view is assigned only after this call, but the task's onPostExecute that
        // reads it runs on the main thread, so it can only run after this method returns.
        getLocationInfo();

        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.store_list);
        // Only the end of the list can be pulled, so the listener below serves only next-page
        // loads.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        // 底部加载时的提示
        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新");
        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多");

        // 上拉加载事件
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // No reply yet, or no next page: nothing is sent, and the indicator is closed
                // after a short delay so the gesture still finishes.
                if(nextPageId == null || nextPageId == 0){
                    mPullToRefreshListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPullToRefreshListView.onRefreshComplete();
                        }
                    }, 1000);
                }else{
                    boolean flag = CheckNetUtil.isNetworkAvailable(activity);
                    if(flag){
                        // 其他页面可能已用过共用的请求, 恢复列表的请求
                        fields.clear();
                        // listFields still holds the first-page query, so only pageId changes. For
                        // example, nextPageId 3 resends the same filters with pageId 3 and the
                        // saved request key.
                        fields.putAll(listFields);
                        fields.put("pageId", nextPageId);
                        requestEntity.setRequestKey(requestStr);
                        new GetClientListTask().execute();
                    }else{
                        Toast.makeText(getActivity(), R.string.netError, Toast.LENGTH_SHORT).show();
                        mPullToRefreshListView.onRefreshComplete();
                    }
                }

            }
        });

        return view;
    }

    // 第一请求服务器
    private void firstGetCientList() {
        // 判断网络是否可用
        boolean flag = CheckNetUtil.isNetworkAvailable(activity);
        if(flag){

            // The dialog is closed in onPostExecute of the task started below.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(true);
            progressDialog.setTitle("请稍候");
            progressDialog.setMessage("正在加载...");
            progressDialog.show();

            // 清空之前的全部数据
            fields.clear();
            // Default query: the first page of 10 stores around the current coordinates with
            // distance 5000. Unlike postUtil, it sends no city and leaves nextPageId as it was.
            fields.put("pageId", 1);
            fields.put("pageSize", 10);
            fields.put("longitude", longitude);
            fields.put("latitude", latitude);
            fields.put("distance", 5000);

            // 清空之前的数据
            data.clear();

            requestEntity.setRequestKey(requestStr);
            // A new map each time, so tasks started before this call see a different listFields
            // and drop their replies.
            listFields = new HashMap<String, Object>(fields);
            new GetClientListTask().execute();
        }else{
            Toast.makeText(activity, R.string.netError, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 给三个spinner 添加数据并绑定事件
     */
    private void initSpinner() {
        final Spinner spinner_serverMode = (Spinner) view.findViewById(R.id.store_serverMode);
        final Spinner spinner_distance = (Spinner) view.findViewById(R.id.store_distance);
        final Spinner spinner_sort = (Spinner) view.findViewById(R.id.store_sort);

        // Service-mode spinner. Any other spinner not at position 0 is first reset there with its
        // flag set, so the reset sends no extra request.
        spinner_serverMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(serverFirstTime){
                    serverFirstTime = false;
                }else{
                    if(spinner_distance.getSelectedItemPosition() != 0){
                        distanceFirstTime = true;
                        spinner_distance.setSelection(0);
                    }
                    if(spinner_sort.getSelectedItemPosition() != 0){
                        sortFirstTime = true;
                        spinner_sort.setSelection(0);
                    }

                    fields.clear();
                    // Position 3 sends serviceType 0, and position 0 goes back to the default
                    // listing with no filter. Any other position is sent as itself, so position 2
                    // sends serviceType 2.
                    if(position == 3){
                        fields.put("serviceType", 0);
                    }else if(position == 0) {
                        requestStr = "GetClientByDistance";
                        firstGetCientList();
                        return;
                    }else{
                        fields.put("serviceType", position);
                    }
                    postUtil("GetClientByService");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinner_distance.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(distanceFirstTime){
                    distanceFirstTime = false;
                }else{
                    if(spinner_serverMode.getSelectedItemPosition() != 0){
                        serverFirstTime = true;
                        spinner_serverMode.setSelection(0);
                    }
                    if(spinner_sort.getSelectedItemPosition() != 0){
                        sortFirstTime = true;
                        spinner_sort.setSelection(0);
                    }
                    fields.clear();
                    // Position 0 restores the default listing. Positions 1 to 4 send distance 3,
                    // 5, 10 or 20, and a higher position sends no distance at all.
                    if(position == 0){
                        requestStr = "GetClientByDistance";
                        firstGetCientList();
                    }else{
                        switch (position){
                            case 1:
                                fields.put("distance", 3);
                                break;
                            case 2:
                                fields.put("distance", 5);
                                break;
                            case 3:
                                fields.put("distance", 10);
                                break;
                            case 4:
                                fields.put("distance", 20);
                                break;
                        }
                        postUtil("GetClientByDistance");
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinner_sort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(sortFirstTime){
                    sortFirstTime = false;
                }else{
                    if(spinner_serverMode.getSelectedItemPosition() != 0){
                        serverFirstTime = true;
                        spinner_serverMode.setSelection(0);
                    }
                    if(spinner_distance.getSelectedItemPosition() != 0){
                        distanceFirstTime = true;
                        spinner_distance.setSelection(0);
                    }
                    fields.clear();
                    // Position 0 restores the default listing. Position 1 asks for
                    // GetClientByAutomatic with only the fields postUtil adds, and any higher
                    // position sends GetClientByDistance with distance 5000.
                    if(position == 0){
                        requestStr = "GetClientByDistance";
                        firstGetCientList();
                    }else if(position == 1){
                        postUtil("GetClientByAutomatic");
                    }else{
                        fields.put("distance", 5000);
                        postUtil("GetClientByDistance");
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Adapters are set after the listeners, so each spinner's first layout callback reaches a
        // listener whose flag is still true and is ignored.
        String[] data_serverModes = getResources().getStringArray(R.array.store_serverMode);
        String[] data_distances = getResources().getStringArray(R.array.store_distance);
        String[] data_sorts = getResources().getStringArray(R.array.store_sort);

        ArrayAdapter<String> adapter_serverMode = new ArrayAdapter<String>(activity, R.layout.store_spinner_item, data_serverModes);
        adapter_serverMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayAdapter<String> adapter_distance = new ArrayAdapter<String>(activity, R.layout.store_spinner_item, data_distances);
        adapter_distance.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayAdapter<String> adapter_sort = new ArrayAdapter<String>(activity, R.layout.store_spinner_item, data_sorts);
        adapter_sort.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner_serverMode.setAdapter(adapter_serverMode);
        spinner_distance.setAdapter(adapter_distance);
        spinner_sort.setAdapter(adapter_sort);
    }

    // 第二次以上的请求统一到此处处理
    private void postUtil(String requestStr) {
        // Handles every filter choice other than the default. It adds paging, coordinates and city
        // to whatever filter the caller left in fields.
        boolean flag = CheckNetUtil.isNetworkAvailable(activity);
        if(flag){
            data.clear();
            // Resets paging so a pull-up sends nothing until the new first page answers.
            nextPageId = 0;

            fields.put("pageId", 1);
            fields.put("pageSize", 10);
            fields.put("longitude", longitude);
            fields.put("latitude", latitude);
            fields.put("city", city);

            // The parameter shadows the field; storing it lets later page loads reuse the same
            // request key.
            this.requestStr = requestStr;
            requestEntity.setRequestKey(requestStr);
            listFields = new HashMap<String, Object>(fields);
            new GetClientListTask().execute();
        }else{
            Toast.makeText(activity, R.string.netError, Toast.LENGTH_SHORT).show();
        }
    }

    private class GetClientListTask extends AsyncTask<Void, Void, String> {
        // 请求在建任务时取定; 换了筛选后, 之前请求的返回不再加进列表
        private Map<String, Object> query = listFields;
        /**
         * Field initializers run when the task is constructed on the calling thread. The body is
         * therefore serialized before doInBackground, and later changes to fields do not alter it.
         */
        private String json = gson.toJson(requestEntity);

        @Override
        protected String doInBackground(Void... params) {
            System.out.println("请求参数：" + json);
            return HttpRequest.request("http://203.0.113.10:8080/mjApp/dispatch.action", json);
        }

        @Override
        protected void onPostExecute(String result) {
            // Page loads leave listFields unchanged, so their replies pass this check.
            if (query != listFields) {
                return;
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            mPullToRefreshListView.onRefreshComplete();
            System.out.println("返回数据：" + result);
            // fromJson gives null for an empty or null reply, which shows the server error; a stat
            // of "0" is treated the same way.
            responseEntity = gson.fromJson(result,
                    BaseResponseEntity.class);
            if (responseEntity == null) {
                Toast.makeText(activity, activity.getResources().getString(R.string.serverError), 1000).show();
            } else {
                String stat = responseEntity.getStat();
                if ("0".equals(stat)) {
                    Toast.makeText(activity, R.string.serverError, Toast.LENGTH_SHORT).show();
                } else {
                    // 下拉加载需要的实体数据
                    // 下一页的id
                    if(responseEntity.getNextPageId() == null || responseEntity.getNextPageId().equals("")){
                        // The next page id arrives as text, and null or empty is stored as 0,
                        // meaning there is no further page.
                        nextPageId = 0;
                    }else{
                        nextPageId = Integer.valueOf(responseEntity.getNextPageId());
                    }
                    // 查出的所有分页数据组
                    clients = responseEntity.getItem().getClientList();

                    // Items are appended. A page load extends the list, while for a new query the
                    // list was already emptied before its task started.
                    if (data != null) {
                        data.addAll(clients);
                    }
                    // The adapter is created only on the first successful reply and keeps the same
                    // data list; later replies only notify it.
                    if (adapter == null) {
                        adapter = new StoreListAdapter(activity, data);
                        mPullToRefreshListView.setAdapter(adapter);
                    }else{
                        // 下拉刷新更新数据
                        adapter.notifyDataSetChanged();
                        // Closes the pull-up indicator again after a delay, although it was
                        // already closed above.
                        mPullToRefreshListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mPullToRefreshListView.onRefreshComplete();
                            }
                        }, 1000);
                    }
                }
            }
        }
    }

}
