/*
 * Builds the personal-centre menu from Act_PersonCenter.MenuItem entries and picks one of four row
 * kinds from each item's getType(). Types 0 and 1 are inflated menu rows bound through
 * PersonCenterViewHolder, and they differ only in which divider they show. Type 2 is a
 * divider-only spacer built in code, and type 3 is a full-width green button built in code.
 * getViewTypeCount and getItemViewType keep these kinds apart, so a recycled convertView always
 * has the shape of its own type. That is why the reuse branch can cast its tags without checking
 * them.
 */
package com.ralsatia.ralsatia.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.ui.activity.Act_PersonCenter;

public class PersonCenterAdapter extends BaseListAdapter<Act_PersonCenter.MenuItem> {

    public PersonCenterAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewTypeCount() {
        // Every value returned by getItemViewType must lie between 0 and 3, because the list uses
        // these values as indices into its pools of recycled views.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case 0:
                // Type 0 passes true to bind, which shows the thin item divider. Type 1 passes
                // false, which shows the group divider instead.
                case 1: {
                    convertView = inflater.inflate(R.layout.listitem_personcenter, null);
                    PersonCenterViewHolder holder = new PersonCenterViewHolder(convertView);
                    holder.bind(getItem(position), type == 0);
                    convertView.setTag(holder);
                    break;
                }
                case 2: {
                    // The spacer is a LinearLayout with top padding only, and it holds a single
                    // gray view whose height comes from setMinimumHeight with the divider
                    // dimension.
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
                case 3: {
                    int padding = context.getResources().getDimensionPixelOffset(R.dimen.default_padding_15dp);
                    // The button row is padded on the left, top and right but not the bottom, and
                    // its TextView fills the width at the button-height dimension with centred
                    // white text.
                    LinearLayout item = new LinearLayout(context);
                    item.setPadding(padding, padding, padding, 0);
                    TextView btn = new TextView(context);
                    btn.setTextColor(context.getResources().getColor(R.color.white));
                    // COMPLEX_UNIT_PX is used because getDimensionPixelSize has already turned the
                    // resource into pixels; passing the size as sp would scale it a second time.
                    btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.button_17sp));
                    btn.setBackgroundResource(R.drawable.btn_green);
                    btn.setText(getItem(position).getTitle());
                    btn.setGravity(Gravity.CENTER);
                    item.addView(btn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            context.getResources().getDimensionPixelOffset(R.dimen.default_btn_height_61dp)));

                    convertView = item;
                    // The button is stored under its own tag key so a reused row can reach it
                    // without a holder. The plain tag keeps the MenuItem it was built for.
                    convertView.setTag(R.id.tag_personcenter_btn, btn);
                    convertView.setTag(getItem(position));
                    break;
                }
            }
        } else {
            // Only the data that can differ is rebound on reuse. Type 2 spacers carry no item data
            // and are returned as they are. Type 3 rows change only their button text, while the
            // plain tag still holds the MenuItem the row was first built for.
            switch (type) {
                case 0:
                case 1: {
                    PersonCenterViewHolder holder = (PersonCenterViewHolder) convertView.getTag();
                    holder.bind(getItem(position), type == 0);
                    break;
                }
                case 3: {
                    TextView btn = (TextView) convertView.getTag(R.id.tag_personcenter_btn);
                    btn.setText(getItem(position).getTitle());
                    break;
                }
            }
        }
        return convertView;
    }

    /**
     * 菜单项目视图持有者
     */
    public class PersonCenterViewHolder {
        private TextView titleView;
        private TextView descriptionView;
        private ImageView iconView;
        /**
         * The title's left margin as inflated from the layout, read once in the constructor so
         * that bind can put it back after a no-icon item has replaced it.
         */
        private int titleMarginLeft;

        /**
         * Package-visible divider views. Each bind shows exactly one of the two and hides the
         * other.
         */
        View groupDivider;
        View itemDivider;

        public PersonCenterViewHolder(View convertView) {
            titleView = (TextView) convertView.findViewById(R.id.tv_title);
            titleMarginLeft = ((RelativeLayout.LayoutParams) titleView.getLayoutParams()).leftMargin;
            descriptionView = (TextView) convertView.findViewById(R.id.tv_description);
            iconView = (ImageView) convertView.findViewById(R.id.img_icon);
            groupDivider = convertView.findViewById(R.id.line_group_divider);
            itemDivider = convertView.findViewById(R.id.line_item_divider);
        }

        public void bind(Act_PersonCenter.MenuItem item, boolean withItemDivider) {
            titleView.setText(item.getTitle());
            descriptionView.setText(item.getSubtitle());

            // Without an icon, the icon is hidden and the title gets a left margin in its place. A
            // non-null icon shows the icon and restores the title's original left margin.
            if (item.getIcon() == null) {
                int margin = context.getResources().getDimensionPixelOffset(R.dimen.profile_item_margin_left_25dp);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
                params.setMargins(margin, 0, 0, 0);
                iconView.setVisibility(View.GONE);
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
                params.leftMargin = titleMarginLeft;
                titleView.setLayoutParams(params);
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(item.getIcon());
            }

            // When withItemDivider is true, itemDivider is shown and groupDivider hidden. When it
            // is false the reverse happens.
            groupDivider.setVisibility(withItemDivider ? View.GONE : View.VISIBLE);
            itemDivider.setVisibility(withItemDivider ? View.VISIBLE : View.GONE);
        }
    }
}
