/*
 * ExampleHostRun expects onRewards before onClose when a rewarded video plays through.
 */
package com.zy.advert.basics.listener;

/**
 * 激励视频回调：播放完成发放奖励，关闭时通知宿主
 */
public interface OnRewardsVideoListener {

    void onRewards();

    void onClose();
}
