/*
 * Fetches the connection config from the server every 30 seconds after a 1 second delay and
 * applies it. Addresses go to UaHostStore and SlotHostStore, timeouts to ConnTimeouts, and the raw
 * JSON to ConnectionHub. The static requesting flag makes requestConfig skip a call while an
 * earlier request has not yet finished. The flag is cleared in the success, error and completion
 * callbacks. UaHostStore and SlotHostStore also call requestConfig when their address set is
 * empty, so requests can come outside the 30 second schedule.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.config;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.business.room.socketio.connection.core.addr.RemoteSocketAddr;
import com.quavatro.cyvozo.conn.ConnectionHub;
import com.quavatro.cyvozo.mechanism.helper.Contracts;
import com.quavatro.cyvozo.mechanism.helper.CrashReportAction1;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.functions.Action0;
import rx.functions.Action1;

public class ConnConfigManager {

    /**
     * Volatile flag, set before sending and cleared in the success and the error callback and
     * when the request completes.
     */
    private static volatile boolean requesting = false;

    public static void start() {
        // Each call to start adds one more periodic schedule on the Rx computation scheduler.
        RxExecutors.Computation.schedulePeriodically(new Action0() {
            @Override
            public void call() {
                requestConfig();
            }
        }, 1, 30, TimeUnit.SECONDS);
    }

    // skipped while a previous request is still in flight
    static void requestConfig() {
        if (!requesting) {
            requesting = true;
            ReqConnHost param = new ReqConnHost();
            param.session = 60000;
            // The three subscribe callbacks are next, error and completion; each one clears the
            // flag.
            HttpRequester.request(param, new ObjectResponse<>(ConnConfig.class), null, (byte) 0)
                    .subscribe(
                            new Action1() {
                                @Override
                                public void call(Object resp) {
                                    handleResponse((ObjectResponse<ConnConfig>) resp);
                                }

                                public void handleResponse(ObjectResponse<ConnConfig> resp) {
                                    // Checks that the flag is still set when the answer arrives.
                                    Contracts.assertValid(requesting);

                                    try {

                                        // A null response, a failed status or missing data changes
                                        // nothing, but the finally block still clears the flag.
                                        boolean success = resp != null && resp.isSuccess() && resp.getData() != null;
                                        if (success) {

                                            ConnConfig connConfig = resp.getData();
                                            Logger.i(true, "长链接ip更新", new Object[]{connConfig});

                                            // Addresses and timeouts are applied before the raw
                                            // JSON is parsed. A JSONException therefore leaves the
                                            // new stores and timeouts in place and skips only
                                            // ConnectionHub.
                                            applyConfig(connConfig);

                                            // ConnTimeouts ignores values outside 1..100, so a
                                            // missing or zero timeout keeps the stored one.
                                            ConnTimeouts.setSaTimeout(connConfig.saconnect_timeout);
                                            ConnTimeouts.setUaTimeout(connConfig.uaconnect_timeout);
                                            // the rooms' connection (ConnectionHub) takes the same config: a user
                                            // logged in before the host table asked for it too early
                                            ConnectionHub.getInstance().configure(AppContexts.getAppContext(),
                                                    new JSONObject(resp.getRawResult()));
                                        }
                                    } catch (JSONException e) {
                                        Logger.errorThrowable(e, "conn config invalid");
                                    } finally {
                                        // Clearing the flag in finally means any exception from
                                        // the steps above still lets the next poll send a request.
                                        requesting = false;
                                        Contracts.assertValid(!requesting);
                                    }
                                }
                            },
                            new CrashReportAction1("") {
                                @Override
                                public void call(Throwable throwable) {
                                    Contracts.assertValid(requesting);
                                    try {
                                        // Passes the failure to CrashReportAction1's own handling
                                        // before the flag is cleared.
                                        super.call(throwable);
                                    } finally {
                                        requesting = false;
                                        Contracts.assertValid(!requesting);
                                    }
                                }
                            },
                            // before the host table names its URL the request is dropped: it
                            // completes with no answer, and the next one may go
                            () -> requesting = false);
        }
    }

    /**
     * The ua list is replaced only when it is non-empty. For sa, only the slots named in the map
     * are updated; other slots keep their earlier addresses.
     */
    private static void applyConfig(ConnConfig host) {
        List<RemoteSocketAddr> uaHost = host.getUaHost();
        Logger.i(true, "更新Ua host: %s", new Object[]{uaHost});

        UaHostStore.updateAddrs(uaHost);

        Map<Integer, List<RemoteSocketAddr>> saSlotHost = host.getSaSlotHost();
        Logger.i(true, "更新Sa Host: %s", new Object[]{saSlotHost});

        SlotHostStore.updateSlots(saSlotHost);
    }

    @RequestAnnotations.ApiEndpoint(key = "LINK_TIME_GETCONFIG", urlBuilder = InkeDefaultURLBuilder.class)
    private static class ReqConnHost extends ParamEntity {
        public int session;
    }

}
