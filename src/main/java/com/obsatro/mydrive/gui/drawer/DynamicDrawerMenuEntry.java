/*
 * Drawer entry whose visibility can be switched at run time, and which carries a DynamicMenuType
 * that callers use to decide that switch. It starts visible. setShouldBeShown changes what
 * DrawerAdapter.reconsiderItems sees on its next call.
 */
package com.obsatro.mydrive.gui.drawer;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DynamicDrawerMenuEntry extends DrawerMenuEntry {
    private boolean mShouldBeShown;
    private final DynamicMenuType mDynamicMenuType;

    public DynamicDrawerMenuEntry(String action, int thumbnailResource, String title, Class<?> entryClass, DynamicMenuType requiredConfiguration) {
        super(action, thumbnailResource, title, entryClass);

        // Visible by default until a caller hides it.
        mShouldBeShown = true;
        mDynamicMenuType = requiredConfiguration;
    }

    @Override
    public boolean shouldBeShown() {
        return mShouldBeShown;
    }

    public DynamicMenuType getDynamicMenuType() {
        return mDynamicMenuType;
    }

    public void setShouldBeShown(boolean shouldBeShown) {
        mShouldBeShown = shouldBeShown;
    }

    public enum DynamicMenuType {
        PND_PAIR_NOT_NEEDED,
        PND_NOT_PAIRED
    }
}
