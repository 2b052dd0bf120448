/*
 * An EditText that shows an error by swapping its background rather than by showing a message. The
 * constructor stores the background set by the style, then reads the required errorBackground
 * drawable from the XML attributes. setError and clearError swap between these two backgrounds.
 * Both setError overrides turn any non-null error into the error background, and the error text
 * itself is never displayed.
 */
package nl.sylevia.commons.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;

import com.google.common.base.Preconditions;

import nl.sylevia.commons.R;
import nl.sylevia.commons.logging.Log;

@Log(tag = "FormEditText")
public class EditTextWithErrorBackground extends AppCompatEditText {

    private Drawable mErrorBackground;
    private final Drawable mBackground;

    public EditTextWithErrorBackground(final Context context) {
        this(context, null);
    }

    public EditTextWithErrorBackground(final Context context, final AttributeSet attrs) {
        // Passing the AppCompat editTextStyle attribute gives the widget the usual edit-text look
        // when no style is given.
        this(context, attrs, android.support.v7.appcompat.R.attr.editTextStyle);
    }

    public EditTextWithErrorBackground(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // The background is captured after super has applied the style, so clearError restores
        // exactly the styled background.
        mBackground = getBackground();
        processAttributes(context, attrs);
    }

    private void processAttributes(final Context context, final AttributeSet attrs) {
        // attrs must be non-null, so the widget can only be built from a layout; the one-argument
        // constructor passes null and therefore throws here.
        Preconditions.checkArgument(attrs != null, "Attributes need to be passed to EditTextwithValidation");

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EditTextWithErrorBackground);
        final int errorResource = a.getResourceId(R.styleable.EditTextWithErrorBackground_errorBackground, 0);

        final int inputType = getInputType();

        // Masking keeps only the class and variation bits, so flags drop out: TEXT class plus
        // PASSWORD variation plus NO_SUGGESTIONS still matches the first case.
        final int variation = inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
        if (variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                || variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                || variation == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD)) {
            setTypeface(Typeface.DEFAULT);
            setTransformationMethod(new PasswordTransformationMethod());
        }
        a.recycle();

        // In the layout editor a missing attribute is tolerated and mErrorBackground stays null.
        if (!isInEditMode()) {
            Preconditions.checkArgument(errorResource != 0, "errorBackground attribute is mandatory, but was not set");
            mErrorBackground = ContextCompat.getDrawable(context, errorResource);
        }
    }

    @Override
    public void setError(final CharSequence error, final Drawable icon) {
        // Only a call with both arguments null clears the error; an icon alone still switches to
        // the error background.
        if (error == null && icon == null) {
            clearError();
        } else {
            setError();
        }
    }

    @Override
    public void setError(final CharSequence error) {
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
