package com.sydador.infoneige.laval;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.microsoft.appcenter.AppCenter;
import com.sydador.infoneige.laval.controller.GoogleMapController;
import com.sydador.infoneige.laval.controller.PopupController;
import com.sydador.infoneige.laval.controller.SurveyController;
import com.sydador.infoneige.laval.data.DBHelper;
import com.sydador.infoneige.laval.model.MapMode;
import com.sydador.infoneige.laval.model.MapType;
import com.sydador.infoneige.laval.services.ApiClient;
import com.sydador.infoneige.laval.utilities.PermissionManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubs.apiserver.ApiServer;

/**
 * Starts the replacement API server once per JVM, points the app at it and resets the app's
 * singletons, which outlive one test inside Robolectric's sandbox.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static ApiServer server;
    protected static Throwable backgroundFailure;

    @Before
    public void setUpApp() throws Exception {
        if (server == null) {
            // App Center hands uncaught exceptions of background threads on to this handler
            // instead of ending the JVM.
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> backgroundFailure = e);
            server = new ApiServer(InfoNeigeConfig.getApiKey());
            server.start(0);
        }
        backgroundFailure = null;
        server.setSurveyEnabled(false);
        AppCenter.setNetworkRequestsAllowed(false);
        InfoNeigeConfig.serverType = InfoNeigeConfig.ServerType.Developement;
        InfoNeigeConfig.apiURLs.devServerAPIURL = server.url();
        for (Class<?> c : new Class<?>[]{ApiClient.class, DBHelper.class, PermissionManager.class, MapMode.class, MapType.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        GoogleMapController.clearInstance();
        PopupController.clearInstance();
        SurveyController.clearInstance();
    }

    /**
     * Runs the main looper, where Retrofit, the map and the Places client call back, until the
     * condition holds.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
