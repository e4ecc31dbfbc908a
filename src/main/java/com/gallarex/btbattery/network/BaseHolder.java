/*
 * An empty abstract class with no members of its own to inherit.
 */
package com.gallarex.btbattery.network;

public abstract class BaseHolder {
}
