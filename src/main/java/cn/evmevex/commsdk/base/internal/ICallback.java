/*
 * The game implements this for the init, pay and exit results.
 */
package cn.evmevex.commsdk.base.internal;

/**
 * Result of an SDK call: code 1 is success, data is the payload or the message to show.
 */
public interface ICallback {
    void onResult(int code, String data);
}
