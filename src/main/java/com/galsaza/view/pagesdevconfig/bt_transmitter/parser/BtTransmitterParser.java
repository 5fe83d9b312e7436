/*
 * Turns the speaker's JSON text into Bluetooth model objects. Every public method catches any
 * exception itself, so callers check for null, or for an empty history list, instead of handling
 * errors. parseHistory and parseDiscoveryResult share parseList to read the "list" array.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.parser;

import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BtDiscoveryResult;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BtPairStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BtServerConfig;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BtTransmitterItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the speaker's Bluetooth answers. A body that is not the expected JSON gives null, and an
 * empty list for the history.
 */
public class BtTransmitterParser {

    public static BtServerConfig parseStatus(String body) {
        try {
            JSONObject json = new JSONObject(body);
            BtServerConfig config = new BtServerConfig();
            // getInt throws when the key is missing or not a number, so a body that lacks port or
            // status gives null rather than a partial config.
            config.port = json.getInt("port");
            config.status = json.getInt("status");
            return config;
        } catch (Exception e) {
            return null;
        }
    }

    public static List<BtTransmitterItem> parseHistory(String body) {
        try {
            return parseList(new JSONObject(body));
        } catch (Exception e) {
            return new ArrayList<BtTransmitterItem>();
        }
    }

    public static BtDiscoveryResult parseDiscoveryResult(String body) {
        try {
            JSONObject json = new JSONObject(body);
            BtDiscoveryResult result = new BtDiscoveryResult();
            // scan_status is required, while a missing list only leaves the list empty:
            // {"scan_status":1} gives scanStatus 1 and no items.
            result.scanStatus = json.getInt("scan_status");
            result.list = parseList(json);
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public static BtPairStatus parsePairStatus(String body) {
        try {
            JSONObject json = new JSONObject(body);
            BtPairStatus status = new BtPairStatus();
            status.result = json.getInt("result");
            // mac is optional and becomes an empty string when it is absent, but result is
            // required.
            status.mac = json.optString("mac");
            return status;
        } catch (Exception e) {
            return null;
        }
    }

    private static List<BtTransmitterItem> parseList(JSONObject json) throws JSONException {
        List<BtTransmitterItem> items = new ArrayList<BtTransmitterItem>();
        // optJSONArray gives null when list is absent or is not an array, and the loop guard then
        // yields an empty list. An entry that is not an object makes getJSONObject throw, which
        // fails the whole parse in the caller.
        JSONArray list = json.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject entry = list.getJSONObject(i);
            BtTransmitterItem item = new BtTransmitterItem();
            item.name = entry.optString("name");
            item.mac = entry.optString("mac");
            items.add(item);
        }
        return items;
    }
}
