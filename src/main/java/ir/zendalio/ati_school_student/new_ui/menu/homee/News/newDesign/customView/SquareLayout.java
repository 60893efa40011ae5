/*
 * Measures a RelativeLayout as a square, choosing the side from the sizes its parent offers.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

public class SquareLayout extends RelativeLayout {
    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int Width = MeasureSpec.getSize(widthMeasureSpec);
        int Height = MeasureSpec.getSize(heightMeasureSpec);

        // When both offered sizes are 0, the children are measured normally and the smaller
        // measured side is used for both; for example, 120 by 80 gives 80 by 80, and the children
        // are not measured again.
        if (Width == 0 && Height == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            widthMeasureSpec = Math.min(getMeasuredWidth()
                    , getMeasuredHeight());
            setMeasuredDimension(widthMeasureSpec, widthMeasureSpec);
        } else {
            // When both sizes are given, the smaller becomes the exact side, so 300 and 200 give
            // 200. When only one is given, the non-zero one is used, so 0 and 150 give 150.
            if (Width != 0 && Height != 0)
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(Width, Height), MeasureSpec.EXACTLY);
            else {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(Width, Height), MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
