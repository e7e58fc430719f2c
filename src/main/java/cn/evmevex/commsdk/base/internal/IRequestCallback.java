/*
 * SdkRequest.post calls this through a main-looper Handler once the request has finished.
 */
package cn.evmevex.commsdk.base.internal;

import cn.evmevex.commsdk.base.entity.ResultInfo;

/**
 * Answer of one server request, delivered on the main thread.
 */
public interface IRequestCallback {
    void onResponse(ResultInfo info);
}
