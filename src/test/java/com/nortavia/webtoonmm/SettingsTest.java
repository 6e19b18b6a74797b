package com.nortavia.webtoonmm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 4, 18, 22 and 24: the update prompt, coins, the update screen and the Setting rows. */
public class SettingsTest extends AppTest {

    static MainActivity settings() {
        return SearchAndSavedTest.tab(R.id.navbar_setting);
    }

    static String opened(MainActivity main, int row) {
        tap(main, row);
        return started(main).getComponent().getClassName();
    }

    @Test
    public void newerStoredVersionPromptsForTheUpdate() {
        start(MainActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
        signIn(POOR, PASSWORD);
        MainActivity main = start(MainActivity.class);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals(CheckUpdateActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void checkUpdateOffersTheNewerVersion() {
        MainActivity main = settings();
        tap(main, R.id.setting_check_update);
        CheckUpdateActivity update = start(CheckUpdateActivity.class, started(main));
        until(() -> shown(update, R.id.layout_update));
        assertEquals("Current version is 1", text(update, R.id.tv_current_version));
        assertEquals("Version 2 is available", text(update, R.id.tv_update));
        tap(update, R.id.btn_getUpdate);
        Intent view = started(update);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.comic-site.example/download/webtoon.apk", view.getDataString());
    }

    @Test
    public void getCoinShowsPlansCopiesNumbersAndUploadsAPayment() {
        signUp();
        MainActivity main = settings();
        tap(main, R.id.setting_get_coin);
        GetCoinActivity coin = start(GetCoinActivity.class, started(main));
        until(() -> shown(coin, R.id.main));
        RecyclerView plans = coin.findViewById(R.id.recyclerViewPlan);
        assertEquals(3, plans.getAdapter().getItemCount());
        assertEquals("500", text(row(plans, 1), R.id.tv_point));
        assertEquals("4500", text(row(plans, 1), R.id.tv_price));

        row(coin.findViewById(R.id.recyclerViewPaymentMethod), 0).performClick();
        ClipboardManager clipboard = (ClipboardManager) coin.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("09123456789", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", toast());

        RecyclerView history = coin.findViewById(R.id.recyclerViewPaymentHistory);
        assertEquals(0, history.getAdapter().getItemCount());
        pickImage(coin, R.id.iv_screenshot);
        assertEquals("Image selected. Click upload to proceed.", text(coin, R.id.tv_upload_message));
        tap(coin, R.id.btn_upload);
        until(() -> text(coin, R.id.tv_upload_status).equals("Upload Successful!"));
        until(() -> history.getAdapter().getItemCount() == 1);
        assertEquals("Pending", text(row(history, 0), R.id.tv_status));
    }

    @Test
    public void uploadNeedsSignInAndAnImage() {
        GetCoinActivity signedOut = start(GetCoinActivity.class);
        tap(signedOut, R.id.btn_upload);
        assertEquals(LoginActivity.class.getName(), started(signedOut).getComponent().getClassName());
        signUp();
        GetCoinActivity coin = start(GetCoinActivity.class);
        assertFalse(asksAgainWhenRefused(coin, R.id.iv_screenshot));
        assertEquals("Permission denied", toast());
        tap(coin, R.id.btn_upload);
        assertEquals("Please select an image", toast());
        // An upload that the server refuses shows as failed.
        AccountTest.prefs().edit().putString("_token", "expired").commit();
        GetCoinActivity refused = start(GetCoinActivity.class);
        pickImage(refused, R.id.iv_screenshot);
        tap(refused, R.id.btn_upload);
        until(() -> text(refused, R.id.tv_upload_status).equals("Upload Failed"));
    }

    @Test
    public void shareVisitAndLikeRowsOpenTheirIntents() {
        MainActivity main = settings();
        tap(main, R.id.setting_share_app);
        Intent share = started(main);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.nortavia.webtoonmm"));
        tap(main, R.id.setting_visit_to_web);
        assertEquals("https://www.comic-site.example/", started(main).getDataString());
        tap(main, R.id.setting_like_facebook);
        assertEquals("https://wwww.facebook.com/examplepage/", started(main).getDataString());
    }

    @Test
    public void signedOutAccountRowsOpenLogin() {
        MainActivity main = settings();
        assertTrue(shown(main, R.id.bt_login));
        for (int row : new int[]{R.id.setting_edit_profile, R.id.setting_reset_password, R.id.setting_delete_account})
            assertEquals(LoginActivity.class.getName(), opened(main, row));
    }
}
