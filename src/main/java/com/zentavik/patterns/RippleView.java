package com.zentavik.patterns;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay of the game screen (content_main) that answers a touch with a ripple: a translucent
 * white circle that grows from the touched point to the given radius and fades out.
 */
public class RippleView extends View {

    private static final long DURATION = 400;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Opacity of the circle when it starts, 0 to 255.
     */
    private int rippleAlpha = 30;
    private float centerX;
    private float centerY;
    private float radius;
    private ValueAnimator animator;

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setAlpha(0);
    }

    public void setRippleAlpha(int alpha) {
        rippleAlpha = alpha;
    }

    /**
     * x and y are in this view's coordinates; the circle reaches maxRadius as it fades out.
     */
    public void startRipple(int x, int y, final int maxRadius) {
        if (animator != null) {
            animator.cancel();
        }
        centerX = x;
        centerY = y;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                radius = progress * maxRadius;
                paint.setAlpha((int) (rippleAlpha * (1 - progress)));
                invalidate();
            }
        });
        animator.start();
    }

    public void animateRipple(int x, int y, int maxRadius) {
        startRipple(x, y, maxRadius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (paint.getAlpha() > 0) {
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
    }
}
