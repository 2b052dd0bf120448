/*
 * Holds a selector interest-ops bit mask and prints it with SelectorAction's flag formatter.
 */
package com.obsatro.mydrive.distributedsocksserver.tcp;

class InterestOps {
    final int mOps;

    InterestOps(int ops) {
        mOps = ops;
    }

    @Override
    public String toString() {
        return SelectorAction.operationToString(mOps);
    }
}
