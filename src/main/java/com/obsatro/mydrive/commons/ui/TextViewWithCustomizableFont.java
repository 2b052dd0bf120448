/*
 * Text view that applies a typeface loaded from an app asset named by the customFont layout
 * attribute, using the shared Typefaces cache. Fonts are skipped in the layout editor, and the
 * single-argument constructor applies none.
 */
package com.obsatro.mydrive.commons.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatTextView;

import com.obsatro.mydrive.commons.R;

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

    private void setCustomFont(Context context, AttributeSet attrs) {
        TypedArray textViewCustomAttributes =
        context.obtainStyledAttributes(attrs, R.styleable.TextViewWithCustomizableFont);

        // getString returns null when the attribute is absent; the lookup then fails, and a
        // warning naming null is logged.
        String customFont = textViewCustomAttributes.getString(R.styleable.TextViewWithCustomizableFont_customFont);
        setCustomFont(context, customFont);
        textViewCustomAttributes.recycle();
    }

    /**
     * Returns true only when a typeface was found and set; in edit mode or when loading fails it
     * returns false and keeps the current typeface.
     */
    public boolean setCustomFont(Context context, String font) {
        if (isInEditMode()) {
            return false;
        }
        Typeface typeface = Typefaces.get(context, font);
        if (typeface != null) {
            setTypeface(typeface);
            return true;
        } else {
            Log.w(TAG, String.format("Font %s isn't loaded.", font));
            return false;
        }
    }
}
