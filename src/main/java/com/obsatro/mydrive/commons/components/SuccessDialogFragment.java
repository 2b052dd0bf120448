/*
 * Success variant of the shared alert dialog: it shows no title, so the base dialog never reads
 * the zero title id.
 */
package com.obsatro.mydrive.commons.components;

import com.obsatro.mydrive.commons.R;

public class SuccessDialogFragment extends TTDialogFragment {
    @Override
    protected int getDefaultMessageResId() {
        return R.string.tt_mobile_notice2;
    }

    @Override
    protected int getTitleResId() {
        return 0;
    }

    @Override
    protected boolean isTitleProvided() {
        return false;
    }

}
