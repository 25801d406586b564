package com.zenrilin.qhny.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.adapter.CommonPopupAdapter;
import com.zenrilin.qhny.adapter.ViewHolder;
import com.zenrilin.qhny.bean.PopupInfo;

import java.util.List;

/**
 * Single-choice pick list shown at the bottom of the screen. The row whose id equals selectedId
 * is checked; callers pass -1 or -2 (an id none of their rows has, when -1 is a real entry) for
 * "nothing picked yet". Tapping a row hands it to OnDetermineClick and closes the list.
 */
public class PopupWindow extends android.widget.PopupWindow {

    private OnDetermineClick onDetermineClick;
    private int selectedId;

    public PopupWindow(Activity activity, List<PopupInfo> list, int selectedId, String title) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_window, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.selectedId = selectedId;
        View view = getContentView();
        ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ListView listView = (ListView) view.findViewById(R.id.list_view);
        listView.setAdapter(new CommonPopupAdapter<PopupInfo>(activity, list, R.layout.popup_list_item) {
            @Override
            public void convert(ViewHolder holder, final PopupInfo item) {
                CheckBox checkBox = (CheckBox) holder.getConvertView();
                checkBox.setText(item.name);
                checkBox.setChecked(item.id == PopupWindow.this.selectedId);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupWindow.this.selectedId = item.id;
                        if (onDetermineClick != null) {
                            onDetermineClick.determine(item);
                        }
                        dismiss();
                    }
                });
            }
        });
        // A background lets touches outside the list close it.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
    }

    public void setOnDetermineClick(OnDetermineClick onDetermineClick) {
        this.onDetermineClick = onDetermineClick;
    }

    public void show(Activity activity) {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public interface OnDetermineClick {
        void determine(PopupInfo info);
    }
}
