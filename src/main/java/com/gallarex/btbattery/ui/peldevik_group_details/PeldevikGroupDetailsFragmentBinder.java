/*
 * Assigns the given presenter factory straight into the fragment's controller field and keeps no
 * state of its own.
 */
package com.gallarex.btbattery.ui.peldevik_group_details;

import app.peldevik.group.PeldevikGroupPresenter;

public abstract class PeldevikGroupDetailsFragmentBinder {
	public static void setFragmentState(PeldevikGroupDetailsFragment peldevikGroupDetailsFragment, PeldevikGroupPresenter.PeldevikPresenterFactory peldevikPresenterFactory) {
		peldevikGroupDetailsFragment.controller = peldevikPresenterFactory;
	}
}
