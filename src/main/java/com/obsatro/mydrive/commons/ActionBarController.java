/*
 * Declares the contract between screen logic and whatever owns the toolbar and search box. Callers
 * use it to switch between preview, title and search states, to move and clear search focus and
 * text, to forward map taps and touches, and to report route results or failures. Only signatures
 * are given, so call order and any state kept between calls are left to each implementation.
 */
package com.obsatro.mydrive.commons;

import android.os.Bundle;
import android.text.TextWatcher;

import com.obsatro.mydrive.commons.models.RoutePlan;

public interface ActionBarController {
    void closePreview();

    void showPreview(String title);

    boolean isPreviewMode();

    void openRoutePlanner();

    void onRouteInformationPanelCLicked();

    void onSingleTapOnMap();

    boolean isMapInFullScreen();

    void onMapTouched();

    void setTitle(String title);

    void showBackButton();

    void showMenuButton();

    void searchEditTextRequestFocus();

    void searchEditTextReleaseFocus();

    void clearSearchBoxText();

    void setSearchPhrase(String searchPhrase);

    void showContactSearchResult(Bundle bundle);

    void onRouteShown(RoutePlan routePlan);

    void onRouteCalculationError(int messageID);

    void requestLocationPermissions();

    void showSearchBoxClearButton(boolean show);

    /**
     * Listeners are attached and detached by instance, so keep the same TextWatcher reference to
     * remove it later.
     */
    void addOnSearchQueryChangeListener(TextWatcher textWatcher);

    void removeOnSearchQueryChangeListener(TextWatcher textWatcher);

    void showSearchBox();

    void showSearchResult(Bundle bundle);

    void showPreviewTitle();

    void hidePreviewTitle();

    void disableToolBar();

    void hideKeyboard();

    void enableToolBar();

    void showTitle();

    void showSyncCloudToast();

    void notifyDataSearchItemsSetChanged();

    void showLastMilePopup();
}
