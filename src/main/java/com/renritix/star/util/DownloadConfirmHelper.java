/*
 * Provides a shared listener for the ad SDK's download prompt. It shows a dialog that cannot be
 * cancelled and reports the player's choice back through the given callback.
 */
package com.renritix.star.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.compliance.DownloadConfirmListener;

/**
 * 广告下载应用前请玩家确认
 */
public class DownloadConfirmHelper {
    public static boolean enabled = true;

    public static final DownloadConfirmListener listener = new DownloadConfirmListener() {
        @Override
        public void onDownloadConfirm(Activity activity, int scenes, String infoUrl, final DownloadConfirmCallBack callBack) {
            // Because the dialog cannot be cancelled, the back key cannot dismiss it; the player
            // must press a button, so onConfirm or onCancel is called for each prompt. scenes and
            // infoUrl are not shown to the player.
            new AlertDialog.Builder(activity)
                    .setTitle("下载确认")
                    .setMessage("是否下载该应用？")
                    .setCancelable(false)
                    .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callBack.onConfirm();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callBack.onCancel();
                        }
                    }).show();
        }
    };
}
