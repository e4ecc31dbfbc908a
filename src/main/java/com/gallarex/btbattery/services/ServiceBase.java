/*
 * Declares an empty abstract base class with no fields or methods.
 */
package com.gallarex.btbattery.services;

public abstract class ServiceBase {
}
