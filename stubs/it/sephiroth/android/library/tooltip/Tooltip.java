// Stand-in for the tooltip library it.sephiroth.android.library.tooltip (target-tooltip-library),
// not served: a small working replacement. A tooltip is a text bubble added to the activity's decor
// view beside its anchor, above it (TOP) or below it (BOTTOM), once its show delay has passed. It is
// removed by id, all at once, after its close policy's timeout when that is above 0, and by a touch
// on it when its close policy says so and its activate delay has passed. A new tooltip replaces a
// shown one with the same id. The bubble takes the android attributes of its style; with none for
// its background it is dark with white text. The arrow and the overlay are not drawn.
package it.sephiroth.android.library.tooltip;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class Tooltip {

    private Tooltip() {
    }

    public enum Gravity { TOP, BOTTOM }

    public static final class ClosePolicy {
        /** A touch on the bubble closes it and goes no further. */
        public static final ClosePolicy TOUCH_INSIDE_CONSUME = new ClosePolicy(true);

        final boolean touchInside;

        private ClosePolicy(boolean touchInside) {
            this.touchInside = touchInside;
        }
    }

    public static final class Builder {
        final int id;
        View anchor;
        Gravity gravity = Gravity.TOP;
        ClosePolicy closePolicy = ClosePolicy.TOUCH_INSIDE_CONSUME;
        long timeout;
        long activateDelay;
        long showDelay;
        CharSequence text;
        int maxWidth;
        int styleId;

        public Builder(int id) {
            this.id = id;
        }

        public Builder anchor(View view, Gravity gravity) {
            this.anchor = view;
            this.gravity = gravity;
            return this;
        }

        /** The timeout in ms closes the tooltip after it shows; 0 keeps it. */
        public Builder closePolicy(ClosePolicy policy, long timeout) {
            this.closePolicy = policy;
            this.timeout = timeout;
            return this;
        }

        public Builder activateDelay(long ms) {
            this.activateDelay = ms;
            return this;
        }

        public Builder showDelay(long ms) {
            this.showDelay = ms;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder maxWidth(int pixels) {
            this.maxWidth = pixels;
            return this;
        }

        public Builder withArrow(boolean arrow) {
            return this;
        }

        public Builder withStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder withOverlay(boolean overlay) {
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipView(context, builder);
    }

    public static void remove(Context context, int id) {
        ViewGroup decor = decor(context);
        for (int i = decor.getChildCount() - 1; i >= 0; i--) {
            View child = decor.getChildAt(i);
            if (child instanceof TooltipView && ((TooltipView) child).builder.id == id)
                ((TooltipView) child).close();
        }
    }

    public static void removeAll(Context context) {
        ViewGroup decor = decor(context);
        for (int i = decor.getChildCount() - 1; i >= 0; i--)
            if (decor.getChildAt(i) instanceof TooltipView)
                ((TooltipView) decor.getChildAt(i)).close();
    }

    private static ViewGroup decor(Context context) {
        return (ViewGroup) ((Activity) context).getWindow().getDecorView();
    }

    public static final class TooltipView extends TextView {
        final Builder builder;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private long activeFrom;

        TooltipView(Context context, Builder builder) {
            super(context, null, 0, builder.styleId);
            this.builder = builder;
            if (getBackground() == null) {
                setBackgroundColor(Color.argb(230, 40, 40, 40));
                setTextColor(Color.WHITE);
                int padding = Math.round(8 * getResources().getDisplayMetrics().density);
                setPadding(padding, padding, padding, padding);
            }
            if (builder.maxWidth > 0)
                setMaxWidth(builder.maxWidth);
            setText(builder.text);
            setOnClickListener(v -> {
                if (builder.closePolicy.touchInside && SystemClock.uptimeMillis() >= activeFrom)
                    close();
            });
        }

        /** Adds the bubble at once, hidden until the show delay has passed. */
        public void show() {
            Context context = getContext();
            Tooltip.remove(context, builder.id);
            setVisibility(INVISIBLE);
            decor(context).addView(this, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            activeFrom = SystemClock.uptimeMillis() + builder.showDelay + builder.activateDelay;
            handler.postDelayed(this::appear, builder.showDelay);
            if (builder.timeout > 0)
                handler.postDelayed(this::close, builder.showDelay + builder.timeout);
        }

        private void appear() {
            ViewGroup decor = (ViewGroup) getParent();
            if (decor == null || builder.anchor == null)
                return;
            measure(MeasureSpec.makeMeasureSpec(decor.getWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int[] anchorAt = new int[2];
            builder.anchor.getLocationInWindow(anchorAt);
            int x = anchorAt[0] + (builder.anchor.getWidth() - getMeasuredWidth()) / 2;
            setX(Math.max(0, Math.min(x, decor.getWidth() - getMeasuredWidth())));
            setY(builder.gravity == Gravity.TOP ? anchorAt[1] - getMeasuredHeight()
                    : anchorAt[1] + builder.anchor.getHeight());
            setVisibility(VISIBLE);
        }

        void close() {
            handler.removeCallbacksAndMessages(null);
            if (getParent() != null)
                ((ViewGroup) getParent()).removeView(this);
        }
    }
}
