/*
 * Checks the device API end to end against StandInSpeaker servers on local ports. Each test starts
 * a new master and slave, builds a Device that points at the master, makes a call with a Reply and
 * blocks on its answer before asserting. The cases cover status reads made directly and through a
 * master, and access-point lists, including a cut-off body. They also cover settings that show up
 * in later status or EQ reads, the sleep timer, weather, alarms routed through a group master, and
 * how connection and parse errors reach onFailure.
 */
package com.galsaza.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galsaza.Reply;
import com.galsaza.model.Device;
import com.galsaza.model.DeviceStatus;
import com.galsaza.model.WifiAp;
import com.galsaza.service.DeviceManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;

import standin.StandInSpeaker;

@RunWith(RobolectricTestRunner.class)
public class DeviceApiTest {

    private StandInSpeaker master;
    private StandInSpeaker slave;
    private Device device;

    /**
     * New speakers for each test keep state set by one test, such as a changed ssid, from leaking
     * into the next.
     */
    @Before
    public void startSpeakers() throws IOException {
        master = new StandInSpeaker("uuid-master", "Kitchen");
        slave = new StandInSpeaker("uuid-slave", "Bedroom");
        device = device(master, "uuid-master");
    }

    @After
    public void stopSpeakers() {
        master.stop();
        slave.stop();
    }

    static Device device(StandInSpeaker speaker, String uuid) {
        Device device = new Device();
        device.ip = "127.0.0.1:" + speaker.port;
        device.uuid = uuid;
        device.groupRole = "master";
        return device;
    }

    /** The address of a port that nothing listens on. */
    public static String closedAddress() throws IOException {
        // Port 0 lets the system pick a free port. The socket closes on leaving the try, so a
        // connection to that port is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "127.0.0.1:" + socket.getLocalPort();
        }
    }

    private DeviceStatus status(Device target) throws Exception {
        Reply reply = new Reply();
        DeviceApi.getDeviceStatus(target, reply);
        return (DeviceStatus) reply.get();
    }

    @Test
    public void readsStatusDirectlyByIpAndThroughAMaster() throws Exception {
        DeviceStatus status = status(device);
        assertEquals("uuid-master", status.uuid);
        assertEquals("Kitchen", status.ssid);
        // getDeviceStatus also stores the parsed status on the Device it was given.
        assertSame(status, device.status);

        Reply byIp = new Reply();
        DeviceApi.getDeviceStatusByIp(device.ip, byIp);
        assertEquals("Kitchen", ((DeviceStatus) byIp.get()).ssid);

        Reply sub = new Reply();
        Device slaveDevice = device(slave, "uuid-slave");
        DeviceApi.getSubDeviceStatus(device, slaveDevice, sub);
        DeviceStatus slaveStatus = (DeviceStatus) sub.get();
        assertEquals("Bedroom", slaveStatus.ssid);
        // A sub-device read updates the sub-device's status and leaves the master's status
        // untouched.
        assertSame(slaveStatus, slaveDevice.status);
        assertSame(status, device.status);
    }

    @Test
    public void listsTheApsASpeakerSees() throws Exception {
        // Every number arrives as a JSON string; the asserts below show that they are parsed to
        // ints, such as "-40" to -40.
        master.apListText = "{\"res\":\"2\",\"aplist\":["
                + "{\"ssid\":\"home\",\"bssid\":\"00:11:22:33:44:55\",\"rssi\":\"-40\",\"channel\":\"6\","
                + "\"auth\":\"WPA2PSK\",\"encry\":\"AES\",\"extch\":\"1\"},"
                + "{\"ssid\":\"cafe\",\"rssi\":\"-71\",\"channel\":\"11\"}]}";
        Reply reply = new Reply();
        DeviceApi.getApList(device, reply);
        @SuppressWarnings("unchecked")
        List<WifiAp> aps = (List<WifiAp>) reply.get();

        assertEquals(2, aps.size());
        WifiAp home = aps.get(0);
        assertEquals("home", home.ssid);
        assertEquals("00:11:22:33:44:55", home.bssid);
        assertEquals(-40, home.rssi);
        assertEquals(6, home.channel);
        assertEquals("WPA2PSK", home.auth);
        assertEquals("AES", home.encry);
        assertEquals(1, home.extch);
        assertEquals("cafe", aps.get(1).ssid);
        assertEquals(-71, aps.get(1).rssi);
    }

    @Test
    public void cutOffApListIsRepairedToItsCompleteEntries() throws Exception {
        // The body stops inside the third entry. The asserts show that only a and b survive, and
        // that text holds the repaired JSON with the array and the object closed.
        master.apListText = "{\"aplist\":[{\"ssid\":\"a\"},{\"ssid\":\"b\"},{\"ssid\":\"c";
        Reply reply = new Reply();
        DeviceApi.getApList(device, reply);
        List<?> aps = (List<?>) reply.get();

        assertEquals(2, aps.size());
        assertEquals("b", ((WifiAp) aps.get(1)).ssid);
        assertEquals("{\"aplist\":[{\"ssid\":\"a\"},{\"ssid\":\"b\"}]}", reply.text);
    }

    @Test
    public void commandsChangeWhatTheSpeakerReports() throws Exception {
        Reply ssid = new Reply();
        DeviceApi.setSsid(device, "Study", ssid);
        assertEquals("OK", ssid.body());
        Reply language = new Reply();
        DeviceApi.setLanguageWithCallback(device, "fr_fr", language);
        assertEquals("OK", language.body());
        Reply group = new Reply();
        DeviceApi.setGroupName(device, "Upstairs", group);
        assertEquals("OK", group.body());

        DeviceStatus status = status(device);
        assertEquals("Study", status.ssid);
        assertEquals("fr_fr", status.language);
        assertEquals("Upstairs", status.groupName);

        Reply reboot = new Reply();
        DeviceApi.reboot(device.ip, reboot);
        assertEquals("OK", reboot.body());
        Reply restore = new Reply();
        DeviceApi.restoreToDefault(device, restore);
        assertEquals("OK", restore.body());
        // After restoreToDefault the ssid returns to the name the speaker started with.
        assertEquals("Kitchen", status(device).ssid);
    }

    @Test
    public void sleepTimerIsSetAndReadAndZeroTurnsItOff() throws Exception {
        Reply set = new Reply();
        DeviceApi.setShutdown(device, 30, set);
        // The shutdown calls answer through onSuccess(String), so get() yields the text itself
        // rather than an HttpResponse.
        assertEquals("OK", set.get());
        Reply get = new Reply();
        DeviceApi.getShutdown(device, get);
        assertEquals("30", get.get());

        Reply off = new Reply();
        DeviceApi.setShutdown(device, 0, off);
        off.get();
        Reply afterOff = new Reply();
        DeviceApi.getShutdown(device, afterOff);
        // Setting zero turns the timer off, and the speaker then reports it as -1.
        assertEquals("-1", afterOff.get());
    }

    @Test
    public void weatherLocationIsSetAndRead() throws Exception {
        Reply set = new Reply();
        DeviceApi.setWeatherLocation(device, "Paris", set);
        assertEquals("OK", set.body());
        Reply weather = new Reply();
        DeviceApi.getWeatherInfo(device, weather);
        assertEquals("Paris", new JSONObject(weather.body()).getString("location"));
    }

    @Test
    public void slaveAlarmsGoThroughItsMaster() throws Exception {
        // Registering the master lets the slave's calls find it by masterUuid.
        DeviceManager.getInstance().addDevice(device);
        Device slaveDevice = device(slave, "uuid-slave");
        slaveDevice.groupRole = "slave";
        slaveDevice.masterUuid = "uuid-master";

        Reply set = new Reply();
        DeviceApi.setAlarmTone(slaveDevice, 3, set);
        assertEquals("OK", set.body());
        Reply alarms = new Reply();
        DeviceApi.getAlarms(slaveDevice, alarms);
        assertEquals(3, new JSONObject(alarms.body()).getInt("tone"));
        Reply masterAlarms = new Reply();
        DeviceApi.getAlarms(device, masterAlarms);
        // The tone set for the slave shows only in the slave's alarms; the master's own tone stays
        // 0.
        assertEquals(0, new JSONObject(masterAlarms.body()).getInt("tone"));
    }

    @Test
    public void slaveWithUnknownMasterSendsNothing() throws Exception {
        Device slaveDevice = device(slave, "uuid-slave");
        slaveDevice.groupRole = "slave";
        slaveDevice.masterUuid = "uuid-nobody";

        Reply set = new Reply();
        DeviceApi.setAlarmTone(slaveDevice, 5, set);
        Reply alarms = new Reply();
        DeviceApi.getAlarms(slaveDevice, alarms);
        // With no registered master nothing is sent, and neither Reply is ever answered; 300 ms is
        // how long the test waits to see that.
        assertFalse(set.answered(300));
        assertFalse(alarms.answered(300));
        // As a master, the same device is called directly and answers.
        slaveDevice.groupRole = "master";
        Reply direct = new Reply();
        DeviceApi.getAlarms(slaveDevice, direct);
        assertEquals(0, new JSONObject(direct.body()).getInt("tone"));
    }

    @Test
    public void equalizerSettingsShowInGetEq() throws Exception {
        Reply treble = new Reply();
        DeviceApi.setTreble(device, 5, treble);
        // Each body() waits for its answer, so all the settings are applied before getEq reads
        // them.
        treble.body();
        Reply bass = new Reply();
        DeviceApi.setBass(device, -3, bass);
        bass.body();
        Reply enable = new Reply();
        DeviceApi.setEqEnabled(device, true, enable);
        enable.body();

        Reply eq = new Reply();
        DeviceApi.getEq(device, eq);
        JSONObject json = new JSONObject(eq.body());
        assertEquals("On", json.getString("EQStat"));
        assertEquals(5, json.getInt("Treble"));
        assertEquals(-3, json.getInt("Bass"));
    }

    @Test
    public void silentSpeakerAndNonJsonStatusReachOnFailure() throws Exception {
        Device silent = new Device();
        silent.ip = closedAddress();
        Reply refused = new Reply();
        DeviceApi.getDeviceStatus(silent, refused);
        // Nothing listens on the closed port, so the connection fails and the IOException is
        // passed to onFailure.
        assertTrue(refused.error() instanceof IOException);

        // The master answers "Failed" for a sub-device it cannot reach.
        Reply notJson = new Reply();
        DeviceApi.getSubDeviceStatus(device, silent, notJson);
        // Parsing that answer as JSON throws, and the JSONException reaches onFailure.
        assertTrue(notJson.error() instanceof org.json.JSONException);
    }
}
