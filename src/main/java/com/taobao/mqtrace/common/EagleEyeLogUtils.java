/*
 * Builds the topic@group name for EagleEye rpc records; pubEagleLog takes the topic from the first
 * trace bean, so that list must be non-empty.
 */
package com.taobao.mqtrace.common;

/**
 * EagleEye中记录rpc所用的名称: topic@group
 *
 */
public class EagleEyeLogUtils {

    public static String pubEagleLog(MQTraceContext ctx) {
        return subEagleLog(ctx, ctx.getTraceBeans().get(0));
    }

    public static String subEagleLog(MQTraceContext ctx, MQTraceBean traceBean) {
        return traceBean.getTopic() + "@" + ctx.getGroup();
    }
}
