/*
 * Binds a list of RecommendGoodsBean rows to list views, showing for each row the "name" field of
 * up to the first four entries in that bean's JSONArray. Each row view is inflated once from
 * item_recommend_goods_item, and its four TextViews are cached in a ViewHolder stored as the
 * view's tag, so recycled views skip the lookups. The data list is shared by reference: setData
 * swaps it, while addData and clearData change the list object itself and then redraw.
 */
package com.zenrilin.qhny.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.bean.RecommendGoodsBean;

import java.util.List;

public class ItemRecommendGoodsAdapter extends BaseAdapter{
    private Context context;
    private List<RecommendGoodsBean> data;
    private LayoutInflater inflater;

    /**
     * The list is kept as given, not copied, so later addData or clearData calls change the
     * caller's list too.
     */
    public ItemRecommendGoodsAdapter(Context context, List<RecommendGoodsBean> data){
        super();
        this.context = context;
        this.data = data;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(List<RecommendGoodsBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Appends in place to whichever list is current, which after setData is the list most recently
     * passed in.
     */
    public void addData(List<RecommendGoodsBean> data){
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public List<RecommendGoodsBean> getData() {
        return data;
    }

    public void clearData() {
        this.data.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift whenever rows are added or cleared.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if(convertView==null){
            holder = new ViewHolder(convertView = inflater.inflate(R.layout.item_recommend_goods_item, parent, false));
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        JSONArray list = data.get(position).getList();
        // All four texts are blanked first because a recycled view may still hold names from
        // another row; for example, a row with two entries shows names 1 and 2 and leaves 3 and 4
        // empty.
        holder.tv_name01.setText("");
        holder.tv_name02.setText("");
        holder.tv_name03.setText("");
        holder.tv_name04.setText("");
        if(list.size() > 0){
            holder.tv_name01.setText(list.getJSONObject(0).getString("name"));
        }
        if(list.size() > 1){
            holder.tv_name02.setText(list.getJSONObject(1).getString("name"));
        }
        if(list.size() > 2){
            holder.tv_name03.setText(list.getJSONObject(2).getString("name"));
        }
        if(list.size() > 3){
            holder.tv_name04.setText(list.getJSONObject(3).getString("name"));
        }

        return convertView;
    }

    class ViewHolder{
        private TextView tv_name01;
        private TextView tv_name02;
        private TextView tv_name03;
        private TextView tv_name04;
        public ViewHolder(View view){
            tv_name01 = (TextView)view.findViewById(R.id.tv_name01);
            tv_name02 = (TextView)view.findViewById(R.id.tv_name02);
            tv_name03 = (TextView)view.findViewById(R.id.tv_name03);
            tv_name04 = (TextView)view.findViewById(R.id.tv_name04);
        }
    }
}
