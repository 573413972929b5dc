/*
 * Gives fragments the same frame and reply routing as BaseActivity, tied to the fragment
 * lifecycle. onAttach keeps the host activity and the application's objects. onCreateView inflates
 * the shared layout, resets tvHint, and calls initVariable and then setTitleViews before returning
 * the view. Lookups go through fragmentView, so they see only this fragment's views. There is no
 * upload bar receiver here, and app.isRunning is left alone.
 */
package com.ixvivel.trlc;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivel.libs.tools.SPHelper;
import com.ixvivel.libs.tools.ToastUtil;
import com.ixvivel.okhttputils.bean.JsonBase;
import com.ixvivel.okhttputils.callback.CallBackListener;
import com.ixvivel.okhttputils.request.BaseRequest;
import com.ts.frescouse.utils.FrescoUtils;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The fragments' frame, as BaseActivity's: a title bar above the content that setContentViewRes
 * fills, and a server reply routed by request id.
 */
public abstract class BaseFragment extends Fragment implements CallBackListener, View.OnClickListener {
    protected TRLCApplication app;
    protected SPHelper spHelper;
    protected FrescoUtils fBitmap;
    protected Activity mActivity;
    protected boolean[] isRequesting = new boolean[10];

    protected View fragmentView;
    protected View titleLayout;
    protected TextView titleText;
    protected ImageView titleIvLeft, titleIvRight;
    protected ViewGroup vgContentLayout;
    protected TextView tvHint;
    private View loadingView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast needs an Activity as host. mActivity is the context for inflating and toasts,
        // so those calls need the fragment attached.
        mActivity = (Activity) context;
        app = (TRLCApplication) context.getApplicationContext();
        spHelper = SPHelper.make(context);
        fBitmap = app.fbitmap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        fragmentView = inflater.inflate(R.layout.act_base_layout, container, false);
        titleLayout = fragmentView.findViewById(R.id.titleLayout);
        titleText = fragmentView.findViewById(R.id.titleText);
        titleIvLeft = fragmentView.findViewById(R.id.titleIvLeft);
        titleIvRight = fragmentView.findViewById(R.id.titleIvRight);
        vgContentLayout = fragmentView.findViewById(R.id.vgContentLayout);
        loadingView = fragmentView.findViewById(R.id.base_loading);
        // A fragment can get a new view after its old one is destroyed, for example when it
        // returns from the back stack. The old hint belongs to the discarded tree, so clearing it
        // lets initHintView inflate the new stub.
        tvHint = null;
        initVariable();
        setTitleViews();
        return fragmentView;
    }

    protected abstract void initVariable();

    protected abstract void setTitleViews();

    protected abstract void setViews();

    protected void setContentViewRes(int layoutId) {
        LayoutInflater.from(mActivity).inflate(layoutId, vgContentLayout, true);
    }

    public <T extends View> T find(int id) {
        // Searches only this fragment's view, so the same id in another fragment or in the
        // activity is not matched. Before onCreateView sets fragmentView, this throws
        // NullPointerException.
        return fragmentView.findViewById(id);
    }

    protected void click(int id) {
        find(id).setOnClickListener(this);
    }

    protected void click(View view) {
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        doClickAction(v.getId());
    }

    protected void doClickAction(int viewId) {
    }

    protected void initHintView() {
        if (tvHint == null) {
            tvHint = (TextView) ((ViewStub) find(R.id.base_hint_stub)).inflate();
        }
    }

    protected void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    protected void dismissLoading() {
        loadingView.setVisibility(View.GONE);
    }

    protected void showToast(String msg) {
        ToastUtil.showToastShort(mActivity, msg);
    }

    protected void showToastIcon(String msg) {
        // Reuses the activity's static helper, so activities and fragments show the same icon
        // toast.
        BaseActivity.showToastIcon(mActivity, msg);
    }

    @Override
    public void onSuccess(String response, String url, boolean isFromCache, int id) {
        // Same parsing and routing as BaseActivity.onSuccess, so any change to the reply rules has
        // to be made in both.
        JsonBase jsonBase = BaseActivity.parseReply(response);
        if (jsonBase == null) {
            showToast("数据解析错误");
        } else if (jsonBase.getCode() == 200) {
            handleJson(jsonBase.getData(), id);
        } else if (jsonBase.getCode() == 400) {
            handleResult400(jsonBase.getMsg(), id);
        } else {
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
        // True before onCreateView has run, or once the fragment is no longer added to an
        // activity.
        return !isAdded() || fragmentView == null;
    }
}
