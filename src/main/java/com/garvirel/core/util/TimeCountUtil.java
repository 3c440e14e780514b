/*
 * Runs a countdown on a button. While the timer runs, the button is unclickable and shows the
 * remaining seconds. When the timer ends, the button is clickable again with a fixed prompt.
 * Nothing happens until the caller invokes the inherited start(), and ticks then arrive every
 * countDownInterval milliseconds.
 */
package com.garvirel.core.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;

/**
 * CountDownTimer
 */
public class TimeCountUtil extends CountDownTimer {

    private Activity mActivity;
    private Button btn;

    /**
     * @param activity          活动
     * @param millisInFuture    总时长
     * @param countDownInterval 间隔时间
     * @param btn               按钮
     */
    public TimeCountUtil(Activity activity, long millisInFuture,
                         long countDownInterval, Button btn) {
        super(millisInFuture, countDownInterval);
        this.mActivity = activity;
        this.btn = btn;
    }

    @SuppressLint("NewApi")
    @Override
    public void onTick(long millisUntilFinished) {
        btn.setClickable(false);
        // Integer division truncates, so 59800 ms remaining shows 59.
        btn.setText(millisUntilFinished / 1000 + "秒后可重新发送");
        Spannable span = new SpannableString(btn.getText().toString());
        // Only the first two characters turn red. That covers a two-digit count, and at 9 seconds
        // it covers the digit and the character after it.
        span.setSpan(new ForegroundColorSpan(Color.RED), 0, 2,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        btn.setText(span);

    }

    @SuppressLint("NewApi")
    @Override
    public void onFinish() {
        // Clickability is restored only here, and CountDownTimer.cancel does not call onFinish, so
        // a cancelled timer leaves the button unclickable.
        btn.setText("获取验证码");
        btn.setClickable(true);
    }
}
