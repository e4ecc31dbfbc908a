package app.data;

/**
 * Row for one switcher. level and status start at 3 until they are copied from a Switcher.
 */
public class DeviceEntity {

    public long createdAt; // action2Time
    public long updatedAt; // action1Time
    public int level = 3; // action1
    public int status = 3; // action2
    public int type; // switcherIndex
    public int signal; // icon
    public String address; // name
    public String uniqueId; // switcher logical identifier
    public String model;
    public boolean online;
}
