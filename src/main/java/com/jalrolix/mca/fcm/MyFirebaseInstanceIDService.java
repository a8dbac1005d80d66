/*
 * On each token refresh, and whenever updatePushNotifyTokenIfNeed is called directly, compares the
 * current push token with the one the server last accepted and posts it with the user's session
 * token if they differ. The accepted token is stored under gcm_token only after a reply whose
 * errorCode equals Constants.OK, so a failed or rejected post leaves it to be sent again on the
 * next call.
 */
package com.jalrolix.mca.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.jalrolix.mca.R;
import com.jalrolix.mca.utils.Constants;
import com.jalrolix.mca.utils.UrlHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends the device's push token to the server for the signed-in user, once for each new token.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    /**
     * Preferences key holding the push token the server last accepted; also the form field that
     * carries the new one.
     */
    private static final String GCM_TOKEN = "gcm_token";

    @Override
    public void onTokenRefresh() {
        updatePushNotifyTokenIfNeed(this, getSharedPreferences(getString(R.string.preference_name), Context.MODE_PRIVATE));
    }

    public static void updatePushNotifyTokenIfNeed(Context context, final SharedPreferences sharedPref) {
        final String token = sharedPref.getString("token", "");
        final String pushToken = FirebaseInstanceId.getInstance().getToken();
        // Nothing is sent without a session token, without a push token, or when this exact push
        // token was already accepted.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(pushToken) || pushToken.equals(sharedPref.getString(GCM_TOKEN, ""))) {
            return;
        }
        StringRequest sr = new StringRequest(Request.Method.POST, UrlHelper.gcmRegister, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if (Constants.OK.equals(new JSONObject(response).getString("errorCode"))) {
                        // commit writes synchronously, so the next check already sees this token.
                        sharedPref.edit().putString(GCM_TOKEN, pushToken).commit();
                    }
                } catch (Exception e) {
                    // A reply that is not JSON or lacks errorCode leaves the stored token
                    // unchanged.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network errors are dropped; the token stays unsent until the next call.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", token);
                params.put(GCM_TOKEN, pushToken);
                return params;
            }
        };
        // A new request queue is created for each call.
        Volley.newRequestQueue(context).add(sr);
    }
}
