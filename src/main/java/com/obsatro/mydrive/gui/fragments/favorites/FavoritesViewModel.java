/*
 * Links cloud-synchronized favorites to the list screen: binding stores the callback, and each
 * favoritesUpdated call passes the new set straight to showFavorites.
 */
package com.obsatro.mydrive.gui.fragments.favorites;

import android.content.Context;

import com.obsatro.mydrive.commons.models.ViewModel;
import com.obsatro.mydrive.ttcloud.navcloud.data.FavoriteWrapper;
import com.obsatro.mydrive.ttcloud.navcloud.models.ViewModelWithCloudSynchronization;

import java.util.Set;

class FavoritesViewModel extends ViewModelWithCloudSynchronization<FavoritesViewModel.Callback> {

    private Callback mCallback;

    /**
     * Constructor that initializes a context.
     *
     * @param context An Android context implementation.
     */
    public FavoritesViewModel(Context context) {
        super(context);
    }

    @Override
    protected void onBind(Callback callback) {
        // The callback is stored and told it is bound before super.onBind runs, so mCallback is
        // already set by then.
        mCallback = callback;
        mCallback.onBound();
        super.onBind(callback);
    }

    @Override
    public void favoritesUpdated(Set<FavoriteWrapper> favorites) {
        mCallback.showFavorites(favorites);
    }

    interface Callback extends ViewModel.Callback {

        void showFavorites(Set<FavoriteWrapper> favorites);
    }
}
