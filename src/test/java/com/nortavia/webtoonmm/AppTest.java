package com.nortavia.webtoonmm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the host does for the app (Picasso's provider, as Android creates it from the manifest),
 * and a user's hands: start a screen, type, tap, wait for the server's answer to show.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String RICH = "rich@test.example", POOR = "poor@test.example", PASSWORD = "secret";

    @Before
    public void host() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Runs the main looper, moving its clock, until done holds or 30 s of waiting have passed. */
    static void until(BooleanSupplier done) {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) step();
        assertTrue("the screen did not get there", done.getAsBoolean());
    }

    /** Runs the main looper 100 ms on, and lets the other threads work for 50 ms. */
    static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static boolean shown(Activity a, int id) {
        return shown(a.getWindow().getDecorView(), id);
    }

    static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** The row at position, once the list has laid it out. */
    static View row(RecyclerView list, int position) {
        until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String newEmail() {
        return "user" + System.nanoTime() + "@test.example";
    }

    /** Signs in on LoginActivity as a user does, and takes the started MainActivity off the record. */
    static void signIn(String email, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_email, email);
        type(login, R.id.et_password, password);
        tap(login, R.id.bt_login);
        until(login::isFinishing);
        started(login);
    }

    /** Registers a new account on SignupActivity, which signs it in as signIn does; returns its email. */
    static String signUp() {
        String email = newEmail();
        SignupActivity signup = start(SignupActivity.class);
        type(signup, R.id.et_current_password, "Test");
        type(signup, R.id.et_new_password, "User");
        type(signup, R.id.et_email, email);
        type(signup, R.id.et_phone, "0911");
        type(signup, R.id.et_password, PASSWORD);
        tap(signup, R.id.bt_next);
        until(signup::isFinishing);
        started(signup);
        return email;
    }

    /** Lets the screen run a few seconds more, for answers that change nothing a test can wait on. */
    static void settle() {
        for (int i = 0; i < 20; i++) step();
    }

    /** The detail screen of a series as a list row opens it, once its details have loaded. */
    static SeriesDetailActivity detail(int seriesId, int point) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeriesDetailActivity.class)
                .putExtra("series_id", seriesId).putExtra("title", "").putExtra("image_url", "").putExtra("point", point);
        SeriesDetailActivity detail = start(SeriesDetailActivity.class, intent);
        until(() -> detail.findViewById(R.id.content_container) != null && shown(detail, R.id.content_container));
        return detail;
    }

    /** Taps "Get now", then the sheet's confirm, and waits for the server's answer. */
    static Dialog buy(SeriesDetailActivity detail) {
        tap(detail, R.id.btn_getNow);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.tv_confirm).performClick();
        until(() -> !sheet.isShowing() || sheet.findViewById(R.id.tv_error).getVisibility() == View.VISIBLE);
        return sheet;
    }

    /** Taps the image view and refuses the permission it asks for; true if the screen asks again. */
    static boolean asksAgainWhenRefused(Activity a, int imageView) {
        tap(a, imageView);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        return shadowOf(a).getLastRequestedPermission() != asked;
    }

    /** Taps the image view, allows reading images and picks one in the gallery. */
    static void pickImage(Activity a, int imageView) {
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Uri uri = Uri.parse("content://com.example.gallery/" + System.nanoTime());
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(new byte[]{(byte) 0x89, 'P', 'N', 'G'}));
        tap(a, imageView);
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
    }
}
