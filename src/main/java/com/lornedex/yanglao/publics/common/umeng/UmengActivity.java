package com.lornedex.yanglao.publics.common.umeng;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.d.a.b;

public class UmengActivity extends AppCompatActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs once on each activity creation, before any tracking call.
    b.a(false);
  }

  protected void trackEvent(String event, String label) {
    b.a(this, event, label);
  }

  @Override
  protected void onPause() {
    super.onPause();

    // Page end is reported before the session pause. onResume calls the same pair in the opposite
    // order.
    b.b(getClass().getSimpleName());
    b.a(this);
  }

  @Override
  protected void onResume() {
    super.onResume();

    // The simple class name is the page key, so the start here matches the end in onPause.
    b.a(getClass().getSimpleName());
    b.b(this);
  }
}
