package com.lornedex.yanglao.publics;

import com.lornedex.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: the stub server, then the launcher EntranceActivity launched by Robolectric
 * through the manifest's MyApp, the MainActivity that it starts, and what its screen shows. Not a
 * test; run by the "start" execution.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        StubServer server = StubHost.startServer();
        System.out.println("stub server: " + server.origin());
        EntranceActivity entrance = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        // The entrance finishes itself before MainActivity is built from the intent it started.
        StubHost.waitFor(entrance::isFinishing);
        MainActivity activity = StubHost.next(entrance, MainActivity.class);
        // A condition that never holds runs the looper the full ten seconds, so the home tab fills
        // from the server first.
        StubHost.waitFor(() -> false);
        System.out.println("---- MainActivity shows:");
        System.out.print(StubHost.texts(activity.getWindow().getDecorView()));
        server.stop();
    }
}
