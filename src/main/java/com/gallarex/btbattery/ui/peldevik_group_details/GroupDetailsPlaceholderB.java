/*
 * Declares an empty abstract class; it has no fields or methods.
 */
package com.gallarex.btbattery.ui.peldevik_group_details;

public abstract class GroupDetailsPlaceholderB {
}
