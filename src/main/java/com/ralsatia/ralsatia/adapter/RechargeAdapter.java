/*
 * Shows recharge amount options with at most one of them selected, held as a position where -1
 * means none. setSelectedPosition stores or toggles the choice and refreshes the list. Each bind
 * then marks the selected row through the views' selected state and shows a bonus label for
 * discounted options.
 */
package com.ralsatia.ralsatia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.RechargeEntity;

public class RechargeAdapter extends BaseListAdapter<RechargeEntity.RechargeItemEntity> {
    /**
     * -1 is the "nothing selected" value that hasSelection tests for.
     */
    private int selectedPosition = -1;

    public RechargeAdapter(Context context) {
        super(context);
    }

    public boolean hasSelection() {
        return selectedPosition != -1;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Choosing the position that is already selected clears it, and so does any value below -1
        // or above getCount(). For example, with 2 selected, a call with 2 gives -1 and a call
        // with 1 gives 1.
        if (selectedPosition == this.selectedPosition || selectedPosition > getCount() || selectedPosition < -1) {
            this.selectedPosition = -1;
        } else {
            this.selectedPosition = selectedPosition;
        }
        notifyDataSetChanged();
    }

    public RechargeEntity.RechargeItemEntity getSelectedItem() {
        return getItem(selectedPosition);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RechargeViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_recharge, null);
            holder = new RechargeViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RechargeViewHolder) convertView.getTag();
        }

        holder.bind(getItem(position), selectedPosition == position);
        return convertView;
    }

    public class RechargeViewHolder {
        private View itemLayout;
        private TextView amountView;
        private TextView discountView;

        public RechargeViewHolder(View v) {
            itemLayout = v.findViewById(R.id.layout_recharge_item);
            amountView = (TextView) v.findViewById(R.id.tv_recharge_amount);
            discountView = (TextView) v.findViewById(R.id.tv_recharge_discount);
        }

        public void bind(RechargeEntity.RechargeItemEntity e, boolean selected) {
            // Setting both views selected lets any state-dependent drawables or colours in the row
            // layout switch with the choice.
            amountView.setSelected(selected);
            itemLayout.setSelected(selected);

            amountView.setText(e.getAmount() + "元");
            // A zero discount hides the bonus label. Any other value shows the total amount
            // prefixed with 得.
            if (e.getDiscountValue() == 0) {
                discountView.setVisibility(View.GONE);
            } else {
                discountView.setVisibility(View.VISIBLE);
                discountView.setText("得" + e.getTotalAmount());
            }
        }
    }
}
