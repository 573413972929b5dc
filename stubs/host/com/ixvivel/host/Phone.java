package com.ixvivel.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixvivel.okhttputils.utils.OkHttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part, for the app under Robolectric: what Android and the phone's other programs do
 * around the app. It starts the activities and services the app asks for, stacks the activities,
 * hands results back, runs the main looper on the wall clock, draws a frame each turn, plays any
 * video and plays the camera. The app's servers are the Backend stand-in, which it starts and
 * points okhttputils at. Its SD card is in.
 */
public class Phone {
    private static Backend backend;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final List<Entry> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** What the app asked of other programs (camera, installer, browser), oldest first. */
    public final List<Entry> outside = new ArrayList<>();
    private long lastStep = System.currentTimeMillis();
    private int startId;
    private final Set<View> prepared = new HashSet<>();

    /** An activity, with who started it for which result. */
    public static class Entry {
        public ActivityController<? extends Activity> controller;
        public Intent intent;
        Activity caller;
        int requestCode;
        boolean resumed;
    }

    public Phone() {
        synchronized (Phone.class) {
            if (backend == null) {
                try {
                    backend = Backend.start();
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        System.setProperty(OkHttpUtils.HOST_PROPERTY, backend.url());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    public static Backend backend() {
        return backend;
    }

    /** Starts the app's launcher activity, as a tap on its icon would. */
    public Activity launch() {
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public Activity launch(Intent intent) {
        app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        settle();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Runs the phone until nothing moves for a short while. */
    public void settle() {
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 150) {
            if (step()) {
                quietSince = System.currentTimeMillis();
            }
            pause(10);
        }
    }

    /** Runs the phone until the condition holds; fails after 10 seconds. */
    public void waitFor(String what, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; in front: " + top() + " " + texts());
            }
            step();
            pause(10);
        }
        settle();
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** One turn of the system: the clock, started services and activities, finished activities. */
    public boolean step() {
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, Math.max(0, now - lastStep))));
        lastStep = now;
        boolean moved = false;
        for (Intent intent; (intent = shadowApp.getNextStartedService()) != null; moved = true) {
            startService(intent);
        }
        for (Intent intent; (intent = shadowApp.getNextStoppedService()) != null; moved = true) {
            stopService(intent.getComponent().getClassName());
        }
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                stopService(name);
                moved = true;
            }
        }
        // The caller is the top at each start: an activity started from another's onCreate is
        // that activity's, not the one below.
        for (ShadowActivity.IntentForResult started; (started = next()) != null; moved = true) {
            startActivity(top(), started.intent, started.requestCode);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).controller.get().isFinishing()) {
                finish(stack.remove(i));
                moved = true;
            }
        }
        if (!stack.isEmpty() && !stack.get(stack.size() - 1).resumed) {
            stack.get(stack.size() - 1).controller.resume();
            stack.get(stack.size() - 1).resumed = true;
            moved = true;
        }
        shadowOf(Looper.getMainLooper()).idle();
        // A frame: drawing moves on what animates as it is drawn (scrolls, a pager's page change, image fades).
        for (View window : windows()) {
            Bitmap frame = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(frame));
            frame.recycle();
        }
        // The device plays any video address it is given: a video view on screen gets ready at once.
        for (View view : shown()) {
            ShadowVideoView video = view instanceof VideoView ? shadowOf((VideoView) view) : null;
            if (video != null && video.getVideoURIString() != null && video.getOnPreparedListener() != null && prepared.add(view)) {
                video.getOnPreparedListener().onPrepared(new MediaPlayer());
            }
        }
        return moved;
    }

    /** The next activity start the app asked for (Robolectric keeps each start in two lists). */
    private ShadowActivity.IntentForResult next() {
        ShadowActivity.IntentForResult started = shadowApp.getNextStartedActivityForResult();
        if (started != null) {
            shadowApp.getNextStartedActivity();
        }
        return started;
    }

    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            controller = Robolectric.buildService(load(name).asSubclass(Service.class), intent).create();
            services.put(name, controller);
        }
        controller.get().onStartCommand(intent, 0, ++startId);
    }

    private void stopService(String name) {
        ServiceController<? extends Service> controller = services.remove(name);
        if (controller != null) {
            controller.destroy();
        }
    }

    /** The service of that class while it runs, else null. */
    public Service service(Class<? extends Service> type) {
        ServiceController<? extends Service> controller = services.get(type.getName());
        return controller == null ? null : controller.get();
    }

    private void startActivity(Activity caller, Intent intent, int requestCode) {
        Entry entry = new Entry();
        entry.intent = intent;
        entry.caller = caller;
        entry.requestCode = requestCode;
        android.content.ComponentName component = intent.resolveActivity(app.getPackageManager());
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            outside.add(entry);
            System.out.println("phone: handed to another program: " + intent);
            return;
        }
        ActivityInfo info;
        try {
            info = app.getPackageManager().getActivityInfo(component, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Entry same = null;
        for (Entry e : stack) {
            if (e.controller.get().getClass().getName().equals(component.getClassName())) {
                same = e;
            }
        }
        boolean singleTop = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP && same != null && same == stack.get(stack.size() - 1);
        if (same != null && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || singleTop)) {
            while (stack.get(stack.size() - 1) != same) {
                finish(stack.remove(stack.size() - 1));
            }
            if (same.resumed) {
                same.controller.pause();
            }
            same.controller.newIntent(intent);
            same.controller.resume();
            same.resumed = true;
            return;
        }
        if (!stack.isEmpty() && stack.get(stack.size() - 1).resumed) {
            stack.get(stack.size() - 1).controller.pause();
            stack.get(stack.size() - 1).resumed = false;
        }
        entry.controller = Robolectric.buildActivity(load(component.getClassName()).asSubclass(Activity.class), intent);
        stack.add(entry);
        entry.controller.setup();
        entry.resumed = true;
    }

    private void finish(Entry entry) {
        if (entry.resumed) {
            entry.controller.pause();
        }
        entry.controller.stop().destroy();
        Activity finished = entry.controller.get();
        if (entry.caller != null && entry.requestCode >= 0 && !entry.caller.isDestroyed()) {
            shadowOf(entry.caller).callOnActivityResult(entry.requestCode,
                    shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        }
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answers the app's open camera request with file as the recording. */
    public void camera(File file) throws IOException {
        for (int i = outside.size() - 1; i >= 0; i--) {
            Entry request = outside.get(i);
            if (MediaStore.ACTION_VIDEO_CAPTURE.equals(request.intent.getAction())) {
                outside.remove(i);
                Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                OutputStream out = app.getContentResolver().openOutputStream(output);
                Files.copy(file.toPath(), out);
                try {
                    out.close();
                } catch (RuntimeException e) {
                    // Java 17 without --add-opens java.base/java.io: Robolectric cannot release the
                    // ParcelFileDescriptor; its unbuffered stream has already written every byte.
                }
                shadowOf(request.caller).callOnActivityResult(request.requestCode, Activity.RESULT_OK, new Intent().setData(output));
                settle();
                return;
            }
        }
        throw new IllegalStateException("the app has not asked the camera for a recording");
    }

    /** Presses back on the screen in front. */
    public void back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
        } else if (top() != null) {
            top().onBackPressed();
        }
        settle();
    }

    /** The windows in front, the top one first: a showing dialog, then the top activity. */
    public List<View> windows() {
        List<View> windows = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            windows.add(dialog.getWindow().getDecorView());
        }
        if (top() != null) {
            windows.add(top().getWindow().getDecorView());
        }
        return windows;
    }

    /** The view on screen whose id name, text or hint is name, in the windows in front; null when none. */
    public View find(String name) {
        for (View view : shown()) {
            if (view.getId() > 0 && name.equals(idName(view))
                    || view instanceof TextView && name.equals(((TextView) view).getText().toString())
                    || view instanceof EditText && name.equals(String.valueOf(((EditText) view).getHint()))) {
                return view;
            }
        }
        return null;
    }

    /** The views on screen in the windows in front, in screen order (not a pager's other pages). */
    private List<View> shown() {
        List<View> shown = new ArrayList<>();
        for (View window : windows()) {
            shown(window, shown);
        }
        return shown;
    }

    // A view with no size (Robolectric's WebView has none) counts as on screen.
    private void shown(View view, List<View> shown) {
        if (view.isShown() && (view.getWidth() == 0 || view.getGlobalVisibleRect(new Rect()))) {
            shown.add(view);
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }

    private String idName(View view) {
        try {
            return app.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Taps the view named so once it shows: a list row as an item click, else a click. */
    public void tap(String name) {
        settle();
        if (top() == null) {
            home(name);
            return;
        }
        if (find(name) == null) {
            reveal(name);
        }
        waitFor("something called " + name, () -> find(name) != null);
        tap(find(name));
    }

    /** Scrolls the lists on screen row by row, as a finger would, until a view called name shows. */
    private void reveal(String name) {
        for (View view : shown()) {
            if (view instanceof AbsListView) {
                AbsListView list = (AbsListView) view;
                for (int i = list.getFirstVisiblePosition(); i < list.getCount() && find(name) == null; i++) {
                    list.setSelection(i);
                    settle();
                }
            }
        }
    }

    /** A tap on the home screen: on the notification whose title or text is name, else on the app's icon. */
    private void home(String name) {
        for (StatusBarNotification shown : notifications().getActiveNotifications()) {
            if (texts(shown).contains(name)) {
                if ((shown.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    notifications().cancel(shown.getTag(), shown.getId());
                }
                try {
                    shown.getNotification().contentIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    throw new IllegalStateException(e);
                }
                settle();
                return;
            }
        }
        if (!texts().get(0).equals(name)) {
            throw new AssertionError("nothing called " + name + " on the home screen: " + texts());
        }
        launch();
    }

    public void tap(View view) {
        View row = view;
        while (!row.hasOnClickListeners() && row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        if (!row.hasOnClickListeners() && row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            row.performClick();
        }
        settle();
    }

    /** Moves the list named so to its end, as a finger's fling would. */
    public void scroll(String name) {
        fling(name, 1000000);
    }

    /** Pulls the list named so down from its top, past its header, by touch. */
    public void pull(String name) {
        AbsListView list = fling(name, -1000000);
        long time = SystemClock.uptimeMillis();
        for (int y = 0; y <= 1000; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time, y == 0 ? MotionEvent.ACTION_DOWN
                    : y < 1000 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 10, y, 0));
        }
        settle();
    }

    private AbsListView fling(String name, int velocity) {
        waitFor("a list called " + name, () -> find(name) instanceof AbsListView);
        AbsListView list = (AbsListView) find(name);
        list.fling(velocity);
        settle();
        return list;
    }

    /** Types text into the field named so, once it shows. */
    public void type(String name, String text) {
        waitFor("a field called " + name, () -> find(name) instanceof EditText);
        ((EditText) find(name)).setText(text);
        settle();
    }

    /** The texts on screen in the windows in front, in screen order; at home, the app's name and the notifications. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        if (top() == null) {
            texts.add(app.getApplicationInfo().loadLabel(app.getPackageManager()).toString());
            for (StatusBarNotification shown : notifications().getActiveNotifications()) {
                texts.addAll(texts(shown));
            }
        }
        for (View view : shown()) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /** A notification's title and text. */
    private static List<String> texts(StatusBarNotification shown) {
        Bundle extras = shown.getNotification().extras;
        return Arrays.asList(String.valueOf(extras.getCharSequence(Notification.EXTRA_TITLE)),
                String.valueOf(extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
