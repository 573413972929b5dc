/*
 * Puts every screen on one shared layout. onCreate binds the title bar, content area, loading view
 * and upload bar, registers the upload receiver, and then calls initVariable and setTitleViews in
 * that order. So app and spHelper are ready in initVariable, and the title views are ready in
 * setTitleViews. setViews is not called here; the screens shown call setContentViewRes and then
 * setViews themselves after super.onCreate. onAfter clears the request's isRequesting slot and
 * hides the loading view, and app.isRunning follows onResume and onPause.
 */
package com.ixvivel.trlc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.libs.tools.SPHelper;
import com.ixvivel.libs.tools.ToastUtil;
import com.ixvivel.okhttputils.bean.JsonBase;
import com.ixvivel.okhttputils.callback.CallBackListener;
import com.ixvivel.okhttputils.request.BaseRequest;
import com.ixvivel.trlc.ui.ActivityJump;
import com.ts.frescouse.utils.FrescoUtils;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The frame every screen shares: a title bar above the content that setContentViewRes fills, a
 * loading view, the upload bar, and the routing of a server reply by request id: code 200 to
 * handleJson, 400 to handleResult400, a network failure to handleNetErr, and then onAfter.
 */
public abstract class BaseActivity extends FragmentActivity implements CallBackListener, View.OnClickListener {
    protected TRLCApplication app;
    protected SPHelper spHelper;
    protected FrescoUtils fBitmap;
    /** One slot per request id: true while that request is out. */
    protected boolean[] isRequesting = new boolean[10];

    protected View viewBase;
    protected View titleLayout;
    protected TextView titleText;
    protected ImageView titleIvLeft, titleIvRight;
    protected ViewGroup vgContentLayout;
    /** The empty-list hint; null until initHintView. */
    protected TextView tvHint;
    private View loadingView;

    /** The running upload's bar, and what keeps it current. */
    protected ViewGroup vgSuspendLayout;
    private TextView tvSuspend;
    /**
     * Any registered action other than progress hides the bar, so success, error and status update
     * all end with it gone. A progress intent without a percent extra shows 0%.
     */
    protected BroadcastReceiver receiverSuspendChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.ixvivel.trlcUPLOAD_VIDEO_PROGRESS".equals(intent.getAction())) {
                vgSuspendLayout.setVisibility(View.VISIBLE);
                tvSuspend.setText("上传中 " + intent.getIntExtra("percent", 0) + "%");
            } else {
                vgSuspendLayout.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast needs TRLCApplication to be the app's application class. fBitmap is the one
        // FrescoUtils that TRLCApplication builds in its onCreate.
        app = (TRLCApplication) getApplication();
        spHelper = SPHelper.make(this);
        fBitmap = app.fbitmap;
        // The base layout has to be set before any findViewById below. A subclass layout goes
        // inside vgContentLayout through setContentViewRes instead of replacing this one.
        setContentView(R.layout.act_base_layout);
        viewBase = findViewById(R.id.viewBase);
        titleLayout = findViewById(R.id.titleLayout);
        titleText = findViewById(R.id.titleText);
        titleIvLeft = findViewById(R.id.titleIvLeft);
        titleIvRight = findViewById(R.id.titleIvRight);
        vgContentLayout = findViewById(R.id.vgContentLayout);
        loadingView = findViewById(R.id.base_loading);
        vgSuspendLayout = findViewById(R.id.base_suspend_layout);
        tvSuspend = findViewById(R.id.base_suspend_tv);
        titleIvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBackAction();
            }
        });
        vgSuspendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityJump.toMVUploadManage(BaseActivity.this, null);
            }
        });
        IntentFilter filter = new IntentFilter("com.ixvivel.trlcUPLOAD_VIDEO_PROGRESS");
        filter.addAction("com.ixvivel.trlcUPLOAD_VIDEO_SUCCESS");
        filter.addAction("com.ixvivel.trlcUPLOAD_VIDEO_ERR");
        filter.addAction("com.ixvivel.trlcUPLOAD_VIDEO_STATUS_UPDATE_SUCCESS");
        // The receiver stays registered until onDestroy, so the bar keeps updating while another
        // screen covers this one.
        registerReceiver(receiverSuspendChanged, filter);
        // Both hooks run before the subclass inflates its own content, so views from that layout
        // cannot be found here yet.
        initVariable();
        setTitleViews();
    }

    protected abstract void initVariable();

    protected abstract void setTitleViews();

    protected abstract void setViews();

    protected void setContentViewRes(int layoutId) {
        // attachToRoot true adds the inflated views straight into vgContentLayout. Calling this
        // twice stacks both layouts inside it.
        LayoutInflater.from(this).inflate(layoutId, vgContentLayout, true);
    }

    /**
     * The generic return saves callers a cast; a wrong type fails with ClassCastException at the
     * call site.
     */
    public <T extends View> T find(int id) {
        return findViewById(id);
    }

    /**
     * The id must be in the current view tree; otherwise findViewById returns null and this throws
     * NullPointerException.
     */
    protected void click(int id) {
        findViewById(id).setOnClickListener(this);
    }

    protected void click(View view) {
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every view wired through click ends up here, so subclasses switch on the id in
        // doClickAction instead of overriding onClick.
        doClickAction(v.getId());
    }

    protected void doClickAction(int viewId) {
    }

    /**
     * The title bar's left icon runs this; a subclass overrides it to do something before, or
     * instead of, leaving.
     */
    protected void doBackAction() {
        finish();
    }

    protected void initHintView() {
        // A ViewStub can inflate only once and leaves the tree afterwards, so the null check keeps
        // a second call from looking up the stub again.
        if (tvHint == null) {
            tvHint = (TextView) ((ViewStub) findViewById(R.id.base_hint_stub)).inflate();
        }
    }

    protected void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    protected void dismissLoading() {
        loadingView.setVisibility(View.GONE);
    }

    protected void showToast(String msg) {
        ToastUtil.showToastShort(this, msg);
    }

    /** A toast with a warning icon beside the text. */
    protected void showToastIcon(String msg) {
        showToastIcon(this, msg);
    }

    /**
     * Static so that BaseFragment can use it with its host activity as the context. The cast needs
     * view_toast_icon's root to be a TextView, and it replaces the toast's default view.
     */
    static void showToastIcon(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.view_toast_icon, null);
        view.setText(msg);
        toast.setView(view);
        toast.show();
    }

    /** The reply's envelope, or null when the reply is not one. */
    static JsonBase parseReply(String response) {
        try {
            // Any exception from fastjson, such as one for malformed text, becomes null, and
            // onSuccess reports that with a toast.
            return JSONObject.parseObject(response, JsonBase.class);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onSuccess(String response, String url, boolean isFromCache, int id) {
        JsonBase jsonBase = parseReply(response);
        if (jsonBase == null) {
            showToast("数据解析错误");
        } else if (jsonBase.getCode() == 200) {
            // Only this branch passes the payload on. The id given when the request was made comes
            // back as which, so one screen can tell its requests apart.
            handleJson(jsonBase.getData(), id);
        } else if (jsonBase.getCode() == 400) {
            handleResult400(jsonBase.getMsg(), id);
        } else {
            // Any other code, for example 500, only shows the server's msg and calls no subclass
            // hook.
            showToast(jsonBase.getMsg());
        }
    }

    protected void handleJson(String json, int which) {
    }

    protected void handleResult400(String msg, int which) {
        showToast(msg);
    }

    @Override
    public void handleNetErr(Call call, Response response, Exception e, String url, boolean isFromCache, int which) {
        showToast("网络出错，请检查网络设置");
    }

    @Override
    public void onBefore(BaseRequest request, int id) {
    }

    @Override
    public void onAfter(String response, Call call, Response resp, Exception e, int id) {
        // Ids outside 0..9 are ignored instead of throwing. The loading view is hidden as each
        // request finishes, even if another one is still out.
        if (id >= 0 && id < isRequesting.length) {
            isRequesting[id] = false;
        }
        dismissLoading();
    }

    @Override
    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed, int id) {
    }

    @Override
    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed, int id) {
    }

    @Override
    public boolean disableListener() {
        return isFinishing();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every screen sets and clears the same flag. When one screen starts another, the old
        // onPause comes before the new onResume, so the flag ends up true.
        app.isRunning = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        app.isRunning = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(receiverSuspendChanged);
        } catch (IllegalArgumentException e) {
            // MVUploadManageActivity has already taken it off.
        }
    }
}
