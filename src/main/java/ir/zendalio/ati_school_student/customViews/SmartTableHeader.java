/*
 * A clickable table column header made of an inflated title and an arrow image. Each click moves
 * it to the next sort Mode. MODE_DOWN shows the arrow unrotated, MODE_UP rotates it 180 degrees,
 * and MODE_NONE hides it while keeping its space. Clicks call setMode and then notify the
 * OnModeChangeListener, while direct setMode calls change the arrow without notifying anyone. The
 * title text and its width in ems come from XML attributes.
 */
package ir.zendalio.ati_school_student.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;
import androidx.core.graphics.drawable.DrawableCompat;

import ir.zendalio.ati_school_student.R;

public class SmartTableHeader extends LinearLayout {

    private TextView txtTitle;
    private ImageView imgArrowDown;
    private Mode mMode;

    private OnModeChangeListener mOnModeChangeListener;

    public SmartTableHeader(Context context) {
        super(context);
        init(context, null);
    }

    public SmartTableHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SmartTableHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SmartTableHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // inflate attaches the layout to this view, which is why the findViewById calls below can
        // find the title and arrow children.
        inflate(context, R.layout.smart_table_header_item_layout, this);

        imgArrowDown = findViewById(R.id.smart_table_header_container_imgArrowDown);
        txtTitle = findViewById(R.id.smart_table_header_container_text);

        // each click cycles: none -> down -> up -> none
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // mMode is assigned only by setMode. When the view is built without attributes,
                // it stays null until setMode is called, and a click then treats it as MODE_NONE.
                switch (mMode == null ? Mode.MODE_NONE : mMode) {
                    // Each branch calls setMode before notifying, so a listener that reads getMode
                    // already sees the new value.
                    case MODE_NONE:
                        setMode(Mode.MODE_DOWN);
                        if(mOnModeChangeListener != null)
                            mOnModeChangeListener.onModeChanged(Mode.MODE_DOWN);
                        break;
                    case MODE_DOWN:
                        setMode(Mode.MODE_UP);
                        if(mOnModeChangeListener != null)
                            mOnModeChangeListener.onModeChanged(Mode.MODE_UP);
                        break;
                    case MODE_UP:
                        setMode(Mode.MODE_NONE);
                        if(mOnModeChangeListener != null)
                            mOnModeChangeListener.onModeChanged(Mode.MODE_NONE);
                        break;
                }
            }
        };

        // This is the view's own click listener, so a later setOnClickListener from outside
        // replaces it and stops the mode cycling.
        setOnClickListener(clickListener);

        if(attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SmartTableHeader);
            // getText keeps styled spans and gives null when the attribute is absent, which leaves
            // the title empty.
            CharSequence headerContainerTitle = typedArray.getText(0);
            txtTitle.setText(headerContainerTitle);

            // -1 acts as "not set", leaving the layout's own ems value unchanged.
            int txtEms = typedArray.getInt(1, -1);
            if(txtEms != -1)
                txtTitle.setEms(txtEms);
            // The arrow is hidden at start only in this branch; with null attrs it keeps whatever
            // visibility the layout gives it.
            setMode(Mode.MODE_NONE);

            typedArray.recycle();
        }
    }

    public void setArrowDown() {
        if(imgArrowDown.getVisibility() != View.VISIBLE)
            imgArrowDown.setVisibility(View.VISIBLE);

        imgArrowDown.setRotation(0f);
    }

    public void setArrowUp() {
        if(imgArrowDown.getVisibility() != View.VISIBLE)
            imgArrowDown.setVisibility(View.VISIBLE);

        imgArrowDown.setRotation(180f);
    }

    public void hideArrow() {
        // INVISIBLE rather than GONE keeps the arrow's space, so the title does not shift when the
        // arrow appears.
        imgArrowDown.setVisibility(View.INVISIBLE);
    }

    public void setTitle(CharSequence title) {
        txtTitle.setText(title);
    }

    public void setTextColor(@ColorInt int color) {
        txtTitle.setTextColor(color);
    }

    public void setArrowTint(@ColorInt int color) {
        // Tints the drawable currently held by the image view; a drawable set later does not get
        // this tint.
        DrawableCompat.setTint(imgArrowDown.getDrawable(), color);
    }

    public Mode getMode() {
        return mMode;
    }

    /**
     * mode must not be null, because a switch on a null enum throws NullPointerException after
     * mMode has already been assigned.
     */
    public void setMode(Mode mode) {
        mMode = mode;
        switch (mode) {
            case MODE_DOWN:
                setArrowDown();
                break;
            case MODE_UP:
                setArrowUp();
                break;
            case MODE_NONE:
                hideArrow();
                break;
        }
    }

    public void setText(String string) {
        txtTitle.setText(string);
    }

    public void setText(@StringRes int resId) {
        txtTitle.setText(resId);
    }

    public OnModeChangeListener getOnModeChangeListener() {
        return mOnModeChangeListener;
    }

    public void setOnModeChangeListener(OnModeChangeListener onModeChangeListener) {
        mOnModeChangeListener = onModeChangeListener;
    }

    public interface OnModeChangeListener {
        void onModeChanged(Mode mode);
    }

    public enum Mode {
        MODE_DOWN,
        MODE_UP,
        MODE_NONE
    }
}
