// Placeholder (issue 4) so the pick-up tab's build compiles; issue 3 writes the real class.
package com.calvedor.sender.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calvedor.sender.model.Order;

public class TopAdapter extends BaseAdapter {
    public TopAdapter(Context context, Order order) {
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }
}
