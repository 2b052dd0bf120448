package com.obsatro.mydrive.trafficviewer.gui;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Preconditions;
import com.obsatro.mydrive.R;

/***
 * A custom toast to show the sync state with the cloud.
 */
public final class SyncCloudToast {

    private static final String TAG = SyncCloudToast.class.getSimpleName();

    private static final int EXTRA_TOP_MARGIN = 10;

    /**
     * Readiness and padding are static, so they are shared by every instance. One readyForToast
     * call allows exactly one show.
     */
    private static boolean canDisplayToastFlag;

    private final Context context;
    private final SyncCloudToast.Type type;
    private Toast toast;
    private static int mTopPadding;

    /**
     * Defaults to 0, so without setTopMargin the toast sits at the static padding alone.
     */
    private int mTopMargin;

    /**
     * The toast will be called by a fragment with an actionbar, so we need to set up the top margin from there in px
     *
     * @param topPadding The top padding allows toasts to be drawn below the actionbar.
     */
    public static void readyForToast(int topPadding) {
        // Adds 10 px below the given padding, e.g. 56 becomes 66.
        canDisplayToastFlag = true;
        mTopPadding = topPadding + EXTRA_TOP_MARGIN;
    }

    public static boolean isReadyForToast() {
        return canDisplayToastFlag;
    }

    private static void clearReadyState() {
        canDisplayToastFlag = false;
    }

    private SyncCloudToast(final Context context, final SyncCloudToast.Type type) {
        // A null context or type fails here with a NullPointerException rather than later when the
        // view is built.
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(type);

        this.context = context;
        this.type = type;
    }

    public static SyncCloudToast create(final Context context, final SyncCloudToast.Type type) {
        return new SyncCloudToast(context, type);
    }

    public boolean isShowing() {
        if (toast == null) {
            return false;
        }

        // False until show has actually built a toast.
        return toast.getView().isShown();
    }

    public void show() {
        // Without a prior readyForToast the call is only logged and nothing is shown.
        if (!isReadyForToast()) {
            Log.d(TAG, "I cant display toast because i was not readyForToast");
            return;
        }

        toast = create();
        toast.show();
        // Used up: the next show needs another readyForToast.
        clearReadyState();
    }

    private Toast create() {
        final Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        final View toastView = buildView();
        toast.setView(toastView);

        // The vertical offset from the top is the instance margin plus the shared padding.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, mTopMargin + mTopPadding);

        return toast;
    }

    /**
     * Builds the toast view from the type's icon and message.
     */
    private View buildView() {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View toastView = inflater.inflate(R.layout.cloud_toast, null);
        final ImageView arrowImage = toastView.findViewById(R.id.tt_toast_icon);

        final TextView message = toastView.findViewById(R.id.tt_toast_label);

        arrowImage.setImageResource(type.imageId);
        message.setText(type.messageId);

        return toastView;
    }

    public void setTopMargin(int margin) {
        mTopMargin = margin;
    }

    /**
     * Type specifying an action, or an event happening.
     */
    public enum Type {
        SUCCESS(R.drawable.ic_notification_checkmark, R.string.tt_mobile_toast_sync_ok),
        FAIL(R.drawable.ic_notification_warning, R.string.tt_mobile_toast_sync_fail);

        public final int imageId;
        public final int messageId;

        Type(final int imageId, final int messageId) {
            this.imageId = imageId;
            this.messageId = messageId;
        }
    }

}
