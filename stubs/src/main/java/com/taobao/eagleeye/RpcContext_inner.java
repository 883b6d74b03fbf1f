package com.taobao.eagleeye;

/**
 * 替身(stand-in): EagleEye调用链客户端中一次rpc的上下文
 *
 */
public class RpcContext_inner {
    final String traceId;
    final String rpcId;
    final String userData;
    final RpcContext_inner parent;
    int childCount;
    String serviceName;
    String methodName;
    String remoteIp;
    String callBackMsg;
    long requestSize;
    long responseSize;
    long startTime = System.currentTimeMillis();

    RpcContext_inner(String traceId, String rpcId, String userData, RpcContext_inner parent) {
        this.traceId = traceId;
        this.rpcId = rpcId;
        this.userData = userData;
        this.parent = parent;
    }

    public void setRemoteIp(String remoteIp) {
        this.remoteIp = remoteIp;
    }

    public void setCallBackMsg(String callBackMsg) {
        this.callBackMsg = callBackMsg;
    }

    public void setResponseSize(long responseSize) {
        this.responseSize = responseSize;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
