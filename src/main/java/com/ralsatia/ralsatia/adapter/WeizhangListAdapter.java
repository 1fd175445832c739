/*
 * Lists IllegalRecordItem entries, each row showing car number and name, the date part of the
 * creation time, score, amount and a handling status label. Rows are recycled through a ViewHolder
 * in the view's tag, and only non-null items are bound. A record counts as handled when its handle
 * time is non-empty. That flag picks gray or alert colours for score, status and amount before the
 * texts are set.
 */
package com.ralsatia.ralsatia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.IllegalRecordItem;

public class WeizhangListAdapter extends BaseListAdapter<IllegalRecordItem> {

    public WeizhangListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.weizhang_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        IllegalRecordItem data = getItem(position);
        if (data != null) {
            holder.bindData(data);
        }
        return convertView;
    }

    class ViewHolder {
        TextView carnoView;
        TextView cartypeView;
        TextView timeView;
        TextView scoreView;
        TextView statusView;
        TextView moneyView;
        View layout;

        ViewHolder(View v) {
            this.layout = v;
            carnoView = (TextView) v.findViewById(R.id.weizhang_carno);
            cartypeView = (TextView) v.findViewById(R.id.weizhang_cartype);
            timeView = (TextView) v.findViewById(R.id.weizhang_time);
            scoreView = (TextView) v.findViewById(R.id.weizhang_score);
            statusView = (TextView) v.findViewById(R.id.weizhang_status);
            moneyView = (TextView) v.findViewById(R.id.weizhang_price);
        }

        void bindData(IllegalRecordItem data) {
            //如果处理时间为空，则表示未处理
            boolean isHandle = !TextUtils.isEmpty(data.getHandleTime());
            updateView(isHandle);
            this.carnoView.setText(data.getCarNumber());
            this.cartypeView.setText(data.getCarName());
            // Keeps only the text before the first space, so a value shaped like "<date> <time>"
            // shows just the date part. A value without a space is shown whole.
            this.timeView.setText(data.getCreateTime().split(" ")[0]);
            this.statusView.setText(data.getHandleStatusLabel(context));
            this.scoreView.setText(data.getIllegalScore());
            this.moneyView.setText(data.getIllegalAmount());
        }

        /**
         * Handled rows are gray throughout. Unhandled rows show score and status in red and the
         * amount in orange.
         */
        private void updateView(boolean isHandle) {
            int red = context.getResources().getColor(R.color.red_unhandle);
            int orange = context.getResources().getColor(R.color.orange_undeal);
            int gray = context.getResources().getColor(R.color.gray_prompt);
            scoreView.setTextColor(isHandle ? gray : red);
            statusView.setTextColor(isHandle ? gray : red);
            moneyView.setTextColor(isHandle ? gray : orange);
        }
    }
}
