/*
 * Shows a full-screen splash with a three-second countdown, then sends the user to the login or a
 * home screen. onCreate restores stored user info when auto-login is on, wires the skip label, and
 * starts a CountDown. Each tick relabels the skip text, and the finish calls redirect. Tapping the
 * label goes straight to login and cancels the timer; back also cancels it, so redirect does not
 * run after the user leaves.
 */
package com.zenrilin.qhny.ui.splash;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrilin.qhny.MainActivity;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.ui.login.LoginActivity;
import com.zenrilin.qhny.ui.safety.MineHomeActivity;
import com.zenrilin.qhny.util.PreferenceManager;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener {

    private CountDown countDown;
    private TextView mTvNumber;
    private FrameLayout mRlSplash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        super.onCreate(savedInstanceState);
        // Stored user info is loaded only under the auto-login flag, the same flag redirect checks
        // before it reads the type and unit values from PreferenceManager.
        if (PreferenceManager.getInstance().getAutoLoginTag()) {
            PreferenceManager.getInstance().initUserInfo();
        }
        initView();
        countDown();

    }

    private void initView() {
        ImageView ivBg = findViewById(R.id.iv_bg);
        TextView tvCompany = findViewById(R.id.tv_company);
        TextView tvTitle = findViewById(R.id.tv_title);
        ImageView ivLogo = findViewById(R.id.iv_logo);

        mTvNumber = findViewById(R.id.tv_time);
        mTvNumber.setOnClickListener(this);
        mRlSplash = findViewById(R.id.fl_splash);
    }

    /**
     * Decodes Base64 text to bytes and the bytes to a Bitmap; returns null if decoding throws, and
     * also null when BitmapFactory cannot read the bytes as an image.
     */
    public Bitmap stringToBitmap(String string) {
        // 将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            bitmapArray = Base64.decode(string, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                    bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_time:
                // Skip always opens login, even when auto-login is on, unlike redirect; the timer
                // is cancelled so onFinish cannot open a second screen.
                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                countDown.cancel();
                finish();
                break;
            default:
                break;
        }
    }

    //倒计时
    private void countDown() {
        // The fade runs from half to full opacity over the same 3000 ms as the countdown.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
        alphaAnimation.setDuration(3000);
        // 3000 ms in total with 1000 ms ticks; the label uses integer division, so a tick with
        // 2400 ms left shows "跳过2s".
        countDown = new CountDown(3000, 1000);
        countDown.start();
        mRlSplash.setAnimation(alphaAnimation);
    }

    @Override
    public void onBackPressed() {
        // Without the cancel, the timer would still call redirect after the splash is closed and
        // start a new screen.
        countDown.cancel();
        super.onBackPressed();
    }

    /**
     * An inner class, so that onTick and onFinish can reach mTvNumber and redirect on the
     * enclosing activity.
     */
    public class CountDown extends CountDownTimer {

        public CountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mTvNumber.setText("跳过" + millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            redirect();
        }
    }

    /**
     * 判断是否登录
     */
    private void redirect() {
        if (PreferenceManager.getInstance().getAutoLoginTag()) {
            // Type ids 10 and 11 go to MineHomeActivity with the stored single unit's name and id;
            // every other type goes to MainActivity.
            if (PreferenceManager.getInstance().getTypeId() == 10 || PreferenceManager.getInstance().getTypeId() == 11) {
                Intent intent = new Intent(SplashActivity.this, MineHomeActivity.class);
                intent.putExtra("name", PreferenceManager.getInstance().getSingleUnitName());
                intent.putExtra("unitId", PreferenceManager.getInstance().getSingleUnitId());
                startActivity(intent);
            } else {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
            }
        } else {
            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
        }
        // Finishing removes the splash, so going back from the next screen does not return here.
        finish();
    }
}
