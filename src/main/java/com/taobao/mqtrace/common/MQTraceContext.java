/*
 * Carries the state of one send or one consume call: the group, the beans of the messages
 * involved, the outcome fields and timing. The tests fill group, mqType and traceBeans, call a
 * before step, set success, then call the after step on the same object, so the context is the
 * state shared between those two calls. In the async test the after step runs on another thread
 * and still logs under this send's trace id, with rpcContextInner held here.
 */
package com.taobao.mqtrace.common;

import com.taobao.eagleeye.RpcContext_inner;

import java.util.List;

/**
 * 一次发送或消费的trace上下文
 *
 */
public class MQTraceContext {
    /**
     * Used as the group part of the topic@group names built by EagleEyeLogUtils.
     */
    private String group;
    private String status;
    private String errorMsg;
    private String requestId;
    /**
     * One bean per send in the tests and several for a consumed batch; null until set, and
     * pubEagleLog reads index 0.
     */
    private List<MQTraceBean> traceBeans;
    /**
     * False until set; the tests set it before the after step.
     */
    private boolean success;
    private boolean async;
    private boolean clusterTest;
    private int resultCode;
    private long costTime;
    // 创建上下文时即开始计时，发送端不再设置
    private long startTime = System.currentTimeMillis();
    private MQType mqType;
    /**
     * After sendMessageBefore on an async context the test finds this differs from the calling
     * thread's current EagleEye context.
     */
    private RpcContext_inner rpcContextInner;

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public List<MQTraceBean> getTraceBeans() {
        return traceBeans;
    }

    public void setTraceBeans(List<MQTraceBean> traceBeans) {
        this.traceBeans = traceBeans;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isAsync() {
        return async;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    public boolean isClusterTest() {
        return clusterTest;
    }

    public void setClusterTest(boolean clusterTest) {
        this.clusterTest = clusterTest;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public long getCostTime() {
        return costTime;
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public MQType getMqType() {
        return mqType;
    }

    public void setMqType(MQType mqType) {
        this.mqType = mqType;
    }

    public RpcContext_inner getRpcContextInner() {
        return rpcContextInner;
    }

    public void setRpcContextInner(RpcContext_inner rpcContextInner) {
        this.rpcContextInner = rpcContextInner;
    }
}
