/*
 * Shows one commodity's detail screen, reloaded from the server on every resume, and lets the user
 * like it, report it, share its picture and buy it through Alipay. Each request to the app's
 * server goes through PostTask, which chooses a request key and fields from its task name and
 * posts JSON to one dispatch endpoint. Its onPostExecute fills the shared fields commodity, client
 * and order, which later tasks, click handlers and the payment handler read. A purchase runs in
 * order: CreateOrders stores the order, payToAli signs it and runs the SDK payment on a worker
 * thread, then mHandler acts on the result on the main thread. The firstTime flag keeps checkbox
 * changes made by code from sending like requests.
 */
package net.nordetec.nail.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.nordetec.nail.MyApplication;
import net.nordetec.nail.R;
import net.nordetec.nail.entity.BaseResponseEntity;
import net.nordetec.nail.entity.Client;
import net.nordetec.nail.entity.Commodity;
import net.nordetec.nail.entity.Order;
import net.nordetec.nail.net.HttpRequest;
import net.nordetec.nail.utils.CheckNetUtil;
import net.nordetec.nail.utils.MyImageLoaderUtils;
import net.nordetec.nail.utils.PayResult;
import net.nordetec.nail.utils.PayUtil;
import net.nordetec.nail.utils.ShareUtil;

/**
 * The heart checkbox reports its changes to onCheckedChanged here. Fields such as fields,
 * requestEntity, gson, intent, progressDialog, responseEntity and mController are not declared in
 * this class, so they come from BaseActivity.
 */
public class ProductDetailActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener {

    private ImageView cdImg, headImg;
    private TextView cdName, price, buyNum, likeNum, nickName, type,
            commentNum, latestComment, totaPrice;
    private CheckBox heartCheckBox;
    /**
     * While true, the next heart checkbox change is taken as one made by code and is swallowed
     * instead of sending a like request. onResume and the login redirect set it back to true.
     */
    private boolean firstTime = true;
    /**
     * Read once from the launching intent and used by the detail, order creation and report
     * requests.
     */
    private long cdId;
    /**
     * Taken from the loaded commodity and passed on to the store detail screen, so it stays null
     * until the detail request succeeds.
     */
    private Client client;
    /**
     * Null until GetCdDetailById succeeds, which is why the like and pay paths check it first.
     */
    private Commodity commodity;
    /**
     * Set only by a successful CreateOrders response and read later by payToAli, the success
     * branch and CancelOrder.
     */
    private Order order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_detail);
        // The extra must be present and hold a Long, because the cast result is unboxed into a
        // primitive long.
        cdId = (Long) getIntent().getExtras().getSerializable("cdId");
        initView();
        heartCheckBox.setOnCheckedChangeListener(this);

        // 设置组件的宽高
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The image is sized to the full screen width with a 4:3 ratio. For example, a width of
        // 1080 px gives a 1080 x 810 image.
        int width = wm.getDefaultDisplay().getWidth();
        // 布局参数
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
                width * 3 / 4);
        // 设置居中
        params.gravity = Gravity.CENTER;
        // 设置边距
        params.setMargins(0, 0, 0, 0);
        // 设置图片组件布局参数
        cdImg.setLayoutParams(params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The detail is fetched again each time the screen comes back to the front, for example
        // after login. firstTime is reset here so that the checkbox state set from that response
        // is not sent back as a like.
        firstTime = true;
        if (CheckNetUtil.isNetworkAvailable(this)) {
            new PostTask("GetCdDetailById").execute();
        } else {
            showMsg(R.string.netError);
        }
    }

    private void initView() {
        cdImg = (ImageView) findViewById(R.id.cdImg);
        headImg = (ImageView) findViewById(R.id.headImg);
        cdName = (TextView) findViewById(R.id.cdName);
        price = (TextView) findViewById(R.id.price);
        buyNum = (TextView) findViewById(R.id.buyNum);
        likeNum = (TextView) findViewById(R.id.likeNum);
        nickName = (TextView) findViewById(R.id.nickName);
        type = (TextView) findViewById(R.id.type);
        commentNum = (TextView) findViewById(R.id.commentNum);
        latestComment = (TextView) findViewById(R.id.latestComment);
        totaPrice = (TextView) findViewById(R.id.totaPrice);
        heartCheckBox = (CheckBox) findViewById(R.id.heart);
    }

    /** 组装数据 */
    private void fitData() {
        // Requires commodity, its client and that client's role to be non-null, so it is called
        // only after a successful detail response.
        MyImageLoaderUtils.loadImg(commodity.getCdPhoto(), cdImg);// 载入图片
        MyImageLoaderUtils.loadImg(commodity.getClient().getHeadUrl(),
                headImg);// 载入图片
        cdName.setText(commodity.getCdName());
        price.setText("￥" + commodity.getPrice());
        // The string resource holds a "*" placeholder that is replaced by the count. For example,
        // a buy count of 12 puts "12" where the "*" was.
        String buynum = getResources().getString(R.string.cd_datail_buyNum)
                .replace("*", commodity.getBuyNum() + "");
        buyNum.setText(buynum);
        likeNum.setText(commodity.getLikeNum() + "赞");
        nickName.setText(commodity.getClient().getNickName());
        type.setText(commodity.getClient().getClientRole().getRoleName());
        commentNum.setText("(" + commodity.getCommentNum() + ")");

        // With zero comments a fixed placeholder text is shown instead of the server's newest
        // comment.
        if (commodity.getCommentNum() == 0) {
            latestComment.setText("还没有评论!");
        } else {
            latestComment.setText(commodity.getNewComment());
        }
        // The total shown is the single unit price, because the order request sends no quantity.
        totaPrice.setText("￥" + commodity.getPrice());
    }

    /** 查看门店详情 */
    public void toStoreDetail(View view) {
        Intent intent = new Intent(ProductDetailActivity.this,
                StoreDetailActivity.class);
        // client is null if the detail has not loaded yet.
        intent.putExtra("client", client);
        startActivity(intent);
    }

    /** 查看评论列表 */
    public void toCommentList(View view) {
        Intent intent = new Intent(ProductDetailActivity.this,
                ProductCommentItemsListActivity.class);
        // commodity may still be null here if the detail request has not finished.
        intent.putExtra("commodity", commodity);
        startActivity(intent);
    }

    @Override
    public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {

        // Swallows exactly one change after a reset, namely the setChecked made by code in the
        // detail response or in the login branch below.
        if (firstTime) {
            firstTime = false;
        } else {
            if (!MyApplication.isLogin) {
                // firstTime is set before unchecking so that the setChecked(false) callback this
                // triggers is swallowed instead of looping back here.
                firstTime = true;
                heartCheckBox.setChecked(false);
                intent = new Intent(this, LoginActivity.class);
                intent.putExtra("from", "from");
                // Request code 100 is shared by every login redirect on this screen.
                startActivityForResult(intent, 100);
            } else {
                // The like request reads commodity.getId(), so it cannot be sent before the detail
                // has loaded.
                if (commodity == null) {
                    showMsg("请稍候再试");
                } else if (CheckNetUtil.isNetworkAvailable(this)) {
                    new PostTask("DoLikeToCommodity").execute();
                } else {
                    showMsg(R.string.netError);
                }
            }
        }
    }

    // 支付宝回调消息码
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Created on the main thread when the activity is constructed, so it receives the payment
     * result from payThread and handles it where UI calls are allowed.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Parses the raw result string that alipay.pay returned into its status
                    // fields.
                    PayResult payResult = new PayResult((String) msg.obj);

                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(ProductDetailActivity.this, "支付成功",
                                Toast.LENGTH_SHORT).show();
                        // 跳转到已支付订单界面
                        intent = new Intent(ProductDetailActivity.this,
                                WaitPayActivity.class);
                        // Sets state 1 only on the local order object handed to the next screen.
                        // No request is sent to the server here.
                        order.setState(1);
                        intent.putExtra("order", order);
                        startActivity(intent);
                        finish();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(ProductDetailActivity.this,
                                    "支付宝系统繁忙，请刷新订单列表查看订单详细", Toast.LENGTH_SHORT)
                                    .show();
                            // 跳转到订单列表
                            if (MyApplication.client.getClientRole()
                                    .getRoleName().equals("爱好者")) {// 爱好者
                                intent = new Intent(ProductDetailActivity.this,
                                        LoverOrderItemsListActivity.class);
                            } else {
                                intent = new Intent(ProductDetailActivity.this,
                                        MerchantOrderItemsListActivity.class);
                            }
                            startActivity(intent);
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(ProductDetailActivity.this, "支付失败",
                                    Toast.LENGTH_SHORT).show();
                            // 取消订单
                            if (CheckNetUtil
                                    .isNetworkAvailable(ProductDetailActivity.this)) {
                                // CancelOrder sends order.getId() from the CreateOrders response,
                                // so it runs only after an order exists.
                                new PostTask("CancelOrder").execute();
                            } else {
                                showMsg(R.string.netError);
                            }
                        }
                    }
                    break;
                }
            }
        }
    };

    /** 支付宝支付 */
    public void payToAli() {

        // The commodity name is passed as both the subject and the body. The price is turned into
        // a string, and the last argument is the notify address used by the payment service.
        String orderInfo = PayUtil.getOrderInfo(commodity.getCdName(),
                commodity.getCdName(),
                order.getOrderId(),
                commodity.getPrice() + "",
                "http://203.0.113.10:8080/mjApp/paymentOrders.action");

        /**
         * 对订单信息做签名
         */
        String sign = PayUtil.sign(orderInfo);
        // UTF-8 is always available on Java, so the catch only logs. If it ever ran, the unencoded
        // signature would be used.
        try {
            /**
             * 仅需对sign 做URL编码
             */
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        /**
         * 完整的符合支付宝参数规范的订单信息
         */
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
                + PayUtil.getSignType();

        // PayTask.pay blocks until the user finishes or cancels, so it runs off the main thread
        // and returns its result through mHandler.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(ProductDetailActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 在子线程中调用支付接口
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /** 付款 */
    public void pay(View view) {
        // Ordering requires login. Otherwise the user is sent to the login screen with request
        // code 100.
        if (!MyApplication.isLogin) {
            showMsg(R.string.loginTip);
            intent = new Intent(this, LoginActivity.class);
            intent.putExtra("from", "from");
            startActivityForResult(intent, 100);
        } else {
            // 显示支付方式
            new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle("请选择支付方式")
                    .setItems(new String[] { "支付宝支付" },
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // The dialog has a single item, so which is 0 for the only
                                    // payment method.
                                    if (which == 0) {// 支付宝
                                        if (commodity == null) {
                                            showMsg("请稍候再试");
                                        } else if (CheckNetUtil
                                                .isNetworkAvailable(ProductDetailActivity.this)) {
                                            // Any PostTask dismisses this dialog in onPostExecute.
                                            // It can be cancelled, but the order request keeps
                                            // running.
                                            progressDialog = ProgressDialog
                                                    .show(ProductDetailActivity.this,
                                                            "请稍候", "正在请求支付宝...");
                                            progressDialog.setCancelable(true);
                                            // On success, onPostExecute stores the order and calls
                                            // payToAli straight away.
                                            new PostTask("CreateOrders")
                                                    .execute();
                                        } else {
                                            showMsg(R.string.netError);
                                        }
                                    }
                                }
                            }).show();
        }
    }

    /**
     * Shares the commodity image through ShareUtil with the inherited mController and the listener
     * below.
     */
    public void share(View view) {
        // 先获取分享时的图片
        Drawable drawable = cdImg.getDrawable();
        Bitmap bitmap;
        // Before the image loader has filled cdImg, the app logo is used instead.
        if (drawable == null) {
            bitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.logo);
        } else {
            // Assumes the loaded drawable is a BitmapDrawable. Any other drawable type would fail
            // this cast.
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }
        UMImage image = new UMImage(this, bitmap);//通过BitMap创建UMImage 
        ShareUtil.share2WXAndSinaByUM(this, mController, image,
                mSnsPostListener);
    }

    /**
     * Reports the share outcome. A code of 200 counts as success, and every other code shows a
     * failure toast.
     */
    SocializeListeners.SnsPostListener mSnsPostListener = new SocializeListeners.SnsPostListener() {

        @Override
        public void onStart() {
            System.out.println("55555555555555555555555555555");
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int eCode,
                SocializeEntity entity) {
            System.out.println("6666666666666666666 ecode:" + eCode);
            if (eCode == 200) {
                Toast.makeText(ProductDetailActivity.this, "分享成功",
                        Toast.LENGTH_SHORT).show();
                System.out.println("77777777777777777777777777777");
            } else {
                System.out.println("88888888888888888888888888888888");
                String eMsg = "";
                // Only -101 gets an extra reason text. Other failure codes show the bare failure
                // message.
                if (eCode == -101) {
                    eMsg = "没有授权";
                }
                Toast.makeText(ProductDetailActivity.this, "分享失败 " + eMsg,
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Reporting requires login, then a confirmation dialog. Only the positive button sends the
     * request.
     */
    public void report(View view) {
        if (!MyApplication.isLogin) {
            intent = new Intent(this, LoginActivity.class);
            intent.putExtra("from", "from");
            startActivityForResult(intent, 100);
        } else {
            new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle("请选择")
                    .setMessage("确认举报吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (CheckNetUtil
                                    .isNetworkAvailable(ProductDetailActivity.this)) {
                                // The report is sent with an empty reason and the cdId from the
                                // intent, so it does not need the detail to be loaded.
                                new PostTask("ReportCommodity").execute();
                            } else {
                                showMsg(R.string.netError);
                            }
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Shows the extra-actions menu as a dropdown below the tapped view.
     */
    public void showMore(View view) {
        View contentView = getLayoutInflater().inflate(
                R.layout.product_detail_more, null);
        // The width comes from a dimension resource and the height wraps the content.
        PopupWindow popupWindow = new PopupWindow(contentView,
                (int) (getResources().getDimensionPixelSize(R.dimen.dp_120)),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true); // 添加焦点属性
        // On Android a focusable popup needs a background to close on outside touches and the Back
        // key.
        popupWindow.setBackgroundDrawable(new BitmapDrawable()); // 设置背景
        popupWindow.update();
        // Shown just under the anchor view with a 15 px vertical offset.
        popupWindow.showAsDropDown(view, 0, 15);
    }

    /***********************
     * 以下是网络处理
     */
    private class PostTask extends AsyncTask<Void, Void, String> {
        /**
         * Chooses both the request built in doInBackground and how onPostExecute handles the
         * reply.
         */
        private String whichTask;

        public PostTask(String whichTask) {
            this.whichTask = whichTask;
        }

        @Override
        protected String doInBackground(Void... params) {
            // The inherited fields map is shared across tasks, so it is cleared first to keep keys
            // from an earlier request out of this one.
            fields.clear();
            if (whichTask.equals("GetCdDetailById")) {
                fields.put("id", cdId);
                requestEntity.setRequestKey("GetCommodityDetail");
            } else if (whichTask.equals("DoLikeToCommodity")) {
                // 用commodity不用cdId
                fields.put("commodityId", commodity.getId());
                requestEntity.setRequestKey("DoLikeToCommodity");
            } else if (whichTask.equals("CreateOrders")) {
                fields.put("id", cdId);
                // The consumer time is sent empty.
                fields.put("cnsumerTime", "");// 消费时间
                requestEntity.setRequestKey("CreateOrders");
            } else if (whichTask.equals("ReportCommodity")) {
                fields.put("commodityId", cdId);
                fields.put("reportReason", "");// 举报理由
                requestEntity.setRequestKey("ReportCommodity");
            } else if (whichTask.equals("CancelOrder")) {// 取消订单
                // Needs order to be non-null, which holds only after CreateOrders succeeded.
                fields.put("orderId", order.getId());
                requestEntity.setRequestKey("CancelOrder");
            }

            // The request entity, serialized with Gson, is posted as the body. The reply JSON
            // string is handed to onPostExecute.
            String json = HttpRequest.request("http://203.0.113.10:8080/mjApp/dispatch.action",
                    gson.toJson(requestEntity));
            return json;
        }

        @Override
        protected void onPostExecute(String response) {
            // Dismissed after every task, not only CreateOrders, since this is the only place the
            // dialog is closed.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // With Gson, a null or empty response gives null, which leads to the server error
            // toast.
            responseEntity = gson.fromJson(response, BaseResponseEntity.class);
            if (responseEntity == null) {
                Toast.makeText(ProductDetailActivity.this,
                        getResources().getString(R.string.serverError), 1000)
                        .show();
            } else {
                String stat = responseEntity.getStat();
                // A stat of "0" means a server error and "1" means success. Any other value is
                // ignored without a message.
                if ("0".equals(stat)) {
                    showMsg(R.string.serverError);
                } else if ("1".equals(stat)) {
                    if (whichTask.equals("GetCdDetailById")) {
                        // client is filled here for toStoreDetail, and fitData reads it through
                        // commodity.getClient().
                        commodity = responseEntity.getItem().getCommodity();
                        System.out.println("商品详情：" + commodity);
                        client = commodity.getClient();// 组装数据依赖它
                        // 根据返回值判断是否已经喜欢
                        String isLike = commodity.getIsLike();// "true"表示已经喜欢
                        if ("true".equals(isLike)) {
                            // If the checkbox already has this state no callback fires, so
                            // firstTime is cleared explicitly below. Otherwise the swallowed
                            // callback has already cleared it.
                            heartCheckBox.setChecked(true);
                        } else {
                            heartCheckBox.setChecked(false);
                        }
                        firstTime = false;// 复位标记，之后的点击才会发起请求
                        fitData();
                    } else if (whichTask.equals("DoLikeToCommodity")) {
                        // The server returns the updated like count, which replaces the displayed
                        // number.
                        String likenum = responseEntity.getItem().getLikeNum();
                        likeNum.setText(likenum + "赞");
                    } else if (whichTask.equals("CreateOrders")) {
                        // The order from the response is kept for the payment handler and
                        // CancelOrder, then payment starts at once.
                        order = responseEntity.getItem().getOrders();
                        payToAli();
                    } else if (whichTask.equals("ReportCommodity")) {
                        showMsg("举报成功");
                    }
                }
            }
        }
    }
}
