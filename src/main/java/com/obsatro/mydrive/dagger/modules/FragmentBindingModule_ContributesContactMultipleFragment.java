/*
 * Registers ContactMultipleFragment with dagger-android: its subcomponent factory is added to the
 * map of AndroidInjector factories, keyed by ContactMultipleFragment.class, from which a
 * dispatching injector takes it at injection time.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.gui.fragments.contacts.ContactMultipleFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
  subcomponents = FragmentBindingModule_ContributesContactMultipleFragment.ContactMultipleFragmentSubcomponent.class
)
public abstract class FragmentBindingModule_ContributesContactMultipleFragment {
  private FragmentBindingModule_ContributesContactMultipleFragment() {}

  /**
   * Without this map entry, injecting the fragment through dagger-android would throw, since no
   * factory could be found for its class.
   */
  @Binds
  @IntoMap
  @ClassKey(ContactMultipleFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ContactMultipleFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface ContactMultipleFragmentSubcomponent extends AndroidInjector<ContactMultipleFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<ContactMultipleFragment> {}
  }
}
