/*
 * Animates a ProgressBar between two values. Each frame sets progress to from + (to − from) ×
 * interpolatedTime, cut to an int. For example, from 20 to 80 at time 0.5 gives 50.
 */
package com.zentavik.patterns.prefs;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

public class ProgressBarAnimation extends Animation {

    private ProgressBar progressBar;
    private float from;
    private float  to;

    public ProgressBarAnimation(ProgressBar progressBar, float fromProgress, float toProgress) {
        super();
        this.progressBar = progressBar;
        this.from = fromProgress;
        this.to = toProgress;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        float value = from + (to - from) * interpolatedTime;
        progressBar.setProgress((int) value);
    }

}
