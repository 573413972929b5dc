/*
 * Logs a user in with a phone number and an SMS code. The "get code" tap validates the number,
 * starts a 60-second countdown on the button and posts a code request tagged 1. The OK tap
 * validates both fields and posts a login request tagged 0. Replies return through handleJson,
 * handleResult400 and handleNetErr with that tag, and errors on the code request cut the countdown
 * short. A successful login stores the user state, opens the main screen, and closes both this
 * screen and any live LoadingActivity.
 */
package com.ixvivel.trlc.ui.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;
import com.ixvivel.libs.tools.Utils;
import com.ixvivel.libs.views.ClearEditText;
import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.utils.OkHttpUtils;
import com.ixvivel.trlc.BaseActivity;
import com.ixvivel.trlc.LoadingActivity;
import com.ixvivel.trlc.R;
import com.ixvivel.trlc.bean.UserInfo;
import com.ixvivel.trlc.ui.ActivityJump;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

public class PhoneLoginActivity extends BaseActivity {

	private String strPhone, strMsgCode;

	private ClearEditText edtPhone, edtMsgCode;
	private TextView tvGetMsgCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewRes(R.layout.act_login_layout);
		setViews();
	}

	@Override
	protected void initVariable() {

	}

	@Override
	protected void setTitleViews() {
		titleText.setText("手机登录");
		titleIvRight.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void setViews() {
		edtPhone = find(R.id.act_login_edt_phone);
		edtMsgCode = find(R.id.act_login_edt_msg_code);
		tvGetMsgCode = find(R.id.act_login_tv_get_msg_code);

		edtPhone.setClearOtherEditText(true, edtMsgCode);


		click(R.id.act_login_btn_ok);
		click(tvGetMsgCode);
	}

	@Override
	protected void doClickAction(int resId) {
		super.doClickAction(resId);
		switch (resId) {
			case R.id.act_login_tv_get_msg_code: //获取验证码
				strPhone = edtPhone.getText().toString().trim();
				if (TextUtils.isEmpty(strPhone)) {
					showToastIcon("请输入手机号码");
				} else if (!Utils.isMobileNO(strPhone)) {
					showToastIcon("手机号输入错误");
				} else {
					sendRequest4SendMsgCode();
				}
				break;
			case R.id.act_login_btn_ok:
				strPhone = edtPhone.getText().toString().trim();
				strMsgCode = edtMsgCode.getText().toString().trim();

				if (TextUtils.isEmpty(strPhone)) {
					showToastIcon("请输入手机号码");
				} else if (!Utils.isMobileNO(strPhone)) {
					showToastIcon("手机号输入错误");
				} else if (TextUtils.isEmpty(strMsgCode)) {
					showToastIcon("请输入验证码");
				} else {
					sendRequest4Login();
				}
				break;
		}
	}

	/**
	 * 发送登录数据给服务器
	 */
	private void sendRequest4Login() {
		// isRequesting comes from BaseActivity. Slot 0 guards login and slot 1 guards the code
		// request, matching the tags 0 and 1 passed to postCustomFixedParams.
		if (isRequesting[0]) {
			showToast("正在登录，请稍后");
			return;
		}
		isRequesting[0] = true;
		showLoading();

		RequestParams params = new RequestParams();

		params.put("mobile", strPhone);
		params.put("code", strMsgCode);

		//发送getui个推clientid到服务器，用于消息推送
		String cid = spHelper.getStringData("clientid", "");
		// The push client id is read from stored preferences first and requested from PushManager
		// only when that is empty. If both are empty, the request goes out without client_id.
		if (TextUtils.isEmpty(cid)) {// 如果cid为空，就再获取一次
			cid = PushManager.getInstance().getClientid(this);
		}
		if (!TextUtils.isEmpty(cid)) {
			params.put("client_id", cid);
		}

		// Signing returns the params object that is actually sent, so it must run after every put.
		params = OkHttpUtils.customSignRequestParamsTRLC(params);
		OkHttpUtils.postCustomFixedParams("https://api.example/v1/Login/mobile", params, 0, this);
	}

	/**
	 * 发送请求获取验证码
	 */
	private void sendRequest4SendMsgCode() {
		if (isRequesting[1])
			return;
		// The countdown starts before the request is sent, so the button is locked while the
		// request is in flight. A failure sets time to 0 to unlock it early.
		startTime(); // 开始60秒倒计时，倒计时结束后可以再次请求验证码
		isRequesting[1] = true;

		RequestParams params = new RequestParams();
		params.put("mobile", strPhone);
		params = OkHttpUtils.customSignRequestParamsTRLC(params);
		OkHttpUtils.postCustomFixedParams("https://api.example/v1/Login/sendcode", params, 1, this);
	}

	@Override
	protected void handleJson(String json, int which) {
		super.handleJson(json, which);

		// Tag 0 is the login reply. Any other tag is the code request, which only shows a success
		// toast.
		if (which == 0) {
			showToast("登录成功");
			/* 执行登录之后的操作 */
			app.isLogin = true;
			// The same JSON is parsed into app.userInfo and saved under "userinfo", so the copy in
			// memory and the stored copy match.
			app.userInfo = JSONObject.parseObject(json, UserInfo.class);
			spHelper.setBooleanData("isLogin", true);
			spHelper.setStringData("userinfo", json);

			// After opening main tab 0 and finishing, the method still records the login time in
			// whole seconds (12345678 ms is stored as "12345") and closes a LoadingActivity
			// instance that is still running.
			ActivityJump.toMain(PhoneLoginActivity.this, 0);
			PhoneLoginActivity.this.finish();

			// 设置登录状态时间，用来获取未读消息的开始时间
			spHelper.setStringData("last_logined_time_160", System.currentTimeMillis() / 1000 + "");

			//关闭闪屏页
			if (LoadingActivity.instance != null && !LoadingActivity.instance.isFinishing()) {
				LoadingActivity.instance.finish();
			}
		} else {
			showToast("发送成功");
		}
	}

	/**
	 * 请求返回400：
	 */
	@Override
	protected void handleResult400(String msg, int what) {
		showToastIcon(msg);
		// For the code request, a 400 sets time to 0, so the next timer tick shows "重新发送" and
		// re-enables the button instead of waiting the full minute.
		if (what == 1) {
			time = 0;
		}
	}

	@Override
	public void handleNetErr(Call call, Response response, Exception e, String url, boolean isFromCache, int which) {
		super.handleNetErr(call, response, e, url, isFromCache, which);
		// Network errors on the code request unlock the button in the same way as a 400.
		if (which == 1) {
			time = 0;
		}
	}

	// 是否正在倒计时，倒计时结束后可以重新请求验证码
	private boolean isStart;
	// 验证码重发计时器
	private int time;
	private Timer timer;

	private void startTime() {
		// isStart keeps a second tap from creating a second timer while one is counting.
		if (!isStart) {
			isStart = true;
			tvGetMsgCode.setEnabled(false);
			time = 60;
			// The Handler is created on the calling UI thread, so handleMessage updates views
			// there. The TimerTask only posts messages from the timer thread.
			final Handler myHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Trace: time starts at 60 and the first tick fires immediately, showing 59.
					// After 60 ticks time is 0, and the 61st tick shows "重新发送", cancels the timer
					// and re-enables the button.
					if (time > 0) {
						time--;
						tvGetMsgCode.setText(time + "秒后重获");
						tvGetMsgCode.setBackgroundResource(R.drawable.bg_cornor_2_gray);
					} else {
						tvGetMsgCode.setText("重新发送");
						tvGetMsgCode.setBackgroundResource(R.drawable.bg_cornor_2_green);
						try {
							isStart = false;
							timer.cancel();
							tvGetMsgCode.setEnabled(true);
						} catch (Exception e) {
						}
					}
				}
			};
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					myHandler.sendEmptyMessage(1);
				}
			}, 0, 1000);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops ticks from reaching the views of a destroyed activity. timer is null if
		// no code was ever requested.
		if (timer != null) {
			timer.cancel();
		}
	}
}
