/*
 * Fills a list view with car introduction entries, one text row each, using the items and inflater
 * from BaseListAdapter. getView reuses a recycled row when it gets one and reads that row's holder
 * back from the tag. Otherwise it inflates a new row and stores a fresh holder on it. The holder
 * then writes the entry's name into its single text view.
 */
package com.ralsatia.ralsatia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.CarIntroductionListEntity;

public class CarIntroductionAdapter extends BaseListAdapter<CarIntroductionListEntity.CarIntroductionEntity> {

    public CarIntroductionAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CarIntroductionViewHolder mViewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_introduction_car, null);
            mViewHolder = new CarIntroductionViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (CarIntroductionViewHolder) convertView.getTag();
        }
        CarIntroductionListEntity.CarIntroductionEntity data = getItem(position);
        mViewHolder.bindData(data);

        return convertView;
    }

    class CarIntroductionViewHolder {
        private TextView tvItemIntroduction;

        CarIntroductionViewHolder(View convertView) {
            tvItemIntroduction = (TextView) convertView.findViewById(R.id.tv_item_introduction);
        }

        /**
         * Runs on every getView call, so a recycled row always shows the name for its current
         * position.
         */
        public void bindData(CarIntroductionListEntity.CarIntroductionEntity data) {
            tvItemIntroduction.setText(data.getName());
        }
    }
}
