package cn.evmevex.commsdk.impl.merge.platform.xinrui.action;

/**
 * js回调接口
 */
public interface IJsCallback {
}
