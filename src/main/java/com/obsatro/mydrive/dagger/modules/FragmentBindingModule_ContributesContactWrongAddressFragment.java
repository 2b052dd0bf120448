/*
 * Makes ContactWrongAddressFragment injectable through dagger-android, pairing a subcomponent for
 * the fragment with a map entry that binds the subcomponent's factory under
 * ContactWrongAddressFragment.class.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.gui.fragments.contacts.ContactWrongAddressFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
  subcomponents = FragmentBindingModule_ContributesContactWrongAddressFragment.ContactWrongAddressFragmentSubcomponent.class
)
public abstract class FragmentBindingModule_ContributesContactWrongAddressFragment {
  private FragmentBindingModule_ContributesContactWrongAddressFragment() {}

  @Binds
  @IntoMap
  @ClassKey(ContactWrongAddressFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ContactWrongAddressFragmentSubcomponent.Factory builder);

  /**
   * The generated subcomponent's inject method sets the fragment's injected members using bindings
   * inherited from the parent component, as it lists no modules of its own.
   */
  @Subcomponent
  public interface ContactWrongAddressFragmentSubcomponent extends AndroidInjector<ContactWrongAddressFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<ContactWrongAddressFragment> {}
  }
}
