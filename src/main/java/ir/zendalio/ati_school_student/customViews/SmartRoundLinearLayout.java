/*
 * Gives a FrameLayout a RoundDrawable background with per-corner radii, a fill color and an
 * optional shadow. init reads all of these from the SmartRoundLinearLayout XML attributes by
 * index. When the shadow is on, its offsets become the view's padding so children stay inside the
 * space left for it, and each shadow setting is copied into the drawable's fields. Radius and
 * color setters called after inflation go straight to the drawable.
 */
package ir.zendalio.ati_school_student.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import ir.zendalio.ati_school_student.R;

public class SmartRoundLinearLayout extends FrameLayout {
    private float mShadowBottomOffset;
    private float mShadowDx;
    private float mShadowDy;
    private int mShadowColor;
    private float mShadowLeftOffset;
    private float mShadowRadius;
    private float mShadowRightOffset;
    private float mShadowTopOffset;
    /**
     * Holds an x and a y radius for each corner in top-left, top-right, bottom-right, bottom-left
     * order, as filled by the private setRadius.
     */
    private final float[] corners = {30f, 30f, 30f, 30f, 0f, 0f, 0f, 0f};
    private boolean mShowShadow;
    private RoundDrawable mSmartRoundDrawable;
    private int mBackgroundColor = Color.WHITE;

    /**
     * There is no single-argument constructor, so the view can only be created from XML or with an
     * explicit attribute set.
     */
    public SmartRoundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SmartRoundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SmartRoundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Created before attributes are read; when attrs is null, setRadius is never called on it
        // here and the shadow stays off.
        mSmartRoundDrawable = new RoundDrawable();

        if(attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SmartRoundLinearLayout);
            // Attributes are fetched by position in the styleable array, so each index must match
            // the declared attribute order; 8 is the background color, 4 to 7 are the corner radii
            // and 9 to 13 are the shadow settings.
            mBackgroundColor = typedArray.getColor(8, Color.WHITE);

            // getDimension returns pixels, but the 30f default is used as-is, so it is raw pixels
            // and not dp. Example: 10dp on a 3x screen gives 30f, the same as the default.
            float tlRadius = typedArray.getDimension(4,
                    30f);
            float trRadius = typedArray.getDimension(5,
                    30f);
            float brRadius = typedArray.getDimension(7,
                    30f);
            // The bottom-left radius comes from index 6 and the bottom-right from 7, but they are
            // passed to setRadius as bottom-right and then bottom-left.
            float blRadius = typedArray.getDimension(6,
                    30f);

            mShowShadow = typedArray.getBoolean(12, false);

            // Shadow attributes are read only when the shadow is enabled; otherwise the fields
            // stay at 0.
            if(mShowShadow) {
                mShadowTopOffset = typedArray.getDimension(13, 4f);
                mShadowBottomOffset = typedArray.getDimension(9, 4f);
                mShadowRightOffset = typedArray.getDimension(11, 4f);
                mShadowLeftOffset = typedArray.getDimension(10, 4f);

                // These three use getFloat, so they are plain numbers with no density conversion,
                // unlike the offsets above.
                mShadowRadius = typedArray.getFloat(3, 4f);
                mShadowDx = typedArray.getFloat(1, 0f);
                mShadowDy = typedArray.getFloat(2, 0f);
                // Defaults to half-transparent black.
                mShadowColor = typedArray.getColor(0, Color.argb(128, 0, 0, 0));
            }

            mSmartRoundDrawable.setRadius(tlRadius, trRadius, brRadius, blRadius);

            typedArray.recycle();
        }

        if(mShowShadow) {
            // The int casts truncate, so an offset of 4.7px becomes 4px of padding.
            setPadding(
                    (int) mShadowLeftOffset,
                    (int) mShadowTopOffset,
                    (int) mShadowRightOffset,
                    (int) mShadowBottomOffset
            );

            // Values are copied once, so changing the layout's shadow fields after init does not
            // reach the drawable.
            mSmartRoundDrawable.mShadowBottomOffset = mShadowBottomOffset;
            mSmartRoundDrawable.mShadowLeftOffset=mShadowLeftOffset;
            mSmartRoundDrawable.mShadowTopOffset=mShadowTopOffset;

            mSmartRoundDrawable.mShadowRightOffset=mShadowRightOffset;
            mSmartRoundDrawable.mShadowRadius = mShadowRadius;
            mSmartRoundDrawable.mShadowDx = mShadowDx;
            mSmartRoundDrawable.mShadowDy = mShadowDy;
            mSmartRoundDrawable.mShowShadow = mShowShadow;
            mSmartRoundDrawable.mShadowColor = mShadowColor;

            // shadow layers need software rendering before API 28
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }

        // The color is applied whether or not attributes were given.
        mSmartRoundDrawable.setColor(mBackgroundColor);
        setBackground(mSmartRoundDrawable);
    }

    /**
     * Forwards to the drawable and does not call invalidate here.
     */
    public void setRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        mSmartRoundDrawable.setRadius(topLeft, topRight, bottomRight, bottomLeft);
    }

    private void setRadius(float topLeft, float topRight, float bottomRight, float bottomLeft, boolean redraw) {
        corners[0] = topLeft;
        corners[1] = topLeft;

        corners[2] = topRight;
        corners[3] = topRight;

        corners[4] = bottomRight;
        corners[5] = bottomRight;

        corners[6] = bottomLeft;
        corners[7] = bottomLeft;

        if(redraw)
            invalidate();
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
        mSmartRoundDrawable.setColor(backgroundColor);
    }
}
