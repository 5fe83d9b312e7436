package com.galsaza.api;

import com.galsaza.api.internal.log.Logger;
import com.galsaza.model.Device;
import com.galsaza.model.DeviceStatus;
import com.galsaza.model.WifiAp;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.http.HttpCallback;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.HttpRequestFactory;
import com.galsaza.utils.http.HttpRequestParams;
import com.galsaza.utils.http.HttpResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceApi {

    /**
     * Receives the result of the getStatusEx queries. The first argument of onStatus carries the
     * raw response body, since every caller in this class passes response.body there. onFailure
     * receives HTTP errors and parse exceptions.
     */
    public interface DeviceStatusCallback {
        void onStatus(String ip, DeviceStatus status);
        void onFailure(Throwable e);
    }

    /**
     * Receives the scanned access points. The response string is the body after any repair done by
     * getApList. onFailure is called only for HTTP failures, never for JSON errors.
     */
    public interface ApListCallback {
        void onApList(String response, List<WifiAp> apList);
        void onFailure(Throwable e);
    }

    /**
     * 获取设备状态信息
     */
    public static void getDeviceStatus(final Device device, final DeviceStatusCallback callback) {
        // device must be non-null, since its ip is read here before any check.
        String url = "http://" + device.ip + "/httpapi.asp?command=getStatusEx";
        Logger.d("DeviceProperty", "url==>" + url);
        HttpClient.getInstance().request(url, new HttpCallback() {

            @Override
            public void onSuccess(Object data) {
                if (data == null) {
                    // Calls this wrapper's own onFailure, so missing data reaches the caller's
                    // onFailure just like an HTTP error.
                    onFailure(new Exception("err"));
                } else {
                    HttpResponse response = (HttpResponse) data;
                    if (response == null) {
                        onFailure(new Exception("err"));
                    } else {
                        try {
                            // Parsing, storing and the caller's onStatus share one try block. A
                            // parse exception, or an exception thrown from inside onStatus, is
                            // routed to onFailure, so a caller may receive both calls.
                            DeviceStatus status = DeviceStatus.parse(response.body);
                            // The status is stored on the Device before the caller is notified, so
                            // onStatus can also read it from device.status.
                            if (device != null) device.status = status;
                            if (callback != null) callback.onStatus(response.body, status);
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(e);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                Logger.d("DeviceProperty", "DeviceProperty==>failure==>" + e.getMessage());
                if (callback != null) callback.onFailure(e);
            }

        });
    }

    /**
     * 获取目标设备的status信息：通过device查询subDevice的状态
     */

    public static void getSubDeviceStatus(final Device device, final Device subDevice, final DeviceStatusCallback callback) {
        String url;
        String ip = device.ip;

        StringBuffer sBuffer = new StringBuffer();
        // With a subDevice, the request still goes to device's IP and names the sub device after
        // ":ip:", e.g. getStatusEx:ip:<sub ip>. Without one it is a plain getStatusEx, as in
        // getDeviceStatus.
        if (subDevice != null) {
            sBuffer.append("http://" + ip + "/httpapi.asp?command=getStatusEx:ip:" + subDevice.ip);
        } else {
            sBuffer.append("http://" + ip + "/httpapi.asp?command=getStatusEx");
        }
        url = sBuffer.toString();

        Logger.d("DeviceProperty", "url==>" + url);
        // Unlike the other status queries, this one sends HttpRequestFactory's default parameters
        // through requestWithParams.
        List<HttpRequestParams.Param> params = HttpRequestFactory.defaultParams();
        HttpClient.getInstance().requestWithParams(params, url, new HttpCallback() {

            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                if (data == null) {
                    onFailure(new Exception("err"));
                } else {
                    HttpResponse response = (HttpResponse) data;
                    if (response == null) {
                        onFailure(new Exception("err"));
                    } else {
                        try {
                            DeviceStatus status = DeviceStatus.parse(response.body);
                            // The parsed status describes subDevice, or device itself when no
                            // subDevice was given, and is stored on that one.
                            if (subDevice != null) subDevice.status = status;
                            else if (device != null) device.status = status;
                            if (callback != null) callback.onStatus(response.body, status);
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(e);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                Logger.d("DeviceProperty", "DeviceProperty==>failure==>" + e);
                if (callback != null) callback.onFailure(e);
            }

        });
    }

    /**
     * 根据ip获取设备状态信息，没有device实体
     */
    public static void getDeviceStatusByIp(final String ip, final DeviceStatusCallback callback) {
        // Same flow as getDeviceStatus, but there is no Device to update, so the parsed status
        // only goes to the callback.
        String url = "http://" + ip + "/httpapi.asp?command=getStatusEx";
        Logger.d("DeviceProperty", "url==>" + url);
        HttpClient.getInstance().request(url, new HttpCallback() {

            @Override
            public void onSuccess(Object data) {
                if (data == null) {
                    onFailure(new Exception("err"));
                } else {
                    HttpResponse response = (HttpResponse) data;
                    if (response == null) {
                        onFailure(new Exception("err"));
                    } else {
                        try {
                            DeviceStatus status = DeviceStatus.parse(response.body);
                            if (callback != null) callback.onStatus(response.body, status);
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(e);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                Logger.d("DeviceProperty", "DeviceProperty==>failure==>" + e.getMessage());
                if (callback != null) callback.onFailure(e);
            }

        });
    }

    /**
     * 重启设备
     */
    public static void reboot(String ip, HttpCallback callback) {
        // The caller's callback is handed to the client unchanged, so it receives the raw client
        // result rather than a parsed status.
        String url = "http://" + ip + "/httpapi.asp?command=reboot";
        HttpClient.getInstance().request(url, callback);
    }

    /**
     * 重置设备
     */
    public static void restoreToDefault(Device device, HttpCallback callback) {
        String url = "http://" + device.ip + "/httpapi.asp?command=restoreToDefault";
        HttpClient.getInstance().request(url, callback);
    }

    /**
     * 查询设备周围的AP列表
     */
    public static void getApList(final Device device, final ApListCallback callback) {
        String url = "http://" + device.ip + "/httpapi.asp?command=wlanGetApListEx";
        HttpClient.getInstance().request(url, new HttpCallback() {

            @Override
            public void onSuccess(Object data) {
                if (data == null) {
                    onFailure(new Exception("err"));
                } else {
                    HttpResponse response = (HttpResponse) data;
                    if (response == null) {
                        onFailure(new Exception("err"));
                    } else {
                        boolean needsRepair; // 解析WIFI网络时，是否需要重新解析标记
                        // A null body is treated as empty text. That text fails to parse and has
                        // no "}," to cut at, so it ends as an empty list passed to onApList.
                        String content = response.body;
                        if (content == null) content = "";

                        // 检查内容是否是正确的Json
                        JSONObject json;
                        try {
                            json = new JSONObject(content);
                            needsRepair = false;
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            needsRepair = true;
                        }
                        // Repairs a truncated body by cutting after the last complete entry and
                        // closing the array and the object. For example,
                        // {"aplist":[{"ssid":"a"},{"ssid":"b" has its last "}," after the first
                        // entry. It is cut to {"aplist":[{"ssid":"a"} and becomes
                        // {"aplist":[{"ssid":"a"}]}.
                        if (needsRepair) {
                            int index = content.lastIndexOf("},");
                            if (index != -1) {
                                content = content.substring(0, content.lastIndexOf("},") + 1);
                                content += "]}";
                            }
                        }
                        // 解析WIFI网络
                        JSONArray jArray;
                        WifiAp wifiAp;
                        List<WifiAp> apList = new ArrayList<WifiAp>();
                        try {
                            // Parsed again whether or not it was repaired. If it still fails, or
                            // has no aplist array, the outer catch leaves apList empty and
                            // onApList is still called.
                            json = new JSONObject(content);
                            jArray = json.getJSONArray("aplist");
                            for (int i = 0; i < jArray.length(); i++) {
                                // Each entry has its own try, so a malformed entry is skipped and
                                // the rest are kept. Fields missing from an entry keep WifiAp's
                                // defaults.
                                try {
                                    JSONObject apJson = jArray.getJSONObject(i);
                                    wifiAp = new WifiAp();

                                    if (apJson.has("auth")) wifiAp.auth = apJson.getString("auth");
                                    if (apJson.has("bssid")) wifiAp.bssid = apJson.getString("bssid");
                                    if (apJson.has("channel")) wifiAp.channel = apJson.getInt("channel");
                                    if (apJson.has("encry")) wifiAp.encry = apJson.getString("encry");
                                    if (apJson.has("rssi")) wifiAp.rssi = apJson.getInt("rssi");
                                    if (apJson.has("ssid")) wifiAp.ssid = apJson.getString("ssid");
                                    // 扩展频道
                                    if (apJson.has("extch")) wifiAp.extch = apJson.getInt("extch");

                                    apList.add(wifiAp);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // content is the repaired text when a repair took place, so it need not
                        // equal the original body.
                        if (callback != null) callback.onApList(content, apList);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) callback.onFailure(e);
            }

        });
    }

    /**
     * 设置language信息
     */
    public static void setLanguage(final Device device, String language) {
        String url = String.format("http://%s/httpapi.asp?command=setLanguage:%s", device.ip, language);
        // Fire-and-forget: the empty callback discards both the response and any failure.
        // setLanguageWithCallback sends the same URL but reports to the caller.
        HttpClient.getInstance().request(url, new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * 设置language信息
     */
    public static void setLanguageWithCallback(final Device device, String language, HttpCallback callback) {
        String url = String.format("http://%s/httpapi.asp?command=setLanguage:%s", device.ip, language);
        HttpClient.getInstance().request(url, callback);
    }

    /**
     * 设置network状态
     */
    public static void setNetwork(final Device device, String ssid) {
        // The second field is 1 when ssid is non-empty and 0 otherwise, e.g. "Home" gives
        // setNetwork:1:Home and "" gives setNetwork:0:. ssid must be non-null because length() is
        // called on it.
        String url = String.format("http://%s/httpapi.asp?command=setNetwork:%s:%s", device.ip, ssid.length() > 0 ? 1 : 0, ssid);
        HttpClient.getInstance().request(url, new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    public static void setNetworkWithCallback(final Device device, String ssid, HttpCallback callback) {
        // Same URL as setNetwork, with the outcome passed to the caller's callback.
        String url = String.format("http://%s/httpapi.asp?command=setNetwork:%s:%s", device.ip, ssid.length() > 0 ? 1 : 0, ssid);
        HttpClient.getInstance().request(url, callback);
    }

    /**
     * 切换设备模式
     */
    public static void switchMode(final Device device, String mode) {
        // A null device sends nothing and reports nothing. The other commands here read device.ip
        // without this check.
        if (null != device) {
            String url = String.format("http://%s/httpapi.asp?command=setPlayerCmd:switchmode:%s", device.ip, mode);
            HttpClient.getInstance().request(url, new HttpCallback() {
                @Override
                public void onSuccess(Object data) {
                }

                @Override
                public void onFailure(Exception e) {
                }
            });
        }
    }

    /**
     * 发送StartCheck命令
     */
    public static void startCheck(final Device device) {
        String url = String.format("http://%s/httpapi.asp?command=StartCheck", device.ip);
        // The outcome is discarded, as in setLanguage.
        HttpClient.getInstance().request(url, new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * 模拟MCU按键短按
     */
    public static void mcuKeyShortClick(final Device device, int mode) {
        // mode is formatted as a decimal integer, e.g. 2 gives MCUKeyShortClick:2; the outcome is
        // discarded.
        String url = String.format("http://%s/httpapi.asp?command=MCUKeyShortClick:%d", device.ip, mode);
        HttpClient.getInstance().request(url, new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * 修改设备名称(SSID)
     */
    public static void setSsid(final Device device, String name, HttpCallback callback) {
        String url = "http://" + device.ip + "/httpapi.asp?command=setSSID:" + name;
        HttpClient.getInstance().request(url, callback);
    }

    /**
     * 设置休眠时间
     */
    public static void setShutdown(final Device device, int minutes, final ShutdownCallback callback) {
        // A value of 0 minutes is sent as -1, and any other value is sent unchanged. For example,
        // 30 gives setShutdown:30 and 0 gives setShutdown:-1.
        String url = String.format("http://%s/httpapi.asp?command=setShutdown:%d", device.ip,
                minutes == 0 ? -1 : minutes);
        HttpClient.getInstance().request(url, new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                if (data == null) {
                    onFailure(new Exception("err"));
                } else {
                    HttpResponse response = (HttpResponse) data;
                    if (response == null) {
                        onFailure(new Exception("err"));
                    } else {
                        // Only the raw response body is passed on; it is not parsed here.
                        if (callback != null) callback.onSuccess(response.body);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) callback.onFailure(e);
            }
        });
    }

    /**
     * Shared by setShutdown and getShutdown. onSuccess receives the response body as text.
     */
    public interface ShutdownCallback {
        void onSuccess(String response);
        void onFailure(Throwable e);
    }

    /**
     * 获取设备休眠时间
     */
    public static void getShutdown(final Device device, final ShutdownCallback callback) {
        String url = String.format("http://%s/httpapi.asp?command=getShutdown", device.ip);
        HttpClient.getInstance().request(url, new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                if (data == null) {
                    onFailure(new Exception("err"));
                } else {
                    HttpResponse response = (HttpResponse) data;
                    if (response == null) {
                        onFailure(new Exception("err"));
                    } else {
                        if (callback != null) callback.onSuccess(response.body);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) callback.onFailure(e);
            }
        });
    }

    /**
     * 时间同步
     */
    public static void timeSync(Device device, String time, HttpCallback callback) {
        String url = String.format("http://%s/httpapi.asp?command=timeSync:%s", device.ip, time);
        HttpClient.getInstance().request(url, callback);
    }

    /**
     * 用户 创建/命名设置组
     */
    public static void setGroupName(Device device, String name, HttpCallback callback) {
        String url = String.format("http://%s/httpapi.asp?command=setGroupName:%s", device.ip, name);
        HttpClient.getInstance().request(url, callback);
    }

    /**
     * 设置 天气位置
     */
    public static void setWeatherLocation(Device device, String condition, HttpCallback callback) {
        // The command ends with a colon after condition, e.g. condition X gives
        // setWeatherLocation:X:.
        String url = "http://" + device.ip + "/httpapi.asp?command=setWeatherLocation:"
                + condition + ":";
        HttpClient.getInstance().request(url, callback);
    }

    /**
     * 获取天气
     */
    public static void getWeatherInfo(Device device, HttpCallback callback) {
        String url = "http://" + device.ip + "/httpapi.asp?command=getWeatherInfo";
        HttpClient.getInstance().request(url, callback);
    }

    /**
     * 获取闹钟信息，slave设备通过其master设备转发
     */
    public static void getAlarms(Device device, HttpCallback callback) {
        String url = "http://" + device.ip + "/httpapi.asp?command=alertget";
        // groupRole must be non-null, since equals is called on it. A slave's request goes to its
        // master's IP, with SlaveIP:<slave ip>: placed in front of the command.
        if (device.groupRole.equals("slave")) {
            Device md = DeviceManager.getInstance().getDeviceByUuid(device.masterUuid);
            // If DeviceManager does not know the master, the method returns without sending, and
            // the callback is never called.
            if (md == null) return;
            url = "http://" + md.ip + "/httpapi.asp?command=SlaveIP:" + device.ip + ":alertget";
        }
        HttpClient.getInstance().request(url, callback);
    }

    /**
     * 设置闹钟铃声，slave设备通过其master设备转发
     */
    public static void setAlarmTone(Device device, int toneValue, HttpCallback callback) {
        String url = "http://" + device.ip + "/httpapi.asp?command=talksetAlarmTone:" + toneValue;
        // Routed like getAlarms. A slave with a known master is addressed through SlaveIP on the
        // master; a slave with an unknown master gets no request and no callback.
        if (device.groupRole.equals("slave")) {
            Device md = DeviceManager.getInstance().getDeviceByUuid(device.masterUuid);
            if (md == null) return;
            url = "http://" + md.ip + "/httpapi.asp?command=SlaveIP:" + device.ip + ":talksetAlarmTone:" + toneValue;
        }
        HttpClient.getInstance().request(url, callback);
    }

    /**
     * 设置时区
     */
    public static void setTimezone(Device device, int timezone) {
        String url = "http://" + device.ip + "/httpapi.asp?command=setTimezone:" + timezone;
        // The method takes no callback, so the caller learns nothing of the outcome.
        HttpClient.getInstance().request(url, null);
    }

    /**
     * 设置"高音"参数
     */
    public static void setTreble(Device device, int param, HttpCallback callback) {
        String url = "http://" + device.ip + "/httpapi.asp?command=EQSet:Treble:" + param;
        HttpClient.getInstance().request(url, callback);
    }

    /**
     * 设置"低音"参数
     */
    public static void setBass(Device device, int param, HttpCallback callback) {
        String url = "http://" + device.ip + "/httpapi.asp?command=EQSet:Bass:" + param;
        HttpClient.getInstance().request(url, callback);
    }

    /**
     * 开启或关闭均衡器
     * @param enabled 如果是true:传递"EQEnable"，否则传递"EQDisable"
     */
    public static void setEqEnabled(Device device, boolean enabled, HttpCallback callback) {
        String en = enabled ? "EQEnable" : "EQDisable";
        String url = "http://" + device.ip + "/httpapi.asp?command=" + en;
        HttpClient.getInstance().request(url, callback);
    }

    /**
     * 获得均衡器参数
     */
    public static void getEq(Device device, HttpCallback callback) {
        String url = "http://" + device.ip + "/httpapi.asp?command=EQGet";
        HttpClient.getInstance().request(url, callback);
    }
}
