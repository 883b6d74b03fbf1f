package com.taobao.mqtrace;

import com.taobao.mqtrace.common.MQTraceBean;
import com.taobao.mqtrace.common.MQTraceContext;
import com.taobao.mqtrace.common.MQType;
import com.taobao.mqtrace.pub.MQSendMessageTraceLog;
import com.taobao.mqtrace.sub.MQConsumeMessageTraceLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 示例: 作为MQ客户端发送两条消息(一条成功，一条失败)，再作为一批消费，打印本次新增的日志行
 *
 */
public class Example {
    public static final String[] LOGS = { "metaq/mqtrace/pubTraceLog.log",
            "metaq/mqtrace/subTraceLog.log", "eagleeye/eagleeye.log" };

    public static void main(String[] args) throws IOException {
        long[] sizes = new long[LOGS.length];
        for (int i = 0; i < LOGS.length; i++) {
            sizes[i] = file(LOGS[i]).length();
        }

        List<MQTraceBean> sent = new ArrayList<MQTraceBean>();
        for (int i = 0; i < 2; i++) {
            MQTraceContext ctx = context("example-producer", bean("example-topic", "msg-" + i));
            MQSendMessageTraceLog.sendMessageBefore(ctx);
            ctx.setSuccess(i == 0);
            MQSendMessageTraceLog.sendMessageAfter(ctx);
            sent.add(ctx.getTraceBeans().get(0));
        }

        MQTraceContext ctx = context("example-consumer", sent.toArray(new MQTraceBean[0]));
        ctx.setSuccess(true);
        MQConsumeMessageTraceLog.consumeMessageBefore(ctx);
        MQConsumeMessageTraceLog.consumeMessageAfter(ctx);

        for (int i = 0; i < LOGS.length; i++) {
            System.out.println("== " + file(LOGS[i]));
            for (String line : newLines(LOGS[i], sizes[i])) {
                System.out.println(line.replace('\u0001', ',').replace('\u0002', '|'));
            }
        }
    }

    public static MQTraceBean bean(String topic, String msgId) {
        MQTraceBean bean = new MQTraceBean();
        bean.setTopic(topic);
        bean.setMsgId(msgId);
        bean.setBodyLength(128);
        bean.setClientHost("127.0.0.1");
        bean.setBornHost("127.0.0.1");
        bean.setStoreHost("127.0.0.1:8123");
        bean.setBrokerName("broker-a");
        return bean;
    }

    public static MQTraceContext context(String group, MQTraceBean... beans) {
        MQTraceContext ctx = new MQTraceContext();
        ctx.setGroup(group);
        ctx.setMqType(MQType.METAQ);
        ctx.setTraceBeans(new ArrayList<MQTraceBean>(Arrays.asList(beans)));
        return ctx;
    }

    public static File file(String log) {
        return new File(System.getProperty("user.home"), "logs/" + log);
    }

    // 日志中offset之后新增的行
    public static List<String> newLines(String log, long offset) throws IOException {
        List<String> lines = new ArrayList<String>();
        RandomAccessFile raf = new RandomAccessFile(file(log), "r");
        raf.seek(offset);
        for (String line; (line = raf.readLine()) != null;) {
            lines.add(line);
        }
        raf.close();
        return lines;
    }
}
