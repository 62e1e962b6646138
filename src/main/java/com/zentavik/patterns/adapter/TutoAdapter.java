/*
 * Lists an array of counts, each row showing the number and a singular or plural description,
 * while a zero count leaves both texts empty. Rows reuse a TutoViewHolder kept as the view's tag.
 */
package com.zentavik.patterns.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentavik.patterns.R;

public class TutoAdapter extends BaseAdapter{

    private LayoutInflater inflater;

    /**
     * Used as given and indexed directly by list position.
     */
    private int[] values;

    public TutoAdapter(Context context, int[] values) {
        this.values = values;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return values.length;
    }

    public Object getItem(int position) {
        // Returns the count boxed as an Integer.
        return values[position];
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent){
        View view = convertView;
        TutoViewHolder viewHolder;
        int item = values[position];
        if(view == null){
            view = inflater.inflate(R.layout.tuto_explication_item, parent, false);
            viewHolder = new TutoViewHolder();
            viewHolder.levelView = view.findViewById(R.id.textviewLevel);
            // The description goes into the view with id textviewScore.
            viewHolder.descriptionView = view.findViewById(R.id.textviewScore);

            view.setTag(viewHolder);
        } else {
            viewHolder = (TutoViewHolder) view.getTag();
        }

        // Zero blanks both texts so a recycled row is cleared. A count of 1 uses tutoItem, and any
        // other value, negatives included, uses tutoItemPluriel, so 3 shows "3" with the plural
        // text.
        if(item != 0){
            viewHolder.levelView.setText(String.valueOf(item));
            if(item == 1){
                viewHolder.descriptionView.setText(R.string.tutoItem);
            } else {
                viewHolder.descriptionView.setText(R.string.tutoItemPluriel);
            }
        } else {
            viewHolder.levelView.setText("");
            viewHolder.descriptionView.setText("");
        }

        return view;

    }

    private static class TutoViewHolder {
        public TextView levelView;
        public TextView descriptionView;
    }
}
