/*
 * Draws a few copies of one drawable icon rising from below the view to above its top, each star
 * with its own size, opacity and speed. onSizeChanged creates the stars for the current size.
 * startAnimation runs a TimeAnimator whose ticks move the stars by the elapsed time and request a
 * redraw, and onDraw paints those that are on screen. A star that passes the top is moved by
 * resetStar to a new random spot below the bottom. The Random has a fixed seed, so the same
 * placements repeat from run to run.
 */
package com.zentavik;

import android.animation.TimeAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zentavik.patterns.R;

import java.util.Random;

public class StarAnimationView extends View {

    private Drawable icon;
    private float radius;
    private float speed;
    private TimeAnimator animator;

    /**
     * Entries stay null until the first onSizeChanged, which replaces all four stars with fresh
     * ones.
     */
    private final Star[] stars = new Star[4];
    private final Random random = new Random(1337);

    private static class Star {
        private float x;
        private float y;
        private float scale;
        private float alpha;
        private float fallSpeed;
    }

    public StarAnimationView(Context context) {
        super(context);
        initSizes();
    }

    public StarAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSizes();
    }

    public StarAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSizes();
    }

    private void initSizes() {
        icon = ContextCompat.getDrawable(getContext(), R.drawable.ic_coin_pluiecoins);
        float intrinsicWidth = icon.getIntrinsicWidth();
        float intrinsicHeight = icon.getIntrinsicHeight();
        this.radius = Math.max(intrinsicWidth, intrinsicHeight) / 2f;
        // Base rise speed of 200 dp per second, converted to pixels with the screen density.
        this.speed = 200 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (int i = 0; i < stars.length; i++) {
            final Star star = new Star();
            resetStar(star, w, h);
            stars[i] = star;
        }
    }

    public void startAnimation() {
        animator = new TimeAnimator();
        animator.setTimeListener(new TimeAnimator.TimeListener() {
            @Override
            public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
                if (!isLaidOut()) {
                    // do not update non laid out views
                    return;
                }
                updateStars(deltaTime);
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Clearing the listeners and nulling the field makes a second call do nothing and lets a later
     * startAnimation build a fresh animator.
     */
    public void stopAnimation() {
        if (animator == null) return;
        animator.cancel();
        animator.setTimeListener(null);
        animator.removeAllListeners();
        animator = null;
    }

    private void updateStars(float delta) {
        // deltaTime arrives in milliseconds, so dividing by 1000 gives seconds to match speed in
        // pixels per second.
        final float dt = delta/1000f;
        final int width = getWidth();
        final int height = getHeight();

        for (int i = 0, count = stars.length; i < count; i++) {
            final Star star = stars[i];
            // Subtracting from y moves stars up the screen.
            star.y -= star.fallSpeed * dt;
            final float rx = star.scale * radius;
            if (star.y + rx < 0) {
                // moved past the top, restart below the view
                resetStar(star, width, height);
            }
        }
    }

    private void resetStar(Star star, int bgWidth, int bgHeight) {
        // scale falls in [0.65, 1.2).
        star.scale = 0.65f + random.nextFloat()*0.55f;
        star.x = random.nextFloat() * bgWidth;
        star.y = bgHeight; // start off-screen
        star.y += star.scale * radius;
        // add a random y offset
        star.y += random.nextFloat()*bgHeight/4;
        star.alpha = star.scale * 0.8f + random.nextFloat()*0f;
        // alpha is 0.8 times scale, so fallSpeed is speed times 0.8 times scale squared: scale 1
        // gives alpha 0.8 and 160 dp per second, while scale 0.65 gives about 68.
        star.fallSpeed = speed * star.alpha * star.scale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int h = getHeight();
        for (int i = 0, count = stars.length; i < count; i++) {
            final Star star = stars[i];
            final float size = star.scale * radius;
            if (star.y + size < 0 || star.y - size > h) {
                // skip drawing and wait for recycle
                continue;
            }
            // restoreToCount undoes the translate, so each star is placed from the canvas origin
            // and not from the previous star.
            final int sc = canvas.save();
            canvas.translate(star.x, star.y);
            final int irx = Math.round(size);
            // Bounds form a square centred on the translated origin, with side twice the rounded
            // size; an alpha of 0.8 maps to 204 of 255.
            icon.setBounds(-irx, -irx, irx, irx);
            icon.setAlpha(Math.round(star.alpha*255f));
            icon.draw(canvas);
            canvas.restoreToCount(sc);
        }
    }
}
