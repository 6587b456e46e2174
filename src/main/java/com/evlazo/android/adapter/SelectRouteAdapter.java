/*
 * Binds a list of items to list-view rows, each row showing the item name with a connected marker
 * and its connection state, plus the item description. The list is stored as given, without a
 * copy, and every item is logged when the adapter is built and again each time its row is bound.
 */
package com.evlazo.android.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlazo.android.R;
import com.evlazo.android.model.Item;

import java.util.List;

public class SelectRouteAdapter extends BaseAdapter {
    private static final String TAG = "SelectRouteAdapter";

    private Context context;
    private List<Item> items;

    /**
     * A null list throws at the logging loop below.
     */
    public SelectRouteAdapter(Context context, List<Item> items) {
        this.context = context;
        this.items = items;

        for (Item item:items) {
            Log.e(TAG, "MVA Items in adapter: " + item.getName() + " " + item.getSelected());
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids follow list order rather than item identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; only a fresh row is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_route, parent, false);
        }

        Item item = (Item) getItem(position);

        TextView textViewItemName = convertView.findViewById(R.id.text_view_item_name);
        TextView textViewItemDescription = convertView.findViewById(R.id.text_view_item_description);

        String connected = "";

        if (item.getSelected()){
            connected = " (CONNECTED)";
        }

        // Concatenating with "" turns any value into text, including null as "null".
        String connectionStateText = "" + item.getConnectionState();

        // Example: item "A", selected, state 2 gives "A (CONNECTED) 2"; not selected gives "A 2".
        textViewItemName.setText(item.getName() + connected + " " + connectionStateText);
        textViewItemDescription.setText(item.getDescription());

        Log.e(TAG, "MVA: " + item.getName() + " " + item.getSelected());

        return convertView;
    }
}
