package com.zy.advert.polymers.standin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zy.advert.basics.models.ADBaseModel;

/**
 * Shared behaviour of the stand-in ad platform's adapters: the load and the views they show.
 */
final class StandinAds {

    private StandinAds() {
    }

    /**
     * 开始加载，主线程回调结果：subKey 以 "fail" 开头则无填充
     */
    static void load(final ADBaseModel model) {
        model.onAdStartLoad();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String subKey = model.getSubKey();
                if (subKey != null && subKey.startsWith("fail")) {
                    model.onAdLoadFail(-1, "no fill");
                } else {
                    model.onAdLoad();
                }
            }
        });
    }

    private static TextView view(Context context, ADBaseModel model) {
        TextView text = new TextView(context);
        text.setText(model.getPlatformName() + " " + model.getSubKey());
        return text;
    }

    /**
     * 横幅、开屏：文字视图放入容器；点击为点击（横幅）或关闭（开屏）
     */
    static void showView(final ADBaseModel model, ViewGroup container, final boolean clickCloses) {
        if (container == null) {
            model.onAdShowFail(-1, "container is null");
            return;
        }
        TextView text = view(container.getContext(), model);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCloses) {
                    model.onAdClosed();
                } else {
                    model.onAdClicked();
                }
            }
        });
        container.addView(text);
        model.onAdShow();
    }

    /**
     * 弹窗展示；点击文字为点击，关闭弹窗为（完成、）关闭
     */
    static void showDialog(final ADBaseModel model, final boolean completes) {
        Activity activity = model.getValidActivity();
        if (activity == null) {
            model.onAdShowFail(-1, "activity is null");
            return;
        }
        Dialog dialog = new Dialog(activity);
        TextView text = view(activity, model);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                model.onAdClicked();
            }
        });
        dialog.setContentView(text);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (completes) {
                    model.onAdCompleted();
                }
                model.onAdClosed();
            }
        });
        dialog.show();
        model.onAdShow();
    }
}
