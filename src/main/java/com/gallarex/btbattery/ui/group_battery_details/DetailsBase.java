/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.gallarex.btbattery.ui.group_battery_details;

public abstract class DetailsBase {
}
