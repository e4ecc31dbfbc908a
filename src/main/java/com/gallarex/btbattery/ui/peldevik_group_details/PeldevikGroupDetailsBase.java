/*
 * Empty abstract class; it declares no fields or methods.
 */
package com.gallarex.btbattery.ui.peldevik_group_details;

public abstract class PeldevikGroupDetailsBase {
}
