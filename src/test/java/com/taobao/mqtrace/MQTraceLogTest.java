package com.taobao.mqtrace;

import static com.taobao.mqtrace.Example.LOGS;
import static com.taobao.mqtrace.Example.bean;
import static com.taobao.mqtrace.Example.context;
import static com.taobao.mqtrace.Example.file;
import static com.taobao.mqtrace.Example.newLines;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.taobao.diamond.client.Diamond;
import com.taobao.eagleeye.EagleEye;
import com.taobao.mqtrace.common.MQTraceBean;
import com.taobao.mqtrace.common.MQTraceContext;
import com.taobao.mqtrace.pub.MQSendMessageTraceLog;
import com.taobao.mqtrace.sub.MQConsumeMessageTraceLog;

import java.util.List;

import org.junit.Test;

public class MQTraceLogTest {
    private static final String PUB = LOGS[0], SUB = LOGS[1], RPC = LOGS[2];

    private static MQTraceContext send(String msgId, boolean success) {
        MQTraceContext ctx = context("pg", bean("T", msgId));
        MQSendMessageTraceLog.sendMessageBefore(ctx);
        ctx.setSuccess(success);
        MQSendMessageTraceLog.sendMessageAfter(ctx);
        return ctx;
    }

    @Test
    public void sendWritesPubAfterAndEndsRpc() throws Exception {
        long pub = file(PUB).length(), rpc = file(RPC).length();
        MQTraceBean bean = send("m1", true).getTraceBeans().get(0);
        send("m2", false);

        assertNotNull(bean.getTraceId());
        List<String> lines = newLines(PUB, pub);
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).startsWith(bean.getTraceId() + "\u0002"));
        assertTrue(lines.get(0).contains("\u0002" + bean.getRpcId() + "\u00020\u0002METAQ\u0002pubAfter\u0002pg\u0001T\u0001m1\u0001"));
        assertTrue(lines.get(0).contains("\u0001true\u0001"));
        lines = newLines(RPC, rpc);
        assertTrue(lines.get(0).contains("|MQSend|T@pg|00|127.0.0.1:8123|m1|"));
        assertTrue(lines.get(1).contains("|MQSend|T@pg|01|"));
    }

    @Test
    public void asyncSendKeepsContext() throws Exception {
        final MQTraceContext ctx = context("pg", bean("T", "m3"));
        ctx.setAsync(true);
        ctx.setSuccess(true);
        MQSendMessageTraceLog.sendMessageBefore(ctx);
        assertTrue(ctx.getRpcContextInner() != EagleEye.getRpcContext());
        long rpc = file(RPC).length();
        // 回调在另一个线程中
        Thread callback = new Thread(() -> MQSendMessageTraceLog.sendMessageAfter(ctx));
        callback.start();
        callback.join();
        assertTrue(newLines(RPC, rpc).get(0).startsWith(ctx.getTraceBeans().get(0).getTraceId() + "|"));
    }

    @Test
    public void nullContextIsIgnored() {
        MQSendMessageTraceLog.sendMessageBefore(null);
        MQSendMessageTraceLog.sendMessageAfter(new MQTraceContext());
        MQConsumeMessageTraceLog.consumeMessageBefore(null);
        MQConsumeMessageTraceLog.consumeMessageAfter(context("cg"));
    }

    private static List<String> consume(MQTraceBean... beans) throws Exception {
        long sub = file(SUB).length();
        MQTraceContext ctx = context("cg", beans);
        MQConsumeMessageTraceLog.consumeMessageBefore(ctx);
        MQConsumeMessageTraceLog.consumeMessageAfter(ctx);
        return newLines(SUB, sub);
    }

    private static MQTraceBean sent(String msgId, String traceId, String userData) {
        MQTraceBean bean = bean("T", msgId);
        bean.setTraceId(traceId);
        bean.setRpcId("0.1.1");
        bean.setEagleEyeUserData(userData);
        return bean;
    }

    @Test
    public void consumeJoinsProducerTraces() throws Exception {
        long rpc = file(RPC).length();
        List<String> lines = consume(sent("c1", "trace1", null), sent("c2", "trace2", null));

        String rpcId = EagleEye.generateMulticastRpcId("0.1.1", "127.0.0.1:8123");
        assertEquals(4, lines.size());
        assertTrue(lines.get(1).startsWith("trace2\u0002"));
        assertTrue(lines.get(1).contains("\u0002" + rpcId + "\u00020\u0002METAQ\u0002subBefore\u0002cg\u0001T\u0001c2\u0001"));
        assertTrue(lines.get(3).contains("\u0002" + rpcId + "\u00020\u0002METAQ\u0002subAfter\u0002cg\u0001T\u0001c2\u0001"));
        lines = newLines(RPC, rpc);
        assertTrue(lines.get(0).startsWith("trace1|"));
        assertTrue(lines.get(1).startsWith("trace2|"));
        assertTrue(lines.get(1).contains("|MQRecv|T@cg|00|127.0.0.1:8123|c2/trace1|"));
    }

    @Test
    public void stressTestTrafficIsMarked() throws Exception {
        assertTrue(consume(sent("c3", "trace3", "a=b&t=1")).get(0).contains("\u00021\u0002METAQ\u0002subBefore"));
    }

    @Test
    public void diamondSwitchStopsAndStartsLines() throws Exception {
        long pub = file(PUB).length();
        Diamond.publishSingle("traceLogSwitch", "MQ_TRACE", "switch=false");
        send("m4", true);
        assertEquals(pub, file(PUB).length());
        Diamond.publishSingle("traceLogSwitch", "MQ_TRACE", "switch=true");
        send("m5", true);
        assertEquals(1, newLines(PUB, pub).size());
    }
}
