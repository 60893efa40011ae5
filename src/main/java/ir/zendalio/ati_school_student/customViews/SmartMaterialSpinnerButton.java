/*
 * A compound view that inflates a layout holding a SmartSpinner and an ImageView, then forwards
 * text, image, padding and tint calls to those two children. All four constructors route through
 * init. init inflates the layout and finds the children. When XML attributes are given, it applies
 * them in a fixed order: drawable, then resource id, then text, then padding, then tint. Tint acts
 * on whatever drawable the image view holds at that moment, so the image must be set before the
 * tint for it to show.
 */
package ir.zendalio.ati_school_student.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.graphics.drawable.DrawableCompat;

import ir.zendalio.ati_school_student.R;
import ir.belmevik.smartspinner.SmartSpinner;

public class SmartMaterialSpinnerButton extends RelativeLayout {
    /**
     * The spinner found in the inflated layout. setText and getText read and write its text, and
     * click listeners go to it once it exists.
     */
    private SmartSpinner mTextView;
    private ImageView mImageView;
    private LinearLayout root;

    public SmartMaterialSpinnerButton(Context context) {
        super(context);
        init(context, null);
    }

    public SmartMaterialSpinnerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SmartMaterialSpinnerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SmartMaterialSpinnerButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Click listeners go to the inner spinner, not to this container, so taps on the spinner reach
     * the listener. Before the spinner is inflated the listener stays on this container.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        if (mTextView == null) {
            super.setOnClickListener(listener);
            return;
        }
        mTextView.setOnClickListener(listener);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflates into this RelativeLayout itself, so the layout's views become children of this
        // view and the findViewById calls below can reach them.
        inflate(getContext(), R.layout.matterial_spinner_button_layout, this);
        root = findViewById(R.id.material_spinner_root);
        mImageView = findViewById(R.id.material_spinner_image);
        mTextView = findViewById(R.id.material_spinner_text);
        if (attrs != null) {
           TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SmartMaterialSpinnerButton);
           // The drawable at index 0 is set first. A nonzero resource id at index 9 then replaces
           // it, so the resource wins when both are given.
           setImageDrawable(typedArray.getDrawable(0));
           int drawableRes = typedArray.getResourceId(9, 0);
           if (drawableRes != 0)
               setImageResource(drawableRes);
           setText(typedArray.getText(1));
           // Each padding side defaults to 0 when its attribute is missing. The uniform value at
           // index 3 is applied afterwards only when present, overriding all four sides.
           int iconPaddingLeft = typedArray.getDimensionPixelSize(5, 0);
           int iconPaddingTop = typedArray.getDimensionPixelSize(6, 0);
           int iconPaddingBottom = typedArray.getDimensionPixelSize(7, 0);
           int iconPaddingRight = typedArray.getDimensionPixelSize(4, 0);
           int iconPadding = typedArray.getDimensionPixelSize(3, 0);
           setIconPadding(iconPaddingLeft, iconPaddingTop, iconPaddingBottom, iconPaddingRight);
           if (typedArray.hasValue(3))
               setIconPadding(iconPadding);
           // Tint defaults to black when no color is given. It only takes effect if the image
           // attributes above left a drawable in place.
           setIconTint(typedArray.getColor(8, Color.BLACK));
           // The TypedArray is returned to the system here and must not be read after this.
           typedArray.recycle();
        }
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    public void setImageDrawable(Drawable drawable) {
        mImageView.setImageDrawable(drawable);
    }

    public void setImageResource(int resId) {
        mImageView.setImageResource(resId);
    }

    public void setImageBitmap(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
    }

    public void setImageURI(Uri uri) {
        mImageView.setImageURI(uri);
    }

    /**
     * Arguments arrive in left, top, bottom, right order, while setPadding expects left, top,
     * right, bottom, so the last two are swapped when passed on.
     */
    public void setIconPadding(int paddingLeft, int paddingTop, int paddingBottom, int paddingRight) {
        mImageView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    public void setIconPadding(int padding) {
        mImageView.setPadding(padding, padding, padding, padding);
    }

    public String getText() {
        // Returns the spinner's current text converted to a String.
        return mTextView.getText().toString();
    }

    public void setIconTint(int color) {
        // Tints only the drawable present now. A drawable set later is not tinted, so callers must
        // set the image first.
        if (mImageView.getDrawable() != null) {
            DrawableCompat.setTint(mImageView.getDrawable(), color);
        }
    }
}
