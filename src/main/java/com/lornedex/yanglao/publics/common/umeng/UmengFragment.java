/*
 * Fragment counterpart that records page start and end under the subclass name, with no session
 * onPause or onResume calls.
 */
package com.lornedex.yanglao.publics.common.umeng;

import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;

public class UmengFragment extends Fragment {
  protected void trackEvent(String event, String label) {
    // Skipped while the fragment is detached, since there is no activity to pass as context.
    if (getActivity() != null) {
      MobclickAgent.onEvent(getActivity(), event, label);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd(getClass().getSimpleName());
  }

  @Override
  public void onResume() {
    super.onResume();
    MobclickAgent.onPageStart(getClass().getSimpleName());
  }
}
