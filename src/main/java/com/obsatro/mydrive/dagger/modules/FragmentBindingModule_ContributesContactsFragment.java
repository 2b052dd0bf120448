/*
 * Lets dagger-android inject ContactsFragment by declaring a subcomponent for it and binding the
 * subcomponent's factory into the class-keyed injector-factory map.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.gui.fragments.contacts.ContactsFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
  subcomponents = FragmentBindingModule_ContributesContactsFragment.ContactsFragmentSubcomponent.class
)
public abstract class FragmentBindingModule_ContributesContactsFragment {
  private FragmentBindingModule_ContributesContactsFragment() {}

  @Binds
  @IntoMap
  @ClassKey(ContactsFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ContactsFragmentSubcomponent.Factory builder);

  /**
   * Has no modules of its own, so everything injected into ContactsFragment comes from the
   * component that installs this module.
   */
  @Subcomponent
  public interface ContactsFragmentSubcomponent extends AndroidInjector<ContactsFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<ContactsFragment> {}
  }
}
