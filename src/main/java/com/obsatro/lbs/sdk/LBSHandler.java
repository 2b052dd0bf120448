/*
 * Delivers an LBSOperation's progress messages: each message sets the operation's status, and
 * success or a bitmap failure stores data and calls its listener.
 */
package com.obsatro.lbs.sdk;

import android.os.Handler;
import android.os.Message;

/**
 * This class handles messages from downloadManager.
 */
final class LBSHandler extends Handler {

    private LBSOperation operation;

    /**
     * Constructor.
     * @param operation     The operation to be executed.
     */
    public LBSHandler(LBSOperation operation) {
        this.operation = operation;
    }

    @Override
    public void handleMessage(Message msg) {
        this.operation.status = msg.what;
        switch (msg.what) {
            case LBSOperation.SUCCESS:
                // Text operations already parsed their content in parseData, and their success
                // message carries null, so data stays untouched.
                if (this.operation.type != LBSOperation.TYPE_TEXT) {
                    this.operation.data = msg.obj;
                }
                this.operation.callListener(this.operation.payload);
                break;
            case LBSOperation.ERROR:
                Exception error = (Exception) msg.obj;
                // Only bitmap failures notify the listener, with data cleared to null; other
                // errors only update status.
                if (this.operation.type == LBSOperation.TYPE_BITMAP) {
                    this.operation.data = null;
                    this.operation.callListener(this.operation.payload);
                }
              break;
          }
    }
}
