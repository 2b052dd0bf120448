package com.obsatro.mydrive.dagger.components;

/**
 * Provides a single MyDriveInjectorComponent.
 * <p>
 * The MyDriveInjectorComponent can be injected through the exposed inject() function.
 * <pre>
 * MyDriveInjectorComponent myDriveInjectorComponent;
 * myDriveInjectorComponent.inject(this);
 * </pre>
 * The dependencies can be injected as follows:
 * <pre>
 * \@Inject AnalyticsManager mAnalyticsManager;
 * </pre>
 */
public class MyDriveInjectorComponentProvider {
  /**
   * Checked without the lock first, then created at most once under the class lock, unless
   * replaced through setInjectorComponent.
   */
  private static volatile MyDriveInjectorComponent sInjectorComponent;

  public static MyDriveInjectorComponent getInjectorComponent() {
    if (sInjectorComponent == null) {
      synchronized (MyDriveInjectorComponentProvider.class) {
        if (sInjectorComponent == null) {
          // Default wiring uses the fake analytics component; setInjectorComponent swaps in
          // another.
          sInjectorComponent = DaggerMyDriveInjectorComponent.builder()
                             .analyticsComponent(DaggerFakeAnalyticsComponent.builder().build())
                             .build();
        }
      }
    }
    return sInjectorComponent;
  }

  /**
   * Passing null makes the next getInjectorComponent() rebuild the default.
   */
  public static void setInjectorComponent(MyDriveInjectorComponent injectorComponent) {
    sInjectorComponent = injectorComponent;
  }
}
