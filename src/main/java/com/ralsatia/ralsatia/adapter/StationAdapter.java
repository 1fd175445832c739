/*
 * Lists stations with their name, street, walking distance and a car or parking label. One
 * adapter-wide flag, distanceVisible, switches every row between showing the distance with the
 * usable-car text and hiding both. Rows read the flag when they are bound, so a change reaches
 * each row only when that row is next bound.
 */
package com.ralsatia.ralsatia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.StationEntity;
import com.ralsatia.ralsatia.util.CommonUtils;

public class StationAdapter extends BaseListAdapter<StationEntity> {

    /**
     * Defaults to true. setDistanceVisible only stores the value and does not refresh the list.
     */
    private boolean distanceVisible = true;

    public StationAdapter(Context context) {
        super(context);
    }

    /**
     * 获得距离标签是否显示
     */
    public boolean getDistanceVisible() {
        return distanceVisible;
    }

    /**
     * 设置距离标签是否显示
     */
    public void setDistanceVisible(boolean visible) {
        distanceVisible = visible;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        StationViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.search_list_item, viewGroup, false);
            holder = new StationViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (StationViewHolder) view.getTag();
        }

        // A null item skips binding, so a recycled row keeps the station it last showed.
        StationEntity item = getItem(i);
        if (item != null) {
            holder.bind(item);
        }

        return view;
    }

    class StationViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView addressView;
        public TextView distanceView;
        public TextView visibleCarView;
        public TextView remoteFlagView;

        StationViewHolder(View v) {
            iconView = (ImageView) v.findViewById(R.id.search_image);
            nameView = (TextView) v.findViewById(R.id.search_item_name);
            addressView = (TextView) v.findViewById(R.id.search_item_address);
            distanceView = (TextView) v.findViewById(R.id.search_item_distance);
            visibleCarView = (TextView) v.findViewById(R.id.search_item_visablecar);
            remoteFlagView = (TextView) v.findViewById(R.id.search_item_remoteflag);
        }

        void bind(StationEntity entity) {
            // The icon is reset to the same drawable on every bind.
            iconView.setImageResource(R.drawable.search_locate);
            nameView.setText(entity.getName());
            addressView.setText(entity.getStreet());
            // The distance text is the distance_by_me string followed by CommonUtils' formatting
            // of the walking distance.
            distanceView.setText(context.getString(R.string.distance_by_me) + CommonUtils.formatDistanceLabel(entity.getWalkDistance()));
            // With the flag off, the label receives the parking text and is then hidden along with
            // the distance.
            visibleCarView.setText(distanceVisible ? entity.getUsableCarText(context) : entity.getParkingText(context));

            if (distanceVisible) {
                distanceView.setVisibility(View.VISIBLE);
                visibleCarView.setVisibility(View.VISIBLE);
            } else {
                distanceView.setVisibility(View.GONE);
                visibleCarView.setVisibility(View.GONE);
            }

            // The remote flag view is shown only when isRemote() returns false.
            remoteFlagView.setVisibility(entity.isRemote() ? View.GONE : View.VISIBLE);
        }
    }
}
