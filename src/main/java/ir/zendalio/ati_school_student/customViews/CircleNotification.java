/*
 * Builds a small round badge text view with fixed styling: a notification background drawable and
 * centred white 9sp text in the app font. It also gets an elevation shadow where the platform
 * supports it.
 */
package ir.zendalio.ati_school_student.customViews;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import ir.zendalio.ati_school_student.R;

@SuppressWarnings("unused")
public class CircleNotification extends AppCompatTextView {

    public CircleNotification(Context context) {
        this(context,null);
    }

    public CircleNotification(Context context, AttributeSet attrs) {
        this(context,attrs, android.R.attr.textViewStyle);
    }

    public CircleNotification(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setBackgroundResource(R.drawable.home_item_notification_bg);
        // View elevation exists only from API 21, so older devices get the badge without a shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            setElevation(getResources().getDimension(R.dimen.dp5));
        }
        setGravity(Gravity.CENTER);
        setTypeface(ResourcesCompat.getFont(getContext(),R.font.iransans_regular));
        // Scaled pixels, so the badge text follows the user's font size setting.
        setTextSize(TypedValue.COMPLEX_UNIT_SP,9f);
        setTextColor(Color.WHITE);
    }
}
