// Stand-in for androidx.percentlayout's PercentRelativeLayout (the registry here does not serve
// that library). A plain RelativeLayout: children keep their own sizes, percent attributes are not
// read. The connect flow only fades and shows/hides it.
package androidx.percentlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PercentRelativeLayout extends RelativeLayout {
    public PercentRelativeLayout(Context context) {
        super(context);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
