/*
 * Handles push broadcasts by switching on the integer "action" extra. In one branch it
 * acknowledges the push through PushManager and parses the payload as JSON into a MessageBean. It
 * then stores the message for the logged-in user and alerts them in a way chosen by the
 * TRLCApplication running flags and MessageFragment.isMessageListing. In the other branch it saves
 * the delivered client id and, when logged in, starts UpLoadClientidService. State is shared
 * through TRLCApplication fields: isLogin, isRunning, isMainRunning, messageNews and userInfo.
 */
package com.ixvivel.trlc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;
import com.ixvivel.libs.tools.NotifyUtil;
import com.ixvivel.libs.tools.SPHelper;
import com.ixvivel.libs.tools.ZLog;
import com.ixvivel.trlc.LoadingActivity;
import com.ixvivel.trlc.R;
import com.ixvivel.trlc.TRLCApplication;
import com.ixvivel.trlc.bean.MessageBean;
import com.ixvivel.trlc.database.TMessageDao;
import com.ixvivel.trlc.service.UpLoadClientidService;
import com.ixvivel.trlc.tabfragment.MessageFragment;
import com.ixvivel.trlc.ui.DialogMsgShowActivity;

public class GeTuiPushReceiver extends BroadcastReceiver {
    private TRLCApplication app;
    /**
     * Guards the client-id branch so that it runs only once for this receiver object.
     */
    private boolean isUpload;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        app = (TRLCApplication) context.getApplicationContext();
        Bundle bundle = intent.getExtras();
        ZLog.e("getui push " + bundle.getInt("action"));
        switch (bundle.getInt("action")) {
            case 10001:
                byte[] payload = bundle.getByteArray("payload");
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");
                // The acknowledgement is sent before the login check, so a push is acknowledged
                // even when its message is then dropped; the result is only logged.
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                ZLog.d("第三方回执接口调用" + (result ? "成功" : "失败"));
                try {
                    // Messages are stored and shown only while a user is logged in; otherwise the
                    // payload is discarded after the acknowledgement.
                    if (app.isLogin&&null!=payload) {
                        String data = new String(payload);
                        ZLog.i("getui push data = " + data);
                        MessageBean msgBean = JSONObject.parseObject(data, MessageBean.class);
                        // serverid is replaced by the current time in milliseconds as a decimal
                        // string, whatever the payload carried.
                        msgBean.setServerid(System.currentTimeMillis() + "");
                        // userInfo must be set whenever isLogin is true, since the uid is read
                        // from it here.
                        msgBean.setUid(app.userInfo.getUid());
                        TMessageDao.getInstance(context.getApplicationContext()).insert(msgBean);
                            String msg=msgBean.getTitle();
                            if(TextUtils.isEmpty(msg)){
                                msg="你有一条新消息";
                            }
                            // 判断是否在运行
                            if(app.isRunning||app.isMainRunning){
                                // The list is already on screen, so the unread counter is not
                                // incremented in this case.
                                if(MessageFragment.isMessageListing){
                                    // 正在消息界面
                                    NotifyUtil.getInstance(context).sendNotityOnlySoundAndVibrate();
                                }else{
                                    // On the home screen the message is also shown in a dialog
                                    // activity, carrying type, text and link extras.
                                    if(app.isMainRunning){
                                        // 首页
                                        Intent intent1 = new Intent(context, DialogMsgShowActivity.class);
                                        // FLAG_ACTIVITY_NEW_TASK is required to start an activity
                                        // from a receiver's non-Activity context.
                                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent1.putExtra("type", msgBean.getType());
                                        intent1.putExtra("msg",msg);
                                        intent1.putExtra("link", msgBean.getLink());
                                        context.startActivity(intent1);
                                        NotifyUtil.getInstance(context).sendNotityOnlySoundAndVibrate();
                                    }else{
                                        // 其他界面
                                        NotifyUtil.getInstance(context).sendNotityOnlySoundAndVibrate();
                                    }
                                    // The unread count is kept both in memory and under
                                    // "message_news_number" in shared preferences, so both must be
                                    // updated together.
                                    app.messageNews++;
                                    SPHelper.make(context).setIntData("message_news_number", app.messageNews);
                                }
                            }else{
                                // Tapping the notification opens LoadingActivity with
                                // showMessageFrag set to true, titled with the app name and
                                // showing the message text.
                                Intent intent1 = new Intent(context, LoadingActivity.class);
                                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent1.putExtra("showMessageFrag", true);
                                NotifyUtil.getInstance(context).sendNotity(intent1, context.getResources().getString(R.string.app_name), msg);
                                app.messageNews++;
                                SPHelper.make(context).setIntData("message_news_number", app.messageNews);
                            }
                            // Both broadcasts are sent in every logged-in case, including when
                            // only sound was played.
                            context.sendBroadcast(new Intent("intent_action_message_news_tianranliangcang"));
                            context.sendBroadcast(new Intent("intent_action_refresh_news_tianranliangcang"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10002:
                if (!isUpload) {
                    isUpload=true;
                    if(app.isLogin){
                        context.startService(new Intent(context,UpLoadClientidService.class));
                    }
                    // The client id is saved even when no user is logged in; UpLoadClientidService
                    // reads this key first and falls back to PushManager when it is empty.
                    SPHelper.make(context).setStringData("clientid",bundle.getString("clientid"));
                }
                break;
            default:
                break;
        }
    }
}
