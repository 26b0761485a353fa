package com.minozo.sgkoreasdk.callback;

/**
 * Answer of one request to the game's servers: the reply body, or why it failed.
 */
public interface RequestCallback<T> {
    /**
     * Through DataModel, exactly one of these is called per request.
     */
    void requestSuccess(T t);

    void requestFail(String msg);
}
