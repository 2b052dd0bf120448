/*
 * Holds fixed TCP settings and a process-wide flow-control window switch. The window is -1 when
 * flow control is off and 16384 bytes (256*64) when it is enabled.
 */
package com.obsatro.mydrive.distributedsocksserver.tcp;

public class TcpConfig {
    public static final int CONNECTION_TIMER_SEC = 30;
    public static final int READ_BUFFER_CAPACITY = 2048;
    public static final int NO_FLOW_CONTROL_WINDOW_SIZE = -1;
    public static final int FLOW_CONTROL_WINDOW_SIZE_DEFAULT = 256*64;
    /**
     * Starts at the no-flow-control value, so isFlowControlActive is false until enableFlowControl
     * runs.
     */
    private static int FLOW_CONTROL_WINDOW_SIZE = NO_FLOW_CONTROL_WINDOW_SIZE;

    public static int getFlowControlWindowSize() {
        return FLOW_CONTROL_WINDOW_SIZE;
    }

    public static boolean isFlowControlActive() {
        return (FLOW_CONTROL_WINDOW_SIZE != NO_FLOW_CONTROL_WINDOW_SIZE);
    }

    public static void disableFlowControl() {
        FLOW_CONTROL_WINDOW_SIZE = NO_FLOW_CONTROL_WINDOW_SIZE;
    }

    public static void enableFlowControl() {
        FLOW_CONTROL_WINDOW_SIZE = FLOW_CONTROL_WINDOW_SIZE_DEFAULT;
    }
}
