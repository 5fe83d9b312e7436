/*
 * Sends Bluetooth transmitter commands to a connected device over plain HTTP GET and hands the
 * outcome back through a BtTransmitterCallback. Each method formats a command URL from the
 * device's ip (and, for some commands, a MAC or port), wraps the caller's callback in an
 * HttpClient callback, and dispatches it through the shared HttpClient instance. Four query
 * methods parse the response body with BtTransmitterParser and deliver the parsed object; the
 * command methods ignore the body and deliver a BtTransmitterResult marked "OK". Every failure
 * path delivers a BtTransmitterResult marked "FAILED" along with the exception. The class has no
 * fields, so calls share no state and need no particular order.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.api;

import com.galsaza.model.Device;
import com.galsaza.utils.http.HttpCallback;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BtDiscoveryResult;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BtPairStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BtServerConfig;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BtTransmitterItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BtTransmitterResult;
import com.galsaza.view.pagesdevconfig.bt_transmitter.parser.BtTransmitterParser;

import java.util.List;

/**
 * Implementation of BtTransmitter related APIs.
 */
public class BtTransmitterApi implements BtTransmitterService {

    /**
     * {@inheritDoc}
     */
    @Override
    public void getBtStatus(Device connectedDevice, BtTransmitterItem selectedDevice, BtTransmitterCallback callback) {
        String url = String.format("http://%s/httpapi.asp?command=getbtstatus", connectedDevice.ip);

        // Adapter from the HTTP layer's untyped result to the caller's typed callback; the result
        // reaches the caller only through this object.
        HttpCallback _callback = new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    // A null result counts as a failure: it is routed into this adapter's own
                    // onFailure, so the caller gets onError with a generic "error" exception
                    // rather than onSuccess with nothing.
                    onFailure(new Exception("error"));
                } else {
                    // The cast assumes the HTTP layer delivers an HttpResponse; any other type
                    // would throw ClassCastException here.
                    HttpResponse res = (HttpResponse) result;
                    if (res == null) {
                        onFailure(new Exception("error"));
                    } else {
                        // The raw body goes straight to the parser. The resulting BtServerConfig
                        // is the type startBtServer and stopBtServer take, and they read only its
                        // port.
                        BtServerConfig cfg = BtTransmitterParser.parseStatus(res.body);
                        callback.onSuccess(cfg);
                    }
                }
            }

            @Override
            public void onFailure(Exception ex) {
                // Failure results carry no parsed data, only a status and the command that was
                // attempted.
                BtTransmitterResult ret = new BtTransmitterResult();
                ret.status = "FAILED";
                // The url field holds the command template with its %s placeholder unfilled, so it
                // identifies which command failed but not which host.
                ret.url = "http://%s/httpapi.asp?command=getbtstatus";

                // With a null callback the failure is dropped and nothing is reported.
                if (callback != null) {
                    callback.onError(ret, ex);
                }
            }
        };


        // The request goes through the single shared HttpClient instance; both outcomes arrive via
        // _callback.
        HttpClient.getInstance().get(url, _callback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getBtHistory(Device connectedDevice, BtTransmitterItem selectedDevice, BtTransmitterCallback callback) {
        // Same shape as getbtstatus; only the command word differs.
        String url = String.format("http://%s/httpapi.asp?command=getbthistory", connectedDevice.ip);

        HttpCallback _callback = new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    // As with the status query, a null result is turned into an onError with a
                    // generic "error" exception.
                    onFailure(new Exception("error"));
                } else {
                    HttpResponse res = (HttpResponse) result;
                    if (res == null) {
                        onFailure(new Exception("error"));
                    } else {
                        // The body is parsed into a list of BtTransmitterItem entries, the same
                        // type other methods accept as selectedDevice, whose mac they send.
                        List<BtTransmitterItem> history = BtTransmitterParser.parseHistory(res.body);
                        if (callback != null) {
                            callback.onSuccess(history);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception ex) {
                BtTransmitterResult ret = new BtTransmitterResult();
                ret.status = "FAILED";
                ret.url = "http://%s/httpapi.asp?command=getbthistory";

                if (callback != null) {
                    callback.onError(ret, ex);
                }
            }
        };


        HttpClient.getInstance().get(url, _callback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startBtServer(Device connectedDevice, BtServerConfig selectedConfig, BtTransmitterCallback callback) {
        // The port follows the command after a colon and is formatted with %d, so it must be an
        // integral value; a port of 5000 gives command=startbtserver:5000.
        String url = String.format("http://%s/httpapi.asp?command=startbtserver:%d", connectedDevice.ip, selectedConfig.port);

        HttpCallback _callback = new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                // Success here ignores the response body entirely: any completed request is
                // reported as "OK" whatever the device answered.
                BtTransmitterResult ret = new BtTransmitterResult();
                ret.status = "OK";
                // As on failure, the url is the unfilled template rather than the address actually
                // requested.
                ret.url = "http://%s/httpapi.asp?command=startbtserver:%d";

                if (callback != null) {
                    callback.onSuccess(ret);
                }
            }

            @Override
            public void onFailure(Exception ex) {
                BtTransmitterResult ret = new BtTransmitterResult();
                ret.status = "FAILED";
                ret.url = "http://%s/httpapi.asp?command=startbtserver:%d";

                if (callback != null) {
                    callback.onError(ret, ex);
                }
            }
        };


        HttpClient.getInstance().get(url, _callback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stopBtServer(Device connectedDevice, BtServerConfig selectedConfig, BtTransmitterCallback callback) {
        // Mirrors startBtServer with the same port formatting, so the config's port must match the
        // one used to start.
        String url = String.format("http://%s/httpapi.asp?command=stopbtserver:%d", connectedDevice.ip, selectedConfig.port);

        HttpCallback _callback = new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                // The body is ignored here as well; "OK" means only that the request completed.
                BtTransmitterResult ret = new BtTransmitterResult();
                ret.status = "OK";
                ret.url = "http://%s/httpapi.asp?command=stopbtserver:%d";

                if (callback != null) {
                    callback.onSuccess(ret);
                }
            }

            @Override
            public void onFailure(Exception ex) {
                BtTransmitterResult ret = new BtTransmitterResult();
                ret.status = "FAILED";
                ret.url = "http://%s/httpapi.asp?command=stopbtserver:%d";

                if (callback != null) {
                    callback.onError(ret, ex);
                }
            }
        };


        HttpClient.getInstance().get(url, _callback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteBtHistory(Device connectedDevice, BtTransmitterItem selectedDevice, BtTransmitterCallback callback) {
        // The item's mac is inserted verbatim after the colon with %s, so a null mac is sent as
        // the text "null".
        String url = String.format("http://%s/httpapi.asp?command=delbthistory:%s", connectedDevice.ip, selectedDevice.mac);

        HttpCallback _callback = new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                // Success is reported without inspecting the response.
                BtTransmitterResult ret = new BtTransmitterResult();
                ret.status = "OK";
                ret.url = "http://%s/httpapi.asp?command=delbthistory:%s";

                if (callback != null) {
                    callback.onSuccess(ret);
                }
            }

            @Override
            public void onFailure(Exception ex) {
                BtTransmitterResult ret = new BtTransmitterResult();
                ret.status = "FAILED";
                ret.url = "http://%s/httpapi.asp?command=delbthistory:%s";

                if (callback != null) {
                    callback.onError(ret, ex);
                }
            }
        };


        HttpClient.getInstance().get(url, _callback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startBtDiscovery(Device connectedDevice, BtTransmitterItem selectedDevice, BtTransmitterCallback callback) {
        // The value after the colon is fixed at 3 in every call; nothing from the arguments
        // changes it.
        String url = String.format("http://%s/httpapi.asp?command=startbtdiscovery:%d", connectedDevice.ip, 3);

        HttpCallback _callback = new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                // "OK" here confirms only that the request completed; the devices found are
                // fetched separately through getBtDiscoveryResult.
                BtTransmitterResult ret = new BtTransmitterResult();
                ret.status = "OK";
                ret.url = "http://%s/httpapi.asp?command=startbtdiscovery:%d";

                if (callback != null) {
                    callback.onSuccess(ret);
                }
            }

            @Override
            public void onFailure(Exception ex) {
                BtTransmitterResult ret = new BtTransmitterResult();
                ret.status = "FAILED";
                ret.url = "http://%s/httpapi.asp?command=startbtdiscovery:%d";

                if (callback != null) {
                    callback.onError(ret, ex);
                }
            }
        };


        HttpClient.getInstance().get(url, _callback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getBtDiscoveryResult(Device connectedDevice, BtTransmitterItem selectedDevice, BtTransmitterCallback callback) {
        // Retrieves whatever the device currently holds from discovery; clearBtDiscoveryResult
        // sends the matching clear command.
        String url = String.format("http://%s/httpapi.asp?command=getbtdiscoveryresult", connectedDevice.ip);

        HttpCallback _callback = new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    // A null result is reported as onError with a generic "error" exception,
                    // matching the other query methods.
                    onFailure(new Exception("error"));
                } else {
                    HttpResponse res = (HttpResponse) result;
                    if (res == null) {
                        onFailure(new Exception("error"));
                    } else {
                        // The body is parsed into a single BtDiscoveryResult and passed on
                        // unchanged.
                        BtDiscoveryResult discoveryResult = BtTransmitterParser.parseDiscoveryResult(res.body);
                        if (callback != null) {
                            callback.onSuccess(discoveryResult);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception ex) {
                // Failure carries the unfilled template for the discovery-result command.
                BtTransmitterResult ret = new BtTransmitterResult();
                ret.status = "FAILED";
                ret.url = "http://%s/httpapi.asp?command=getbtdiscoveryresult";

                if (callback != null) {
                    callback.onError(ret, ex);
                }
            }
        };


        HttpClient.getInstance().get(url, _callback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearBtDiscoveryResult(Device connectedDevice, BtTransmitterItem selectedDevice, BtTransmitterCallback callback) {
        // Takes no parameter beyond the host; the command applies to the device as a whole.
        String url = String.format("http://%s/httpapi.asp?command=clearbtdiscoveryresult", connectedDevice.ip);

        HttpCallback _callback = new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                // As with the other commands, the response body is not examined before reporting
                // "OK".
                BtTransmitterResult ret = new BtTransmitterResult();
                ret.status = "OK";
                ret.url = "http://%s/httpapi.asp?command=clearbtdiscoveryresult";

                if (callback != null) {
                    callback.onSuccess(ret);
                }
            }

            @Override
            public void onFailure(Exception ex) {
                BtTransmitterResult ret = new BtTransmitterResult();
                ret.status = "FAILED";
                ret.url = "http://%s/httpapi.asp?command=clearbtdiscoveryresult";

                if (callback != null) {
                    callback.onError(ret, ex);
                }
            }
        };


        HttpClient.getInstance().get(url, _callback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void connectBtA2dpSink(Device connectedDevice, BtTransmitterItem selectedDevice, BtTransmitterCallback callback) {
        // The mac of the chosen item follows the colon; the command word is sent exactly as
        // written, so it must match what the device expects.
        String url = String.format("http://%s/httpapi.asp?command=connectbta2dpsynk:%s", connectedDevice.ip, selectedDevice.mac);

        HttpCallback _callback = new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                // Success does not check whether a connection was actually made, only that the
                // request completed.
                BtTransmitterResult ret = new BtTransmitterResult();
                ret.status = "OK";
                ret.url = "http://%s/httpapi.asp?command=connectbta2dpsynk:%s";

                if (callback != null) {
                    callback.onSuccess(ret);
                }
            }

            @Override
            public void onFailure(Exception ex) {
                BtTransmitterResult ret = new BtTransmitterResult();
                ret.status = "FAILED";
                ret.url = "http://%s/httpapi.asp?command=connectbta2dpsynk:%s";

                if (callback != null) {
                    callback.onError(ret, ex);
                }
            }
        };


        HttpClient.getInstance().get(url, _callback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void disconnectBtA2dpSink(Device connectedDevice, BtTransmitterItem selectedDevice, BtTransmitterCallback callback) {
        // Uses the same mac formatting as connectBtA2dpSink, so the same item can be passed to
        // both.
        String url = String.format("http://%s/httpapi.asp?command=disconnectbta2dpsynk:%s", connectedDevice.ip, selectedDevice.mac);

        HttpCallback _callback = new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                // Reports "OK" on any completed request, as the connect command does.
                BtTransmitterResult ret = new BtTransmitterResult();
                ret.status = "OK";
                ret.url = "http://%s/httpapi.asp?command=disconnectbta2dpsynk:%s";

                if (callback != null) {
                    callback.onSuccess(ret);
                }
            }

            @Override
            public void onFailure(Exception ex) {
                BtTransmitterResult ret = new BtTransmitterResult();
                ret.status = "FAILED";
                ret.url = "http://%s/httpapi.asp?command=disconnectbta2dpsynk:%s";

                if (callback != null) {
                    callback.onError(ret, ex);
                }
            }
        };


        HttpClient.getInstance().get(url, _callback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getBtPairStatus(Device connectedDevice, BtTransmitterItem selectedDevice, BtTransmitterCallback callback) {
        // Reads pairing state from the device; only the host goes into the URL.
        String url = String.format("http://%s/httpapi.asp?command=getbtpairstatus", connectedDevice.ip);

        HttpCallback _callback = new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    // A null result becomes onError with a generic "error" exception.
                    onFailure(new Exception("error"));
                } else {
                    HttpResponse res = (HttpResponse) result;
                    if (res == null) {
                        onFailure(new Exception("error"));
                    } else {
                        // The body is parsed into a BtPairStatus, which is what the caller's
                        // onSuccess receives.
                        BtPairStatus pairStatus = BtTransmitterParser.parsePairStatus(res.body);
                        if (callback != null) {
                            callback.onSuccess(pairStatus);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception ex) {
                BtTransmitterResult ret = new BtTransmitterResult();
                ret.status = "FAILED";
                // Failure carries the unfilled template for the pair-status command.
                ret.url = "http://%s/httpapi.asp?command=getbtpairstatus";

                if (callback != null) {
                    callback.onError(ret, ex);
                }
            }
        };


        // Dispatched through the shared HttpClient instance like every other command here.
        HttpClient.getInstance().get(url, _callback);
    }
}
