/*
 * Starts the app as the launcher would, asking the package manager for the launch intent and
 * building whatever activity it names, so it follows the manifest rather than a fixed class. It
 * then advances the main looper 100 ms at a time for 60 rounds, sleeping 100 ms each round so
 * network threads can answer. Finally it draws the decor view into a bitmap and writes it as PNG.
 * It asserts nothing: only a thrown exception fails it.
 */
package com.nortavia.webtoonmm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): does what Android does to start the app, lets it load from the
 * site's replacement for a few seconds, and writes a picture of the screen to target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The unchecked cast is safe only if the launch intent names an Activity subclass, which
        // buildActivity needs.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        View screen = activity.getWindow().getDecorView();
        // NATIVE graphics mode lets the canvas draw real pixels, and the bitmap takes the decor
        // view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target directory does not exist, so the test then fails
        // before writing.
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
