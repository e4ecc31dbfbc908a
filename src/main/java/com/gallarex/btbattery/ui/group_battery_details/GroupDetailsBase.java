/*
 * Abstract class with no members; it declares nothing to inherit or override.
 */
package com.gallarex.btbattery.ui.group_battery_details;

public abstract class GroupDetailsBase {
}
