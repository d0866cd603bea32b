/*
 * Shows the promoted game's name from SelfAdManager.ApkInfo. The launch button asks SelfAdManager
 * to start that game and then closes this screen.
 */
package com.renritix.star;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renritix.star.util.SelfAdManager;
import com.tencent.tmgp.yystar.R;

/**
 * 自家广告页：展示推广的游戏，点击按钮启动它并关闭
 */
public class SelfAdActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_ad);
        ((TextView) findViewById(R.id.self_ad_name)).setText(SelfAdManager.ApkInfo.apkName);
        findViewById(R.id.btn_self_ad_launch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen is finished whether or not launch found an intent to start.
                SelfAdManager.launch();
                finish();
            }
        });
    }
}
