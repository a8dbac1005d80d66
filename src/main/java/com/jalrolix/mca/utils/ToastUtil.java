/*
 * Shows a short toast on the context passed at construction, which it keeps as long as the
 * instance lives.
 */
package com.jalrolix.mca.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private Context mContext;

    public ToastUtil(Context context) {
        this.mContext = context;
    }

    public void show(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }
}
