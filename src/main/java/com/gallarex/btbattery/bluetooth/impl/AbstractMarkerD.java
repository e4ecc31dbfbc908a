/*
 * Empty abstract class declaring a type with no fields or methods.
 */
package com.gallarex.btbattery.bluetooth.impl;

public abstract class AbstractMarkerD {
}
