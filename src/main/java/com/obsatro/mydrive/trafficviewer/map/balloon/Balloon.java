/*
 * Builds a map popup from a layout resource and keeps its action rows in a BalloonActionsAdapter.
 * Adding, removing, showing or hiding actions only changes the adapter's state. invalidate then
 * takes the adapter's current views, inserts them at the top of the layout and attaches the stored
 * action click listener. It also sets the visibility of the context menu toggle and the separator.
 * Listener and action changes therefore reach the screen only after the next invalidate.
 */
package com.obsatro.mydrive.trafficviewer.map.balloon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obsatro.mydrive.R;

import java.util.List;
import java.util.Set;

public class Balloon {

    protected final Context mContext;
    protected final LinearLayout mView;
    private final View mSeparatorLine;

    private final ImageView mContextMenuToggle;
    protected final BalloonActionsAdapter mActionsAdapter;

    /**
     * Holds the views that invalidate last inserted. Their count tells the next invalidate how
     * many children to remove, starting from index 0.
     */
    private List<View> mActionViews;
    private View.OnClickListener mOnActionClickListener;

    /**
     * The inflated layout must contain the toggle and separator ids used below. Subclasses choose
     * the layout through resId.
     */
    protected Balloon(Context context, int resId) {
        mView = (LinearLayout) LayoutInflater.from(context).inflate(resId, null);
        mContextMenuToggle = mView.findViewById(R.id.iv_popup_action_toggle);
        mSeparatorLine = mView.findViewById(R.id.v_traffic_popup_separator_line);
        mActionsAdapter = new BalloonActionsAdapter(context);
        mContext = context;
    }

    public View getView() {
        return mView;
    }

    public boolean hasAction(BalloonAction action) {
        return mActionsAdapter.hasAction(action);
    }

    public void updateActionType(BalloonAction action, BalloonAction.ActionType toType) {
        mActionsAdapter.updateActionType(action, toType);
    }

    public Set<BalloonAction> getActions() {
        return mActionsAdapter.getActions();
    }

    private void showHideActionsSeparator() {
        if (mActionViews == null || mActionViews.isEmpty()) {
            mSeparatorLine.setVisibility(View.GONE);
        } else {
            mSeparatorLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only marks the toggle as selected here; the rows change on screen after the next invalidate.
     */
    public void showActions(BalloonAction.ActionType type) {
        mActionsAdapter.showActions(type);
        mContextMenuToggle.setSelected(true);
    }

    public void hideActions(BalloonAction.ActionType type) {
        mActionsAdapter.hideActions(type);
        mContextMenuToggle.setSelected(false);
    }

    public void showContextMenuToggle() {
        mContextMenuToggle.setVisibility(View.VISIBLE);
    }

    public void hideContextMenuToggle() {
        mContextMenuToggle.setVisibility(View.GONE);
    }

    public boolean addAction(BalloonAction action, BalloonAction.ActionType type) {
        return mActionsAdapter.add(action, type);
    }

    public void removeAction(BalloonAction action) {
        mActionsAdapter.remove(action);
    }

    public void removeAllActions() {
        mActionsAdapter.clear();
    }

    public void setOnContextMenuToggleClickListener(View.OnClickListener listener) {
        mContextMenuToggle.setOnClickListener(listener);
    }

    public void setOnActionClickListener(View.OnClickListener listener) {
        mOnActionClickListener = listener;
    }

    /**
     * The old rows are removed before mActionViews is replaced, because their count comes from the
     * old list. This relies on those rows still being the first children of the layout.
     */
    public void invalidate() {
        if (mActionViews != null && !mActionViews.isEmpty()) {
            mView.removeViews(0, mActionViews.size());
        }

        mActionViews = mActionsAdapter.getBalloonActionViews();
        // Shows the toggle only when EXTRA actions exist. This overrides any earlier
        // showContextMenuToggle or hideContextMenuToggle call.
        mContextMenuToggle.setVisibility(hasActionsOfType(BalloonAction.ActionType.EXTRA) ? View.VISIBLE : View.GONE);

        for (int i = 0; i < mActionViews.size(); i++) {
            final View v = mActionViews.get(i);
            v.setOnClickListener(mOnActionClickListener);
            mView.addView(v, i);
        }

        // The separator is shown only when at least one row was inserted.
        showHideActionsSeparator();
    }

    public boolean hasActionsOfType(BalloonAction.ActionType type) {
        return mActionsAdapter.hasActionsOfType(type);
    }
}
