/*
 * Lists per-level scores from a ScoreItem array. Each row shows the level padded to two digits
 * inside the score_level string and the score grouped by the default locale's NumberFormat. When
 * the bonus is nonzero, it also shows the score_bonus text with an icon drawn over its second
 * character. Rows reuse a ScoreViewHolder kept as the view's tag.
 */
package com.zentavik.patterns.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zentavik.patterns.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class ScoreAdapter extends BaseAdapter{

    private LayoutInflater inflater;
    private ScoreItem[] scores;
    private Context context;

    public ScoreAdapter(Context context, ScoreItem[] scores) {
        this.context = context;
        this.scores = scores;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return scores.length;
    }

    public Object getItem(int position) {
        return scores[position];
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent){
        View view = convertView;
        ScoreViewHolder viewHolder;
        ScoreItem item = scores[position];
        if(view == null){
            view = inflater.inflate(R.layout.score, parent, false);
            viewHolder = new ScoreViewHolder();
            viewHolder.levelView = view.findViewById(R.id.textviewLevel);
            viewHolder.scoreView = view.findViewById(R.id.textviewScore);
            viewHolder.bonusView = view.findViewById(R.id.textviewExtraScore);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ScoreViewHolder) view.getTag();
        }

        if(item != null){
            int level = item.level;
            // The "00" pattern pads to at least two digits: level 7 gives "07", 12 gives "12" and
            // 123 gives "123".
            DecimalFormat formatter = new DecimalFormat("00");
            String formatted = formatter.format(level);
            viewHolder.levelView.setText(context.getString(R.string.score_level, formatted));

            // Grouping follows the default locale, so 12345 shows as "12,345" in US English.
            NumberFormat format = NumberFormat.getInstance();
            String strScore =  format.format(item.score);
            viewHolder.scoreView.setText(strScore);

            // A zero bonus sets empty text, so a recycled row never keeps its previous bonus.
            if(item.bonus != 0){
                String textWithUnit = context.getString(R.string.score_bonus, item.bonus);
                SpannableString ss = new SpannableString(textWithUnit);

                Drawable image ;
                // Context.getDrawable exists from API 21; older versions go through ContextCompat.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    image = context.getDrawable(R.drawable.ic_score_bonus);
                } else{
                    image = ContextCompat.getDrawable(context, R.drawable.ic_score_bonus);
                }
                // An ImageSpan draws its drawable within its bounds, so they are set to the
                // image's intrinsic size.
                image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
                ImageSpan imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BASELINE);

                // The span covers only index 1 of the formatted text, replacing that character
                // with the icon; the text must be at least two characters long or setSpan throws.
                ss.setSpan(imageSpan, 1, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                // from here just assign span to TextView
                viewHolder.bonusView.setText(ss);
            } else {
                viewHolder.bonusView.setText("");
            }

        }

        return view;

    }

    private static class ScoreViewHolder {
        public TextView levelView;
        public TextView scoreView;
        public TextView bonusView;
    }
}
