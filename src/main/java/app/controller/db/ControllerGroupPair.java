/*
 * Pairs a controller uuid with a group id in two public fields.
 */
package app.controller.db;

public class ControllerGroupPair {
    public String uuid;
    public String groupId;
}
