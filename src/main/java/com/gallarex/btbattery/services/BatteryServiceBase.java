/*
 * Empty abstract base type with no members, state or behavior.
 */
package com.gallarex.btbattery.services;

public abstract class BatteryServiceBase {
}
