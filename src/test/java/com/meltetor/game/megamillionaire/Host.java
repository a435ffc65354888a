/*
 * Before each test, empties the shared answer and request logs, the bridge's recorded calls and
 * the current Facebook token. It then launches AppActivity with Play's billing intent resolving to
 * a fresh PlayBillingService. One loopback HTTP server is made by the first test and kept in a
 * static field, so every later test uses it on the same port. Tests call idle() to drain queued
 * work and lua() to poll the bridge's CALLS for what one receiver got.
 */
package com.meltetor.game.megamillionaire;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.android.vending.billing.PlayBillingService;
import com.facebook.AccessToken;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part of a run: Play's billing service bound, the Graph and update servers answering on
 * loopback (ANSWERS, by path), AppActivity launched as Android launches it. What Lua receives is read
 * where the engine's bridge keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
    /**
     * Keyed by path alone, so the query does not matter: "/v3.2/me" answers
     * "/v3.2/me?access_token=abc". It is concurrent because the server's thread reads it while
     * tests write it.
     */
    protected static final Map<String, String> ANSWERS = new ConcurrentHashMap<>();
    /**
     * Each entry is the method, a space and the full URI with its query, as "GET
     * /v3.2/me?access_token=abc", in arrival order.
     */
    protected static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<String>());
    private static HttpServer sServer;
    protected Application app;
    protected PlayBillingService billing;
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void start() throws IOException {
        // Port 0 lets the system pick a free port. The server and both properties are made only
        // once, so the address never changes between tests.
        if (sServer == null) {
            sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            sServer.createContext("/", exchange -> {
                REQUESTS.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
                String answer = ANSWERS.get(exchange.getRequestURI().getPath());
                // A missing answer makes String.valueOf give "null", so the client gets the body
                // "null" with status 404 rather than an empty body.
                byte[] body = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            sServer.start();
            String address = "http://127.0.0.1:" + sServer.getAddress().getPort() + "/";
            System.setProperty("facebook.graph.url", address);
            System.setProperty("update.server", address);
        }
        // Cleared before launch, so requests and Lua calls made while the activity starts count
        // toward the current test.
        ANSWERS.clear();
        REQUESTS.clear();
        Cocos2dxLuaJavaBridge.CALLS.clear();
        AccessToken.setCurrentAccessToken(null);
        app = RuntimeEnvironment.getApplication();
        // A new service per test, so an item bought in one test is not owned in the next. It must
        // exist before launch() binds it.
        billing = new PlayBillingService(app);
        launch(true);
    }

    /** Launches AppActivity, on a device with or without Google Play's billing service. */
    protected void launch(boolean withPlay) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Removed first, so a relaunch without Play leaves the intent unresolvable and a relaunch
        // with Play does not add a second entry.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(bind, "com.android.vending");
        if (withPlay) {
            ResolveInfo service = new ResolveInfo();
            service.serviceInfo = new ServiceInfo();
            service.serviceInfo.packageName = "com.android.vending";
            service.serviceInfo.name = "InAppBillingService";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, service);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName("com.android.vending", "InAppBillingService"), billing);
        }
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** Runs what waits on the main thread, then what waits on the GL thread. */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        // The latch is counted down by a GL-thread event queued behind those already waiting, so
        // the wait ends once they have run. After five seconds the wait simply ends.
        CountDownLatch done = new CountDownLatch(1);
        Cocos2dxGLSurfaceView.getInstance().queueEvent(done::countDown);
        try {
            done.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The values Lua received for a handler id or global function, once there are count of them
     * (count 0: after a short wait in which nothing more came).
     */
    protected List<String> lua(Object receiver, int count) throws InterruptedException {
        List<String> values = new ArrayList<>();
        // With count 0 it always runs 50 rounds, about half a second. Otherwise it stops once it
        // has count values, or after 500 rounds, about five seconds, and returns what it has,
        // which can be shorter or longer than count.
        for (int i = 0; i < (count == 0 ? 50 : 500) && (count == 0 || values.size() < count); i++) {
            Thread.sleep(10);
            idle();
            // Rebuilt from the whole log each round, so values from earlier in the test are
            // included.
            values.clear();
            synchronized (Cocos2dxLuaJavaBridge.CALLS) {
                for (String call : Cocos2dxLuaJavaBridge.CALLS) {
                    // The space keeps ids apart: receiver 7 matches "7 ok" and gives "ok", but
                    // matches neither "17 ok" nor "70 ok".
                    if (call.startsWith(receiver + " ")) values.add(call.substring((receiver + " ").length()));
                }
            }
        }
        return values;
    }
}
