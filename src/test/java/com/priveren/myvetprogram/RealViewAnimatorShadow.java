package com.priveren.myvetprogram;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The phone's own ViewAnimator. Robolectric's default shadow switches children without their
 * in and out animations, and MainActivity's screen changes end only when the in-animation ends;
 * this shadow implements nothing, so the real class runs. Named in robolectric.properties.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimatorShadow extends ShadowViewGroup {
}
