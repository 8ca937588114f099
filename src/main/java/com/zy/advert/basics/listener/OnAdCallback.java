/*
 * Single-method close notice, used for the splash, full-screen video and the permission dialog.
 */
package com.zy.advert.basics.listener;

/**
 * 广告或对话框关闭时通知宿主
 */
public interface OnAdCallback {

    void onClose();
}
