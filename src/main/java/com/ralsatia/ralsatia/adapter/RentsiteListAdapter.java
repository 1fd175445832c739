/*
 * Shows rental cars in a list, each row with an image loaded by Glide, licence, car name, mileage
 * text and two price lines from a RentalCarEntity. getView recycles rows through a ViewHolder kept
 * in the tag and binds only non-null items. Binding first switches the row between two looks by
 * whether the status code equals "300". That code gives full opacity with mileage and the status
 * label shown; any other code gives half opacity with the rented label shown instead.
 * getPriceDescriptionByStatus makes the same check to decide whether the two price lines get
 * colour spans.
 */
package com.ralsatia.ralsatia.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.RentalCarEntity;

public class RentsiteListAdapter extends BaseListAdapter<RentalCarEntity> {

    /**
     * The same context handed to the base class, used here for resources and for Glide.
     */
    private Context mContext;

    public RentsiteListAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rentsite_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RentalCarEntity data = getItem(position);
        if (data != null) {
            holder.bindData(data);
        }
        return convertView;
    }

    /**
     * Returns the value unstyled for any status other than "300". For "300" it colours two ranges.
     * With the colon at index 2 and the currency sign at index 5, black covers 0 to 3 with the
     * colon included, and orange covers 3 to 5 with the sign itself excluded.
     */
    private Spannable getPriceDescriptionByStatus(String status, String value) {
        SpannableStringBuilder stylevalue = new SpannableStringBuilder(value);

        if ("300".equals(status)) {
            try {
                // Label up to the full-width colon in black, the amount up to the currency sign in orange
                int preindex = value.indexOf("\uff1a");
                int lastindex = value.indexOf("\u5143");
                // If a sign is missing, indexOf returns -1 and a setSpan call throws. The empty
                // catch swallows it, so the text keeps any span that was set before the failure.
                stylevalue.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.black)), 0, preindex + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                stylevalue.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.orange_undeal)), preindex + 1,
                        lastindex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
            }
        }

        return stylevalue;
    }

    class ViewHolder {
        ImageView carView;
        TextView carnoView, cartypeView, statusView;
        TextView powerPromptView, powerView;
        TextView daypriceView, nightpriceView;
        TextView statusRentedPromptView, statusRentedView;

        public ViewHolder(View v) {
            this.carView = (ImageView) v.findViewById(R.id.rentsite_image);
            this.carnoView = (TextView) v.findViewById(R.id.rentsite_carno);
            this.cartypeView = (TextView) v.findViewById(R.id.rentsite_cartype);
            this.statusView = (TextView) v.findViewById(R.id.rentsite_status);
            this.powerPromptView = (TextView) v.findViewById(R.id.rentsite_electricity_prompt);
            this.powerView = (TextView) v.findViewById(R.id.rentsite_electricity);
            this.daypriceView = (TextView) v.findViewById(R.id.rentsite_daytime_price);
            this.nightpriceView = (TextView) v.findViewById(R.id.rentsite_night_price);
            this.statusRentedPromptView = (TextView) v.findViewById(R.id.rentsite_statusrented_prompt);
            this.statusRentedView = (TextView) v.findViewById(R.id.rentsite_statusrented);
        }

        void bindData(RentalCarEntity data) {
            String status = data.getStatusCode();
            // The look is reset on every bind because a recycled row may come from a car with
            // another status.
            updateView(status);
            // Placeholder and error image are both car_default, so the row shows the default
            // picture while loading and when the load fails.
            Glide.with(mContext).load(data.getImage()).placeholder(R.drawable.car_default).error(R.drawable.car_default).into(carView);
            this.carnoView.setText(data.getLicense());
            this.cartypeView.setText(data.getCarName());
            this.powerView.setText(data.getMileageText(mContext));
            this.daypriceView.setText(getPriceDescriptionByStatus(status, data.getFirstItemSubtitle()));
            this.nightpriceView.setText(getPriceDescriptionByStatus(status, data.getSecondItemSubtitle()));
        }

        /**
         * Every property touched here is set for both outcomes of the status check, so nothing
         * from an earlier bind survives recycling.
         */
        private void updateView(String status) {
            this.carView.setAlpha("300".equals(status) ? 1.0f : 0.5f);
            this.powerPromptView.setVisibility("300".equals(status) ? View.VISIBLE : View.GONE);
            this.powerView.setVisibility("300".equals(status) ? View.VISIBLE : View.GONE);
            this.carnoView.setTextColor(mContext.getResources().getColor("300".equals(status) ? R.color.black : R.color.gray_prompt));
            this.cartypeView.setTextColor(mContext.getResources().getColor(!"300".equals(status) ? R.color.gray_prompt : R.color.gray_prompt));
            this.statusView.setTextColor(mContext.getResources().getColor("300".equals(status) ? R.color.blue_main : R.color.gray_prompt));
            this.powerView.setTextColor(mContext.getResources().getColor(!"300".equals(status) ? R.color.gray_prompt : R.color.blue_main));
            this.statusView.setVisibility("300".equals(status) ? View.VISIBLE : View.GONE);
            // The rented prompt and rented value are visible exactly when the status label and the
            // mileage views are hidden.
            this.statusRentedPromptView.setVisibility("300".equals(status) ? View.GONE : View.VISIBLE);
            this.statusRentedView.setVisibility(!"300".equals(status) ? View.VISIBLE : View.GONE);
        }
    }

}
