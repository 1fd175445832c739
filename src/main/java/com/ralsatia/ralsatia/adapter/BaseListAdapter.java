/*
 * Holds the list state shared by the app's list adapters: an in-memory item list, the context and
 * an inflater. Its append and clear methods tell the attached list to redraw, so subclasses only
 * need to supply getView.
 */
package com.ralsatia.ralsatia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    protected ArrayList<T> items;

    public BaseListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<T>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        // Positions outside 0..count-1 give null instead of throwing, which lets callers test for
        // null before binding.
        return position < getCount() && position >= 0 ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    public void addAll(T[] groups) {
        // A null array or list is ignored without a redraw, while an empty one still triggers
        // notifyDataSetChanged.
        if (groups != null) {
            for (int i = 0; i < groups.length; i++) {
                items.add(groups[i]);
            }
            notifyDataSetChanged();
        }
    }

    public void addAll(List<T> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                items.add(list.get(i));
            }
            notifyDataSetChanged();
        }
    }

    public void clear() {
        if (items != null) {
            items.clear();
        }
        notifyDataSetChanged();
    }
}
