/*
 * Base activity that reports each screen to MobclickAgent: onResume starts a page named after the
 * concrete subclass and onPause ends it, so start and end calls pair up per screen; trackEvent
 * sends a labelled event.
 */
package com.lornedex.yanglao.publics.common.umeng;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;

public class UmengActivity extends AppCompatActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    MobclickAgent.setDebugMode(false);
  }

  protected void trackEvent(String event, String label) {
    MobclickAgent.onEvent(this, event, label);
  }

  @Override
  protected void onPause() {
    super.onPause();

    MobclickAgent.onPageEnd(getClass().getSimpleName());
    MobclickAgent.onPause(this);
  }

  @Override
  protected void onResume() {
    super.onResume();

    MobclickAgent.onPageStart(getClass().getSimpleName());
    MobclickAgent.onResume(this);
  }
}
