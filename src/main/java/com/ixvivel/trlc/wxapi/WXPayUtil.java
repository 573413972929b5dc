/*
 * Wraps a WeChat API instance registered with the pay app id in a lazily created singleton,
 * offering install and version checks and launching payments. wxPay fills a PayReq with the
 * partner id, a random 32-character nonce and a timestamp in seconds, then signs it with getSign
 * before sending it.
 */
package com.ixvivel.trlc.wxapi;

import android.content.Context;
import android.text.TextUtils;

import com.ixvivel.libs.tools.ToastUtil;
import com.ixvivel.libs.tools.ZLog;
import com.ixvivel.okhttputils.encrypt.JKYMD5Util;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Locale;
import java.util.Random;

/**
 * 微信付款帮助类
 */
public class WXPayUtil {

	/**
	 * Public and mutable; WXEntryActivity compares it with ShareConstant's app id to send auth
	 * codes to the pay check.
	 */
	public static String WX_APP_ID = "WX_PAY_APP_ID";
	private static WXPayUtil instance;

	private final String pay_apikey = "1";
	private final String pay_partnerid = "WX_PARTNER_ID";

	private static Context context = null;
	private IWXAPI api;

	private static final int TIMELINE_SUPPORTED_VERSION = 553779201; // 微信版本

	public static WXPayUtil getInstance(Context newContext) {
		// The static context is replaced on every call and used by later toasts, but api keeps the
		// context from the first call only.
		context = newContext;
		if (instance == null) {
			instance = new WXPayUtil();
		}
		return instance;
	}

	private WXPayUtil() {
		api = WXAPIFactory.createWXAPI(context, null);
		api.registerApp(WX_APP_ID);
	}

	/**
	 * 是否安装了微信
	 * 
	 * @return
	 */
	public boolean isInstall() {
		return api.isWXAppInstalled();
	}
	/**
	 * 是否支持分享或者登录微信
	 * @return
	 */
	public boolean supportWXShare(){
		return isInstall()&&api.isWXAppSupportAPI();
	}
	public void startWeixin(){
		api.openWXApp();
	}
	/**
	 * 判断微信版本是否支持分享到朋友圈
	 * 
	 * @return
	 */
	public boolean supportWXFriend() {
		// The version check passes when the installed client's API level is at least the threshold
		// constant.
		return supportWXShare() && (api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION);
	}

	/**
	 * 构造交易标识
	 * 
	 * @param type
	 * @return
	 */

	public String buildTransaction(final String type) {
		// For example, type "img" at 1000 ms gives "img1000", while a null type gives "1000".
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * 启动微信支付平台付款。
	 * 
	 * @param prepayid
	 *            支付平台返回的预付款单号码
	 * @param timeStamp
	 *            时间戳。不传为当前时间
	 * @return
	 */
	public boolean wxPay(String prepayid, String timeStamp) {
		if (!isInstall()) {
			ToastUtil.showToastShort(context,"您还未安装微信客户端，无法进行微信支付，请下载最新版微信客户端");
			return false;
		} else {
			PayReq req = new PayReq();
			req.appId = WX_APP_ID;
			req.partnerId = pay_partnerid;
			req.prepayId = prepayid;
			req.packageValue = "Sign=WXPay";
			req.nonceStr = getCharAndNumr();
			if (TextUtils.isEmpty(timeStamp)) {
				// Converted to seconds, so 123456789 ms gives "123456".
				req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
			} else {
				req.timeStamp = timeStamp;
			}
			// The sign is set last because it covers the nonce and timestamp filled in above.
			req.sign = getSign(req);
			api.sendReq(req);// 启动微信支付界面
			return true;
		}
	}

	/**
	 * 将参数进行签名
	 * 
	 * @param req
	 * @return
	 */
	private String getSign(PayReq req) {
		// The fields are joined in alphabetical key order with the key appended last, and the MD5
		// is uppercased; changing the order or any value changes the signature.
		String stringA = "appid=" + WX_APP_ID + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue + "&partnerid="
				+ req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp;
		String stringSignTemp = stringA + "&key=" + pay_apikey;
		String s = JKYMD5Util.getMD5(stringSignTemp).toUpperCase(Locale.getDefault());
		ZLog.i("sign = " + s);
		return s;
	}
	/**
	 * 生成32位数字和字母相结合的随机字符串
	 * 
	 * @return
	 */
	private String getCharAndNumr() {
		String val = "";
		Random random = new Random();
		// Each position has an even chance of a letter (base 65 or 97 plus 0–25, so 97+2 gives
		// 'c') or a digit from 0 to 9.
		for (int i = 0; i < 32; i++) {
			String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num";

			if ("char".equalsIgnoreCase(charOrNum)) {
				int choice = random.nextInt(2) % 2 == 0 ? 65 : 97;
				val += (char) (choice + random.nextInt(26));
			} else if ("num".equalsIgnoreCase(charOrNum)) {
				val += String.valueOf(random.nextInt(10));
			}
		}
		return val;
	}

}
