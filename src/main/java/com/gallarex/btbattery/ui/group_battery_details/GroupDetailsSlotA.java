/*
 * Declares an empty abstract class that adds no state or behavior.
 */
package com.gallarex.btbattery.ui.group_battery_details;

public abstract class GroupDetailsSlotA {}
