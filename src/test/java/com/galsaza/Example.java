/*
 * Runs one pass from start to finish against two StandInSpeaker servers. It registers the master
 * so that slave requests can be routed to it, reads status and access points, and fetches a
 * slave's alarms through the master. It then runs Bluetooth discovery, connects to the first
 * device found, saves two played items and prints the history. Each asynchronous call is followed
 * by get() on its Reply, which blocks until the answer arrives, so the steps run strictly in
 * order.
 */
package com.galsaza;

import com.galsaza.api.DeviceApi;
import com.galsaza.api.LastPlayedDao;
import com.galsaza.model.Device;
import com.galsaza.model.DeviceStatus;
import com.galsaza.model.PlayItem;
import com.galsaza.model.WifiAp;
import com.galsaza.service.DeviceManager;
import com.galsaza.view.pagesdevconfig.bt_transmitter.api.BtTransmitterApi;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BtDiscoveryResult;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BtPairStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.StandInSpeaker;

/**
 * The README's example: `mvn -B test -Dtest=Example`. The host (Robolectric) creates the app;
 * two stand-in speakers from stubs/ play the master and the slave.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        StandInSpeaker kitchen = new StandInSpeaker("uuid-kitchen", "Kitchen");
        StandInSpeaker bedroom = new StandInSpeaker("uuid-bedroom", "Bedroom");
        kitchen.apListText = "{\"res\":\"2\",\"aplist\":[{\"ssid\":\"home\",\"rssi\":\"-40\",\"channel\":\"6\"},"
                + "{\"ssid\":\"cafe\",\"rssi\":\"-71\",\"channel\":\"11\"}]}";
        // Gives the kitchen speaker a nearby Bluetooth device, so discovery has something to find
        // and list.get(0) below has an entry.
        kitchen.nearby.put("AA:BB:CC:DD:EE:01", "Headphones");

        Device master = new Device();
        master.ip = "127.0.0.1:" + kitchen.port;
        master.uuid = "uuid-kitchen";
        master.groupRole = "master";
        // Only the master is registered. The slave names it through masterUuid, and its alarm
        // request below can reach the master only because of this registration.
        DeviceManager.getInstance().addDevice(master);
        Device slave = new Device();
        slave.ip = "127.0.0.1:" + bedroom.port;
        slave.uuid = "uuid-bedroom";
        slave.groupRole = "slave";
        slave.masterUuid = master.uuid;

        Reply status = new Reply();
        DeviceApi.getDeviceStatus(master, status);
        DeviceStatus masterStatus = (DeviceStatus) status.get();
        System.out.println("master status: ssid=" + masterStatus.ssid + " uuid=" + masterStatus.uuid);

        Reply aps = new Reply();
        DeviceApi.getApList(master, aps);
        for (Object ap : (List<?>) aps.get()) {
            System.out.println("AP: " + ((WifiAp) ap).ssid + " rssi=" + ((WifiAp) ap).rssi);
        }

        Reply alarms = new Reply();
        DeviceApi.getAlarms(slave, alarms);
        System.out.println("slave alarms, through the master: " + alarms.body());

        BtTransmitterApi bt = new BtTransmitterApi();
        Reply discovery = new Reply();
        bt.startBtDiscovery(master, null, discovery);
        // Waiting here makes sure discovery has started before its result is read.
        discovery.get();
        Reply found = new Reply();
        bt.getBtDiscoveryResult(master, null, found);
        BtDiscoveryResult result = (BtDiscoveryResult) found.get();
        System.out.println("Bluetooth devices found: " + result.list.size());
        Reply connect = new Reply();
        bt.connectBtA2dpSink(master, result.list.get(0), connect);
        connect.get();
        Reply pair = new Reply();
        bt.getBtPairStatus(master, null, pair);
        System.out.println("paired with " + result.list.get(0).name + ": " + ((BtPairStatus) pair.get()).mac);

        LastPlayedDao history = new LastPlayedDao();
        PlayItem song = new PlayItem();
        song.playUri = "http://radio.example/first.mp3";
        song.title = "First";
        history.savePlayed(song);
        // The pause gives the second save a later play time, so it is listed first.
        Thread.sleep(5);
        PlayItem next = new PlayItem();
        next.playUri = "http://radio.example/second.mp3";
        next.title = "Second";
        history.savePlayed(next);
        for (PlayItem played : history.getAllLastPlayed()) {
            System.out.println("recently played: " + played.title + " " + played.playUri);
        }

        // Stops both speakers once every call has answered.
        kitchen.stop();
        bedroom.stop();
    }
}
