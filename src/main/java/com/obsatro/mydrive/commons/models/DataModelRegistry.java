/*
 * Owns one instance of each data model and runs their lifecycle as a group. The constructor builds
 * them, registerModels calls prepare on each, and unregisterModels calls shutdown on each.
 */
package com.obsatro.mydrive.commons.models;

import android.content.Context;

import com.google.common.collect.Sets;

import java.util.Set;

public class DataModelRegistry {

    /**
     * A hash set has no defined order, so models are prepared and shut down in no particular
     * sequence.
     */
    private final Set<DataModel<?>> mModels = Sets.newHashSet();

    public DataModelRegistry( Context context ) {
        mModels.add( new BluetoothEnabledModel( context ) );
        mModels.add( new PndConnectionModel() );
        mModels.add( new SimplePndConnectionModel( context ) );
        mModels.add( new NetworkConnectionModel( context ) );
        mModels.add( new PndInfoModel( context ) );
    }

    public void registerModels(){
        for( DataModel<?> dataModel : mModels ){
            dataModel.prepare();
        }
    }

    public void unregisterModels() {
        for (DataModel<?> dataModel : mModels) {
            dataModel.shutdown();
        }
    }
}
