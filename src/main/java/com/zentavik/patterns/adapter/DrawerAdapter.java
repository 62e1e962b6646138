/*
 * Backs a navigation drawer list with three kinds of rows: regular items, section headers and
 * connect rows. Each add method appends a DrawerItem to items, and addItem and addHeader also
 * record the new index in itemPositions or headerPositions. Connect rows are recorded in neither
 * set, so getItemViewType treats every unrecorded index as a connect row. getView picks the layout
 * from that type and fills it from the item, and clear empties the list and both sets together so
 * recorded indices keep matching list positions.
 */
package com.zentavik.patterns.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.SignInButton;
import com.zentavik.patterns.R;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * List adapter for the navigation drawer
 *
 */
public class DrawerAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * Row data in display order; the indices stored in the two sets below point into this list, so
     * a row added here directly is shown as a connect row.
     */
    ArrayList<DrawerItem> items = new ArrayList<DrawerItem>();

    private TreeSet<Integer> headerPositions = new TreeSet<Integer>();
    private TreeSet<Integer> itemPositions = new TreeSet<Integer>();

    public DrawerAdapter(Context context) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void clear() {
        items.clear();
        itemPositions.clear();
        headerPositions.clear();
    }

    /**
     * The recorded index is the new last one, for example 2 when the header is the third row.
     */
    public void addHeader(DrawerItem header) {
        items.add(header);
        // save separator position
        headerPositions.add(items.size() - 1);
        notifyDataSetChanged();
    }

    /**
     * Recorded in neither position set, so getItemViewType falls through to type 2 for this row.
     */
    public void addConnectItem(DrawerItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public int getCount() {
        return items.size();
    }

    // item, header and connect rows
    @Override
    public int getViewTypeCount() {
        // Must stay equal to the number of distinct values getItemViewType returns (0, 1 and 2),
        // since the list keeps a recycling pool per type.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (headerPositions.contains(position)) {
            return 1;
        } else if (itemPositions.contains(position)) {
            return 0;
        } else {
            // connect item by default
            return 2;
        }
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Because the list recycles per view type, a non-null convertView already has the layout
        // this row type inflates.
        int rowType = getItemViewType(position);
        final View view;

        DrawerItem item = getItem(position);

        switch (rowType) {
            case 0:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.drawer_item, parent, false);
                }
                TextView itemTitle = convertView.findViewById(R.id.item_title);
                ImageView icon = convertView.findViewById(R.id.item_icon);
                TextView value = convertView.findViewById(R.id.item_value);
                if (itemTitle != null) {
                    // Item rows need a non-null title, since it is lowercased before display.
                    itemTitle.setText(item.title.toLowerCase());
                }
                if (icon != null) {
                    icon.setImageResource(item.icon);
                }
                if (value != null) {
                    value.setText(item.value);
                }
                    view = convertView;

                break;
            case 1:
                if (convertView == null) {
                    view = inflater.inflate(R.layout.drawer_header_item, parent, false);
                } else {
                    view = convertView;
                }

                TextView headerTitle = view.findViewById(R.id.textSeparator);
                if (headerTitle != null) {
                    headerTitle.setText(item.title);
                }
                break;
            case 2:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.drawer_connect_item, parent, false);
                }

                TextView connectTitle = convertView.findViewById(R.id.item_title);
                ImageView connectIcon = convertView.findViewById(R.id.item_icon);
                if (connectTitle != null) {
                    connectTitle.setText(item.title);
                }
                connectIcon.setImageResource(item.icon);

                SignInButton signinButton = convertView.findViewById(R.id.sign_in_button);
                if(signinButton != null){
                    // The listener is set on every bind, so a recycled row reports its current
                    // position. A tap is forwarded to the ListView's item click handling as if the
                    // row itself were tapped, which requires the parent to be a ListView.
                    signinButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                           ((ListView)parent).performItemClick(v, position, 0);
                        }
                    });
                }
                // An empty title marks the sign-in state: the icon is hidden and the button shown,
                // otherwise the reverse. The layout must contain both views, as neither is
                // null-checked here.
                if(item.title.equals("")){
                    connectIcon.setVisibility(View.GONE);
                    signinButton.setVisibility(View.VISIBLE);
                } else {
                    connectIcon.setVisibility(View.VISIBLE);
                    signinButton.setVisibility(View.GONE);
                }
                view = convertView;
                break;
            default:
                view = convertView;
        }


        return view;
    }


    @Override
    public DrawerItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Adds a new row to the drawer.
     */
    public void addItem (final DrawerItem item) {
        items.add(item);
        // save item position
        itemPositions.add(items.size() - 1);
        notifyDataSetChanged();
    }

    public long getItemId(int position) {
        return position;
    }

}
