/*
 * Static helpers that animate Android views. They slide and fade a view off the top or bottom of
 * the screen and bring it back, and they grow or shrink a view's height to expand or collapse it
 * while scaling a divider and rotating an arrow. A further helper pops a bubble in or out by
 * scaling it. The slide helpers post their work to the view, so position values are read once the
 * view has been laid out. Expand measures the content itself, while collapse reads the last
 * measured height, so collapse relies on the view having been laid out before.
 */
package ir.zendalio.ati_school_student.Util;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import ir.zendalio.ati_school_student.R;

public class AnimationUtil {
	/**
	 * Default length in milliseconds for the overloads that take no duration argument.
	 */
	private static long duration = 300;


	public static void hideOutViewToTop(final View view, final boolean useDuration, final long duration, final TimeInterpolator interpolator) {
		view.post(new Runnable() {
			@Override
			public void run() {
				// Translating by minus getBottom lifts the bottom edge to the parent's top. For
				// example, a view spanning 50..200 moves up 200 px and ends at -150..0. GONE at
				// the end frees its layout space.
				ViewPropertyAnimator animator = view.animate().translationY(-view.getBottom()).withEndAction(new Runnable() {
					@Override
					public void run() {
						view.setVisibility(View.GONE);
					}
				}).alpha(0f);

				// Without useDuration, the animator keeps its own default length.
				if (useDuration)
					animator.setDuration(duration);

				if (interpolator != null)
					animator.setInterpolator(interpolator);

				animator.start();
			}
		});
	}

	public static void hideOutViewToTop(final View view, boolean useDuration, TimeInterpolator interpolator) {
		hideOutViewToTop(view, useDuration, duration, interpolator);
	}

	public static void hideOutViewToBottom(final View view, final boolean useDuration, final long duration, final TimeInterpolator interpolator) {
		// Read once, outside the posted runnable, from the screen's display metrics.
		final int deviceHeight = view.getResources().getDisplayMetrics().heightPixels;

		view.post(new Runnable() {
			@Override
			public void run() {
				// The shift is the screen height minus the top, so the top edge lands at the
				// screen's bottom. For example, 1920 - 400 moves the view down 1520 px.
				ViewPropertyAnimator animator = view.animate().translationY(deviceHeight - view.getTop()).withEndAction(new Runnable() {
					@Override
					public void run() {
						view.setVisibility(View.GONE);
					}
				}).alpha(0f);

				if (useDuration)
					animator.setDuration(duration);

				if (interpolator != null)
					animator.setInterpolator(interpolator);

				animator.start();
			}
		});
	}

	public static void hideOutViewToBottom(final View view, boolean useDuration, TimeInterpolator interpolator) {
		hideOutViewToBottom(view, useDuration, duration, interpolator);
	}

	public static void showViewFromOutOfDisplay(final View view, final long duration, final TimeInterpolator interpolator) {
		view.post(new Runnable() {
			@Override
			public void run() {
				// Undoes either hide by returning translation to 0 and alpha to 1. It becomes
				// VISIBLE at the start so it is drawn while moving in.
				ViewPropertyAnimator animator = view.animate().setDuration(duration).translationY(0f).withStartAction(new Runnable() {
					@Override
					public void run() {
						view.setVisibility(View.VISIBLE);
					}
				}).alpha(1f);

				if (interpolator != null)
					animator.setInterpolator(interpolator);

				animator.start();
			}
		});
	}

	public static void showViewFromOutOfDisplay(final View view, final TimeInterpolator interpolator) {
		showViewFromOutOfDisplay(view, duration, interpolator);
	}

	public static void expand(final View expandingView, final View horizontalDivider, final View openingArrow, boolean touchAnim) {
		expand(expandingView, horizontalDivider, openingArrow, touchAnim, null);
	}

	public static void expand(final View expandingView, final View horizontalDivider, final View openingArrow, boolean touchAnim, final OnExpansionListener onExpansionListener) {
		// The width is capped at the screen width and the height is unbounded, which yields the
		// natural content height before the layout height is forced to 0.
		expandingView.measure(View.MeasureSpec.makeMeasureSpec(expandingView.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		final int targetHeight = expandingView.getMeasuredHeight();

		// Zero height is set before VISIBLE, so the view never flashes at full size.
		expandingView.getLayoutParams().height = 0;
		expandingView.setVisibility(View.VISIBLE);
		if (openingArrow != null && touchAnim) {
			final Drawable background = openingArrow.getBackground();
			// Fakes a press ripple on the arrow's background and clears that state after 200 ms.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && background instanceof RippleDrawable) {
				background.setState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled});
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						background.setState(new int[]{});
					}
				}, 200);
			}
		}

		ValueAnimator exapnsionAnim = ValueAnimator.ofFloat(0f, 1f);
		exapnsionAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				final float value = (float) animation.getAnimatedValue();
				// Mid-animation the height is targetHeight * value, for example 300 * 0.5 = 150.
				// On the last frame it becomes WRAP_CONTENT, so later content changes still resize
				// the view.
				expandingView.getLayoutParams().height = value == 1f ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * value);
				if (horizontalDivider != null)
					horizontalDivider.setScaleX(value);
				if (openingArrow != null)
					openingArrow.setRotation(180f * value);
				if (onExpansionListener != null)
					onExpansionListener.onExpansion(value, true);
				expandingView.requestLayout();
			}
		});
		exapnsionAnim.setInterpolator(new AccelerateInterpolator());
		exapnsionAnim.setDuration(150);
		exapnsionAnim.start();

	}

	public static void collapse(final View collapsingView, final View horizontalDivider, final View openingArrow, boolean touchAnim) {
		collapse(collapsingView, horizontalDivider, openingArrow, touchAnim, null);
	}

	public static void collapse(final View collapsingView, final View horizontalDivider, final View openingArrow, boolean touchAnim, final OnExpansionListener onExpansionListener) {
		// The last measured height; a view that was never measured gives 0 and collapses from
		// nothing.
		final int startHeight = collapsingView.getMeasuredHeight();

		ValueAnimator exapnsionAnim = ValueAnimator.ofFloat(1f, 0f);
		if (openingArrow != null && touchAnim) {
			final Drawable background = openingArrow.getBackground();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && background instanceof RippleDrawable) {
				background.setState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled});
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						background.setState(new int[]{});
					}
				}, 200);
			}
		}
		exapnsionAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				final float value = (float) animation.getAnimatedValue();
				collapsingView.getLayoutParams().height = (int) (startHeight * value);
				if (horizontalDivider != null)
					horizontalDivider.setScaleX(value);
				// The rotation runs back from 180 to 0.
				if (openingArrow != null)
					openingArrow.setRotation(180f * value);
				if (onExpansionListener != null)
					onExpansionListener.onExpansion(value, false);
				collapsingView.requestLayout();
				// On the final frame, with height 0, the view is removed from layout.
				if (value == 0f)
					collapsingView.setVisibility(View.GONE);

			}
		});
		exapnsionAnim.setInterpolator(new AccelerateInterpolator());
		exapnsionAnim.setDuration(150);
		exapnsionAnim.start();
	}

	public static void toggleBubble(Context context, final View bubble) {
		// The pivot sits at a fixed horizontal inset and the bottom edge, so scaling grows from
		// that corner. The height is read now, so a never-laid-out bubble pivots at 0.
		bubble.setPivotX(context.getResources().getDimension(R.dimen.margin16));
		bubble.setPivotY(bubble.getHeight());

		// INVISIBLE or GONE counts as hidden and triggers the show branch.
		if (bubble.getVisibility() != View.VISIBLE) {
			bubble.setScaleX(0f);
			bubble.setScaleY(0f);
			// Scale is reset to 0 first so the pop-in starts from nothing.
			bubble.animate().scaleX(1f).scaleY(1f).setDuration(100).withStartAction(() -> bubble.setVisibility(View.VISIBLE)).setInterpolator(new DecelerateInterpolator()).start();
		} else {
			// INVISIBLE keeps the bubble's size, so the next toggle can still use its height for
			// the pivot.
			bubble.animate().scaleX(0f).scaleY(0f).setDuration(100).withEndAction(() -> bubble.setVisibility(View.INVISIBLE)).setInterpolator(new DecelerateInterpolator()).start();
		}
	}

	/**
	 * Called on each frame with progress from 0 to 1; expansion is true for expand and false for
	 * collapse.
	 */
	public interface OnExpansionListener {
		void onExpansion(float value, boolean expansion);
	}

	/**
	 * Legacy-style Animation that rewrites the view's layout height every frame.
	 */
	public static class DropDownAnim extends Animation {
		private final int targetHeight;
		private final View view;
		private final boolean down;
		private final int sourceHeight;

		public DropDownAnim(View view, int sourceHeight, int targetHeight, boolean down) {
			this.view = view;
			this.sourceHeight = sourceHeight;
			this.targetHeight = targetHeight;
			this.down = down;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			int newHeight;
			// Here targetHeight is a delta. Down grows from source to source + target; for
			// example, 100 + 200 * 0.5 = 200 at mid-time.
			if (down) {
				newHeight = sourceHeight
						+ (int) (targetHeight * interpolatedTime);
			} else {
				// Up runs the same span in reverse, from source + target back to source.
				newHeight = sourceHeight
						+ (targetHeight - (int) (targetHeight * interpolatedTime));
			}
			view.getLayoutParams().height = newHeight;
			view.requestLayout();
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
		}

		@Override
		public boolean willChangeBounds() {
			// Tells the framework the animation changes the view's bounds.
			return true;
		}
	}
}
