package com.ixvivel.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The start: the app on a phone under Robolectric, driven by plain lines on standard input until it
 * ends. Lines: tap NAME | type NAME TEXT | enter NAME | back | wait SECONDS | scroll NAME |
 * pull NAME | screen |
 * camera FILE | push JSON. NAME is a view's id name or its text (or a field's hint).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneSession {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(PhoneSession.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Phone phone = new Phone();
        phone.launch();
        System.out.println("phone: started, servers at " + Phone.backend().url());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        int screens = 0;
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            String command = line.split(" ", 2)[0];
            String rest = line.length() > command.length() ? line.substring(command.length() + 1).trim() : "";
            System.out.println("> " + line);
            try {
                switch (command) {
                    case "tap":
                        phone.tap(rest);
                        break;
                    case "type":
                        String[] field = rest.split(" ", 2);
                        phone.type(field[0], field.length > 1 ? field[1] : "");
                        break;
                    case "enter":
                        TextView view = (TextView) phone.find(rest);
                        view.onEditorAction(view.getImeOptions() & EditorInfo.IME_MASK_ACTION);
                        phone.settle();
                        break;
                    case "back":
                        phone.back();
                        break;
                    case "wait":
                        long end = System.currentTimeMillis() + (long) (Double.parseDouble(rest) * 1000);
                        while (System.currentTimeMillis() < end) {
                            phone.settle();
                        }
                        break;
                    case "scroll":
                        phone.scroll(rest);
                        break;
                    case "pull":
                        phone.pull(rest);
                        break;
                    case "screen":
                        screen(phone, new File("target/screens/screen-" + (++screens) + ".png"));
                        break;
                    case "camera":
                        phone.camera(new File(rest));
                        break;
                    case "push":
                        PushManager.getInstance().sendMessage(RuntimeEnvironment.getApplication(), rest.getBytes(StandardCharsets.UTF_8));
                        phone.settle();
                        break;
                    default:
                        if (!line.isEmpty()) {
                            System.out.println("phone: unknown line (tap, type, enter, back, wait, scroll, pull, screen, camera, push)");
                        }
                }
            } catch (RuntimeException | AssertionError e) {
                System.out.println("phone: " + e);
            }
        }
    }

    /** Prints the texts in front and writes the windows as a PNG. */
    private static void screen(Phone phone, File png) throws Exception {
        System.out.println("screen: " + (phone.top() == null ? "home screen" : phone.top().getClass().getSimpleName()));
        List<String> texts = phone.texts();
        for (String text : texts) {
            System.out.println("  " + text.replace('\n', ' '));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<View> windows = phone.windows();
        if (windows.isEmpty()) {
            return;
        }
        View base = windows.get(windows.size() - 1);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = windows.size() - 1; i >= 0; i--) {
            View window = windows.get(i);
            canvas.save();
            canvas.translate((base.getWidth() - window.getWidth()) / 2f, (base.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: written to " + png.getPath());
    }
}
