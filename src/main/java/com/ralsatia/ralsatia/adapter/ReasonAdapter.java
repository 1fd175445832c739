/*
 * Presents the fixed reasons from a string-array resource as a single-choice list. The array is
 * added to the base list and also kept in reasons, which getView and getSelectedReason index
 * directly. selectedIndex marks the chosen row, and -1 means no choice.
 */
package com.ralsatia.ralsatia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;

import java.util.Arrays;

public class ReasonAdapter extends BaseListAdapter<String> {
    private String[] reasons;
    /**
     * Starts at -1, meaning nothing is chosen.
     */
    private int selectedIndex = -1;

    public ReasonAdapter(Context context) {
        super(context);
        reasons = context.getResources().getStringArray(R.array.recommandsite_reason);
        addAll(Arrays.asList(reasons));
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Stores the value without range checks and does not refresh the rows; getSelectedReason
     * handles values that are out of range.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Reads from the cached reasons array rather than the base list.
     */
    public String getSelectedReason() {
        // Only indices 0 to length-1 give a reason. -1 and anything larger return an empty
        // string.
        return selectedIndex >= 0 && selectedIndex < reasons.length ? reasons[selectedIndex] : "";
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ReasonViewHolder holder;
        if (convertView == null) {
            // Inflating with the parent but attachToRoot false lets the row's root layout
            // parameters be resolved against the list without adding the row to it.
            convertView = inflater.inflate(R.layout.recommand_reason_item, viewGroup, false);
            holder = new ReasonViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ReasonViewHolder) convertView.getTag();
        }

        // Skips binding for an empty array. Otherwise the row is bound by its position in reasons,
        // and only the row whose index equals selectedIndex gets the selected icon.
        if (reasons.length > 0) {
            holder.bind(reasons[i], i == selectedIndex);
        }

        return convertView;
    }

    class ReasonViewHolder {
        public TextView reasonView;
        public ImageView selectorView;

        public ReasonViewHolder(View view) {
            reasonView = (TextView) view.findViewById(R.id.tv_reason);
            selectorView = (ImageView) view.findViewById(R.id.iv_reason_selector);
        }

        public void bind(String reason, boolean selected) {
            reasonView.setText(reason);
            selectorView.setImageResource(selected ? R.drawable.ic_reason_selected : R.drawable.ic_reason_normal);
        }
    }
}
