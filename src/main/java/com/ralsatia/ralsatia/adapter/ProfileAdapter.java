/*
 * Lists OrderStatus rows for the profile screen in two modes. setItems turns a string array into
 * anonymous OrderStatus items that read selectedPosition at the time they are asked, so a new
 * selection moves the check mark at the next bind without rebuilding the list. Rows whose item is
 * an Act_Profile.ProfileItem show a summary, an optional arrow and an avatar taken from a built-in
 * drawable or loaded through Glide. getCode also serves as the view type: 0 and 1 are inflated
 * rows that differ in their divider, and 2 is a divider spacer built in code.
 */
package com.ralsatia.ralsatia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.OrderStatus;
import com.ralsatia.ralsatia.glide.RoundedBitmapTransformation;
import com.ralsatia.ralsatia.ui.activity.Act_Profile;
import com.ralsatia.ralsatia.util.CacheManager;

import java.util.ArrayList;

public class ProfileAdapter extends BaseListAdapter<OrderStatus> {

    /**
     * Index of the checked label among the items built by setItems. Every anonymous item reads
     * this one field through the enclosing adapter.
     */
    private int selectedPosition;

    public ProfileAdapter(Context context) {
        super(context);
    }

    public void setItems(final String[] values, int selected) {
        this.selectedPosition = selected;

        // Assigns a new list instead of appending to the old one, so any earlier items are
        // dropped.
        items = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            final String label = values[i];
            final int index = i;
            OrderStatus status = new OrderStatus() {

                @Override
                public String getLabel() {
                    return label;
                }

                @Override
                public boolean isActive() {
                    // Compares against the adapter field at call time rather than a copy, so
                    // setSelectedPosition changes the result for every item at once.
                    return selectedPosition == index;
                }

                @Override
                public int getCode() {
                    // Only the last label gets code 1, which shows the group divider; for example,
                    // three labels give codes 0, 0 and 1. Items made here therefore never produce
                    // type 2.
                    return index == values.length - 1 ? 1 : 0;
                }
            };
            items.add(status);
        }
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's code is used directly as the view type and must stay between 0 and 2.
        return getItem(position).getCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case 0:
                // Type 0 binds with the item divider and type 1 with the group divider.
                case 1: {
                    convertView = inflater.inflate(R.layout.listitem_profile, null);
                    ProfileViewHolder holder = new ProfileViewHolder(convertView);
                    holder.bind(getItem(position), type == 0);
                    convertView.setTag(holder);
                    break;
                }
                case 2: {
                    LinearLayout layout = new LinearLayout(context);
                    int padding = context.getResources().getDimensionPixelOffset(R.dimen.default_padding_15dp);
                    layout.setPadding(0, padding, 0, 0);

                    View divider = new View(context);
                    divider.setMinimumHeight(context.getResources().getDimensionPixelOffset(R.dimen.default_divider_line));
                    divider.setBackgroundColor(context.getResources().getColor(R.color.gray_divider));
                    layout.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    convertView = layout;
                    break;
                }
            }
        } else {
            // A recycled type 2 spacer holds no item data, so it is returned untouched.
            switch (type) {
                case 0:
                case 1: {
                    ProfileViewHolder holder = (ProfileViewHolder) convertView.getTag();
                    holder.bind(getItem(position), type == 0);
                    break;
                }
            }
        }
        return convertView;
    }

    public class ProfileViewHolder {
        private TextView titleView;
        private TextView descriptionView;
        private ImageView imageView;
        private ImageView rightTagView;

        private View groupDivider;
        private View itemDivider;

        public ProfileViewHolder(View convertView) {
            titleView = (TextView) convertView.findViewById(R.id.tv_title);
            descriptionView = (TextView) convertView.findViewById(R.id.tv_description);
            imageView = (ImageView) convertView.findViewById(R.id.img_description);
            rightTagView = (ImageView) convertView.findViewById(R.id.img_right_tag);
            groupDivider = convertView.findViewById(R.id.line_group_divider);
            itemDivider = convertView.findViewById(R.id.line_item_divider);
        }

        public void bind(OrderStatus item, boolean withItemDivider) {
            // Overload choice at the call site uses the static type OrderStatus, so this runtime
            // check is what sends ProfileItem instances to the richer bind below.
            if (item instanceof Act_Profile.ProfileItem) {
                bind((Act_Profile.ProfileItem) item, withItemDivider);
            } else {
                titleView.setText(item.getLabel());
                // An unselected row gets the white drawable rather than no image, which replaces
                // any check mark left from the row's earlier use.
                rightTagView.setImageResource(item.isActive() ? R.drawable.ic_selected : R.drawable.white);
                groupDivider.setVisibility(withItemDivider ? View.GONE : View.VISIBLE);
                itemDivider.setVisibility(withItemDivider ? View.VISIBLE : View.GONE);
            }
        }

        public void bind(Act_Profile.ProfileItem item, boolean withItemDivider) {
            titleView.setText(item.getLabel());
            // Resource id 0 clears the image, so a row that is not clickable shows no arrow.
            rightTagView.setImageResource(item.isClickable() ? R.drawable.ic_right_arrow : 0);
            groupDivider.setVisibility(withItemDivider ? View.GONE : View.VISIBLE);
            itemDivider.setVisibility(withItemDivider ? View.VISIBLE : View.GONE);

            descriptionView.setText(item.getSummary());
            // An empty subtitle clears the avatar. Otherwise the logged-out state wins
            // over the subtitle, "default" selects the built-in logged-in head, and any other
            // value is passed to Glide as the image source with a rounded transformation.
            if (!TextUtils.isEmpty(item.getSubtitle())) {
                if (!CacheManager.getInstance().isLoggedIn()) {
                    imageView.setImageResource(R.drawable.skin_main_unlogin_head);
                } else if ("default".equals(item.getSubtitle())) {
                    imageView.setImageResource(R.drawable.skin_main_login_head);
                } else {
                    // The unlogged head serves as both the placeholder and the error image, and
                    // the loaded picture passes through RoundedBitmapTransformation with the
                    // divider colour.
                    com.bumptech.glide.Glide.with(context)
                            .load(item.getSubtitle())
                            .error(R.drawable.skin_main_unlogin_head)
                            .placeholder(R.drawable.skin_main_unlogin_head)
                            .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new RoundedBitmapTransformation(context, 35, 1, context.getResources().getColor(R.color.gray_divider))})
                            .into(imageView);
                }
            } else {
                // Clearing the Glide request first stops a load started for this recycled view's
                // previous item from arriving after the image has been emptied.
                com.bumptech.glide.Glide.clear(imageView);
                imageView.setImageDrawable(null);
            }
        }
    }

    /**
     * Only stores the index. Rows change when the list next calls getView.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }
}
