/*
 * Callback interface that hands one int value to a listener through onValue.
 */
package com.gallarex.btbattery.services;

public interface IntListener {

   void onValue(int updateInMillis);
}
