/*
 * Holds the trace data of one message as plain mutable fields with getters and setters and no
 * checks, so any field may be null or zero until set. A MQTraceContext carries a list of these,
 * one per message sent or consumed in a batch, and EagleEyeLogUtils reads the topic from them.
 */
package com.taobao.mqtrace.common;

import java.util.Map;

/**
 * 一条消息的trace信息
 *
 */
public class MQTraceBean {
    /**
     * Joined with the context group as topic@group, e.g. topic T and group pg give T@pg.
     */
    private String topic;
    private String msgId;
    private String originMsgId;
    private String tags;
    private String keys;
    private String buyerId;
    private String transferFlag;
    private String correctionFlag;
    private String clientHost;
    private String bornHost;
    private String storeHost;
    private String brokerName;
    /**
     * The tests set traceId, rpcId and eagleEyeUserData on beans handed to consumption, carrying
     * them over from the sending side; beans built for a send start with them null.
     */
    private String traceId;
    private String rpcId;
    /**
     * Name=value pairs joined by &, as in a=b&t=1 in the tests.
     */
    private String eagleEyeUserData;
    /**
     * Primitive fields default to 0 when never set; Example sets bodyLength to 128.
     */
    private int bodyLength;
    private int queueId;
    private int retryTimes;
    private long storeTime;
    private long offset;
    /**
     * Null until setProps is called.
     */
    private Map<String, String> props;

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getOriginMsgId() {
        return originMsgId;
    }

    public void setOriginMsgId(String originMsgId) {
        this.originMsgId = originMsgId;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getKeys() {
        return keys;
    }

    public void setKeys(String keys) {
        this.keys = keys;
    }

    public String getBuyerId() {
        return buyerId;
    }

    public void setBuyerId(String buyerId) {
        this.buyerId = buyerId;
    }

    public String getTransferFlag() {
        return transferFlag;
    }

    public void setTransferFlag(String transferFlag) {
        this.transferFlag = transferFlag;
    }

    public String getCorrectionFlag() {
        return correctionFlag;
    }

    public void setCorrectionFlag(String correctionFlag) {
        this.correctionFlag = correctionFlag;
    }

    public String getClientHost() {
        return clientHost;
    }

    public void setClientHost(String clientHost) {
        this.clientHost = clientHost;
    }

    public String getBornHost() {
        return bornHost;
    }

    public void setBornHost(String bornHost) {
        this.bornHost = bornHost;
    }

    public String getStoreHost() {
        return storeHost;
    }

    public void setStoreHost(String storeHost) {
        this.storeHost = storeHost;
    }

    public String getBrokerName() {
        return brokerName;
    }

    public void setBrokerName(String brokerName) {
        this.brokerName = brokerName;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getRpcId() {
        return rpcId;
    }

    public void setRpcId(String rpcId) {
        this.rpcId = rpcId;
    }

    public String getEagleEyeUserData() {
        return eagleEyeUserData;
    }

    public void setEagleEyeUserData(String eagleEyeUserData) {
        this.eagleEyeUserData = eagleEyeUserData;
    }

    public int getBodyLength() {
        return bodyLength;
    }

    public void setBodyLength(int bodyLength) {
        this.bodyLength = bodyLength;
    }

    public int getQueueId() {
        return queueId;
    }

    public void setQueueId(int queueId) {
        this.queueId = queueId;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    public long getStoreTime() {
        return storeTime;
    }

    public void setStoreTime(long storeTime) {
        this.storeTime = storeTime;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    /**
     * Returns the stored map itself, not a copy, so changes made through it show in this bean.
     */
    public Map<String, String> getProps() {
        return props;
    }

    public void setProps(Map<String, String> props) {
        this.props = props;
    }
}
