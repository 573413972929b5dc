/*
 * Static helpers that each build an explicit Intent for one screen, put that screen's data under
 * fixed string keys, and start it from the given Activity. Methods that call
 * startActivityForResult send the outcome back to the caller's own onActivityResult. The other
 * methods start the screen and return nothing. The extra keys here form the contract with each
 * target screen, so renaming a key on one side breaks the other.
 */
package com.ixvivel.trlc.ui;

import android.app.Activity;
import android.content.Intent;

import com.ixvivel.libs.tools.TimeUtil;
import com.ixvivel.trlc.LoadingActivity;
import com.ixvivel.trlc.MainActivity;
import com.ixvivel.trlc.bean.discovery.VideoChannel;
import com.ixvivel.trlc.ui.account.PhoneLoginActivity;
import com.ixvivel.trlc.ui.discovery.VideoDetailActivity;
import com.ixvivel.trlc.ui.discovery.VideoListActivity;
import com.ixvivel.trlc.ui.discovery.VideoSearchActivity;
import com.ixvivel.trlc.ui.record.MVUploadManageActivity;
import com.ixvivel.trlc.ui.record.RecordActivity;
import com.ixvivel.trlc.ui.record.SelectFrontCoverActivity;
import com.ixvivel.trlc.ui.record.VideoPreviewActivity;
import com.ixvivel.trlc.ui.record.VideoTagActivity;

public class ActivityJump {

	public static void toLoadingAndLogin(Activity mActivity, boolean islogin) {
		Intent intent = new Intent(mActivity, LoadingActivity.class);
		intent.putExtra("islogin", islogin);
		mActivity.startActivity(intent);
	}

	public static void toPhoneLogin(Activity mActivity) {
		mActivity.startActivity(new Intent(mActivity, PhoneLoginActivity.class));
	}

	/**
	 * The tab index goes out as a plain int extra with no range check here.
	 */
	public static void toMain(Activity mActivity, int tabPosition) {
		Intent intent = new Intent(mActivity, MainActivity.class);
		intent.putExtra("tabPosition", tabPosition);
		mActivity.startActivity(intent);
	}

	/**
	 * A null title is passed through as is; DialogMsgShowActivity calls this with null.
	 */
	public static void toAppWebActivity(Activity mActivity, String url, String titleString) {
		Intent it = new Intent(mActivity, APPWebActivity.class);
		it.putExtra("link", url);
		it.putExtra("title", titleString);
		mActivity.startActivity(it);
	}

	public static void toVideoDetail(Activity mActivity, String id, String title, String type,
									 String videourl, String video_cover, String weburl, int duration,
									 String tag, String resolution) {
		// When TimeUtil.invalidClickInterval(500) returns true, the method returns before building
		// anything, so that call starts no detail screen.
		if (TimeUtil.invalidClickInterval(500)) {
			return;
		}
		Intent it = new Intent(mActivity, VideoDetailActivity.class);
		it.putExtra("id", id);
		it.putExtra("title", title);
		it.putExtra("type", type);
		it.putExtra("video_url", videourl);
		it.putExtra("video_cover", video_cover);
		it.putExtra("web_url", weburl);
		it.putExtra("duration", duration);
		it.putExtra("tag", tag);
		it.putExtra("resolution", resolution);
		// Request code 100 is the same fixed code used by toSelectFrontCover and toVideoTag, so a
		// caller's onActivityResult sees 100 for any of the three.
		mActivity.startActivityForResult(it, 100);
	}

	public static void toVideoList(Activity mActivity, VideoChannel videoChannel) {
		Intent it = new Intent(mActivity, VideoListActivity.class);
		// The VideoChannel object travels as an extra, so it must be a type Intent.putExtra
		// accepts, such as Serializable or Parcelable.
		it.putExtra("videoChannel", videoChannel);
		mActivity.startActivity(it);
	}

	public static void toVideoSearch(Activity mActivity) {
		Intent it = new Intent(mActivity, VideoSearchActivity.class);
		mActivity.startActivity(it);
	}

	public static void toVideoRecord(Activity mActivity, String tag) {
		Intent intent = new Intent(mActivity, RecordActivity.class);
		intent.putExtra("tag", tag);
		mActivity.startActivity(intent);
	}

	public static void toSelectFrontCover(Activity mActivity, String videoPath, String md5, String tag) {
		Intent intent = new Intent(mActivity, SelectFrontCoverActivity.class);
		// The video path goes under the key "output", the same key toVideoPreview uses for its
		// file path.
		intent.putExtra("output", videoPath);
		intent.putExtra("md5", md5);
		intent.putExtra("tag", tag);
		mActivity.startActivityForResult(intent, 100);
	}

	public static void toVideoTag(Activity mActivity, String tag) {
		Intent intent = new Intent(mActivity, VideoTagActivity.class);
		intent.putExtra("tag", tag);
		mActivity.startActivityForResult(intent, 100);
	}

	/**
	 * Unlike the other helpers that return a result, this one takes its request code from the
	 * caller.
	 */
	public static void toVideoPreview(Activity mActivity, String filePath, String tagsString, int requestCode) {
		Intent intent = new Intent(mActivity, VideoPreviewActivity.class);
		intent.putExtra("output", filePath);
		intent.putExtra("tag", tagsString);
		mActivity.startActivityForResult(intent, requestCode);
	}

	public static void toMVUploadManage(Activity mActivity, String recordPath) {
		Intent intent = new Intent(mActivity, MVUploadManageActivity.class);
		// The recording path is stored under the key "fliePath" exactly as spelled; the receiving
		// screen must read that same key.
		intent.putExtra("fliePath", recordPath);
		mActivity.startActivity(intent);
	}

	/** 跳转到APP里的webActivity */
	public static void toAppWebview(Activity mActivity, String url, String titleString) {
		// Builds the same Intent, with the same "link" and "title" extras, as toAppWebActivity.
		Intent it = new Intent(mActivity, APPWebActivity.class);
		it.putExtra("link", url);
		it.putExtra("title", titleString);
		mActivity.startActivity(it);
	}

}
