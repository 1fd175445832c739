/*
 * Shows message-center entries as one inflated row per message, and reuses rows through a holder
 * kept in the view tag. Each bind colours the content black for unread messages and gray for read
 * ones, so a change in read state only shows once a row is bound again.
 */
package com.ralsatia.ralsatia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.MsgListEntity;

public class MsgListAdapter extends BaseListAdapter<MsgListEntity.MsgEntity> {

    public MsgListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MsgViewHolder holder;
        // A fresh row gets a new holder that is stored in its tag. A recycled row reuses that
        // holder, so the tag of every row this adapter returns must hold a MsgViewHolder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.msgcenter_item, null);
            holder = new MsgViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MsgViewHolder) convertView.getTag();
        }

        holder.bind(getItem(position));
        return convertView;
    }

    /**
     * Only flips each entity's read state and does not call for a refresh, so rows already on
     * screen keep their colour until the list redraws them.
     */
    public void markAllRead(){
        for (MsgListEntity.MsgEntity entity : items) {
            entity.markAsRead();
        }
    }

    class MsgViewHolder {
        private MsgListEntity.MsgEntity entity;

        private TextView contentView;
        private TextView timeView;

        MsgViewHolder(View view) {
            contentView = (TextView) view.findViewById(R.id.tv_msg_content);
            timeView = (TextView) view.findViewById(R.id.tv_msg_create_time);
            view.findViewById(R.id.layout_tab).setBackgroundResource(R.drawable.bg_order_item_white);
        }

        void bind(MsgListEntity.MsgEntity entity) {
            this.entity = entity;

            contentView.setTextColor(context.getResources().getColor(entity.isUnread()?R.color.black:R.color.gray_new_version2));
            contentView.setText(entity.getContent());
            timeView.setText(entity.getCreateTime());
        }
    }
}
