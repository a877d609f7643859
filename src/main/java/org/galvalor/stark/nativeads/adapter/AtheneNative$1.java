package org.galvalor.stark.nativeads.adapter;

import bolts.Continuation;
import bolts.Task;

import unnamed.dao;

final class AtheneNative$1 implements Continuation<Object, Object> {
    private AtheneNative adapter;

    AtheneNative$1(AtheneNative AtheneNative) {
        this.adapter = AtheneNative;
    }

    @Override
    public final Object then(Task<Object> task) throws Exception {
        // Runs on the UI thread. It is skipped once the listener is gone, meaning the load already
        // timed out or finished. A null result leads to a no-fill report.
        if (task != null && adapter.listener != null) {
            adapter.handleOffers((dao) task.getResult());
        }
        return true;
    }
}
