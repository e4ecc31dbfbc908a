package app.controller.db;

/**
 * Row of peldevik_groups. uuid is the key that updates and deletes match on.
 */
public class PeldevikGroup {

    public String uuid;

    public String name;

    public Long workspaceProfileUuid;

}
