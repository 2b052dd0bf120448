/*
 * Form text field that shows an error by swapping its background instead of displaying error text
 * and an icon. It remembers the background present after construction. The error background comes
 * from a mandatory errorBackground layout attribute, except in the layout editor. Both setError
 * overrides route to setError() or clearError(), which only switch between these two drawables.
 */
package com.obsatro.mydrive.commons.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.google.common.base.Preconditions;
import com.obsatro.mydrive.commons.R;
import com.obsatro.mydrive.commons.logging.Log;

/**
 * An instance of this class is an EditText element of a form, which has the following properties:
 * <ol>
 * <li>The original background is kept in the fields of the object.</li>
 * <li> It overrides error setters to return to the original background after setting
 * error to null. </li>
 * <li> It is possible to define the error background as an attribute inside the layout xml </li>
 * </ol>
 */
@Log(tag = "FormEditText")
public class EditTextWithErrorBackground extends AppCompatEditText {

    /**
     * Captured right after the superclass constructor, so it holds the background from the style
     * and layout attributes; clearError restores exactly this drawable.
     */
    private final Drawable mBackground;
    /**
     * Stays null in the layout editor, where the attribute is not required.
     */
    private Drawable mErrorBackground;

    public EditTextWithErrorBackground(Context context) {
        this(context, null);
    }

    public EditTextWithErrorBackground(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.editTextStyle);
    }

    public EditTextWithErrorBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBackground = getBackground();
        processAttributes(context, attrs);
    }

    private void processAttributes(Context context, AttributeSet attrs) {
        // attrs must be non-null or IllegalArgumentException is thrown, and the single-argument
        // constructor passes null.
        Preconditions.checkArgument(attrs != null, "Attributes need to be passed to EditTextwithValidation");
        TypedArray styledAttributes =
        context.obtainStyledAttributes(attrs,
                                       R.styleable.EditTextWithErrorBackground);
        int errorBackgroundResId =
        styledAttributes.getResourceId(R.styleable.EditTextWithErrorBackground_errorBackground,
                                       0);

        final int inputType = getInputType();
        // Keeps only the class and variation bits and drops flags, so textPassword combined with a
        // no-suggestions flag still equals TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD.
        final int variation = inputType & (EditorInfo.TYPE_MASK_CLASS | EditorInfo.TYPE_MASK_VARIATION);
        if (variation == (EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD)
            || variation == (EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_WEB_PASSWORD)
            || variation == (EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_VARIATION_PASSWORD)) {
            setTypeface(Typeface.DEFAULT);
            setTransformationMethod(new PasswordTransformationMethod());
        }

        // The resource id has already been read, so recycling here does not affect the later
        // drawable lookup.
        styledAttributes.recycle();

        if (!isInEditMode()) {
            Preconditions.checkArgument(errorBackgroundResId != 0, "errorBackground attribute is mandatory, but was not set");
            mErrorBackground = ContextCompat.getDrawable(context, errorBackgroundResId);
        }
    }

    @Override
    public void setError(CharSequence error, Drawable icon) {
        // The error is cleared only when both are null; a null message with an icon still shows
        // the error background. super.setError is never called, so no error text or popup appears.
        if (error == null && icon == null) {
            clearError();
        } else {
            setError();
        }
    }

    @Override
    public void setError(CharSequence error) {
        if (error == null) {
            clearError();
        } else {
            setError();
        }
    }

    public void setError() {
        setBackground(mErrorBackground);
    }

    public void clearError() {
        setBackground(mBackground);
    }

}
