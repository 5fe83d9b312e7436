/*
 * Holds one speaker's address, uuid, last read status and its place in a group.
 */
package com.galsaza.model;

public class Device {

    /** Host, or host:port, of the speaker. */
    public String ip;
    public String uuid;
    public DeviceStatus status;
    /** "slave" for a speaker grouped under a master. */
    public String groupRole;
    public String masterUuid;
}
