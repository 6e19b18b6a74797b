/*
 * Reads the token on the caller's thread, then does everything else on a new thread, so callers
 * must post to the UI thread themselves before touching views. A reply counts as valid only if
 * status is "success" and the user object carries all six keys. Otherwise onFail runs and nothing
 * is stored, so stored values change only after a full, valid profile.
 */
package com.nortavia.webtoonmm.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.nortavia.webtoonmm.models.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Refreshes the signed-in user from the stored "_token" on a new thread, stores the fresh values
 * under the keys the screens read, and calls back on that thread: onSuccess with the user, or
 * onFail when there is no token or the server refuses it.
 */
public class Auth {
    public interface Callback {
        void onSuccess(User user);

        void onFail();
    }

    /**
     * All work starts in the constructor. Creating the object is the call, and the instance holds
     * no state.
     */
    public Auth(Context context, Callback callback) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("GeneralData", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("_token", null);
        new Thread(() -> {
            // Without a stored token onFail runs at once, on the new thread, and no request is
            // sent.
            if (token == null) {
                callback.onFail();
                return;
            }
            new MyHttp(MyHttp.RequesMethod.GET, new MyHttp.Response() {
                @Override
                public void onResponse(String response) {
                    User user;
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // optString gives "" for a missing status, so a reply without one fails
                        // instead of throwing.
                        if (!jsonObject.optString("status").equals("success")) {
                            callback.onFail();
                            return;
                        }
                        JSONObject u = jsonObject.getJSONObject("user");
                        user = new User(u.getString("first_name"), u.getString("last_name"), u.getString("email"),
                                u.getString("phone"), u.getString("image_url"), u.getInt("point"));
                    } catch (JSONException e) {
                        callback.onFail();
                        return;
                    }
                    // apply() writes in the background, but the in-memory preferences already hold
                    // the new values when onSuccess runs. "name" stores the User's combined name.
                    sharedPreferences.edit()
                            .putString("first_name", user.getFirstName())
                            .putString("last_name", user.getLastName())
                            .putString("name", user.getName())
                            .putString("email", user.getEmail())
                            .putString("phone", user.getPhone())
                            .putString("image_url", user.getImageUrl())
                            .putInt("point", user.getPoint())
                            .apply();
                    callback.onSuccess(user);
                }

                @Override
                public void onError(String message) {
                    // Network failures and unreadable responses both end in onFail, the same as a
                    // refused token.
                    callback.onFail();
                }
            }).url("https://www.comic-portal.example/api/users/profile.php")
                    .header("Authorization", token)
                    .runTask();
        }).start();
    }
}
