/*
 * Asks for ad-personalisation consent until an answer is stored. show first copies any cached
 * state into Constant.gdprState, then returns unless the state is still UNINT and this singleton's
 * dialog is not already open. The dialog cannot be cancelled, so it closes only through Agree or
 * Disagree. Either click writes the state to Constant and to the cache under GDPR_STATE_KEY, so
 * later calls return early.
 */
package com.zy.advert.polymers.polymer.gdpr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.zy.advert.basics.utils.Cache;
import com.zy.advert.basics.utils.Constant;
import com.zy.advert.basics.utils.GDPRState;
import com.zy.advert.basics.utils.LogUtils;

/**
 * GDPR 授权：欧盟用户未选择过时弹出授权对话框，选择结果保存到 Constant.gdprState 和缓存
 */
public class GdprManager {

    private static final GdprManager instance = new GdprManager();
    private AlertDialog dialog;

    public static GdprManager getInstance() {
        return instance;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void show(Activity activity) {
        final Cache cache = Cache.getInstance(activity);
        final String stored = cache.get(Constant.GDPR_STATE_KEY);
        if (!TextUtils.isEmpty(stored)) {
            // valueOf throws IllegalArgumentException if the cached string is not a GDPRState
            // name.
            Constant.gdprState = GDPRState.valueOf(stored);
        }
        if (Constant.gdprState != GDPRState.UNINT || isShowing()) {
            return;
        }
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Constant.gdprState = which == DialogInterface.BUTTON_POSITIVE ? GDPRState.AGREE : GDPRState.DISAGREE;
                cache.put(Constant.GDPR_STATE_KEY, Constant.gdprState.name());
                LogUtils.d("zy_gdpr " + Constant.gdprState);
            }
        };
        dialog = new AlertDialog.Builder(activity)
                .setTitle("Personalized ads")
                .setMessage("Allow us to use your data to show you personalized ads?")
                .setPositiveButton("Agree", listener)
                .setNegativeButton("Disagree", listener)
                .setCancelable(false)
                .create();
        dialog.show();
    }
}
