/*
 * A TextView that loads its typeface from an asset path given in the customFont XML attribute,
 * using the shared cache in Typefaces. The constructors that take attributes apply the font; the
 * one-argument constructor does not. setCustomFont can also be called later with another asset
 * name.
 */
package nl.sylevia.commons.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.Log;

import nl.sylevia.commons.R;

public class TextViewWithCustomizableFont extends AppCompatTextView {

    private static final String TAG = TextViewWithCustomizableFont.class.getName();

    public TextViewWithCustomizableFont(Context context) {
        super(context);
    }

    public TextViewWithCustomizableFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public TextViewWithCustomizableFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    /**
     * Sets custom font, if a customFont attribute is set in the XML file.
     */
    private void setCustomFont(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViewWithCustomizableFont);
        // If the attribute is absent this is null; Typefaces.get then returns null and a warning
        // naming null is logged.
        String customFont = a.getString(R.styleable.TextViewWithCustomizableFont_customFont);
        setCustomFont(context, customFont);
        a.recycle();
    }

    /**
     * Sets custom font, returns true if successful
     */
    public boolean setCustomFont(final Context context, final String customFont) {
        boolean isSuccesfull = false;

        // Fonts are not loaded in the layout editor preview, so the call reports failure there.
        if (isInEditMode()) {
            return false;
        }

        final Typeface tf = Typefaces.get(context, customFont);
        if (tf != null) {
            this.setTypeface(tf);
            isSuccesfull = true;
        } else {
            // On failure the current typeface is left unchanged.
            Log.w(TAG, String.format("Font %s isn't loaded.", customFont));
        }

        return isSuccesfull;
    }

}
