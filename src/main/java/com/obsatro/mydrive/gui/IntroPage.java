package com.obsatro.mydrive.gui;

/**
 * One page of an intro pager (welcome pages, what's new): its layout and the resources it shows.
 * A resource id of -1 leaves that part out.
 */
public class IntroPage {

    public final int mLayoutResourceId;
    public final int mBackgroundImageResourceId;
    public final int mBackgroundPlaceholderImageResourceId;
    public final int mForegroundImageResourceId;
    public final int mForegroundPlaceholderImageResourceId;
    public final int mBodyResourceId;
    public final int mButtonTextResourceId;
    /** True for the page whose button leaves the pager. */
    public final boolean mLastPage;

    public IntroPage(final int layoutResourceId,
                     final int backgroundImageResourceId,
                     final int backgroundPlaceholderImageResourceId,
                     final int foregroundImageResourceId,
                     final int foregroundPlaceholderImageResourceId,
                     final int bodyResourceId,
                     final int buttonTextResourceId,
                     final boolean lastPage) {
        mLayoutResourceId = layoutResourceId;
        mBackgroundImageResourceId = backgroundImageResourceId;
        mBackgroundPlaceholderImageResourceId = backgroundPlaceholderImageResourceId;
        mForegroundImageResourceId = foregroundImageResourceId;
        mForegroundPlaceholderImageResourceId = foregroundPlaceholderImageResourceId;
        mBodyResourceId = bodyResourceId;
        mButtonTextResourceId = buttonTextResourceId;
        mLastPage = lastPage;
    }
}
