/*
 * Wraps a message send in EagleEye client RPC calls. sendMessageBefore opens the RPC and stamps
 * trace ids onto the first bean. sendMessageAfter records timing, writes the publish trace line
 * and closes the RPC with a result code. Both return at once when the context is null or the bean
 * list is null, empty or starts with null.
 */
package com.taobao.mqtrace.pub;

import com.taobao.eagleeye.EagleEye;
import com.taobao.mqtrace.common.EagleEyeLogUtils;
import com.taobao.mqtrace.common.MQTraceBean;
import com.taobao.mqtrace.common.MQTraceContext;
import com.taobao.mqtrace.common.MQTraceLogUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 消息发送之前和之后所需要trace的receiveLog
 *
 */
public class MQSendMessageTraceLog {
    public static void sendMessageBefore(MQTraceContext ctx) {
        if (ctx == null || ctx.getTraceBeans() == null || ctx.getTraceBeans().size() == 0
                || ctx.getTraceBeans().get(0) == null) {
            return;
        }
        String eagleLog = EagleEyeLogUtils.pubEagleLog(ctx);
        EagleEye.startRpc("MQSend", eagleLog);

        EagleEye.rpcClientSend();
        MQTraceBean traceBean = ctx.getTraceBeans().get(0);
        // Ids are filled in only when the bean has no trace id, so a bean that already carries one
        // keeps its rpc id and user data.
        if (StringUtils.isBlank(traceBean.getTraceId())) {
            traceBean.setTraceId(EagleEye.getTraceId());
            // Example: a current rpc id of 0.2 becomes 0.2.1. An id of 32767 characters or more is
            // replaced by 9.
            traceBean.setRpcId(EagleEye.getRpcId() + ".1");
            if (traceBean.getRpcId().length() >= 32767) {
                traceBean.setRpcId("9");
            }
            traceBean.setEagleEyeUserData(EagleEye.exportUserData());
        }

        EagleEye.requestSize(traceBean.getBodyLength());

        // 异步发送，保存并弹出rpcContext
        if (ctx.isAsync()) {
            // The saved context is restored in sendMessageAfter, so that call must receive this
            // same ctx.
            ctx.setRpcContextInner(EagleEye.getRpcContext());
            EagleEye.popRpcContext();
        }

        return;
    }

    public static void sendMessageAfter(MQTraceContext ctx) {
        if (ctx == null || ctx.getTraceBeans() == null || ctx.getTraceBeans().size() == 0
                || ctx.getTraceBeans().get(0) == null) {
            return;
        }
        // 计算每条消息的平均耗时
        long costTime = (System.currentTimeMillis() - ctx.getStartTime())
                / ctx.getTraceBeans().size();
        // Cost is the time elapsed since getStartTime divided by the bean count using integer
        // division; for example, 10 ms over 3 beans gives 3 ms each.
        ctx.setCostTime(costTime);
        // 如果是异步发送要恢复rpcContext
        if (ctx.isAsync()) {
            // The context is restored before any reporting, so the calls below act on the context
            // saved by sendMessageBefore.
            EagleEye.setRpcContext(ctx.getRpcContextInner());
        }

        EagleEye.remoteIp(ctx.getTraceBeans().get(0).getStoreHost());
        MQTraceLogUtils.pubAfterTraceLog(ctx);

        // A failure closes with code 01 and skips callBack. A success reports the first bean's
        // message id, then closes with code 00.
        if (!ctx.isSuccess()) {
            EagleEye.rpcClientRecv("01", 13);
            return;
        }

        EagleEye.callBack(ctx.getTraceBeans().get(0).getMsgId());
        EagleEye.rpcClientRecv("00", 13);

        return;
    }

}
