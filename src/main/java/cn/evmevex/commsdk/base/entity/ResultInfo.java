/*
 * Holds one server answer; SdkRequest uses code -1 for local network or parse failures.
 */
package cn.evmevex.commsdk.base.entity;

/**
 * Server answer: code 1 is success, data is the payload or the server's message.
 */
public class ResultInfo {
    public int code;
    public String data;

    public ResultInfo(int code, String data) {
        this.code = code;
        this.data = data;
    }
}
