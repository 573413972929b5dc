package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the GeTui push SDK, which can't be had here. It hands the app's push receiver what
 * the push service would: the client id once the SDK starts (action 10002), and each message
 * (action 10001) as a broadcast of {@value #ACTION} in the app's package.
 */
public class PushManager {
    public static final String ACTION = "com.igexin.sdk.action.PUSH_DATA";
    private static final PushManager instance = new PushManager();
    /** Each acknowledgement the app sent, as "taskid:messageid:actionid". */
    public final List<String> feedbacks = new ArrayList<>();
    private int messages;

    public static PushManager getInstance() {
        return instance;
    }

    /** Starts the SDK: the app's receiver is handed this install's client id. */
    public void initialize(Context context) {
        context.sendBroadcast(intent(context, 10002).putExtra("clientid", getClientid(context)));
    }

    /** An id made once per install. */
    public String getClientid(Context context) {
        SharedPreferences sp = context.getSharedPreferences("getui_push", Context.MODE_PRIVATE);
        String clientid = sp.getString("clientid", null);
        if (clientid == null) {
            clientid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("clientid", clientid).apply();
        }
        return clientid;
    }

    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        feedbacks.add(taskid + ":" + messageid + ":" + actionid);
        return true;
    }

    /** Delivers payload as a pushed message, as the push service would. */
    public void sendMessage(Context context, byte[] payload) {
        messages++;
        context.sendBroadcast(intent(context, 10001).putExtra("payload", payload)
                .putExtra("taskid", "task" + messages).putExtra("messageid", "msg" + messages));
    }

    private Intent intent(Context context, int action) {
        return new Intent(ACTION).setPackage(context.getPackageName()).putExtra("action", action);
    }
}
