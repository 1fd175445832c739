/*
 * Builds list rows for profile screens from two kinds of item: plain string choices made by
 * addItems, where one index shows a tick, and profile-info items whose title, description and
 * optional avatar are bound by the view holder. Each item's getType picks the row: types 0 and 1
 * share one inflated layout and differ only in which divider shows, while type 2 is a padded
 * divider line built in code. Row layouts are reused through a ViewHolder kept in the view's tag.
 */
package com.ralsatia.ralsatia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.IProfileModify;
import com.ralsatia.ralsatia.ui.activity.Act_Profile;
import com.ralsatia.ralsatia.utils.AccountManager;
import com.ralsatia.ralsatia.utils.GlideRoundTransform;

import java.util.ArrayList;

/**
 * 个人信息数据适配器
 */
public class ProfileModifyAdapter extends BaseListAdapter<IProfileModify> {

    /**
     * Index of the ticked choice; each item from addItems compares against this live field in
     * isCheck, so setSelectedIndex changes the tick on the next bind without rebuilding the items.
     */
    private int indexSelected;

    public ProfileModifyAdapter(Context context){
        super(context);
    }

    /**
     * Replaces the whole list with one item per string, giving the last string type 1 and the rest
     * type 0; with three strings and indexChecked 1, the types are 0, 0, 1 and only the second
     * item reports checked.
     */
    public void addItems(final String[] datas, int indexChecked) {
        indexSelected = indexChecked;
        mArrayList = new ArrayList<>();
        for(int i=0;i<datas.length;i++){
            // The loop values are copied to finals so the anonymous item can capture them; the
            // title is fixed here, while the checked state is worked out at call time.
            final int index = i;
            final String data = datas[i];
            IProfileModify mData = new IProfileModify(){
                @Override
                public String getTitle() {
                    return data;
                }

                @Override
                public boolean isCheck() {
                    return indexSelected == index;
                }

                @Override
                public int getType() {
                    return index == datas.length - 1 ? 1 : 0;
                }
            };
            mArrayList.add(mData);
        }
    }

    @Override
    public int getViewTypeCount() {
        // Android needs every value returned by getItemViewType to be below this count; the types
        // handled here are 0, 1 and 2.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        if(convertView == null){
            switch(type){
                case 0:
                case 1:
                    convertView = mInflater.inflate(R.layout.listitem_profile, null);
                    ViewHolder viewHolder = new ViewHolder(convertView);
                    // Type 0 passes true, showing the item divider and hiding the group divider;
                    // the last choice (type 1) gets the group divider instead.
                    viewHolder.bindData(getItem(position), type == 0);
                    convertView.setTag(viewHolder);
                    break;
                case 2:
                    LinearLayout layout_group = new LinearLayout(mContext);
                    layout_group.setPadding(0, mContext.getResources().getDimensionPixelOffset(R.dimen.default_padding_15dp), 0, 0);
                    View view = new View(mContext);
                    // The minimum height gives the line its thickness, since its layout height
                    // follows the padded parent.
                    view.setMinimumHeight(mContext.getResources().getDimensionPixelOffset(R.dimen.default_divider_line));
                    view.setBackgroundColor(mContext.getResources().getColor(R.color.gray_divider));
                    layout_group.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    convertView = layout_group;
                    break;
            }
        } else {
            // A reused view already has the right layout for its type, so only text rows are
            // rebound; the divider row holds no data and has no tag.
            switch(type){
                case 0:
                case 1:
                    ViewHolder viewHolder = (ViewHolder)convertView.getTag();
                    viewHolder.bindData(getItem(position), type == 0);
                    break;
            }
        }
        return convertView;
    }

    public void setSelectedIndex(int indexSelected) {
        this.indexSelected = indexSelected;
    }

    public class ViewHolder{
        private TextView tv_title;
        private TextView tv_description;
        private ImageView img_description;
        private ImageView img_right_tag;
        private View line_group;
        private View line_item;

        public ViewHolder(View layout){
            this.tv_title = (TextView)layout.findViewById(R.id.tv_title);
            this.tv_description = (TextView)layout.findViewById(R.id.tv_description);
            this.img_description = (ImageView)layout.findViewById(R.id.img_description);
            this.img_right_tag = (ImageView)layout.findViewById(R.id.img_right_tag);
            this.line_group = layout.findViewById(R.id.line_group_divider);
            this.line_item = layout.findViewById(R.id.line_item_divider);
        }

        public void bindData(IProfileModify data, boolean withItemLine){
            // Profile-info items go to the richer overload, because a call with the interface type
            // would otherwise always reach this method.
            if(data instanceof Act_Profile.ProfileInfo){
                bindData((Act_Profile.ProfileInfo)data, withItemLine);
            } else {
                tv_title.setText(data.getTitle());
                // Unchecked rows are given a white image rather than left alone, so a reused row
                // drops the previous tick.
                img_right_tag.setImageResource(data.isCheck() ? R.drawable.ic_selected : R.drawable.white);
                line_group.setVisibility(withItemLine?View.GONE:View.VISIBLE);
                line_item.setVisibility(withItemLine?View.VISIBLE:View.GONE);
            }
        }

        public void bindData(Act_Profile.ProfileInfo data, boolean withItemLine){
            tv_title.setText(data.getTitle());
            // Resource id 0 clears the arrow on rows that cannot be clicked.
            img_right_tag.setImageResource(data.isClickable() ? R.drawable.ic_right_arrow : 0);
            line_group.setVisibility(withItemLine?View.GONE:View.VISIBLE);
            line_item.setVisibility(withItemLine?View.VISIBLE:View.GONE);
            tv_description.setText(data.getDescription());
            // With no image URL the avatar view is not touched; without a login a fixed head image
            // is shown whatever the URL.
            if(!TextUtils.isEmpty(data.getUrlImage())){
                if(!AccountManager.getInstance().isLoined()){
                    img_description.setImageResource(R.drawable.ic_profile_head);
                } else {
                    // The literal "default" selects a built-in image instead of loading a URL.
                    if("default".equals(data.getUrlImage())){
                        img_description.setImageResource(R.drawable.ic_loginwithout_head);
                    } else {
                        // Glide loads the image in the background, showing the profile head while
                        // loading and on error, with a rounded transform whose border uses the
                        // divider colour.
                        Glide.with(mContext)
                                .load(data.getUrlImage())
                                .error(R.drawable.ic_profile_head)
                                .placeholder(R.drawable.ic_profile_head)
                                .transform(new GlideRoundTransform(mContext, 35, 1, mContext.getResources().getColor(R.color.gray_divider)))
                                .into(img_description);
                    }
                }
            }
        }
    }
}
