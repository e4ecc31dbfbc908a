/*
 * Declares one method that receives a PeldevikGroupDetailsFragment and returns nothing.
 */
package com.gallarex.btbattery.ui.peldevik_group_details;

public interface PeldevikGroupDetailsInjector {
	void injectFragment(PeldevikGroupDetailsFragment fragment);
}
