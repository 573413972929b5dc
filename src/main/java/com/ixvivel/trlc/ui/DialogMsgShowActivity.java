/*
 * An Activity shown as a message dialog that renders the HTML text passed in the launching Intent.
 * It adapts its two buttons to whether a link came with the message. Any button tap closes it with
 * a fade. Tapping OK when a link is present opens that link in APPWebActivity and uses up one
 * unread message from the application-wide counter.
 */
package com.ixvivel.trlc.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvivel.libs.tools.AnimUtil;
import com.ixvivel.libs.tools.NotifyUtil;
import com.ixvivel.libs.tools.PhoneParams;
import com.ixvivel.libs.tools.SPHelper;
import com.ixvivel.trlc.R;
import com.ixvivel.trlc.TRLCApplication;
import com.umeng.analytics.MobclickAgent;

public class DialogMsgShowActivity extends Activity implements View.OnClickListener {
	private TRLCApplication app;
	
	private String type, msg, link;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_prompt_ybz_layout);
		app = (TRLCApplication) getApplicationContext();
		
		Window window = this.getWindow();
		WindowManager.LayoutParams wml = window.getAttributes();
		wml.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The width is four fifths of the screen width. For example, 1080 px gives 1080*4/5f = 864
		// px, cast to int.
		wml.width = (int) ((PhoneParams.getInstance(this).screenWidth * 4) / 5f);

		TextView dialog_prompt_tv_msg = findViewById(R.id.dialog_prompt_tv_msg);
		TextView dialog_prompt_btn_ok = findViewById(R.id.dialog_prompt_btn_ok);
		TextView dialog_prompt_btn_cancel = findViewById(R.id.dialog_prompt_btn_cancel);

		dialog_prompt_btn_ok.setOnClickListener(this);
		dialog_prompt_btn_cancel.setOnClickListener(this);

		type = getIntent().getStringExtra("type");
		msg = getIntent().getStringExtra("msg");
		link = getIntent().getStringExtra("link");
		
		dialog_prompt_tv_msg.setText(Html.fromHtml(msg));
		// Only the "image-text" and "text" types change the buttons; any other type keeps the
		// layout defaults. Without a link only OK stays visible. With a link, OK becomes "查看" and
		// cancel becomes "确定".
		if ("image-text".equals(type) || "text".equals(type)) {
			if (TextUtils.isEmpty(link)) {
				dialog_prompt_btn_cancel.setVisibility(View.GONE);
			}else{
				dialog_prompt_btn_ok.setText("查看");
				dialog_prompt_btn_cancel.setText("确定");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_prompt_btn_ok:
			if (!TextUtils.isEmpty(link)) {
				ActivityJump.toAppWebActivity(this, link, null);
				//处理未读信息数
				if (app.messageNews > 0) {
					// The counter is checked above zero first, so it never goes negative. The new
					// value is saved under "message_news_number" and notifications are cleared
					// before the broadcast tells the message centre to refresh.
					app.messageNews--;
					SPHelper.make(this).setIntData("message_news_number", app.messageNews);
					NotifyUtil.getInstance(this).clear();
					sendBroadcast(new Intent("intent_action_message_news_tianranliangcang"));//发广播通知更新信息中心未读条数
				}
			}
			break;
		}
		
		// Every click ends here and closes the dialog, including cancel and OK without a link.
		finish();
		AnimUtil.alphaInAndOut(this);
	}
}
