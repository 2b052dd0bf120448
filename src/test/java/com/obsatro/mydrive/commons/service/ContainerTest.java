/*
 * Checks Container, which wires @Component classes together. Plain instances are registered with a
 * priority, and components by class. start fills each @Consumes field from a matching @Produces
 * value and activates the components so that producers come before their consumers, whatever the
 * registration order. shutDown deactivates them in reverse order and then runs the shutdown hooks.
 * The components log to the static sEvents list, which is cleared before each test, and the tests
 * compare that log.
 */
package com.obsatro.mydrive.commons.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obsatro.mydrive.commons.service.annotation.Activate;
import com.obsatro.mydrive.commons.service.annotation.Component;
import com.obsatro.mydrive.commons.service.annotation.Consumes;
import com.obsatro.mydrive.commons.service.annotation.Deactivate;
import com.obsatro.mydrive.commons.service.annotation.Produces;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class ContainerTest {

    /**
     * Static because the container, not the test, creates the components, so the list cannot be
     * handed to them.
     */
    static final List<String> sEvents = new ArrayList<>();

    /** A server made in @Activate, as the AppLink activators do, with a reset hook. */
    @Component
    public static class ServerActivator {
        /**
         * Receives the highest-priority StringBuilder, which is "high" in the wiring test.
         */
        @Consumes public StringBuilder config;
        /**
         * Null until activate assigns it. ResetActivator's run therefore shows that values are
         * read after the producer's activation.
         */
        @Produces public Runnable server;
        /**
         * Priority 20 against SocksActivator's unprioritised producer puts "server reset" before
         * "socks reset" in the Many.
         */
        @Produces(priority = 20) public ImmediateReset reset;

        @Activate public void activate() {
            sEvents.add("server up with " + config);
            server = () -> sEvents.add("served");
            reset = () -> sEvents.add("server reset");
        }

        @Deactivate public void deactivate() {
            sEvents.add("server down");
        }
    }

    @Component
    public static class SocksActivator {
        /**
         * Set by the field initializer, so the value exists even before activate runs.
         */
        @Produces public ImmediateReset reset = () -> sEvents.add("socks reset");

        @Activate public void activate() {
            sEvents.add("socks up");
        }

        @Deactivate public void deactivate() {
            sEvents.add("socks down");
        }
    }

    /** Registered first, but needs what the others produce. */
    @Component
    public static class ResetActivator {
        @Consumes public Runnable server;
        /**
         * Many yields every ImmediateReset producer, here two, instead of just one.
         */
        @Consumes public Many<ImmediateReset> resets;

        @Activate public void activate() {
            server.run();
            for (ImmediateReset reset : resets) {
                reset.reset();
            }
        }

        @Deactivate public void deactivate() {
            sEvents.add("reset down");
        }
    }

    @Before
    public void clear() {
        sEvents.clear();
    }

    @Test
    public void wiresProducersIntoConsumersAndActivatesAndDeactivatesInOrder() {
        Container container = new Container();
        // Priorities 5, 15 and 15: "high" wins over "same as high" at equal priority, as
        // getService shows. So the first registered of two equal producers is the one chosen.
        container.register(StringBuilder.class, new StringBuilder("low"), 5);
        container.register(StringBuilder.class, new StringBuilder("high"), 15);
        container.register(StringBuilder.class, new StringBuilder("same as high"), 15);
        // Registered first, yet activated last, because it consumes what the other two produce.
        container.register(ResetActivator.class);
        container.register(ServerActivator.class);
        container.register(SocksActivator.class);
        container.addShutdownHook(() -> sEvents.add("hook"));

        container.start();
        // Many gets every producer, highest priority first.
        assertEquals(List.of("server up with high", "socks up", "served", "server reset", "socks reset"), sEvents);
        assertEquals("high", container.getService(StringBuilder.class).toString());

        sEvents.clear();
        container.shutDown();
        // Deactivation runs in the reverse of activation order, and the shutdown hook runs after
        // all of them.
        assertEquals(List.of("reset down", "socks down", "server down", "hook"), sEvents);
    }

    @Test
    public void reportsAMissingServiceAndANonComponent() {
        Container container = new Container();
        container.register(ServerActivator.class);
        try {
            container.start();
            fail("started without a StringBuilder");
        } catch (ComponentException e) {
            // The error names the missing service type, here java.lang.StringBuilder.
            assertTrue(e.getMessage(), e.getMessage().contains("java.lang.StringBuilder"));
        }
        // No component was activated, because wiring failed before any activate ran.
        assertTrue(sEvents.isEmpty());

        try {
            container.register(String.class);
            fail("registered a class that is no @Component");
        } catch (ComponentException expected) {
        }
    }

    @Test
    public void anExceptionInActivateIsReportedAsComponentException() {
        ComponentException noDevice = new ComponentException("no device");
        IllegalStateException broken = new IllegalStateException("broken");
        for (RuntimeException thrown : List.of(noDevice, broken)) {
            Container container = new Container();
            // ResetActivator.activate calls server.run, so this producer makes activation throw.
            container.register(Runnable.class, () -> { throw thrown; }, 10);
            container.register(ResetActivator.class);
            try {
                container.start();
                fail();
            } catch (ComponentException e) {
                // A ComponentException thrown in activate passes through as is, while any other
                // exception arrives wrapped as the cause of a new ComponentException.
                assertSame(thrown, thrown == noDevice ? e : e.getCause());
            }
        }
    }
}
