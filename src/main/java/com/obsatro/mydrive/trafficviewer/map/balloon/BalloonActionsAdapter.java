/*
 * Holds the actions of one balloon and produces the row views to display. Each add inflates and
 * measures a row once and stores it in two places. The first is a map keyed by action, which also
 * records the MAIN or EXTRA type. The second is a set ordered by measured width, which
 * getLongestActionViewWidth reads. Two flags set by showActions and hideActions decide which types
 * getBalloonActionViews returns, with extra rows first. Removing and clearing update both
 * collections.
 */
package com.obsatro.mydrive.trafficviewer.map.balloon;

import android.content.Context;
import android.view.View;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class BalloonActionsAdapter {
    /**
     * Keeps one entry per action, and a later add or updateActionType replaces it. Iteration order
     * is not defined, so rows of the same type come out in no fixed order.
     */
    private final ConcurrentHashMap<BalloonAction, MeasuredBalloonActionWithType>
            mBalloonActionWithType = new ConcurrentHashMap<>();
    /**
     * The comparator never returns 0, so rows of equal width are both kept. For the same reason,
     * no entry can be found by equality, so removal scans with an iterator. Each add call inserts
     * a new entry here, even for an action that is already stored.
     */
    private final TreeSet<MeasuredBalloonAction> mActionViews = new TreeSet<>((o1, o2) -> {
        if (o1.mMeasuredWidth < o2.mMeasuredWidth) {
            return -1;
        } else {
            return 1;
        }
    });

    private final Context mContext;

    private boolean mShowMainActions;
    private boolean mShowExtraActions;

    public BalloonActionsAdapter(Context context) {
        mContext = context;
    }

    boolean hasAction(BalloonAction action) {
        return mBalloonActionWithType.containsKey(action);
    }

    /**
     * Reuses the already measured view and only swaps the type. Nothing happens when the action is
     * absent or already has that type.
     */
    void updateActionType(BalloonAction action, BalloonAction.ActionType type) {
        MeasuredBalloonActionWithType actionWithType = mBalloonActionWithType.get(action);
        if (actionWithType != null && !type.equals(actionWithType.getType())) {
            mBalloonActionWithType.put(action,
                    new MeasuredBalloonActionWithType(type, actionWithType.getMeasuredBalloonAction()));
        }
    }

    Set<BalloonAction> getActions() {
        Set<BalloonAction> balloonActions = new HashSet<>(mBalloonActionWithType.size());
        List<BalloonAction> extraBalloonActions = new ArrayList<>();
        for (Map.Entry<BalloonAction, MeasuredBalloonActionWithType> actionWithType :
                mBalloonActionWithType.entrySet()) {
            if (BalloonAction.ActionType.MAIN.equals(actionWithType.getValue().getType())) {
                balloonActions.add(actionWithType.getKey());
            } else {
                extraBalloonActions.add(actionWithType.getKey());
            }
        }
        balloonActions.addAll(extraBalloonActions);
        return balloonActions;
    }

    /**
     * A null type throws NullPointerException, and any type other than EXTRA counts as MAIN. Only
     * the flag changes here; no views are touched.
     */
    public void showActions(BalloonAction.ActionType type) {
        Preconditions.checkNotNull(type);

        if (BalloonAction.ActionType.EXTRA.equals(type)) {
            mShowExtraActions = true;
        } else {
            mShowMainActions = true;
        }
    }

    public void hideActions(BalloonAction.ActionType type) {
        Preconditions.checkNotNull(type);

        if (BalloonAction.ActionType.EXTRA.equals(type)) {
            mShowExtraActions = false;
        } else {
            mShowMainActions = false;
        }
    }

    public void remove(BalloonAction action) {
        Preconditions.checkNotNull(action);

        mBalloonActionWithType.remove(action);
        removeMeasuredBalloonAction(action);
    }

    /**
     * Removes every entry for the action, including any left by repeated adds of it.
     */
    private synchronized void removeMeasuredBalloonAction(BalloonAction action) {
        Iterator<MeasuredBalloonAction> iterator = mActionViews.iterator();
        while (iterator.hasNext()) {
            MeasuredBalloonAction measuredAction = iterator.next();
            if (measuredAction.mAction.equals(action)) {
                iterator.remove();
            }
        }
    }

    public synchronized void clear() {
        mBalloonActionWithType.clear();
        mActionViews.clear();
    }

    /**
     * Inflates and measures the row on the caller's thread, and always returns true.
     */
    public synchronized boolean add(BalloonAction action, BalloonAction.ActionType type) {
        Preconditions.checkNotNull(action);
        Preconditions.checkNotNull(type);
        MeasuredBalloonAction measuredAction =
                new MeasuredBalloonAction(action, action.getView(mContext));
        mActionViews.add(measuredAction);
        mBalloonActionWithType.put(action, new MeasuredBalloonActionWithType(type, measuredAction));
        return true;
    }

    /**
     * The widest row is the last element of the width-ordered set; an empty adapter reports 0.
     */
    public int getLongestActionViewWidth() {
        if (mActionViews.isEmpty()) {
            return 0;
        }
        return mActionViews.last().mMeasuredWidth;
    }

    public List<View> getBalloonActionViews() {
        // Example: with extra shown and main hidden, only the EXTRA views are returned; with both
        // hidden, the list is empty. Main rows are appended after the extra rows.
        final int maxCount = (mShowMainActions || mShowExtraActions)
                ? mBalloonActionWithType.size()
                : 0;

        List<View> mainBalloonActions = new ArrayList<>(maxCount);
        List<View> extraBalloonActions = new ArrayList<>(maxCount);

        for (MeasuredBalloonActionWithType actionWithType : mBalloonActionWithType.values()) {
            View action = actionWithType.getMeasuredBalloonAction().mView;
            if (mShowExtraActions && BalloonAction.ActionType.EXTRA.equals(actionWithType.getType())) {
                extraBalloonActions.add(action);
            } else {
                if (mShowMainActions && BalloonAction.ActionType.MAIN.equals(
                        actionWithType.getType())) {
                    mainBalloonActions.add(action);
                }
            }
        }

        // extra actions come first, followed by the main actions
        if (mShowMainActions) {
            extraBalloonActions.addAll(mainBalloonActions);
        }

        return extraBalloonActions;
    }

    /**
     * Returns on the first match and gives false for an empty adapter.
     */
    public boolean hasActionsOfType(BalloonAction.ActionType type) {
        for (MeasuredBalloonActionWithType actionWithType : mBalloonActionWithType.values()) {
            if (type.equals(actionWithType.getType())) {
                return true;
            }
        }

        return false;
    }

    /**
     * UNSPECIFIED lets each row report its natural width, unconstrained by any parent.
     */
    private static final int WIDTH_MEASURE_SPEC = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    private static final int HEIGHT_MEASURE_SPEC = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

    private static class MeasuredBalloonActionWithType {
        private final BalloonAction.ActionType mType;
        private final MeasuredBalloonAction mMeasuredBalloonAction;

        MeasuredBalloonActionWithType(BalloonAction.ActionType type,
                                      MeasuredBalloonAction measuredBalloonAction) {
            mType = type;
            mMeasuredBalloonAction = measuredBalloonAction;
        }

        public BalloonAction.ActionType getType() {
            return mType;
        }

        public MeasuredBalloonAction getMeasuredBalloonAction() {
            return mMeasuredBalloonAction;
        }
    }

    private static class MeasuredBalloonAction {
        final BalloonAction mAction;
        final View mView;
        final int mMeasuredWidth;

        /**
         * Captures the width once, at construction. Later text or layout changes do not update it.
         */
        MeasuredBalloonAction(BalloonAction action, View view) {
            mAction = action;
            mView = view;
            mView.measure(WIDTH_MEASURE_SPEC, HEIGHT_MEASURE_SPEC);
            mMeasuredWidth = mView.getMeasuredWidth();
        }
    }
}
