/*
 * Easing options: a small stand-in for the MPAndroidChart library (v2.2-style API, not served by any registry),
 * used by view/TargetHitRateView for the bar-growing animation.
 */
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption {
        EaseInCubic
    }

    /**
     * Maps the elapsed fraction t (0..1) of an animation to its eased progress.
     */
    public static float ease(EasingOption option, float t) {
        switch (option) {
            case EaseInCubic:
                return t * t * t;
            default:
                return t;
        }
    }
}
