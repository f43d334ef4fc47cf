/*
 * Runs one start of updateActivity under Robolectric to watch by hand, and asserts nothing. It
 * builds the activity, optionally points neturl at another server, creates it, and prints the
 * lb_des label now and on every change. It then pumps the main looper for up to 30 s until another
 * activity starts, lists the files left under files/pubgdt, and names the started class or
 * "nothing".
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.jc.jilech.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

// The Android host's part of a start: mvn -q test -Dtest=StartApp [-Dneturl=http://127.0.0.1:PORT/]
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ActivityController<updateActivity> controller = Robolectric.buildActivity(updateActivity.class);
        updateActivity activity = controller.get();
        // neturl is set between get() and create(), so it is in place before onCreate runs;
        // without the property the activity keeps its own value.
        if (System.getProperty("neturl") != null) {
            activity.neturl = System.getProperty("neturl");
        }
        controller.create();
        TextView text = activity.findViewById(R.id.lb_des);
        System.out.println("lb_des: " + text.getText());
        text.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                System.out.println("lb_des: " + s);
            }
        });
        Intent started = runUntilStarted(activity, 30000);
        File pubgdt = new File(activity.getFilesDir(), "pubgdt");
        // Files.walk throws NoSuchFileException if pubgdt was never created; try-with-resources
        // closes the walk.
        try (Stream<Path> files = Files.walk(pubgdt.toPath())) {
            files.filter(Files::isRegularFile).forEach(f -> System.out.println("files/pubgdt/" + pubgdt.toPath().relativize(f)));
        }
        System.out.println("started: " + (started == null ? "nothing" : started.getComponent().getClassName()));
    }

    // Runs the main looper until the activity starts another one, or the time is up (null then).
    static Intent runUntilStarted(updateActivity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // idle() runs the main-looper tasks that are due, including work posted from other
            // threads, on each pass.
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            // The sleep gives wall-clock time to background threads; with 30000 ms and at least 20
            // ms per pass, there are at most about 1500 passes.
            Thread.sleep(20);
        }
        return null;
    }
}
