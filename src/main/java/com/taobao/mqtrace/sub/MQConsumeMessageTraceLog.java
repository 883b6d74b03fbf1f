/*
 * Brackets message consumption with EagleEye server spans that share one MQTraceContext.
 * consumeMessageBefore must run first: it stamps the start time, opens a receive span for the
 * first trace bean and logs. consumeMessageAfter uses that start time to get a per-message cost
 * and closes spans with rpcServerSend. It also opens and closes a span for each further bean,
 * linking each one to the first message's trace id through recordSingleMsgBeforeConsume.
 */
package com.taobao.mqtrace.sub;

import com.taobao.common.fulllinkstresstesting.StressTestingUtil;
import com.taobao.eagleeye.EagleEye;
import com.taobao.eagleeye.RpcContext_inner;
import com.taobao.mqtrace.common.EagleEyeLogUtils;
import com.taobao.mqtrace.common.MQTraceBean;
import com.taobao.mqtrace.common.MQTraceContext;
import com.taobao.mqtrace.common.MQTraceLogUtils;
import com.taobao.mqtrace.common.MQType;
import com.taobao.mqtrace.utils.MixUtils;

import java.util.HashMap;
import java.util.Map;

public class MQConsumeMessageTraceLog {

    public static void consumeMessageBefore(MQTraceContext ctx) {
        // When there is no usable first bean, no start time is set and nothing is logged.
        if (null == ctx || null == ctx.getTraceBeans() || ctx.getTraceBeans().size() == 0
            || null == ctx.getTraceBeans().get(0)) {
            return;
        }

        //保存消费开始时间
        ctx.setStartTime(System.currentTimeMillis());

        MQTraceBean traceBean = ctx.getTraceBeans().get(0);
        recordSingleMsgBeforeConsume(ctx, traceBean, null);

        //全链路压测都会标记本次请求
        ctx.setClusterTest(StressTestingUtil.isTestFlowAll());

        //记录consume前的日志
        MQTraceLogUtils.traceBeforeSubMessages(ctx);
    }

    /**
     * 消费者消息消费之后的调用链
     *
     * @param ctx
     */
    public static void consumeMessageAfter(MQTraceContext ctx) {
        if (null == ctx || null == ctx.getTraceBeans() || ctx.getTraceBeans().size() == 0) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        //metaq1一次consumer会传递多条消息集合，因此记录本次消费的耗费时间是总耗费时长除以消费的消息数量
        long costTime = (currentTime - ctx.getStartTime()) / ctx.getTraceBeans().size();
        ctx.setCostTime(costTime);

        //metaq1存在多条消息同时被消费，因此需要对后续每条消息再调用rpcServerRecv和rpcServerSend。
        //metaq2则不需要，仅触发一次rpcServerSend操作

        String firstTrace = EagleEye.getTraceId();
        //只有metaq1的时候才调用，metaq2的时候不调用
        if (MQType.METAQ.equals(ctx.getMqType())) {
            EagleEye.rpcServerSend(13);
        }

        if (ctx.getTraceBeans().size() > 1) {
            for (int i = 1; i < ctx.getTraceBeans().size(); i++) {
                MQTraceBean traceBean = ctx.getTraceBeans().get(i);

                // Each later bean gets its own receive/send pair; bean 0 was received in
                // consumeMessageBefore.
                recordSingleMsgBeforeConsume(ctx, traceBean, firstTrace);

                EagleEye.rpcServerSend(13);
            }
        }

        MQTraceLogUtils.traceAfterSubMessages(ctx);
    }

    private static void recordSingleMsgBeforeConsume(MQTraceContext ctx, MQTraceBean traceBean, String firstTrace) {
        String eagleLog = EagleEyeLogUtils.subEagleLog(ctx, traceBean);
        String traceId = traceBean.getTraceId();
        String rpcId = traceBean.getRpcId();
        String userData = traceBean.getEagleEyeUserData();
        //如果traceId不为空，并且rpcId不为空，那么需要先传入trace以及rpcId信息，用于请求衔接。
        if (!MixUtils.isBlank(traceId)
            && !MixUtils.isBlank(rpcId)) {
            Map<String, String> context = new HashMap<String, String>();
            context.put("traceId", traceId);

            //metaq需要针对rpcid进行改造，按存储主机生成多播rpcId
            String newRpcId = EagleEye.generateMulticastRpcId(rpcId, traceBean.getStoreHost().toString());
            context.put("rpcId", newRpcId);
            context.put("eagleEyeUserData", userData);
            EagleEye.setRpcContext(context);
        }

        EagleEye.rpcServerRecv("MQRecv", eagleLog);

        RpcContext_inner rpcContext = EagleEye.getRpcContext();
        if (firstTrace != null) {
            // Later batch messages carry msgId/firstTraceId, e.g. m2/abc, which ties them to the
            // first message's trace.
            rpcContext.setCallBackMsg(traceBean.getMsgId() + "/" + firstTrace);
        } else {
            rpcContext.setCallBackMsg(traceBean.getMsgId());
        }
        rpcContext.setRemoteIp(String.valueOf(traceBean.getStoreHost()));
        rpcContext.setResponseSize(traceBean.getBodyLength());
        // Each bean in a batch gets the context's start time, not the moment its own span opened.
        rpcContext.setStartTime(ctx.getStartTime());
    }
}
