package com.ixvivel.libs.tools;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixvivel.trlc.R;

/**
 * Stand-in for the maker's tools library (not served by any registry): one prompt dialog at a time,
 * drawn from the app's dialog_prompt_ybz_layout. A null cancel text hides that button; a press on
 * either button closes the dialog and then hands the button to the listener.
 */
public class DialogUtil {
    private static Dialog dialog;

    public static void showDialog(Activity activity, String msg, String okText, String cancelText,
                                  View.OnClickListener listener) {
        showDialog(activity, null, msg, okText, cancelText, listener, true, false);
    }

    public static void showDialog(Activity activity, String title, String msg, String okText, String cancelText,
                                  final View.OnClickListener listener, boolean cancelable, boolean showTitle) {
        cancelDialog();
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_prompt_ybz_layout);
        dialog.setCancelable(cancelable);
        TextView tvTitle = dialog.findViewById(R.id.dialog_prompt_tv_title);
        tvTitle.setVisibility(showTitle && !TextUtils.isEmpty(title) ? View.VISIBLE : View.GONE);
        tvTitle.setText(title);
        ((TextView) dialog.findViewById(R.id.dialog_prompt_tv_msg)).setText(msg);
        TextView ok = dialog.findViewById(R.id.dialog_prompt_btn_ok);
        TextView cancel = dialog.findViewById(R.id.dialog_prompt_btn_cancel);
        ok.setText(okText);
        if (cancelText == null) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setText(cancelText);
        }
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDialog();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        };
        ok.setOnClickListener(close);
        cancel.setOnClickListener(close);
        dialog.show();
    }

    public static void cancelDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
