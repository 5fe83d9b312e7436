/*
 * Adapts every callback shape used by the API calls to one CountDownLatch with a count of one. The
 * first success or failure stores its value or error and releases the latch. get, body and error
 * then block for up to ten seconds waiting for it. The raw response text is kept in text for the
 * callback shapes that pass it.
 */
package com.galsaza;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galsaza.api.DeviceApi;
import com.galsaza.model.DeviceStatus;
import com.galsaza.model.WifiAp;
import com.galsaza.utils.http.HttpCallback;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.view.pagesdevconfig.bt_transmitter.api.BtTransmitterCallback;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BtTransmitterResult;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Waits for the one answer of an API call, whichever callback shape it comes through.
 */
public class Reply extends HttpCallback implements DeviceApi.DeviceStatusCallback, DeviceApi.ApListCallback,
        DeviceApi.ShutdownCallback, BtTransmitterCallback {

    public Object value;
    public String text;
    public Throwable error;
    public BtTransmitterResult failure;
    private final CountDownLatch done = new CountDownLatch(1);

    @Override
    public void onSuccess(Object data) {
        value = data;
        done.countDown();
    }

    @Override
    public void onFailure(Exception e) {
        // The cast selects the Throwable overload; calling onFailure(e) with an Exception would
        // call this method again without end.
        onFailure((Throwable) e);
    }

    @Override
    public void onStatus(String body, DeviceStatus status) {
        text = body;
        onSuccess(status);
    }

    @Override
    public void onApList(String response, List<WifiAp> apList) {
        text = response;
        onSuccess(apList);
    }

    @Override
    public void onSuccess(String response) {
        text = response;
        // Casting to Object reaches the general onSuccess; without the cast this method would call
        // itself.
        onSuccess((Object) response);
    }

    @Override
    public void onFailure(Throwable e) {
        error = e;
        done.countDown();
    }

    @Override
    public void onError(BtTransmitterResult result, Exception e) {
        failure = result;
        onFailure((Throwable) e);
    }

    public boolean answered(long millis) throws InterruptedException {
        return done.await(millis, TimeUnit.MILLISECONDS);
    }

    /** The value of a successful answer. */
    public Object get() throws InterruptedException {
        assertTrue("no answer", answered(10000));
        // A failure is rethrown as an AssertionError, so the test fails with the cause attached.
        if (error != null) throw new AssertionError(error);
        return value;
    }

    /** The body of a successful HttpCallback answer. */
    public String body() throws InterruptedException {
        // This works only for HttpCallback answers; a String or a parsed answer makes the cast
        // throw ClassCastException.
        return ((HttpResponse) get()).body;
    }

    /** The error of a failed answer. */
    public Throwable error() throws InterruptedException {
        assertTrue("no answer", answered(10000));
        assertNotNull("no error", error);
        return error;
    }
}
