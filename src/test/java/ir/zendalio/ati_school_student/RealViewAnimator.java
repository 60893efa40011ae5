package ir.zendalio.ati_school_student;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part for switchers (TextSwitcher, ViewSwitcher): ViewAnimator runs its own code, as
 * on a device. Robolectric's default shadow keeps a second child index that setText doesn't follow,
 * so the shown child stayed empty.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
