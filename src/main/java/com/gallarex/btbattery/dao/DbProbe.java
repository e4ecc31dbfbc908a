package com.gallarex.btbattery.dao;

/**
 * Runs a trivial query against the database without modifying any stored data.
 *
 * @see RoomDbProbe
 */
interface DbProbe {

    /**
     * Performs a no-op query and returns its result.
     */
    int probe();

}
