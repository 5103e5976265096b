package com.velvovik.cloud.standin;

import com.squareup.picasso.PicassoProvider;
import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.database.CipherDatabaseHelper;
import com.velvovik.cloud.database.DataBaseHelper;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.websocket.YKSocketIOManager;
import com.velvovik.stubserver.StandInServer;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * The app as started on a device whose host setting points at the stand-in server: before the
 * application starts, a fresh stand-in (stubs/server/accounts.json) is started on a free
 * loopback port and the custom host and deploy setting are stored the way StartActivity's
 * long-press dialog stores them. Process-wide state of the test before is dropped first.
 */
public class StandInApp extends GKApplication {

    private static StandInServer server;

    public static StandInServer server() {
        return server;
    }

    @Override
    public void onCreate() {
        YKHttpEngine.releaseEngine();
        YKSocketIOManager.release();
        DataBaseHelper.closeAllDB();
        CipherDatabaseHelper.closeAllDB();
        // The transfers' database, which the app keeps open for the process, is the new app's own.
        try {
            Field provider = DataBaseHelper.class.getDeclaredField("mProviderDB");
            provider.setAccessible(true);
            provider.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (server != null) {
            server.stop();
        }
        try {
            server = StandInServer.fromDataFile(null).start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        prepare(server);
        YKConfig.setCustomHost(this, server.getBaseUrl());
        YKConfig.setCustomHostDeploySetting(this, true);
        // A device creates the manifest's providers before the application; Robolectric doesn't.
        Robolectric.setupContentProvider(PicassoProvider.class);
        super.onCreate();
    }

    /** Changes to the server's state before the app starts. */
    protected void prepare(StandInServer server) {
    }

    /** The server offers a newer release of the app than the one installed (1.0.0). */
    public static class WithNewRelease extends StandInApp {
        @Override
        protected void prepare(StandInServer server) {
            server.getStore().publishApp("app_android3", "1.0.1", "Faster uploads");
        }
    }
}
