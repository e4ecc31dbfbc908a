/*
 * Declares an empty abstract class with no members or behavior.
 */
package com.gallarex.btbattery.services.realtime_data;

public abstract class AbstractDataWork1
{
}
