package com.ixvivel.libs.share;

/**
 * Stand-in for the maker's share library (not served by any registry): hands the result of a share
 * or sign-in on to whoever registered for it, once.
 */
public class ShareCallBack {
    public interface Listener {
        void onSucceed();

        void onErr();
    }

    private static final ShareCallBack instance = new ShareCallBack();
    private Listener listener;

    public static ShareCallBack getInstance() {
        return instance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void CallBackSucceed() {
        Listener l = take();
        if (l != null) {
            l.onSucceed();
        }
    }

    public void CallBackErr() {
        Listener l = take();
        if (l != null) {
            l.onErr();
        }
    }

    private Listener take() {
        Listener l = listener;
        listener = null;
        return l;
    }
}
