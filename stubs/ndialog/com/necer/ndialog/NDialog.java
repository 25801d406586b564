/*
 * Stand-in for NDialog (com.necer.ndialog), which no registry here serves: only the item-list dialog
 * the app builds. Heights are in dp, text sizes in sp.
 */
package com.necer.ndialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class NDialog {
    private final Context context;
    private String title;
    private int titleColor = Color.BLACK;
    private int titleSize = 16;
    private String[] items = new String[0];
    private int itemGravity = Gravity.CENTER;
    private int itemColor = Color.BLACK;
    private int itemHeight = 48;
    private int itemSize = 16;
    private boolean hasDivider = true;
    private int dividerHeight = 1;
    private int dividerColor = Color.LTGRAY;
    private ListAdapter adapter;
    private OnChoiceListener onChoiceListener;

    public interface OnChoiceListener {
        void onClick(String item, int which);
    }

    public NDialog(Context context) {
        this.context = context;
    }

    public NDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public NDialog setTitleColor(int color) {
        titleColor = color;
        return this;
    }

    public NDialog setTitleSize(int size) {
        titleSize = size;
        return this;
    }

    public NDialog setItems(String[] items) {
        this.items = items;
        return this;
    }

    public NDialog setItemGravity(int gravity) {
        itemGravity = gravity;
        return this;
    }

    public NDialog setItemColor(int color) {
        itemColor = color;
        return this;
    }

    public NDialog setItemHeigh(int height) {
        itemHeight = height;
        return this;
    }

    public NDialog setItemSize(int size) {
        itemSize = size;
        return this;
    }

    public NDialog setDividerHeigh(int height) {
        dividerHeight = height;
        return this;
    }

    /** An adapter shows its own rows instead of the items; null keeps the items. */
    public NDialog setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public NDialog setDividerColor(int color) {
        dividerColor = color;
        return this;
    }

    public NDialog setHasDivider(boolean hasDivider) {
        this.hasDivider = hasDivider;
        return this;
    }

    public NDialog setOnChoiceListener(OnChoiceListener listener) {
        onChoiceListener = listener;
        return this;
    }

    /** The app only asks for the item-list kind (300), the one kind this stand-in builds. */
    public Dialog create(int type) {
        // The type argument is never read, so any value gives this item-list dialog, whereas the
        // library chooses the dialog kind from it.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(titleColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(dp(16), dp(12), dp(16), dp(12));
        root.addView(titleView);

        ListView listView = new ListView(context);
        if (hasDivider) {
            View line = new View(context);
            line.setBackgroundColor(dividerColor);
            root.addView(line, ViewGroup.LayoutParams.MATCH_PARENT, dp(dividerHeight));
            listView.setDivider(new ColorDrawable(dividerColor));
            listView.setDividerHeight(dp(dividerHeight));
        } else {
            listView.setDivider(null);
        }
        listView.setAdapter(adapter != null ? adapter : new ArrayAdapter<String>(context, 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = convertView != null ? (TextView) convertView : new TextView(context);
                row.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, dp(itemHeight)));
                row.setGravity(itemGravity | Gravity.CENTER_VERTICAL);
                row.setPadding(dp(16), 0, dp(16), 0);
                row.setTextColor(itemColor);
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, itemSize);
                row.setText(getItem(position));
                return row;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onChoiceListener != null) {
                    onChoiceListener.onClick(String.valueOf(parent.getItemAtPosition(position)), position);
                }
                dialog.dismiss();
            }
        });
        root.addView(listView);
        dialog.setContentView(root);
        return dialog;
    }

    private int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
