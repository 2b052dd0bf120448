/*
 * Exercises the sticky behaviour of the bus that StickyEventBusRegistry names "ModelEventBus",
 * with a PndConnectionModel as the state provider. Screen collects every PndConnectionState it
 * receives through Guava's @Subscribe. The test registers subscribers before and after the model
 * has state, and again after model.shutdown. It checks that live posts reach all registered
 * screens and that a screen registering late gets the current state replayed, but only while the
 * model is a provider. Registrations are undone at the end, because the bus is shared across tests
 * by name.
 */
package com.obsatro.mydrive.commons.eventbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.google.common.eventbus.Subscribe;
import com.obsatro.mydrive.commons.events.BluetoothEnabledState;
import com.obsatro.mydrive.commons.events.PndConnectionState;
import com.obsatro.mydrive.commons.events.PndConnectionState.ConnectionState;
import com.obsatro.mydrive.commons.models.PndConnectionModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StickyEventBusTest {

    public static class Screen {
        /**
         * Holds the states in the order they arrived, so list equality checks both the values and
         * their order.
         */
        final List<ConnectionState> seen = new ArrayList<>();

        @Subscribe
        public void onConnectionState(PndConnectionState state) {
            seen.add(state.getState());
        }
    }

    @Test
    public void aSubscriberGetsTheCurrentStateOfEachModelWhenItRegisters() {
        StickyEventBus bus = StickyEventBusRegistry.get("ModelEventBus");
        // The registry returns the same bus for the same name, which is why the model and the
        // screens meet on it.
        assertSame(bus, StickyEventBusRegistry.get("ModelEventBus"));
        Screen early = new Screen();
        bus.register(early);

        PndConnectionModel model = new PndConnectionModel();
        model.prepare();
        // The model has no state until its first input; then it registers as a provider and posts.
        assertEquals(List.of(), early.seen);
        // Bluetooth switching on yields BT_ENABLED_NOTCONNECTED, the model's first state.
        bus.post(new BluetoothEnabledState(true));
        assertEquals(List.of(ConnectionState.BT_ENABLED_NOTCONNECTED), early.seen);

        // A late subscriber gets the current state at once, and only it does.
        Screen late = new Screen();
        bus.register(late);
        assertEquals(List.of(ConnectionState.BT_ENABLED_NOTCONNECTED), late.seen);
        // Registering a late screen replays the state to that screen only; the early one still has
        // a single entry.
        assertEquals(1, early.seen.size());

        bus.post(new BluetoothEnabledState(false));
        assertEquals(ConnectionState.BT_DISABLED, early.seen.get(1));
        assertEquals(List.of(ConnectionState.BT_ENABLED_NOTCONNECTED, ConnectionState.BT_DISABLED), late.seen);

        // After shutdown the model is no provider any more; unregistered screens get nothing.
        model.shutdown();
        bus.unregister(early);
        Screen afterShutdown = new Screen();
        bus.register(afterShutdown);
        bus.post(new PndConnectionState(ConnectionState.BT_DISABLED));
        // The screen registered after shutdown gets only the post itself and no replayed model
        // state, so it holds exactly one entry.
        assertEquals(List.of(ConnectionState.BT_DISABLED), afterShutdown.seen);
        // The early screen was unregistered before the post, so it keeps its two earlier entries.
        assertEquals(2, early.seen.size());
        bus.unregister(late);
        bus.unregister(afterShutdown);
    }
}
