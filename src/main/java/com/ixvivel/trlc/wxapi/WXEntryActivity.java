/*
 * Receives the WeChat SDK's callbacks for login authorization and sharing, which arrive as intents
 * in onCreate and onNewIntent, and dispatches them in onResp by error code and response type. A
 * successful auth is either broadcast for a pay check or posted to the backend for login. The
 * login response comes back through handleJson with tag 0, and onAfter finishes the activity once
 * the request completes. Share results are reported to the ShareCallBack singleton. onDestroy
 * resets the shared app id to the login id and closes LoadingActivity after a successful login.
 */
package com.ixvivel.trlc.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;
import com.ixvivel.libs.share.ShareCallBack;
import com.ixvivel.libs.share.ShareConstant;
import com.ixvivel.libs.tools.ToastUtil;
import com.ixvivel.libs.tools.ZLog;
import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.utils.OkHttpUtils;
import com.ixvivel.trlc.BaseActivity;
import com.ixvivel.trlc.LoadingActivity;
import com.ixvivel.trlc.bean.UserInfo;
import com.ixvivel.trlc.ui.ActivityJump;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import okhttp3.Call;
import okhttp3.Response;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	private static final int RETURN_MSG_TYPE_LOGIN = 1;
	private static final int RETURN_MSG_TYPE_SHARE = 2;

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The app id comes from ShareConstant when the activity is created; whether it equals the
		// pay id decides which login branch onResp takes.
		api = WXAPIFactory.createWXAPI(this, ShareConstant.getInstance(app).getWXAppid(), false);
		api.registerApp(ShareConstant.getInstance(app).getWXAppid());
		// Parses the launching intent and calls onReq or onResp on this instance.
		api.handleIntent(this.getIntent(), this);
		// 透明背景
		viewBase.setBackgroundResource(android.R.color.transparent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current when the activity is reused; the new intent is then
		// dispatched like the first.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		req.getType();
	}

	@Override
	public void onResp(BaseResp resp) {
		ZLog.e("resp.errCode = " + resp.errCode);
		// The denied, cancel, share-success and default branches finish at once, while a backend
		// login finishes later, from handleJson or onAfter.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			showToast("认证失败");
			ShareCallBack.getInstance().CallBackErr();
			finish();
			break;
		case BaseResp.ErrCode.ERR_OK:
			switch (resp.getType()) {
			case RETURN_MSG_TYPE_LOGIN:
				// When the shared id is the pay app id, the auth code goes to a receiver of this
				// action for payment checking instead of logging in.
				if (WXPayUtil.WX_APP_ID.equals(ShareConstant.getInstance(app).getWXAppid())) {
					// 支付用的应用号：把微信返回的code广播出去做支付校验
					Intent intent = new Intent("intent_action_weixin_check_pay_tianranliangcang");
					intent.putExtra("code", ((SendAuth.Resp) resp).code);
					sendBroadcast(intent);
					this.finish();
				} else {
					// The activity stays open while the request runs.
					sendRequest4Login(((SendAuth.Resp) resp).code);
				}
				break;
			case RETURN_MSG_TYPE_SHARE:
				// 微信发送内容成功回调 分享成功
				showToast("微信分享成功");
				ShareCallBack.getInstance().CallBackSucceed();
				finish();
				break;
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			if (resp.getType() == RETURN_MSG_TYPE_LOGIN) {
				// "用户取消"
				showToast("授权已取消");
			} else if (resp.getType() == RETURN_MSG_TYPE_SHARE) {
				// "用户取消"
				showToast("分享已取消");
				// A cancelled login only shows a toast; a cancelled share also reports failure to
				// ShareCallBack.
				ShareCallBack.getInstance().CallBackErr();
			}
			finish();
			break;
		default:
			showToast("授权失败");
			ZLog.e("微信分享授权失败:" + resp.errCode);
			ShareCallBack.getInstance().CallBackErr();
			finish();
			break;
		}
	}

	@Override
	protected void initVariable() {

	}

	@Override
	protected void setTitleViews() {
		titleLayout.setVisibility(View.GONE);
	}

	@Override
	protected void setViews() {

	}

	@Override
	protected void handleJson(String result, int tag) {
		super.handleJson(result, tag);
		switch (tag) {
		// Tag 0 matches the id passed to the post in sendRequest4Login.
		case 0:
			ToastUtil.showToastShort(this,"登录成功");
			app.isLogin = true;
			// The user is stored both in app memory and in preferences under isLogin and userinfo.
			app.userInfo = JSONObject.parseObject(result,UserInfo.class);
			spHelper.setBooleanData("isLogin",true);
			spHelper.setStringData("userinfo",result);
			ActivityJump.toMain(this,0);
			finish();
			break;
		}
	}
	protected void handleResult400(String result,int tag) {
		showToastIcon(result);
	}

	@Override
	public void onAfter(String str, Call call, Response response, Exception e, int id) {
		super.onAfter(str, call, response, e, id);
		// Runs after the request ends, whether it succeeded or failed, unless handleJson already
		// finished the activity.
		if(!isFinishing()){
			finish();
		}
	}


	/**
	 * 发送登录请求
	 *
	 * @param code
	 */
	private void sendRequest4Login(String code) {
		// isRequesting[0] blocks a second login post while one is pending.
		if(isRequesting[0]){
			showToast("正在登录，请稍后");
			return;
		}
		isRequesting[0]=true;
		showLoading();
		RequestParams requestParams = new RequestParams();
		requestParams.put("code", code);
		// The client id comes from preferences and falls back to the push SDK; it is sent only
		// when non-empty.
		String cid = spHelper.getStringData("clientid", "");
		if (TextUtils.isEmpty(cid)) {
			cid = PushManager.getInstance().getClientid(this);
		}
		if (!TextUtils.isEmpty(cid)) {
			requestParams.put("client_id", cid);
		}
		// Signing happens after every field is added, so any new parameter must be put before this
		// call.
		requestParams = OkHttpUtils.customSignRequestParamsTRLC(requestParams);
		OkHttpUtils.postCustomFixedParams("https://api.example/v1/login/wechat", requestParams, 0, this);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A tap during a pending login only shows the waiting hint.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if(isRequesting[0]){
				showToast("正在登录，请稍后");
			}
		}
		return super.onTouchEvent(event);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Restores the login app id so the next auth is treated as a login unless the pay id is
		// set again.
		ShareConstant.getInstance(app).setWXAppid("WX_LOGIN_APP_ID");
		// LoadingActivity is closed only when a login has succeeded.
		if(LoadingActivity.instance!=null&&!LoadingActivity.instance.isFinishing()&&app.isLogin){
			LoadingActivity.instance.finish();
		}
	}

}
