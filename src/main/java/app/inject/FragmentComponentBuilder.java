/*
 * Builder contract: supply a Fragment through fragment, then build returns a FragmentComponent.
 */
package app.inject;

import androidx.fragment.app.Fragment;

import dagger.hilt.android.components.FragmentComponent;

public interface FragmentComponentBuilder {
    FragmentComponentBuilder fragment(final Fragment fragment);

    FragmentComponent build();
}
