/*
 * Lists tip entries, each with a name and an address. Rows are inflated against the parent without
 * being attached to it, and they are reused through a holder kept in the view tag.
 */
package com.ralsatia.ralsatia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.TipItemEntity;

public class RecommandTipAdapter extends BaseListAdapter<TipItemEntity> {

    public RecommandTipAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        TipViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.recommand_list_item, viewGroup, false);
            holder = new TipViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TipViewHolder) convertView.getTag();
        }

        TipItemEntity item = getItem(i);
        // A null item skips binding, so a recycled row keeps the name and address it last showed.
        if (item != null) {
            holder.bind(item);
        }

        return convertView;
    }

    class TipViewHolder {
        public TextView nameView;
        public TextView addressView;

        TipViewHolder(View v) {
            nameView = (TextView) v.findViewById(R.id.search_item_name);
            addressView = (TextView) v.findViewById(R.id.search_item_address);
        }

        /**
         * Copies the name and address straight into the two text views, with no formatting.
         */
        void bind(TipItemEntity entity) {
            nameView.setText(entity.getName());
            addressView.setText(entity.getAddress());
        }
    }
}
