/*
 * Fills a grid with one cell per LevelSelectorActivity.LevelItem from the array given at
 * construction. getView inflates a cell once, caches its label and lock icon in a LevelViewHolder
 * stored as the view's tag, and reuses that holder on later binds. The theme string selects
 * "relax" drawables or default ones. Each bind shows the label or the lock according to unlocked,
 * and the current level pulses with a repeating fade.
 */
package com.zentavik.patterns.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentavik.patterns.LevelSelectorActivity;
import com.zentavik.patterns.R;

/**
 * Grid adapter for displaying levels
 *
 */
public class LevelAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private final LevelSelectorActivity.LevelItem[] levels;
    /**
     * Compared with "relax" in getView; any other value selects the default drawables, and a null
     * theme would throw there.
     */
    private String theme;

    public LevelAdapter(Context context, final LevelSelectorActivity.LevelItem[] levels, String theme) {
        this.levels = levels;
        this.theme = theme;

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return levels.length;
    }

    public Object getItem(int position) {
        return levels[position];
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        LevelViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.level, parent, false);

            viewHolder = new LevelViewHolder();
            viewHolder.label = view.findViewById(R.id.grid_item_label);
            viewHolder.lockIcon = view.findViewById(R.id.level_locked);
            // The lock drawable depends only on the theme, which is fixed for the adapter's life,
            // so it is set once at inflation.
            if(theme.equals("relax")){
                viewHolder.lockIcon.setBackgroundResource(R.drawable.ic_lock_relax);
            } else{
                viewHolder.lockIcon.setBackgroundResource(R.drawable.ic_lock);
            }

            view.setTag(viewHolder);
        } else {
            viewHolder = (LevelViewHolder) view.getTag();
        }

        LevelSelectorActivity.LevelItem item = levels[position];

        if (item != null) {
            if (item.unlocked) {
                viewHolder.lockIcon.setVisibility(View.INVISIBLE);
                viewHolder.label.setText(item.label);
            } else {
                viewHolder.lockIcon.setVisibility(View.VISIBLE);
                // Locked cells show no label text, but the label's tag below still carries the
                // level label.
                viewHolder.label.setText("");
            }

            viewHolder.label.setTag(item.label);

            // A recycled label may still be pulsing from the previously current level; clearing
            // first means only the current cell animates.
            viewHolder.label.clearAnimation();
            if(item.current){
                if(theme.equals("relax")){
                    viewHolder.label.setBackgroundResource(R.drawable.level_relax_highlight_state);
                } else {
                    viewHolder.label.setBackgroundResource(R.drawable.level_highlight_state);
                }
                // Alpha goes from 1.0 to 0.3 in 400 ms, then back, forever, so one full pulse
                // takes 800 ms.
                AlphaAnimation animation = new AlphaAnimation(1.0f, 0.3f);
                animation.setDuration(400);
                animation.setInterpolator(new AccelerateInterpolator());
                animation.setRepeatCount(Animation.INFINITE);
                animation.setRepeatMode(Animation.REVERSE);
                viewHolder.label.startAnimation(animation);
            } else{
                if(theme.equals("relax")){
                    viewHolder.label.setBackgroundResource(R.drawable.level_relax_state);
                } else {
                    viewHolder.label.setBackgroundResource(R.drawable.level_state);
                }
            }
        }

        return view;
    }

    private static class LevelViewHolder {
        public TextView label;
        public ImageView lockIcon;
    }
}
