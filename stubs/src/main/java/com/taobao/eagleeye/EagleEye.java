package com.taobao.eagleeye;

import java.util.Map;
import java.util.UUID;

/**
 * 替身(stand-in): EagleEye调用链客户端。每个线程一个当前rpc上下文，
 * rpc结束时写一行到 ${user.home}/logs/eagleeye/eagleeye.log 并弹出
 *
 */
public class EagleEye {
    private static final ThreadLocal<RpcContext_inner> current = new ThreadLocal<RpcContext_inner>();

    private static final TraceLogger rpcLog = traceLoggerBuilder("eagleeye").baseLogFilePath(
        "eagleeye/eagleeye.log").buildSingleton();

    public static TraceLoggerBuilder traceLoggerBuilder(String name) {
        return new TraceLoggerBuilder(name);
    }

    private static RpcContext_inner newTrace() {
        return new RpcContext_inner(UUID.randomUUID().toString().replace("-", ""), "0", null, null);
    }

    public static void startRpc(String serviceName, String methodName) {
        RpcContext_inner parent = current.get() == null ? newTrace() : current.get();
        RpcContext_inner ctx = new RpcContext_inner(parent.traceId, parent.rpcId + "."
                                                    + (++parent.childCount), parent.userData, parent);
        ctx.serviceName = serviceName;
        ctx.methodName = methodName;
        current.set(ctx);
    }

    public static void rpcServerRecv(String serviceName, String methodName) {
        if (current.get() == null) {
            current.set(newTrace());
        }
        current.get().serviceName = serviceName;
        current.get().methodName = methodName;
        current.get().startTime = System.currentTimeMillis();
    }

    public static String getTraceId() {
        return current.get().traceId;
    }

    public static String getRpcId() {
        return current.get().rpcId;
    }

    public static String exportUserData() {
        return current.get().userData;
    }

    public static RpcContext_inner getRpcContext() {
        return current.get();
    }

    public static void setRpcContext(RpcContext_inner ctx) {
        current.set(ctx);
    }

    public static void setRpcContext(Map<String, String> context) {
        current.set(new RpcContext_inner(context.get("traceId"), context.get("rpcId"), context
            .get("eagleEyeUserData"), null));
    }

    public static void popRpcContext() {
        current.set(current.get().parent);
    }

    public static void rpcClientSend() {
        current.get().startTime = System.currentTimeMillis();
    }

    public static void requestSize(long size) {
        current.get().requestSize = size;
    }

    public static void remoteIp(String remoteIp) {
        current.get().remoteIp = remoteIp;
    }

    public static void callBack(String callBackMsg) {
        current.get().callBackMsg = callBackMsg;
    }

    // 写一行rpc日志并弹出当前上下文
    public static void rpcClientRecv(String resultCode, int rpcType) {
        RpcContext_inner ctx = current.get();
        rpcLog.traceWithContext(ctx.traceId, ctx.rpcId, rpcType, ctx.serviceName, ctx.methodName)
            .logLine(resultCode + "|" + ctx.remoteIp + "|" + ctx.callBackMsg + "|" + ctx.requestSize
                     + "|" + ctx.responseSize + "|" + (System.currentTimeMillis() - ctx.startTime));
        popRpcContext();
    }

    public static void rpcServerSend(int rpcType) {
        rpcClientRecv("00", rpcType);
    }

    /**
     * rpcId后接按主机算出的编号，同一主机编号相同
     */
    public static String generateMulticastRpcId(String rpcId, String host) {
        return rpcId + "." + (host.hashCode() & Integer.MAX_VALUE);
    }
}
