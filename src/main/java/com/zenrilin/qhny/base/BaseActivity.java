package com.zenrilin.qhny.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.zenrilin.qhny.R;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the app's screens: binds the ButterKnife fields after setContentView, and holds the one
 * progress dialog that each request shows and its callbacks hide.
 */
public class BaseActivity extends AppCompatActivity {
    /** 加载框, shown by showProgress and hidden by the request callbacks */
    protected ProgressDialog dialog;
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = new ProgressDialog(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        unbinder = ButterKnife.bind(this);
        setStatusBar();
    }

    /** Sets up the status bar once the content is in; a screen that draws under it overrides this. */
    protected void setStatusBar() {
    }

    /** Shows the loading dialog; cancelable says whether Back may close it. */
    public void showProgress(boolean cancelable) {
        dialog.setMessage(getString(R.string.loading));
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void showProgressLogin(boolean cancelable) {
        dialog.setMessage(getString(R.string.logining));
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void showDialog(String msg) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.tip)
                .setMessage(msg)
                .setPositiveButton(R.string.confirm, null)
                .show();
    }

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        dialog.dismiss();
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }
}
