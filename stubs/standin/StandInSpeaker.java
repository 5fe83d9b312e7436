package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the networked speaker, a device that is not rebuilt here. It serves
 * GET /httpapi.asp?command=... on 127.0.0.1 at a port of its choosing, prints each command it
 * receives, and computes every answer from the state that earlier commands and its creator set.
 * Its address for Device.ip is "127.0.0.1:" + port.
 */
public class StandInSpeaker {

    private static final Pattern SLAVE_IP = Pattern.compile("SlaveIP:([^:]+(?::\\d+)?):(.*)");

    public final int port;
    /** The text that wlanGetApListEx answers, unchanged. */
    public volatile String apListText = "{\"res\":\"0\",\"aplist\":[]}";
    /** The Bluetooth devices nearby, mac to name. */
    public final Map<String, String> nearby = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    private final HttpServer server;
    private final Map<String, Object> initialSettings = new LinkedHashMap<String, Object>();
    private Map<String, Object> settings;
    private String shutdown = "-1";
    private String weatherLocation = "";
    private int tone;
    private boolean eqEnabled;
    private int treble;
    private int bass;
    private int btPort;
    private boolean btRunning;
    private final Map<String, String> discovered = new LinkedHashMap<String, String>();
    private boolean scanDone;
    private final Map<String, String> btHistory = new LinkedHashMap<String, String>();
    private String connectedSink;

    public StandInSpeaker(String uuid, String ssid) throws IOException {
        initialSettings.put("uuid", uuid);
        initialSettings.put("ssid", ssid);
        initialSettings.put("language", "en_us");
        initialSettings.put("GroupName", "");
        settings = new LinkedHashMap<String, Object>(initialSettings);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/httpapi.asp", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getQuery();
                String command = query != null && query.startsWith("command=") ? query.substring(8) : "";
                System.out.println("speaker " + port + " <- " + command);
                String text;
                try {
                    text = answer(command);
                } catch (Exception e) {
                    text = "Failed";
                }
                byte[] body = text.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        port = server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private String answer(String command) throws JSONException {
        if (command.startsWith("getStatusEx:ip:")) return relay(command.substring("getStatusEx:ip:".length()), "getStatusEx");
        Matcher slave = SLAVE_IP.matcher(command);
        if (slave.matches()) return relay(slave.group(1), slave.group(2));
        return answerHere(command);
    }

    private static String relay(String address, String command) {
        try {
            URL url = new URL("http://" + address + "/httpapi.asp?command=" + command);
            try (InputStream in = url.openConnection().getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            return "Failed";
        }
    }

    private synchronized String answerHere(String command) throws JSONException {
        int colon = command.indexOf(':');
        String name = colon < 0 ? command : command.substring(0, colon);
        String arg = colon < 0 ? "" : command.substring(colon + 1);
        switch (name) {
            case "getStatusEx":
                return new JSONObject(settings).toString();
            case "setSSID":
                return store("ssid", arg);
            case "setLanguage":
                return store("language", arg);
            case "setGroupName":
                return store("GroupName", arg);
            case "setTimezone":
                return store("timezone", arg);
            case "timeSync":
                return store("time", arg);
            case "setPlayerCmd":
                if (!arg.startsWith("switchmode:")) break;
                return store("mode", arg.substring("switchmode:".length()));
            case "setNetwork":
                return store("network", arg.substring(arg.indexOf(':') + 1));
            case "reboot":
            case "StartCheck":
            case "MCUKeyShortClick":
                return "OK";
            case "restoreToDefault":
                settings = new LinkedHashMap<String, Object>(initialSettings);
                return "OK";
            case "wlanGetApListEx":
                return apListText;
            case "setShutdown":
                shutdown = String.valueOf(Integer.parseInt(arg));
                return "OK";
            case "getShutdown":
                return shutdown;
            case "setWeatherLocation":
                weatherLocation = arg.endsWith(":") ? arg.substring(0, arg.length() - 1) : arg;
                return "OK";
            case "getWeatherInfo":
                return new JSONObject().put("location", weatherLocation).toString();
            case "alertget":
                return new JSONObject().put("tone", tone).toString();
            case "talksetAlarmTone":
                tone = Integer.parseInt(arg);
                return "OK";
            case "EQSet":
                if (arg.startsWith("Treble:")) treble = Integer.parseInt(arg.substring("Treble:".length()));
                else if (arg.startsWith("Bass:")) bass = Integer.parseInt(arg.substring("Bass:".length()));
                else break;
                return "OK";
            case "EQEnable":
            case "EQDisable":
                eqEnabled = name.equals("EQEnable");
                return "OK";
            case "EQGet":
                return new JSONObject().put("EQStat", eqEnabled ? "On" : "Off").put("Treble", treble).put("Bass", bass).toString();
            case "startbtserver":
                btPort = Integer.parseInt(arg);
                btRunning = true;
                return "OK";
            case "stopbtserver":
                if (Integer.parseInt(arg) == btPort) btRunning = false;
                return "OK";
            case "getbtstatus":
                return new JSONObject().put("port", btPort).put("status", btRunning ? 1 : 0).toString();
            case "startbtdiscovery":
                discovered.clear();
                synchronized (nearby) {
                    discovered.putAll(nearby);
                }
                scanDone = true;
                return "OK";
            case "getbtdiscoveryresult":
                return deviceList(discovered).put("scan_status", scanDone ? 1 : 0).toString();
            case "clearbtdiscoveryresult":
                discovered.clear();
                scanDone = false;
                return "OK";
            case "connectbta2dpsynk":
                String sinkName = nearby.containsKey(arg) ? nearby.get(arg) : btHistory.get(arg);
                if (sinkName == null) return "Failed";
                connectedSink = arg;
                btHistory.put(arg, sinkName);
                return "OK";
            case "disconnectbta2dpsynk":
                if (arg.equals(connectedSink)) connectedSink = null;
                return "OK";
            case "getbtpairstatus":
                return new JSONObject().put("result", connectedSink != null ? 1 : 0)
                        .put("mac", connectedSink != null ? connectedSink : "").toString();
            case "getbthistory":
                return deviceList(btHistory).toString();
            case "delbthistory":
                btHistory.remove(arg);
                return "OK";
        }
        return "unknown command";
    }

    private String store(String key, String value) {
        settings.put(key, value);
        return "OK";
    }

    private static JSONObject deviceList(Map<String, String> devices) throws JSONException {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> device : devices.entrySet()) {
            list.put(new JSONObject().put("name", device.getValue()).put("mac", device.getKey()));
        }
        return new JSONObject().put("num", devices.size()).put("list", list);
    }
}
