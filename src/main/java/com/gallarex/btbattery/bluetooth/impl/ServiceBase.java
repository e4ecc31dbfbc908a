/*
 * An empty abstract base type with no members of its own.
 */
package com.gallarex.btbattery.bluetooth.impl;

public abstract class ServiceBase {
}
