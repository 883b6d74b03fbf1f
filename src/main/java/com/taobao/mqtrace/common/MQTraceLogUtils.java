/*
 * Writes MetaQ message trace lines to two EagleEye trace loggers, one for sending and one for
 * consuming, behind a global on/off switch. The static block builds both loggers, reads the switch
 * from Diamond, and registers a listener so that later config pushes also go through
 * setTraceLogSwitch. pubAfterTraceLog writes one line for the first trace bean of a send.
 * traceBeforeSubMessages and traceAfterSubMessages write one line per bean of a consume. In each
 * line the fields are joined with CONTENT_SPLITOR, and the publish and after-consume lines end
 * with the bean props rendered by printProps.
 */
package com.taobao.mqtrace.common;

import com.taobao.diamond.client.Diamond;
import com.taobao.diamond.manager.ManagerListenerAdapter;
import com.taobao.eagleeye.EagleEye;
import com.taobao.eagleeye.TraceLogger;
import com.taobao.eagleeye.TraceLoggerBuilder;
import com.taobao.mqtrace.utils.MixUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * MetaQ trace 日志工具类
 *
 */
public class MQTraceLogUtils implements MQTraceConstants {

    /**
     * Consumer-side logger, written by traceBeforeSubMessages and traceAfterSubMessages and
     * assigned once in the static block.
     */
    public static final TraceLogger subTraceLog;
    /**
     * Producer-side logger, written only by pubAfterTraceLog.
     */
    public static final TraceLogger pubTraceLog;

    /**
     * 取值为true, 表示打印trace log; 取值为false, 表示不打印trace log
     */
    private static volatile boolean                   traceLogOn  = true;

    /**
     * 开关关闭时从配置中读取的gid列表
     */
    private static volatile Set<String> groups      = new HashSet<String>();

    static {
        // Both loggers separate entries with FIELD_SPLITOR (character 2), while fields inside an
        // entry use CONTENT_SPLITOR (character 1), so the two delimiters never collide. Each log
        // file is capped at 200 MB, with up to 5 backups.
        TraceLoggerBuilder traceLoggerBuilder = EagleEye.traceLoggerBuilder(SUB_TRACE_LOG_NAME);
        subTraceLog = traceLoggerBuilder.entryDelimiter(FIELD_SPLITOR)
            .baseLogFilePath(SUB_TRACE_LOG).maxFileSizeMB(200).maxBackupIndex(5).buildSingleton();

        traceLoggerBuilder = EagleEye.traceLoggerBuilder(PUB_TRACE_LOG_NAME);
        pubTraceLog = traceLoggerBuilder.entryDelimiter(FIELD_SPLITOR).baseLogFilePath(PUB_TRACE_LOG)
            .maxFileSizeMB(200).maxBackupIndex(5).buildSingleton();

        // 初始化开关状态
        try {
            // The initial switch state is fetched synchronously with a 3000 ms timeout. If Diamond
            // throws IOException, the empty catch leaves traceLogOn at its default true and the
            // listener below is never registered.
            String configInfo = Diamond.getConfig(DIAMOND_TRACE_LOG_SWITCH, DIAMOND_GROUP,
                DIAMOND_TIMEOUT);
            setTraceLogSwitch(configInfo);

            // 增加订阅, 修改此trace log的开关状态
            Diamond.addListener(DIAMOND_TRACE_LOG_SWITCH, DIAMOND_GROUP,
                new ManagerListenerAdapter() {

                    @Override
                    public void receiveConfigInfo(String configInfo) {
                        // Each pushed config goes through the same parser as the initial value, so
                        // a push changes the switch only when it carries a non-blank switch key.
                        setTraceLogSwitch(configInfo);
                    }

                });
        } catch (IOException e) {
        }
    }

    /**
     * 设置trace log开关的状态
     *
     */
    private static void setTraceLogSwitch(String configInfo) {
        // for example
        // switch=true
        // groups=gid-test-1,gid-test-2
        if (StringUtils.isNotBlank(configInfo)) {
            // Example: the two lines switch=false and groups=gid-a, gid-b set traceLogOn to false
            // and add "gid-a" and " gid-b". Only the whole value is trimmed, not each item, so the
            // second entry keeps its leading space.
            Properties props = MixUtils.string2Properties(configInfo.trim());
            String tmp = (String) props.get("switch");
            // A missing or blank switch key keeps the previous value. Any text other than true,
            // ignoring case, turns logging off, as Boolean.valueOf does.
            if (StringUtils.isNotBlank(tmp)) {
                traceLogOn = Boolean.valueOf(tmp);
            }

            // groups is read only while logging is off, and it is only ever added to, so gids from
            // earlier pushes stay in the set.
            if (!traceLogOn) {
                tmp = (String) props.get("groups");
                if (StringUtils.isNotBlank(tmp)) {
                    String[] groupArr = tmp.trim().split(",");
                    groups.addAll(Arrays.asList(groupArr));
                }
            }
        }
    }

    /**
     * The result depends only on the global switch; the group argument is not consulted.
     */
    public static boolean isTraceLogOn(String group) {
    	return traceLogOn;
    }

    /**
     * 发送消息后trace log
     */
    public static void pubAfterTraceLog(MQTraceContext ctx) {
        // Only the first bean is logged, so the bean list must be non-empty; sendMessageAfter
        // checks this before calling.
        if (isTraceLogOn(ctx.getGroup())) {
            MQTraceBean traceBean = ctx.getTraceBeans().get(0);
            StringBuilder sb = new StringBuilder(256);
            // The field order fixes each column's position in the line, so adding or moving a
            // field shifts every later column. Values not passed through replaceNull are appended
            // as they are, so a null reference prints as the text null.
            sb.append(ctx.getGroup()).append(CONTENT_SPLITOR)
                .append(traceBean.getTopic()).append(CONTENT_SPLITOR)
                .append(traceBean.getMsgId()).append(CONTENT_SPLITOR)
                .append(MixUtils.replaceNull(traceBean.getOriginMsgId())).append(CONTENT_SPLITOR)
                .append(MixUtils.replaceNull(traceBean.getTags())).append(CONTENT_SPLITOR)
                .append(MixUtils.replaceNull(traceBean.getKeys())).append(CONTENT_SPLITOR)
                .append(MixUtils.replaceNull(traceBean.getBuyerId())).append(CONTENT_SPLITOR)
                .append(MixUtils.replaceNull(traceBean.getTransferFlag())).append(CONTENT_SPLITOR)
                .append(MixUtils.replaceNull(traceBean.getCorrectionFlag())).append(CONTENT_SPLITOR)
                .append(traceBean.getBodyLength()).append(CONTENT_SPLITOR)
                .append(traceBean.getClientHost()).append(CONTENT_SPLITOR)
                .append(traceBean.getBornHost()).append(CONTENT_SPLITOR)
                .append(traceBean.getStoreHost()).append(CONTENT_SPLITOR)
                .append(traceBean.getBrokerName()).append(CONTENT_SPLITOR)
                .append(traceBean.getQueueId()).append(CONTENT_SPLITOR)
                .append(traceBean.getOffset()).append(CONTENT_SPLITOR)
                .append(ctx.getCostTime()).append(CONTENT_SPLITOR).append(ctx.isSuccess())
                .append(CONTENT_SPLITOR).append(MixUtils.replaceNull(ctx.getStatus()))
                .append(CONTENT_SPLITOR).append(ctx.getResultCode()).append(CONTENT_SPLITOR)
                .append(MixUtils.replaceNull(ctx.getErrorMsg())).append(CONTENT_SPLITOR)
                .append(printProps(traceBean.getProps()));

            String traceId = traceBean.getTraceId();
            String rpcId = traceBean.getRpcId();
            // Log type is 1 for cluster-test contexts and 0 otherwise, and publish lines are
            // tagged with the type name METAQ and the stage pubAfter.
            int logType = ctx.isClusterTest() ? 1 : 0;
            pubTraceLog.traceWithContext(traceId, rpcId, logType, MQType.METAQ.toString(), PUB_AFTER)
                .logLine(sb.toString());
        }
    }

    /**
     * 消息订阅前trace log
     */
    public static void traceBeforeSubMessages(MQTraceContext ctx) {

        if (isTraceLogOn(ctx.getGroup())) {
            StringBuilder sb = new StringBuilder(256);

            for (MQTraceBean traceBean : ctx.getTraceBeans()) {
                // The builder is reused across beans and cleared here, so each bean gets its own
                // line instead of text piling up from earlier beans.
                sb.delete(0, sb.length());
                // Compared with the publish line, this line adds the request id, store time and
                // retry count, and has no cost, status or props; the after-consume line carries
                // those.
                sb.append(ctx.getGroup()).append(CONTENT_SPLITOR)
                    .append(traceBean.getTopic()).append(CONTENT_SPLITOR)
                    .append(traceBean.getMsgId()).append(CONTENT_SPLITOR)
                    .append(MixUtils.replaceNull(traceBean.getOriginMsgId())).append(CONTENT_SPLITOR)
                    .append(ctx.getRequestId()).append(CONTENT_SPLITOR)
                    .append(MixUtils.replaceNull(traceBean.getTags())).append(CONTENT_SPLITOR)
                    .append(MixUtils.replaceNull(traceBean.getKeys())).append(CONTENT_SPLITOR)
                    .append(MixUtils.replaceNull(traceBean.getBuyerId())).append(CONTENT_SPLITOR)
                    .append(MixUtils.replaceNull(traceBean.getTransferFlag())).append(CONTENT_SPLITOR)
                    .append(MixUtils.replaceNull(traceBean.getCorrectionFlag())).append(CONTENT_SPLITOR)
                    .append(traceBean.getBodyLength()).append(CONTENT_SPLITOR)
                    .append(traceBean.getClientHost()).append(CONTENT_SPLITOR)
                    .append(traceBean.getBornHost()).append(CONTENT_SPLITOR)
                    .append(traceBean.getStoreHost()).append(CONTENT_SPLITOR)
                    .append(traceBean.getStoreTime()).append(CONTENT_SPLITOR)
                    .append(traceBean.getBrokerName()).append(CONTENT_SPLITOR)
                    .append(traceBean.getQueueId()).append(CONTENT_SPLITOR)
                    .append(traceBean.getOffset()).append(CONTENT_SPLITOR)
                    .append(traceBean.getRetryTimes());

                // TraceId + request unique key
                String traceId = traceBean.getTraceId();
                String rpcId = traceBean.getRpcId();
                // The logged rpc id is derived by EagleEye from the bean's rpc id and the store
                // host text, not taken from the bean's rpc id directly. getStoreHost must be
                // non-null here because toString is called on it.
                String newRpcId = EagleEye.generateMulticastRpcId(rpcId, traceBean.getStoreHost()
                    .toString());
                int logType = ctx.isClusterTest() ? 1 : 0;
                subTraceLog.traceWithContext(traceId, newRpcId, logType, APP_NAME, SUB_BEFORE)
                    .logLine(sb.toString());
            }
        }
    }

    /**
     * 消息消费完成后trace log
     */
    public static void traceAfterSubMessages(MQTraceContext ctx) {
        if (isTraceLogOn(ctx.getGroup())) {
            StringBuilder sb = new StringBuilder(256);
            for (MQTraceBean traceBean : ctx.getTraceBeans()) {
                sb.delete(0, sb.length());
                // Every bean's line repeats the context-wide cost, success flag, status, result
                // code and error message, and ends with that bean's own props.
                sb.append(ctx.getGroup()).append(CONTENT_SPLITOR)
                    .append(MixUtils.replaceNull(traceBean.getTopic())).append(CONTENT_SPLITOR)
                    .append(MixUtils.replaceNull(traceBean.getMsgId())).append(CONTENT_SPLITOR)
                    .append(MixUtils.replaceNull(ctx.getRequestId())).append(CONTENT_SPLITOR)
                    .append(traceBean.getClientHost()).append(CONTENT_SPLITOR)
                    .append(ctx.getCostTime()).append(CONTENT_SPLITOR).append(ctx.isSuccess())
                    .append(CONTENT_SPLITOR).append(MixUtils.replaceNull(ctx.getStatus()))
                    .append(CONTENT_SPLITOR).append(ctx.getResultCode()).append(CONTENT_SPLITOR)
                    .append(MixUtils.replaceNull(ctx.getErrorMsg())).append(CONTENT_SPLITOR)
                    .append(printProps(traceBean.getProps()));

                // TraceId + request unique key
                String traceId = traceBean.getTraceId();
                String rpcId = traceBean.getRpcId();
                // Derived the same way as in traceBeforeSubMessages, from the bean's rpc id and
                // store host.
                String newRpcId = EagleEye.generateMulticastRpcId(rpcId, traceBean.getStoreHost()
                    .toString());
                int logType = ctx.isClusterTest() ? 1 : 0;
                subTraceLog.traceWithContext(traceId, newRpcId, logType, APP_NAME, SUB_AFTER)
                    .logLine(sb.toString());
            }
        }
    }

    /**
     * 打印<code>props</code>信息到日志
     */
    private static String printProps(Map<String, String> props) {
        // Null and empty maps both yield an empty string, so the caller's line still ends with a
        // trailing CONTENT_SPLITOR.
        if (props == null || props.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder(256);
        boolean isFirst = true;
        // Pairs follow the map's own iteration order; for example {a=1, b=2} renders as a=1,
        // character 3, b=2. Keys and values are written unchanged, with no escaping.
        for (String key : props.keySet()) {
            if (!isFirst) {
                sb.append(MQTraceConstants.PROPS_FIELD_SPLITOR);
            }
            sb.append(key).append("=").append(props.get(key));
            isFirst = false;
        }
        return sb.toString();
    }
}
