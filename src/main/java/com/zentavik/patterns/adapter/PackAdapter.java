/*
 * Fills a grid with one cell per PacksActivity.PackItem. Two view types keep selectable entries
 * (pack_try layout) apart from regular packs (pack layout), so a recycled view always has the
 * layout its new item needs. getView builds a PackViewHolder on inflation and applies
 * theme-dependent drawables once. On every bind it then hides the finished, play and lock icons
 * and stops their animations before turning on the one matching the item's state. Regular packs
 * also show a score and a pack image looked up by name from packId.
 */
package com.zentavik.patterns.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentavik.patterns.PacksActivity;
import com.zentavik.patterns.R;

/**
 * Grid adapter for displaying packs
 *
 */
public class PackAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private final PacksActivity.PackItem[] packs;
    private String theme;
    /**
     * Kept for loading the play animation and resolving the pack image at bind time.
     */
    private Context context;

    public PackAdapter(Context context, final PacksActivity.PackItem[] packs, String theme) {
        this.context = context;
        this.packs = packs;
        this.theme = theme;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return packs.length;
    }

    public Object getItem(int position) {
        return packs[position];
    }

    public long getItemId(int position) {
        return position;
    }

    // Selectable items and packs have their own layouts, so the list recycles each kind apart.
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for selectable packs and 0 otherwise, both below the count of 2 above.
        return packs[position].selectable ? 1 : 0;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        PackViewHolder viewHolder;
        PacksActivity.PackItem item = packs[position];
        // The layout is chosen by item.selectable on inflation; a recycled view is of the same
        // kind. The relax background is also applied only here.
        if (view == null) {
            if(item.selectable) {
                view = inflater.inflate(R.layout.pack_try, parent, false);
            } else {
                view = inflater.inflate(R.layout.pack, parent, false);
            }

            if(theme.equals("relax")){
                view.setBackgroundResource(R.drawable.fond_pack_relax_state);
            }

            viewHolder = new PackViewHolder();
            // Both layouts must contain the lock, play, finished, title and score views, which are
            // used without null checks; only the pack image may be missing.
            viewHolder.lockIcon = view.findViewById(R.id.icLock);
            viewHolder.playIcon = view.findViewById(R.id.icBlinkPlay);
            viewHolder.finishedIcon = view.findViewById(R.id.icFinishedPack);
            viewHolder.packIcon = view.findViewById(R.id.icPack);
            viewHolder.titleView = view.findViewById(R.id.textviewPack);
            viewHolder.scoreView = view.findViewById(R.id.pack_score);

            if(theme.equals("relax")){
                viewHolder.lockIcon.setBackgroundResource(R.drawable.ic_pack_locked_relax);
                viewHolder.playIcon.setBackgroundResource(R.drawable.ic_pack_play_relax);
            } else {
                viewHolder.lockIcon.setBackgroundResource(R.drawable.ic_pack_locked);
                viewHolder.playIcon.setBackgroundResource(R.drawable.ic_pack_play);
            }
            view.setTag(viewHolder);
        } else {
            viewHolder = (PackViewHolder) view.getTag();
        }

        // A recycled holder may still show icons or animations from its previous pack, so every
        // bind starts with all three icons hidden and still.
        viewHolder.finishedIcon.setVisibility(View.INVISIBLE);
        viewHolder.playIcon.setVisibility(View.INVISIBLE);
        viewHolder.playIcon.clearAnimation();
        viewHolder.lockIcon.setVisibility(View.INVISIBLE);
        viewHolder.lockIcon.clearAnimation();



        if (item != null) {

            // Finished takes priority over unlocked: a finished pack shows only the finished icon,
            // an unlocked one shows the play icon only when it is next, and any other pack shows
            // the lock.
            if(item.finished){
                viewHolder.finishedIcon.setVisibility(View.VISIBLE);
            } else if(item.unlocked){
                if(item.next) {
                    viewHolder.playIcon.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.pack_play_animation);
                    viewHolder.playIcon.startAnimation(animation);
                }
            } else {
                viewHolder.lockIcon.setVisibility(View.VISIBLE);

                viewHolder.playIcon.clearAnimation();
                if(item.highlighted){
                    // Highlighted locked packs fade the lock from alpha 1.0 to 0.2 over 600 ms and
                    // back, forever, a 1.2 s cycle.
                    AlphaAnimation animation = new AlphaAnimation(1.0f, 0.2f);
                    animation.setDuration(600);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setRepeatCount(Animation.INFINITE);
                    animation.setRepeatMode(Animation.REVERSE);
                    viewHolder.lockIcon.startAnimation(animation);
                }
            }

            if(item.selectable){
                viewHolder.scoreView.setVisibility(View.GONE);
            } else {
                viewHolder.scoreView.setVisibility(View.VISIBLE);
                // The drawable is found by name, for example packId 3 gives image_pack_3.
                // getIdentifier returns 0 when no such drawable exists, and a background resource
                // of 0 removes the background.
                final int resID = context.getResources().getIdentifier("image_pack_" + item.packId , "drawable", context.getPackageName());
                if(viewHolder.packIcon != null) {
                    viewHolder.packIcon.setBackgroundResource(resID);
                }

            }

            viewHolder.titleView.setText(item.title);
            // The score text is set even for selectable packs, where its view is gone.
            viewHolder.scoreView.setText(item.scoreLabel);

        }

        return view;
    }

    private static class PackViewHolder {
        public TextView titleView;
        public ImageView lockIcon;
        public ImageView playIcon;
        public ImageView finishedIcon;
        public ImageView packIcon;
        public TextView scoreView;
    }
}
