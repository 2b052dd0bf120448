package com.obsatro.mydrive.gui.activities.reactHelpers;

import android.app.Application;

import com.BV.LinearGradient.LinearGradientPackage;
import com.RNFetchBlob.RNFetchBlobPackage;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.shell.MainReactPackage;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Initializer class for a React Instance Manager.
 */
public class MADReactInstanceManager {

    /**
     * Constructs a new React Instance Manager.
     * @param application The application to which the manager belongs.
     * @param defaultHardwareBackBtnHandler the handler for hardware buttons on the device.
     * @param reactPackages an array of React Packages built by
     *                      {@link com.facebook.react.ReactPackage}.
     * @return The built React Instance Manager.
     */
    public static ReactInstanceManager manager(final Application application,
                                               final DefaultHardwareBackBtnHandler defaultHardwareBackBtnHandler,
                                               final ReactPackage... reactPackages) {
        // Copies the varargs into a list and delegates. The two overloads take their arguments in
        // different orders. An empty varargs array leaves only the built-in packages.
        return manager(application, Lists.newArrayList(reactPackages), defaultHardwareBackBtnHandler);
    }

    /**
     * Constructs a new React Instance Manager.
     * @param application The application to which the manager belongs.
     * @param reactPackages a list of React Packages built by
     *                      {@link com.facebook.react.ReactPackage}.
     * @param defaultHardwareBackBtnHandler the handler for hardware buttons on the device.
     * @return The built React Instance Manager.
     */
    public static ReactInstanceManager manager(final Application application, final List<ReactPackage> reactPackages,
                                               final DefaultHardwareBackBtnHandler defaultHardwareBackBtnHandler) {
        // Built-in packages are added before the caller's. With developer support off, the JS is
        // loaded from the bundled asset index.android.bundle. The instance starts in RESUMED, as
        // if its host activity were already resumed.
        return ReactInstanceManager.builder().setApplication(application)
                .setDefaultHardwareBackBtnHandler(defaultHardwareBackBtnHandler)
                .setBundleAssetName("index.android.bundle").setJSMainModulePath("index")
                .addPackage(new MainReactPackage())
                .addPackage(new LinearGradientPackage())
                .addPackage(new RNFetchBlobPackage())
                .addPackages(reactPackages)
                .setUseDeveloperSupport(false)
                .setInitialLifecycleState(LifecycleState.RESUMED).build();
    }

}
