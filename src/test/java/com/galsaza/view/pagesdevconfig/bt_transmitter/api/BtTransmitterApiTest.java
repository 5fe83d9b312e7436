/*
 * Exercises BtTransmitterApi's Bluetooth transmitter calls against a StandInSpeaker that is
 * started on a local port before each case and stopped after it. Each case hands the api the
 * Device pointing at that speaker, a request object or null, and a fresh Reply, then reads the
 * typed answer back with reply.get(). The speaker keeps state between commands: server status,
 * discovered devices, connection history and the connected sink. That state is what lets one
 * call's effect be checked through a later status or list call. The helpers item, assertOk, status
 * and pairStatus cut the repeated Reply plumbing.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galsaza.Reply;
import com.galsaza.api.DeviceApiTest;
import com.galsaza.model.Device;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BtDiscoveryResult;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BtPairStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BtServerConfig;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BtTransmitterItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BtTransmitterResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;

import standin.StandInSpeaker;

@RunWith(RobolectricTestRunner.class)
public class BtTransmitterApiTest {

    private static final String HEADPHONES = "AA:BB:CC:DD:EE:01";
    private static final String CAR = "AA:BB:CC:DD:EE:02";

    private final BtTransmitterApi api = new BtTransmitterApi();
    private StandInSpeaker speaker;
    private Device device;

    @Before
    public void startSpeaker() throws IOException {
        // A new speaker per test keeps Bluetooth history, discovery and connection state from
        // leaking between cases; the two nearby entries are the only macs a fresh speaker will
        // report by discovery or accept for connecting.
        speaker = new StandInSpeaker("uuid-bt", "Living room");
        speaker.nearby.put(HEADPHONES, "Headphones");
        speaker.nearby.put(CAR, "Car");
        device = new Device();
        // The speaker binds whatever free port it is given at start, so the address has to be
        // built from speaker.port rather than fixed.
        device.ip = "127.0.0.1:" + speaker.port;
    }

    @After
    public void stopSpeaker() {
        // Stopping releases the port before the next case starts its own speaker.
        speaker.stop();
    }

    private static BtTransmitterItem item(String mac) {
        BtTransmitterItem item = new BtTransmitterItem();
        item.mac = mac;
        return item;
    }

    /**
     * Passes only when the Reply holds a BtTransmitterResult whose status is "OK"; any other
     * result type fails with a ClassCastException instead.
     */
    private static void assertOk(Reply reply) throws Exception {
        assertEquals("OK", ((BtTransmitterResult) reply.get()).status);
    }

    /**
     * Status calls send no request object, so null is passed as the data argument.
     */
    private BtServerConfig status() throws Exception {
        Reply reply = new Reply();
        api.getBtStatus(device, null, reply);
        return (BtServerConfig) reply.get();
    }

    private BtPairStatus pairStatus() throws Exception {
        Reply reply = new Reply();
        api.getBtPairStatus(device, null, reply);
        return (BtPairStatus) reply.get();
    }

    @Test
    public void serverStartsAndStopsOnItsPort() throws Exception {
        BtServerConfig config = new BtServerConfig();
        config.port = 8;
        Reply start = new Reply();
        api.startBtServer(device, config, start);
        assertOk(start);
        // The speaker answers with the port last given to startbtserver, so 8 here shows the
        // config's port reached it.
        assertEquals(8, status().port);
        assertEquals(1, status().status);

        Reply stop = new Reply();
        api.stopBtServer(device, config, stop);
        assertOk(stop);
        // Stopping with the same port 8 is what clears the running flag; the speaker ignores
        // stopbtserver for any other port.
        assertEquals(0, status().status);
    }

    @Test
    public void historyListsConnectedSinksUntilDeleted() throws Exception {
        Reply connect = new Reply();
        api.connectBtA2dpSink(device, item(CAR), connect);
        assertOk(connect);
        Reply history = new Reply();
        api.getBtHistory(device, null, history);
        List<?> items = (List<?>) history.get();
        assertEquals(1, items.size());
        assertEquals(CAR, ((BtTransmitterItem) items.get(0)).mac);
        // The name is taken from the nearby map at connect time, so "Car" shows the history keeps
        // the name and not just the mac.
        assertEquals("Car", ((BtTransmitterItem) items.get(0)).name);

        Reply delete = new Reply();
        api.deleteBtHistory(device, item(CAR), delete);
        assertOk(delete);
        Reply after = new Reply();
        api.getBtHistory(device, null, after);
        assertTrue(((List<?>) after.get()).isEmpty());
    }

    @Test
    public void discoveryFindsNearbyDevicesUntilCleared() throws Exception {
        Reply discover = new Reply();
        api.startBtDiscovery(device, null, discover);
        assertOk(discover);
        Reply found = new Reply();
        api.getBtDiscoveryResult(device, null, found);
        BtDiscoveryResult result = (BtDiscoveryResult) found.get();
        // scanStatus is 1 once a discovery has run and drops back to 0 after a clear.
        assertEquals(1, result.scanStatus);
        assertEquals(2, result.list.size());
        // Discovery copies nearby in insertion order, so the headphones put first in startSpeaker
        // come first and the car second.
        assertEquals(HEADPHONES, result.list.get(0).mac);
        assertEquals("Car", result.list.get(1).name);

        Reply clear = new Reply();
        api.clearBtDiscoveryResult(device, null, clear);
        assertOk(clear);
        Reply cleared = new Reply();
        api.getBtDiscoveryResult(device, null, cleared);
        assertTrue(((BtDiscoveryResult) cleared.get()).list.isEmpty());
    }

    @Test
    public void sinkConnectsAndDisconnects() throws Exception {
        Reply connect = new Reply();
        api.connectBtA2dpSink(device, item(HEADPHONES), connect);
        assertOk(connect);
        BtPairStatus paired = pairStatus();
        // result is 1 while a sink is connected, and mac then names that sink.
        assertEquals(1, paired.result);
        assertEquals(HEADPHONES, paired.mac);

        Reply disconnect = new Reply();
        api.disconnectBtA2dpSink(device, item(HEADPHONES), disconnect);
        assertOk(disconnect);
        // Disconnecting the same mac resets the speaker's connected sink, so result falls back to
        // 0.
        assertEquals(0, pairStatus().result);
    }

    @Test
    public void sinkThatIsNotNearbyStaysUnconnected() throws Exception {
        Reply connect = new Reply();
        api.connectBtA2dpSink(device, item("AA:BB:CC:DD:EE:99"), connect);
        assertOk(connect);
        // The mac is neither nearby nor in history, so the speaker records no connected sink and
        // pair status stays 0.
        assertEquals(0, pairStatus().result);
    }

    @Test
    public void silentSpeakerGivesFailed() throws Exception {
        device.ip = DeviceApiTest.closedAddress();
        Reply reply = new Reply();
        api.getBtStatus(device, null, reply);
        // The Reply keeps both the exception and a failure result, so a caller sees the cause and
        // a FAILED status together.
        assertTrue(reply.error() instanceof IOException);
        assertEquals("FAILED", reply.failure.status);
    }
}
