/*
 * Fills each row of an order list from an OrderEntity: car number, model, status, pick-up and
 * return station addresses and creation time. getView recycles rows through a ViewHolder kept in
 * the view's tag and skips binding when the item is null. Binding first recolours the status text
 * by status code, then sets every text field.
 */
package com.ralsatia.ralsatia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.OrderEntity;

public class MyTourListAdapter extends BaseListAdapter<OrderEntity> {

    public MyTourListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int postion, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mytour_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OrderEntity data = getItem(postion);
        if (data != null) {
            holder.bindData(data);
        }
        return convertView;
    }

    class ViewHolder {
        TextView carNoView;
        TextView carTypeView;
        TextView statusView;
        TextView rentAddressView;
        TextView returnAddressView;
        TextView timeView;
        ImageView nextView;
        View layout;

        ViewHolder(View v) {
            this.layout = v;
            carNoView = (TextView) v.findViewById(R.id.mytour_carno);
            carTypeView = (TextView) v.findViewById(R.id.mytour_cartype);
            statusView = (TextView) v.findViewById(R.id.tv_mytourdetail_status);
            rentAddressView = (TextView) v.findViewById(R.id.mytour_address);
            returnAddressView = (TextView) v.findViewById(R.id.mytour_return_address);
            timeView = (TextView) v.findViewById(R.id.mytour_time);
            nextView = (ImageView) v.findViewById(R.id.mytour_rightarrow);
        }

        void bindData(OrderEntity data) {
            String status = data.getStatusCode();
            // Colour is set on every bind, not only on inflate, because a recycled row may still
            // carry the colour of another status.
            updateView(status);
            statusView.setText(data.getStatusText(context));
            carNoView.setText(data.getCarNumber());
            carTypeView.setText(data.getCarModel());
            rentAddressView.setText(data.getPickUpStationAddress());
            returnAddressView.setText(data.getReturnStationAddress());
            timeView.setText(data.getCreateTime());
        }

        /**
         * The colours are read from the adapter's context resources on each call.
         */
        private void updateView(String status) {
            int prompt = context.getResources().getColor(R.color.gray_prompt);
            int main = context.getResources().getColor(R.color.black);
            int red = context.getResources().getColor(R.color.red_unhandle);
            // Code "100" gets the prompt gray, "103" gets red, and every other code gets black,
            // including null. The constant-first equals calls never throw on null.
            statusView.setTextColor(!"100".equals(status) ? ("103".equals(status) ? red : main) : prompt);
        }
    }
}
