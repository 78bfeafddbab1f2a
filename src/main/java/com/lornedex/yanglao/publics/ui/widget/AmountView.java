/*
 * Stepper control that keeps an integer amount inside [minAmount, maxAmount], with a default range
 * of 1 to 99, and shows it in a text view between a decrease button and an increase button. Button
 * clicks go through onClick to decrease or increase, and both call setAmountInner. That method
 * drops out-of-range values, updates the text and notifies the listener. setAmount applies the
 * same range check but updates without notifying.
 */
package com.lornedex.yanglao.publics.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lornedex.yanglao.publics.R;

public class AmountView extends FrameLayout implements View.OnClickListener {

    public AmountView(Context context) {
        this(context, null);
    }

    /**
     * Inflates view_amount into this layout and wires both buttons to this view's onClick. The
     * one-argument constructor delegates here with null attributes.
     */
    public AmountView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        inflate(context, R.layout.view_amount, this);
        decreaseButton = findViewById(R.id.btn_decrease);
        increaseButton = findViewById(R.id.btn_increase);
        amountText = (TextView) findViewById(R.id.tv_amount);

        decreaseButton.setOnClickListener(this);
        increaseButton.setOnClickListener(this);
    }

    private void decrease() {
        setAmountInner(amount - 1);
    }

    private void increase() {
        setAmountInner(amount + 1);
    }

    /**
     * Out-of-range values are dropped without feedback. With the default minimum, pressing
     * decrease at 1 leaves the amount at 1 and fires no callback.
     */
    private void setAmountInner(int value) {
        if (value < minAmount || value > maxAmount) {
            return;
        }
        amount = value;
        amountText.setText(amount + "");

        if (amountChangeListener != null) {
            amountChangeListener.onAmountChanged(this, amount);
        }
    }

    public int getAmount() {
        return amount;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. A view with any other id falls through and nothing
        // happens.
        switch (v.getId()) {
            case R.id.btn_decrease: {
                decrease();
                break;
            }
            case R.id.btn_increase: {
                increase();
                break;
            }
        }
    }

    /**
     * Same bounds check as the click path, but onAmountChanged is not called, so code that sets
     * the value itself gets no echo from the listener.
     */
    public void setAmount(int amount) {
        if (amount < minAmount || amount > maxAmount) {
            return;
        }

        this.amount = amount;
        amountText.setText(amount + "");
    }

    /**
     * Checked only against the current minimum: with minAmount 5, setMaxAmount(4) throws.
     */
    public void setMaxAmount(int maxAmount) {
        if (maxAmount < minAmount) {
            throw new RuntimeException("maxAmount can not < " + minAmount);
        }
        this.maxAmount = maxAmount;
    }

    /**
     * The minimum must be at least 1 and must not exceed the current maximum. To raise both
     * bounds, set maxAmount first.
     */
    public void setMinAmount(int minAmount) {
        if (minAmount < 1) {
            throw new RuntimeException("minAmount can not < 1");
        }
        if (minAmount > maxAmount) {
            throw new RuntimeException("minAmount can not > " + maxAmount);
        }
        this.minAmount = minAmount;
    }

    public void setOnAmountChangeListener(OnAmountChangeListener listener) {
        this.amountChangeListener = listener;
    }

    public interface OnAmountChangeListener {
        void onAmountChanged(View view, int amount);
    }

    private OnAmountChangeListener amountChangeListener;
    private View decreaseButton;
    private View increaseButton;
    private TextView amountText;

    private int amount = 1;
    private int minAmount = 1;
    private int maxAmount = 99;
}
