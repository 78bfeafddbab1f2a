package com.lornedex.yanglao.publics.common.umeng;

import android.support.v4.app.Fragment;

import com.d.a.b;

public class UmengFragment extends Fragment {
  /**
   * Does nothing while the fragment is detached, because the call needs an activity.
   */
  protected void trackEvent(String event, String label) {
    if (getActivity() != null) {
      b.a(getActivity(), event, label);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Only the page end is reported here; the session calls are left to the host activity.
    b.b(getClass().getSimpleName());
  }

  @Override
  public void onResume() {
    super.onResume();
    b.a(getClass().getSimpleName());
  }
}
