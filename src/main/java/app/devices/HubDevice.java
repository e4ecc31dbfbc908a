/*
 * Plain row holder for one `hub_devices` entry, read and written by the DAO.
 */
package app.devices;

public class HubDevice {
    public long id;

    public long deviceId;

    public String hubId;
}
