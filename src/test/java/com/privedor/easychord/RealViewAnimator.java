package com.privedor.easychord;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets ViewAnimator run its own code: Robolectric's shadow keeps a child index of its own that
 * TextSwitcher.setText never reads, so a chord card's text would go blank from its second update.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
