/*
 * Shows an upgrade prompt built from a VersionBean in the launching Intent and, when the user
 * accepts, hands the download details to UpdateService. onCreate fills the version field that
 * onClick later reads. The dialog's buttons rely on onCreate having run to its end.
 */
package com.ixvivel.trlc.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.ixvivel.libs.tools.DialogUtil;
import com.ixvivel.libs.tools.SDCardHelper;
import com.ixvivel.libs.tools.SPHelper;
import com.ixvivel.libs.tools.ToastUtil;
import com.ixvivel.trlc.R;
import com.ixvivel.trlc.bean.VersionBean;
import com.ixvivel.trlc.service.UpdateService;

public class UpdateDialogActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		VersionBean versionBean = (VersionBean) getIntent().getSerializableExtra("version");
		// A missing bean ends the activity with a toast before any dialog is shown.
		if (versionBean == null) {
			ToastUtil.showToastShort(this, "升级信息获取失败，请稍后重试");
			finish();
			return;
		}

		// Carriage returns are stripped, so "\r\n" line breaks in the message become plain "\n".
		final String textString = versionBean.getMsg().replaceAll("\r", "");

		//0代表可更新  1代表强制必须更新
		if (versionBean.getConstraint() == 1) {
			// A forced update passes null instead of "稍后再说" as the second button text, and resets
			// "lastUpdateTime" to 0.
			DialogUtil.showDialog(this, "升级提示", textString, "立即更新", null, this, false, true);
			SPHelper.make(this).setLongData("lastUpdateTime", 0L);
		} else {
			DialogUtil.showDialog(this, "升级提示", textString, "立即更新", "稍后再说", this, false, true);
		}

		version = versionBean;
	}

	private VersionBean version;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.dialog_prompt_btn_cancel:
			DialogUtil.cancelDialog();
			finish();
			break;
		case R.id.dialog_prompt_btn_ok:
			// Without external storage the activity stays open with a toast, so the user can tap
			// again.
			if (SDCardHelper.isSDCardAvailable()) {
				Bundle b = new Bundle();
				b.putString("requestUrl", version.getDownload_url());
				// The APK is saved in a "jky" folder at the external storage root, and its size is
				// passed from the bean as an int.
				b.putString("savePath", Environment.getExternalStorageDirectory().toString() + "/jky/");
				b.putString("saveName", version.getApk_name());
				b.putInt("apkSize", version.getSize());

				Intent updateServiceIntent = new Intent(getApplicationContext(), UpdateService.class);
				updateServiceIntent.putExtras(b);
				startService(updateServiceIntent);
				finish();
			} else {
				ToastUtil.showToastShort(this, "升级失败，内存卡不可用");
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before super.onDestroy so it does not outlive this activity's
		// window.
		DialogUtil.cancelDialog();
		super.onDestroy();
	}
}
