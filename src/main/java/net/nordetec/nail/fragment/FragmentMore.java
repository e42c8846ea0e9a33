/*
 * Runs the "more" settings screen: it shows and clears the image cache, checks for and downloads a
 * newer app version, and opens the feedback and about pages. Worker threads measure or delete the
 * cache folder on external storage and post Messages to the handler, which is the only place they
 * touch views. MyTask sets a request key on the application-wide request entity, posts it as JSON
 * and acts on the reply on the main thread. The upgrade reply fills downloadUrl and appDesc, which
 * the update dialog and download then read. The cacheSize label is shared state: its "0K" text
 * also tells onClick that there is nothing to clear.
 */
package net.nordetec.nail.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Map;

import net.nordetec.nail.MyApplication;
import net.nordetec.nail.R;
import net.nordetec.nail.entity.BaseRequestEntity;
import net.nordetec.nail.entity.BaseResponseEntity;
import net.nordetec.nail.net.HttpRequest;
import net.nordetec.nail.utils.CheckAppVerionUtil;
import net.nordetec.nail.utils.CheckNetUtil;
import net.nordetec.nail.utils.FileUtils;
import net.nordetec.nail.view.more.AboutOrFeedbackActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**更多
 */
public class FragmentMore extends Fragment implements View.OnClickListener {
    private final String TAG = getClass().getName();
    /**
     * Message codes for the handler; DOWNLOADAPK signals a failed download, not a request to start
     * one.
     */
    public static final int DOWNLOADAPK = 0;
    public static final int NOSDERROR = 1;         //SD卡不存在
    public static final int CACHESIZE = 2;         //显示缓存大小
    public static final int CLEARCACHE = 3;        //清除缓存
    /**
     * Shared application-wide entity; each MyTask run overwrites its request key before
     * serializing it.
     */
    BaseRequestEntity requestEntity;
    BaseResponseEntity responseEntity;
    Map<String, Object> fields;
    View view;
    ProgressDialog progressDialog;
    ProgressDialog clearCachePd;//清除缓存对话框
    /**
     * Filled by the upgrade reply in onPostExecute and read only after the user confirms the
     * update dialog.
     */
    String downloadUrl;//下载更新的链接
    String appDesc;
    TextView cacheSize;//缓存大小
    TextView clearImgCache;//清除图片缓存
    TextView upgrade;//版本升级
    TextView feedback;//用户反馈
    TextView about;//关于
    ImageView quitButton = null;

    /**
     * Created with the fragment, so it runs on that thread's looper; the download, clear and size
     * threads post here so that only this code updates the views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWNLOADAPK:
                    Toast.makeText(getActivity(), "下载新版本失败", 1000).show();
                    break;
                case NOSDERROR:
                    cacheSize.setText("0K");    //SD卡不存在，不计算缓存大小，缓存为0K
                    break;
                case CACHESIZE:
                    cacheSize.setText((String) msg.obj);
                    break;
                case CLEARCACHE:        //清除缓存
                    clearCachePd.dismiss();
                    // obj is 1 or 0 as set by ClearImgThread; on failure the size is measured
                    // again, because part of the folder may already be gone.
                    if ((Integer) msg.obj == 1) {
                        Toast.makeText(getActivity(), "清理成功", Toast.LENGTH_SHORT).show();
                        cacheSize.setText("0K");
                    } else {
                        Toast.makeText(getActivity(), "清理失败", Toast.LENGTH_SHORT).show();
                        new GetImgCacheThread().start();
                    }
                default:
                    break;
            }
        }

        ;
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken here, before any view exists, so MyTask can rely on requestEntity being set.
        requestEntity = MyApplication.getInstance().getEntity();
        responseEntity = new BaseResponseEntity();
        fields = requestEntity.getFields();
    }

    private void initView() {
        cacheSize = (TextView) view.findViewById(R.id.cacheSize);
        clearImgCache = (TextView) view.findViewById(R.id.clearImgCache);
        upgrade = (TextView) view.findViewById(R.id.upgrade);
        feedback = (TextView) view.findViewById(R.id.feedback);
        about = (TextView) view.findViewById(R.id.about);
        quitButton = (ImageView) view.findViewById(R.id.more_quitButton);
        //设置监听
        clearImgCache.setOnClickListener(this);
        upgrade.setOnClickListener(this);
        feedback.setOnClickListener(this);
        about.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.more, null);
        initView();
        // Started only after initView, because the handler writes its result into cacheSize.
        new GetImgCacheThread().start();
        setTextViewImage();
        // The login state is read once, when the view is built, so a later login or logout does
        // not change the button until the view is recreated.
        if (MyApplication.isLogin) {//已登录的可以退出，未登录的隐藏退出按钮
            quitButton.setVisibility(View.VISIBLE);
        } else {
            quitButton.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * 通过拉伸规定大小设置TextView的图片
     */
    private void setTextViewImage() {
        // Both sides use the same dimension, giving a square icon; getDimension returns pixels as
        // a float, which is truncated here.
        int width = (int) getResources().getDimension(R.dimen.dp_40);
        int height = (int) getResources().getDimension(R.dimen.dp_40);
        int[] imgRes = {R.drawable.cancel, R.drawable.upgrade, R.drawable.feedback, R.drawable.about};
        int[] idRes = {R.id.clearImgCache, R.id.upgrade, R.id.feedback, R.id.about};
        Drawable drawable;
        // imgRes and idRes are paired by index, and the loop count of 4 matches both arrays.
        for (int i = 0; i < 4; i++) {
            drawable = getResources().getDrawable(imgRes[i]);
            // setCompoundDrawables draws using the bounds already set, so without setBounds the
            // icon would not show at the intended size.
            drawable.setBounds(0, 0, width, height);//第一0是距左边距离，第二0是距上边距离，后两个分别是长宽
            ((TextView) view.findViewById(idRes[i])).setCompoundDrawables(drawable, null, null, null);//只放左边
        }
    }

    @Override
    public void onClick(View v) {
        // Checks run in order: network for every item except clearing the cache, then login only
        // for feedback.
        if (v.getId() != R.id.clearImgCache) {//有一项不需要网络
            if (!CheckNetUtil.isNetworkAvailable(getActivity())) {
                Toast.makeText(getActivity(), R.string.netError, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (v.getId() == R.id.feedback) {
            if (!MyApplication.isLogin) {
                Toast.makeText(getActivity(), R.string.loginTip, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        switch (v.getId()) {
            case R.id.clearImgCache:
                // Compares against the exact text the handler writes when there is no SD card or
                // after a successful clear.
                if ("0K".equals(cacheSize.getText().toString())) {//无缓存
                    Toast.makeText(getActivity(), "没有缓存图片，无需清理", 1000).show();
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                        AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle("清除图片缓存").setMessage("确定要清除图片缓存吗?")
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Kept in a field so the CLEARCACHE branch of the handler can
                                // dismiss it when ClearImgThread reports back.
                                clearCachePd = ProgressDialog.show(getActivity(), "请稍后", "正在清除图片缓存...");
                                new ClearImgThread().start();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                break;
            case R.id.upgrade:
                // onPostExecute runs on the main thread only after this click handler returns, so
                // the dialog assigned on the next line already exists when the task tries to
                // dismiss it.
                new MyTask(v.getId()).execute();
                progressDialog = ProgressDialog.show(getActivity(), "请稍后", "正在检测新版本");
                progressDialog.setCancelable(true);
                break;
            case R.id.feedback:
                Intent intent = new Intent(getActivity(), AboutOrFeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.about:
                // The about request shows no progress dialog, so onPostExecute checks
                // progressDialog for null in case upgrade was never tapped.
                new MyTask(v.getId()).execute();
                break;
            default:
                break;
        }
    }


    /**
     * 弹出更新提示对话框
     */
    protected void showUpdataDialog() {
        // appDesc holds the description from the most recent upgrade reply.
        AlertDialog.Builder builer = new AlertDialog.Builder(getActivity());
        builer.setTitle("版本升级").setMessage("描述:" + appDesc)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downLoadApk();//下载新版本
                    }
                }).setNegativeButton(R.string.cancel, null);
        AlertDialog dialog = builer.create();
        dialog.show();
    }

    /**
     * 下载Apk
     */
    protected void downLoadApk() {
        // Passed to the download helper together with downloadUrl; it is dismissed on both the
        // success and the failure path.
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新");
        pd.show();
        new Thread() {
            @Override
            public void run() {
                try {
                    File file = CheckAppVerionUtil.getFileFromServer(downloadUrl, pd);
                    sleep(3000);
                    CheckAppVerionUtil.installApk(getActivity(), file);
                    pd.dismiss(); //结束掉进度条对话框
                } catch (Exception e) {
                    // The failure toast is sent through the handler so it is shown on the main
                    // thread instead of this worker thread.
                    pd.dismiss();
                    Message msg = new Message();
                    msg.what = DOWNLOADAPK;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 版本升级和关于界面联网
     */
    private class MyTask extends AsyncTask<Void, Void, String> {
        /**
         * The clicked view's id picks both the request key and how the reply is handled.
         */
        private int id;

        public MyTask(int id) {
            this.id = id;
        }

        @Override
        protected String doInBackground(Void... params) {
            switch (id) {
                case R.id.upgrade:
                    // Only the key changes; the whole shared entity, fields included, is then
                    // serialized by gson.
                    requestEntity.setRequestKey("GetVersionByAndroid");
                    break;
                case R.id.about:
                    requestEntity.setRequestKey("AboutUs");
                    break;
                default:
                    break;
            }
            // Blocking network call made in the background; its string result goes to
            // onPostExecute.
            return HttpRequest.request("http://203.0.113.10:8080/mjApp/dispatch.action", MyApplication.gson.toJson(requestEntity));
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (progressDialog != null) progressDialog.dismiss();
                // Gson returns null for a null reply, which falls into the server-error toast.
                responseEntity = MyApplication.gson.fromJson(result, BaseResponseEntity.class);
                if (responseEntity == null) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.serverError), 1000).show();
                } else {
                    // The same reply is parsed again as a raw JSONObject to read msg and item
                    // fields directly; a JSONException here is caught at the end of the method.
                    JSONObject jsonObject = new JSONObject(result);
                    // A stat of "0" means failure: upgrade shows the server's msg text, while
                    // about shows the generic network error.
                    if ("0".equals(responseEntity.getStat())) {
                        if (id != R.id.upgrade) {
                            Toast.makeText(getActivity(), R.string.netError, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        switch (id) {
                            case R.id.upgrade:
                                try {
                                    // item.appCode is compared with the installed version code;
                                    // for example, server 5 against local 4 opens the update
                                    // dialog, and 4 or less shows the up-to-date toast.
                                    if (jsonObject.getJSONObject("item").getInt("appCode") > CheckAppVerionUtil.getVerCode(getActivity())) {
                                        //如果服务器版本号大于本地版本号
                                        appDesc = jsonObject.getJSONObject("item").getString("appDesc");
                                        downloadUrl = jsonObject.getJSONObject("item").getString("downloadUrl");
                                        showUpdataDialog();
                                    } else if (jsonObject.getJSONObject("item").getInt("appCode") <= CheckAppVerionUtil.getVerCode(getActivity())) {
                                        Toast.makeText(getActivity(), "当前已经是最新版本", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case R.id.about:
                                // The about text goes in the "about" extra; the feedback item
                                // opens the same activity without it.
                                String aboutStr = responseEntity.getItem().getAbout().getAboutUs();
                                Intent intent = new Intent(getActivity(), AboutOrFeedbackActivity.class);
                                intent.putExtra("about", aboutStr);
                                startActivity(intent);
                                break;
                            default:
                                break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 应用缓存，根据指定路径删除所有缓存文件
     */
    private class ClearImgThread extends Thread {
        @Override
        public void run() {
            Message msg = new Message();
            // what is set before the try, so the handler always gets CLEARCACHE and always
            // dismisses clearCachePd.
            msg.what = CLEARCACHE;
            try {
                // The folder is the external storage root plus a package-named directory, the same
                // path GetImgCacheThread measures.
                FileUtils.deleteCacheFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "net.nordetec.nail"));
                msg.obj = 1;//成功
            } catch (Exception e) {
                e.printStackTrace();
                msg.obj = 0;//失败
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * 计算图片缓存大小
     */
    private class GetImgCacheThread extends Thread {
        @Override
        public void run() {
            Long filesize;
            Message msg = new Message();
            // With no mounted storage the size is not measured, and the handler shows "0K".
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//如果SD卡未挂载
                msg.what = NOSDERROR;
            } else {
                msg.what = CACHESIZE;
                try {
                    filesize = FileUtils.getFolderSize(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "net.nordetec.nail"));
                    // The byte count is turned into display text here, and the handler puts it
                    // straight into the label.
                    String fileSizeStr = FileUtils.getFormatSize(filesize);
                    msg.obj = fileSizeStr;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            handler.sendMessage(msg);
        }
    }
}
