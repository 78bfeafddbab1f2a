/*
 * Collects a health card number, checks it with the server and hands the result back to the order
 * screen. Submitting posts the number, and a 200 reply replaces healthCard with the returned card
 * and then leaves through onBackPressed. onBackPressed always reports RESULT_OK: with no data when
 * the field is blank, so the caller clears its card, and otherwise with the current healthCard.
 */
package com.lornedex.yanglao.publics.carecenter.supermarket;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.WebActivity;
import com.lornedex.yanglao.publics.common.span.ClickableColorSpan;
import com.lornedex.yanglao.publics.model.HealthData;
import com.lornedex.yanglao.publics.ui.BackActivity;
import com.lornedex.yanglao.publics.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class UseHealthCardActivity extends BackActivity implements
    View.OnClickListener {

  /**
   * highlightLink turns the characters just before the final punctuation of this text into the
   * rules link.
   */
  private String ruleMessage = "使用健康卡购买商品可获得相应积分，积分换算请查看积分规则。";

  private EditText numberEdit;
  private TextView ruleText;
  private Button submitButton;
  private HealthData.Contact healthCard;

  // Makes the trailing rule name in the text a link to the points rules page.
  private Spannable highlightLink(String text, final int linkColor) {
    Spannable.Factory spannableFactory = new Spannable.Factory();
    Spannable spannable = spannableFactory.newSpannable(text);
    // For the 29-character ruleMessage, start is 24 and end is 28, so the span covers the four
    // characters before the closing full stop. The text needs at least five characters to keep
    // start non-negative.
    int start = spannable.length() - 5;
    int end = spannable.length() - 1;
    spannable.setSpan(new ClickableColorSpan(linkColor) {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(UseHealthCardActivity.this, WebActivity.class);
        intent.putExtra("EXTRA_TITLE", "积分规则");
        intent.putExtra("EXTRA_URL", "http://203.0.113.10:10390/api/pointsRules/page");
        startActivity(intent);
      }
    }, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    return spannable;
  }

  @Override
  protected void handleIntent(Intent intent) {
    healthCard = (HealthData.Contact) intent.getSerializableExtra("EXTRA_HEALTHCARD");
  }

  @Override
  protected void initData() {
    ruleText = (TextView) findViewById(R.id.tv_pointRule);
    // Without LinkMovementMethod, taps would not reach the clickable span's onClick.
    ruleText.setMovementMethod(LinkMovementMethod.getInstance());
    ruleText.setText(highlightLink(ruleMessage, 0xff3385ff));

    numberEdit = (EditText) findViewById(R.id.edt_number);
    submitButton = (Button) findViewById(R.id.btn_submit);
    submitButton.setOnClickListener(this);
    // Prefills the number of the card passed in, so reopening the screen shows the current
    // selection.
    if (healthCard != null) {
      numberEdit.setText(healthCard.number);
    }

    numberEdit.requestFocus();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_use_healthcard;
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public void onResult(int code, JSONObject json, String url, int extraData,
      Object extraRequestData) throws JSONException {
    // Matches the URL passed as the last argument of postRequest in onClick.
    if ("http://203.0.113.10:10390/api/healthcard/info".equals(url)) {
      setProgressVisible(false);
      if (code == 200) {
        healthCard = new HealthData.Contact(json.getJSONObject("data"));
        // Leaving through onBackPressed is what delivers the freshly fetched card to the order
        // screen.
        onBackPressed();
      } else {
        ToastUtil.showCenterApiError(code, json);
      }
    }
  }

  @Override
  public void onBackPressed() {
    String number = numberEdit.getText().toString().trim();
    // A blank field means no card. The result carries no intent, which the order screen reads as
    // clearing its card.
    if (number.length() == 0) {
      setResult(RESULT_OK);
    } else {
      Intent intent = new Intent();
      // Sends healthCard as held, meaning the card passed in or the last one fetched, whatever
      // number is now typed.
      intent.putExtra("EXTRA_HEALTHCARD", healthCard);
      setResult(RESULT_OK, intent);
    }

    super.onBackPressed();
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.btn_submit) {
      String number = numberEdit.getText().toString().trim();
      if (number.trim().length() == 0) {
        ToastUtil.showCenter("健康卡卡号不能为空");
        return;
      }

      // The progress indicator stays up until onResult hides it for this request.
      showProgress(R.string.waiting);
      RequestParams params = new RequestParams();
      params.put("number", number);
      postRequest("http://203.0.113.10:10390/api/healthcard/info", params, "http://203.0.113.10:10390/api/healthcard/info");
    }
  }

}
