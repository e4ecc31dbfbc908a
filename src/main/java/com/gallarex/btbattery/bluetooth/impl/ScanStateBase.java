/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.gallarex.btbattery.bluetooth.impl;

public abstract class ScanStateBase {}
