/*
 * Small working replacement of the maker's smartspinner helper library, which no registry serves;
 * written from the app's callers.
 */
package ir.belmevik.smartspinner;

import android.content.Context;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A clickable text that looks like a spinner: it shows the chosen text with a drop-down arrow at
 * its end, in the text's colour. Subclasses open the choices on click.
 */
public class SmartSpinner extends AppCompatTextView {

    public SmartSpinner(Context context) {
        super(context);
        init();
    }

    public SmartSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SmartSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setClickable(true);
        setFocusable(true);
        // A drawable given in the layout is kept.
        if (getCompoundDrawablesRelative()[2] != null || getCompoundDrawables()[2] != null)
            return;
        float density = getResources().getDisplayMetrics().density;
        Path triangle = new Path();
        triangle.moveTo(0, 0);
        triangle.lineTo(10, 0);
        triangle.lineTo(5, 6);
        triangle.close();
        ShapeDrawable arrow = new ShapeDrawable(new PathShape(triangle, 10, 6));
        arrow.setIntrinsicWidth((int) (10 * density));
        arrow.setIntrinsicHeight((int) (6 * density));
        arrow.getPaint().setColor(getCurrentTextColor());
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, arrow, null);
        setCompoundDrawablePadding((int) (8 * density));
    }
}
