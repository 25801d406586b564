package com.zenrilin.qhny.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.zenrilin.qhny.R;

/**
 * Base of the app's fragments: one progress dialog, made before the first request, that the
 * request callbacks hide, and the message helpers.
 */
public class BaseFragment extends Fragment {
    /** 加载框, the same instance for every request of the fragment */
    protected ProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = new ProgressDialog(getActivity());
    }

    public void showProgress(boolean cancelable) {
        dialog.setMessage(getString(R.string.loading));
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void showDialog(String msg) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tip)
                .setMessage(msg)
                .setPositiveButton(R.string.confirm, null)
                .show();
    }

    public void toast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String msg) {
        toast(msg);
    }

    @Override
    public void onDestroy() {
        dialog.dismiss();
        super.onDestroy();
    }
}
