/*
 * Robolectric tests that drive the sign-in, sign-up, password, profile and account-deletion
 * screens through AppTest's type, tap and until helpers. They then check both the views and the
 * "GeneralData" shared preferences where the screens keep the session. A test that needs its own
 * session makes a fresh account with signUp, while RICH and POOR are accounts that already exist
 * on the server. A check that depends on a server reply goes through until, which runs the main
 * looper until the view matches; checks the screen settles locally are read at once.
 */
package com.nortavia.webtoonmm;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 3, 9, 10, 11, 19, 20, 21 and 23: signing in and out, and the account's screens. */
public class AccountTest extends AppTest {

    /**
     * Opens the private "GeneralData" preferences the screens write, so tests can read auth,
     * email, name, point and _token after an action.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("GeneralData", Context.MODE_PRIVATE);
    }

    @Test
    public void signInStoresSessionAndShowsCoins() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_email, POOR);
        type(login, R.id.et_password, PASSWORD);
        tap(login, R.id.bt_login);
        // The test waits for LoginActivity to finish after a successful reply before reading the
        // MainActivity intent it started and launching it.
        until(login::isFinishing);
        Intent next = started(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = start(MainActivity.class, next);
        assertFalse(shown(main, R.id.tv_login));
        // POOR holds 10 coins on the server, and the label shows the number followed by a space,
        // so "10 " is matched exactly.
        until(() -> text(main, R.id.tv_point).equals("10 "));
    }

    @Test
    public void signInRefusesEmptyFieldAndWrongPassword() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_email, POOR);
        // With the password box still empty the screen refuses before any request, so its error is
        // read without waiting.
        tap(login, R.id.bt_login);
        assertEquals("Please complete all fields.", text(login, R.id.tv_error));
        type(login, R.id.et_password, "wrong");
        tap(login, R.id.bt_login);
        until(() -> text(login, R.id.tv_error).equals("Wrong email or password"));
        // After the wrong-password reply the button must be enabled again and no auth flag may be
        // stored.
        assertTrue(login.findViewById(R.id.bt_login).isEnabled());
        assertFalse(prefs().getBoolean("auth", false));
    }

    @Test
    public void signUpCreatesAndSignsInTheAccount() {
        LoginActivity login = start(LoginActivity.class);
        tap(login, R.id.tv_register);
        // Only the started intent is checked here; the sign-up itself runs on a fresh
        // SignupActivity inside signUp.
        assertEquals(SignupActivity.class.getName(), started(login).getComponent().getClassName());
        String email = signUp();
        assertEquals(email, prefs().getString("email", null));
        // signUp types "Test" and "User" into the boxes with ids et_current_password and
        // et_new_password, which hold first and last name here, so the stored name is "Test User".
        assertEquals("Test User", prefs().getString("name", null));
        MainActivity main = start(MainActivity.class);
        assertFalse(shown(main, R.id.tv_login));
        // A newly created account starts with 0 coins.
        until(() -> text(main, R.id.tv_point).equals("0 "));
    }

    @Test
    public void signUpRefusesAnEmailInUse() {
        SignupActivity signup = start(SignupActivity.class);
        type(signup, R.id.et_current_password, "Again");
        // RICH already has an account, so the reply must be the server's refusal and the screen
        // must stay open.
        type(signup, R.id.et_email, RICH);
        type(signup, R.id.et_password, PASSWORD);
        tap(signup, R.id.bt_next);
        until(() -> text(signup, R.id.tv_error).equals("This email has an account already"));
        assertFalse(signup.isFinishing());
    }

    @Test
    public void forgetPasswordShowsTheServersAnswer() {
        LoginActivity login = start(LoginActivity.class);
        tap(login, R.id.tv_forget_password);
        // The intent LoginActivity started is built into the reset screen, as Android would launch
        // it.
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class, started(login));
        type(forget, R.id.et_email, RICH);
        tap(forget, R.id.bt_next);
        // The shown message is the server's text, which quotes the address typed.
        until(() -> text(forget, R.id.tv_msg).equals("A reset link was sent to " + RICH));
    }

    @Test
    public void appBarLinksFollowTheSignIn() {
        MainActivity signedOut = start(MainActivity.class);
        // Signed out, the app bar shows the login link instead of the coin counter.
        assertTrue(shown(signedOut, R.id.tv_login));
        tap(signedOut, R.id.tv_login);
        assertEquals(LoginActivity.class.getName(), started(signedOut).getComponent().getClassName());

        // signUp leaves a session behind, so the next MainActivity shows the coin counter, whose
        // taps open profile editing and buying coins.
        signUp();
        MainActivity main = start(MainActivity.class);
        assertTrue(shown(main, R.id.point_container));
        until(() -> text(main, R.id.tv_point).equals("0 "));
        tap(main, R.id.iv_profileAppbar);
        assertEquals(EditProfileActivity.class.getName(), started(main).getComponent().getClassName());
        tap(main, R.id.point_container);
        assertEquals(GetCoinActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void editProfileSavesNamePhoneAndPhoto() {
        signUp();
        EditProfileActivity edit = start(EditProfileActivity.class);
        // Profile fields come from the server, so the test waits for content_layout before reading
        // them.
        until(() -> shown(edit, R.id.content_layout));
        // On this screen the first name sits in the box with id et_current_password, as on
        // sign-up.
        assertEquals("Test", text(edit, R.id.et_current_password));
        type(edit, R.id.et_current_password, "Neo");
        type(edit, R.id.et_phone, "0999");
        // Refusing the gallery permission must not prompt again and must show a toast.
        assertFalse(asksAgainWhenRefused(edit, R.id.iv_profileEdit));
        assertEquals("Permission denied", toast());
        pickImage(edit, R.id.iv_profileEdit);
        // bt_delete is the save button on this screen.
        tap(edit, R.id.bt_delete);
        until(edit::isFinishing);
        assertEquals("All changes are saved!", toast());

        // A fresh screen reloads from the server, which proves the edits were stored there and not
        // only in the views.
        EditProfileActivity again = start(EditProfileActivity.class);
        until(() -> shown(again, R.id.content_layout));
        assertEquals("Neo", text(again, R.id.et_current_password));
        assertEquals("0999", text(again, R.id.et_phone));
        assertEquals("Neo User", text(again, R.id.tv_name));
        // The stored image path must start with uploads/profiles/, and the assertion message
        // prints the actual value if it does not.
        assertTrue(prefs().getString("image_url", ""), prefs().getString("image_url", "").startsWith("uploads/profiles/"));
    }

    @Test
    public void editProfileOfADeletedAccountStaysOpenWithTheServersMessage() {
        signUp();
        EditProfileActivity edit = start(EditProfileActivity.class);
        until(() -> shown(edit, R.id.content_layout));
        // The account is deleted from a second screen while the edit screen stays open with its
        // loaded fields.
        DeleteAccountActivity delete = start(DeleteAccountActivity.class);
        type(delete, R.id.et_current_password, PASSWORD);
        tap(delete, R.id.bt_delete);
        until(delete::isFinishing);
        // Saving now meets a session the server no longer accepts; the screen must toast and stay
        // open.
        tap(edit, R.id.bt_delete);
        until(() -> toast().equals("Please login again"));
        assertFalse(edit.isFinishing());
    }

    @Test
    public void changePasswordTakesTheNewOne() {
        String email = signUp();
        PasswordResetActivity reset = start(PasswordResetActivity.class);
        type(reset, R.id.et_current_password, PASSWORD);
        type(reset, R.id.et_new_password, "changed");
        // bt_delete submits the change here too.
        tap(reset, R.id.bt_delete);
        until(reset::isFinishing);
        assertEquals("Reset password successfully", toast());
        // signIn fails inside until unless the server accepts the new password.
        signIn(email, "changed");
    }

    @Test
    public void changePasswordRefusesEmptyAndWrongCurrent() {
        signUp();
        PasswordResetActivity reset = start(PasswordResetActivity.class);
        type(reset, R.id.et_current_password, PASSWORD);
        // New password left empty: the error shows at once, with no reply to wait for.
        tap(reset, R.id.bt_delete);
        assertEquals("Please enter the new password", text(reset, R.id.tv_error));
        type(reset, R.id.et_current_password, "wrong");
        type(reset, R.id.et_new_password, "changed");
        tap(reset, R.id.bt_delete);
        until(() -> text(reset, R.id.tv_error).equals("The current password is wrong"));
        assertFalse(reset.isFinishing());
    }

    @Test
    public void deleteAccountRemovesItAndSignsOut() {
        String email = signUp();
        DeleteAccountActivity delete = start(DeleteAccountActivity.class);
        type(delete, R.id.et_current_password, "wrong");
        tap(delete, R.id.bt_delete);
        // A wrong password keeps the screen open with the server's error, so the same screen can
        // retry.
        until(() -> text(delete, R.id.tv_error).equals("The password is wrong"));
        type(delete, R.id.et_current_password, PASSWORD);
        tap(delete, R.id.bt_delete);
        until(delete::isFinishing);
        // A successful delete clears the auth flag and starts MainActivity, which must show the
        // login link.
        assertFalse(prefs().getBoolean("auth", false));
        assertTrue(shown(start(MainActivity.class, started(delete)), R.id.tv_login));

        // Signing in with the deleted account's email must now fail.
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_email, email);
        type(login, R.id.et_password, PASSWORD);
        tap(login, R.id.bt_login);
        until(() -> text(login, R.id.tv_error).equals("Wrong email or password"));
    }

    @Test
    public void signOutClearsTheSession() {
        signUp();
        MainActivity main = start(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.bot_nav_view)).setSelectedItemId(R.id.navbar_setting);
        // settle gives the Setting tab time to fill in the stored name before it is read.
        settle();
        assertEquals("Test User", text(main, R.id.tv_name));
        tap(main, R.id.setting_sign_out);
        // Signing out finishes MainActivity at once and removes the _token key entirely, not just
        // its value.
        assertTrue(main.isFinishing());
        assertFalse(prefs().contains("_token"));
        MainActivity after = start(MainActivity.class, started(main));
        assertTrue(shown(after, R.id.tv_login));
        // The restarted MainActivity hides the coin counter with GONE, so it takes no space.
        assertEquals(View.GONE, after.findViewById(R.id.point_container).getVisibility());
    }
}
