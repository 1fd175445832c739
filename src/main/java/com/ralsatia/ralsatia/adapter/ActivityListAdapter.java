/*
 * Shows each activity entry as one full-width banner image loaded with Glide. getView reuses a
 * row's ActivityImageHolder through the view tag. The holder sizes the image once, when it is
 * created, and loads the picture again on every bind.
 */
package com.ralsatia.ralsatia.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.ActivityEntity;
import com.ralsatia.ralsatia.util.DensityUtils;

public class ActivityListAdapter extends BaseListAdapter<ActivityEntity> {

    public ActivityListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ActivityImageHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activities_item_image, parent, false);
            holder = new ActivityImageHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ActivityImageHolder) convertView.getTag();
        }

        ActivityEntity item = getItem(position);
        if (item != null) {
            holder.bind(item);
        }

        return convertView;
    }

    class ActivityImageHolder {
        public ImageView imageView;// 活动图片

        public ActivityImageHolder(View convertView) {
            imageView = (ImageView) convertView.findViewById(R.id.activities_item_image);
            // The cast needs the image's parent in activities_item_image to be a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView
                    .getLayoutParams();
            // Width is the screen width less a 10dp margin on each side, and height keeps a 17:6
            // ratio. If 10dp comes to 30 px on a 1080 px screen, width is 1020 and height is
            // 1020*6/17 = 360.
            layoutParams.width = DensityUtils.getScreenWidth(context)
                    - DensityUtils.dip2px(context, 10) * 2;
            layoutParams.height = layoutParams.width * 6 / 17;
            layoutParams.gravity = Gravity.CENTER;
            imageView.setLayoutParams(layoutParams);
        }

        public void bind(ActivityEntity discount) {
            // The default drawable shows while the image loads and stays in place if loading
            // fails.
            com.bumptech.glide.Glide.with(context).load(discount.getThumb()).placeholder(R.drawable.activities_default)
                    .error(R.drawable.activities_default)
                    .into(imageView);
        }
    }
}
