/*
 * Holds the fields read from a speaker's status answer. parse builds one from the JSON text and
 * leaves any missing key as an empty string.
 */
package com.galsaza.model;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceStatus {

    public String uuid;
    public String ssid;
    public String language;
    public String groupName;

    /**
     * Reads the JSON object that getStatusEx answers; throws on text that is not one.
     */
    public static DeviceStatus parse(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        DeviceStatus status = new DeviceStatus();
        status.uuid = json.optString("uuid");
        status.ssid = json.optString("ssid");
        status.language = json.optString("language");
        // This key is matched case-sensitively as GroupName.
        status.groupName = json.optString("GroupName");
        return status;
    }
}
