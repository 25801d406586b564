/*
 * A dialog for picking a date range as yyyy-MM-dd strings, with three modes: this month, the last
 * month, or a custom range. onCreate wires the views and defaults the range to the current month.
 * The radio buttons rewrite startTime, endTime and type, and the custom mode enables the two
 * fields, which open a date picker whose result goes back into the same fields. Confirm and cancel
 * hand the current range to the registered listeners. Closing plays an exit animation first and
 * only then calls the real dismiss or cancel, chosen by mCloseFromCancel; onCreate must have run
 * before onStart or any dismiss, since those use the views and animations it creates.
 */
package com.zenrilin.qhny.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.timepicker.DatePickDialogFull;
import com.zenrilin.qhny.timepicker.OnSureListener;
import com.zenrilin.qhny.timepicker.bean.DateType;
import com.zenrilin.qhny.util.DateUtil;

import es.dmoral.toasty.Toasty;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ChooseDateDialog extends Dialog implements View.OnClickListener {

    private Button mConfirmButton,  mCancelButton;
    private OnSweetClickListener mConfirmClickListener,  mCancelClickListener;
    private View mDialogView;
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;
    private Animation mOverlayOutAnim;
    /**
     * Set by dismissWithAnimation and read when the exit animation ends, to choose between
     * super.cancel() and super.dismiss().
     */
    private boolean mCloseFromCancel;
    private RadioButton rb_current_month, rb_custom, rb_near_month;
    private EditText edit_start_date, edit_end_date;
    private Context context;
    /**
     * The range handed to both listeners, in yyyy-MM-dd form; it stays empty until onCreate fills
     * in the current-month defaults.
     */
    private String startTime = "";
    private String endTime = "";
    public static final int NORMAL_TYPE = 0;
    private int type = 0; // 0本月，1近30天，2自定义

    public ChooseDateDialog(Context context) {
        this(context, ChooseDateDialog.NORMAL_TYPE);
    }

    /**
     * The boolean is not used; this behaves the same as the one-argument constructor.
     */
    public ChooseDateDialog(Context context, boolean cardNo/*默认本月*/) {
        this(context, ChooseDateDialog.NORMAL_TYPE);
        this.context = context;
    }


    /**
     * alertType is not stored; only the dialog style is applied.
     */
    public ChooseDateDialog(Context context, int alertType) {
        super(context, R.style.alert_dialog);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_time);

        // The content root is the view that the in and out animations move.
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        mConfirmButton = (Button) findViewById(R.id.btn_confirm);
        mConfirmButton.setOnClickListener(this);
        mCancelButton = (Button) findViewById(R.id.btn_cancel);
        mCancelButton.setOnClickListener(this);
        rb_current_month  = (RadioButton)findViewById(R.id.rb_current_month);
        rb_current_month.setOnClickListener(this);
        rb_near_month = (RadioButton)findViewById(R.id.rb_near_month);
        rb_near_month.setOnClickListener(this);
        rb_custom = (RadioButton)findViewById(R.id.rb_custom);
        rb_custom.setOnClickListener(this);
        // The default range runs from the first day of this month to today, which matches the
        // "this month" mode (type 0).
        startTime = getMonthBegin();
        endTime = getCurrentTime();
        edit_start_date = (EditText)findViewById(R.id.edit_start_date);
        edit_start_date.setText(startTime);
        edit_start_date.setTextColor(context.getResources().getColor(R.color.color_font_black));
        edit_start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 0 tells the picker callback to write into the start field and startTime.
                showDatePickDialog(DateType.TYPE_ALL, 0, startTime);
            }
        });
        edit_end_date = (EditText)findViewById(R.id.edit_end_date);
        edit_end_date.setText(endTime);
        edit_end_date.setTextColor(context.getResources().getColor(R.color.color_font_black));
        edit_end_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickDialog(DateType.TYPE_ALL, 1, endTime);
            }
        });

        // Both fields start disabled, so tapping them does not open the picker until the custom
        // mode enables them.
        edit_end_date.setEnabled(false);
        edit_start_date.setEnabled(false);

        // A fade for the whole window: it drives the window alpha from 1 down to 0 over 120 ms.
        mOverlayOutAnim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                WindowManager.LayoutParams wlp = getWindow().getAttributes();
                wlp.alpha = 1 - interpolatedTime;
                getWindow().setAttributes(wlp);
            }
        };
        mOverlayOutAnim.setDuration(120);

        // modal dialog animation 获取动画
        mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(
                getContext(), R.anim.modal_in);
        // The cast requires the modal_out resource to have a set as its root element.
        mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(
                getContext(), R.anim.modal_out);

        //  监听消失 Listen for Animation Events to dismiss the dialog at the right time
        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                mDialogView.setVisibility(View.GONE);
                // Posting delays the real close until after the animation callback has returned.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCloseFromCancel) {
                            ChooseDateDialog.super.cancel();
                        } else {
                            ChooseDateDialog.super.dismiss();
                        }
                    }
                });
            }

            public void onAnimationRepeat(Animation animation) {}
            public void onAnimationStart(Animation animation) {}
        });
    }

    /**
     * Callback for the dialog buttons, receiving the selected start and end dates.
     */
    public interface OnSweetClickListener {
        void onClick(ChooseDateDialog sweetAlertDialog, String startTime, String endTime);
    }

    /**
     * Sets the cancel click listener.
     *
     * @param listener the new cancel click listener
     * @return the choose date dialog
     */
    public ChooseDateDialog setCancelClickListener(OnSweetClickListener listener) {
        mCancelClickListener = listener;
        return this;
    }

    /**
     * Sets the confirm click listener.
     *
     * @param listener the new confirm click listener
     * @return the choose date dialog
     */
    public ChooseDateDialog setConfirmClickListener(OnSweetClickListener listener) {
        mConfirmClickListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // A set cancel listener handles the click; otherwise the dialog closes.
                if (mCancelClickListener != null) {
                    mCancelClickListener.onClick(ChooseDateDialog.this, startTime, endTime);
                } else {
                    dismissWithAnimation();
                }
                break;
            case R.id.btn_confirm:   //点击了确定
                // Empty fields are checked only in custom mode; the other modes always fill both
                // fields themselves.
                if (type == 2){
                    if (edit_start_date.getText().toString().equals("")){
                        Toasty.normal(context, "请输入开始时间").show();
                        return;
                    }
                    if (edit_end_date.getText().toString().equals("")){
                        Toasty.normal(context, "请输入结束时间").show();
                        return;
                    }
                }
                // Without a confirm listener the click does nothing and the dialog stays open, so
                // closing it is up to the listener.
                if (mConfirmClickListener != null) {
                    mConfirmClickListener.onClick(ChooseDateDialog.this, startTime, endTime);
                }
                break;
            case R.id.rb_current_month:  // 本月
                rb_near_month.setChecked(false);
                rb_custom.setChecked(false);
                startTime = getMonthBegin();
                endTime = getCurrentTime();
                type = 0;
                edit_end_date.setText(endTime);
                edit_start_date.setText(startTime);
                edit_end_date.setEnabled(false);
                edit_start_date.setEnabled(false);
                break;
            case R.id.rb_near_month:  // 近30天
                rb_current_month.setChecked(false);
                rb_custom.setChecked(false);
                // The end is today, and the start comes from DateUtil.getMonthAgo with today and
                // -1.
                startTime = DateUtil.getMonthAgo(Calendar.getInstance().getTime(), -1);
                endTime = getCurrentTime();
                type = 1;
                edit_end_date.setText(endTime);
                edit_start_date.setText(startTime);
                edit_end_date.setEnabled(false);
                edit_start_date.setEnabled(false);
                break;
            case R.id.rb_custom: // 自定义
                rb_near_month.setChecked(false);
                rb_current_month.setChecked(false);
                // The custom mode keeps the range left by the previous mode as a starting point
                // and only unlocks the fields for editing.
                type = 2;
                edit_end_date.setEnabled(true);
                edit_start_date.setEnabled(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void cancel() {
        // Routes every cancel, including calls from outside, through the exit animation, so
        // super.cancel() runs only once that animation ends.
        dismissWithAnimation(true);
    }

    /**
     * Dismisses the dialog with animation, without treating it as a cancel.
     */
    public void dismissWithAnimation() {
        dismissWithAnimation(false);
    }

    private void dismissWithAnimation(boolean fromCancel) {
        mCloseFromCancel = fromCancel;
        // The overlay fade is started on the confirm button only so that it gets run; its
        // transformation changes the window alpha, not the button.
        mConfirmButton.startAnimation(mOverlayOutAnim);
        mDialogView.startAnimation(mModalOutAnim);
    }

    @Override
    protected void onStart() {
        // Plays the entry animation each time the dialog starts; this needs the animation that
        // onCreate loads.
        mDialogView.startAnimation(mModalInAnim);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so it cannot close the dialog; other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * 弹出日期时间选择器
     */
    private void showDatePickDialog(DateType type, int dateType, String date) {
        // The picker opens on the field's current value, within 20 years either way, and its
        // confirm callback writes the chosen date back.
        DatePickDialogFull dialog = new DatePickDialogFull(context);
        //设置上下年分限制
        dialog.setYearLimit(20);
        //设置标题
        dialog.setTitle("选择时间");
        //设置起始时间
        dialog.setStartDate(getDate(date));
        //设置类型
        dialog.setType(type);
        //设置消息体的显示格式，日期格式
        dialog.setMessageFormat("yyyy-MM-dd");
        //设置选择回调
        dialog.setOnChangeListener(null);
        //设置点击确定按钮回调
        dialog.setOnSureListener(new OnSureListener() {
            @Override
            public void onSure(Date date) {
                String time = dateToString(date, "yyyy-MM-dd");
                // dateType 0 updates the start date; any other value updates the end date.
                if (dateType == 0){
                    startTime = time;
                    edit_start_date.setText(time);
                }else{
                    endTime = time;
                    edit_end_date.setText(time);
                }
            }
        });
        dialog.show();
    }

    /**
     * 此方法为将String 类型转换为Date类型
     *
     */
    private Date getDate(String time) {
        // On a parse failure the error is printed and null is returned; for example, an empty
        // string gives null as the picker's start date.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = simpleDateFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 此方法为将Date 类型转换为String类型
     */
    private String dateToString(Date date, String format) {
        String time = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        time = simpleDateFormat.format(date);
        return time;
    }

    private String getMonthBegin(){
        String result = "";
        Calendar c = Calendar.getInstance();
        int year =c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH)+1;
        // Calendar.MONTH counts from 0, hence the +1; months below 10 get a leading zero, so March
        // becomes "03" and November "11".
        result = year + "-" + (month >= 10 ? String.valueOf(month) : ("0" + month)) + "-" + "01";
        return result;
    }

    private String getCurrentTime(){
        // Converts milliseconds to seconds for DateUtil and keeps only the first ten characters of
        // the formatted result.
        return DateUtil.formatTimeHasSeconds(System.currentTimeMillis()/1000).substring(0, 10);
    }
}
