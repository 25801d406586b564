/* Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which no registry here serves. */
package com.github.mikephil.charting.animation;

/** Easing curves named by animateY; this stand-in draws the final frame at once. */
public class Easing {
    public enum EasingOption { EaseInOutQuad }
}
