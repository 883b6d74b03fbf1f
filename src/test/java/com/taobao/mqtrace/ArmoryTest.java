/*
 * Starts a local Armory HTTP server once for the class and routes all plain HTTP through it as a
 * proxy, then checks ArmoryUtils node queries, HttpUtils error-body reading and app registration
 * in Diamond. The node data gets an extra entry for this machine's address so registration can
 * resolve it to local-app.
 */
package com.taobao.mqtrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import armory.ArmoryServer;

import com.taobao.diamond.client.Diamond;
import com.taobao.mqtrace.utils.ArmoryUtils;
import com.taobao.mqtrace.utils.HttpUtils;
import com.taobao.mqtrace.utils.MixUtils;
import com.taobao.mqtrace.utils.RegisterMQTraceApp;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

public class ArmoryTest {

    @BeforeClass
    public static void startArmory() throws Exception {
        // 数据中加入本机地址，供注册使用
        String nodes = new String(Files.readAllBytes(Paths.get("stubs/armory-nodes.json")), "UTF-8");
        // The modified data goes to a temp file that is removed when the JVM exits.
        File data = File.createTempFile("armory-nodes", ".json");
        data.deleteOnExit();
        // Inserts the local entry right after the first [, so the data must begin its node array
        // there; e.g. [{a}] becomes [{local},{a}].
        Files.write(data.toPath(), nodes.replaceFirst("\\[", "[{\"dns_ip\": \"" + MixUtils.getLocalAddress()
            + "\", \"product_name\": \"local-app\"},").getBytes("UTF-8"));
        // Binding port 0 picks a free port; it is closed again so the server can bind the same
        // number.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        ArmoryServer.main(new String[] { String.valueOf(port), data.getPath() });
        // Sets the proxy for the whole JVM, so every http URL, whatever its host, reaches the
        // local server, and all later tests in this JVM share it.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @Test
    public void queryByIpAndNodeName() throws Exception {
        // Expected values come from the node data file: a known IP resolves to mqtrace and an
        // unknown one to null.
        assertEquals("mqtrace", ArmoryUtils.queryByIp("10.232.26.122").getProduct_name());
        assertNull(ArmoryUtils.queryByIp("10.232.26.200"));
        assertEquals("10.232.26.124", ArmoryUtils.queryByNodeName("metaqcaipiao-2").getDns_ip());
    }

    @Test
    public void queryByNodeGroup() throws Exception {
        // In this data the flag narrows the group's nodes from 2 to 1.
        assertEquals(1, ArmoryUtils.queryByNodeGroup("metaqcaipiaohost", true).size());
        assertEquals(2, ArmoryUtils.queryByNodeGroup("metaqcaipiaohost", false).size());
    }

    @Test
    public void httpGetReadsErrorBody() throws Exception {
        // No handler serves this path, so the server's built-in 404 answers and its body must come
        // back through the error stream.
        HttpUtils.HttpResult result = HttpUtils.httpGet("http://armory.example/none", null, null, "GBK", 3000L);
        assertEquals(404, result.code);
        assertTrue(result.content.contains("Not Found"));
    }

    @Test
    public void registerAddsLocalApp() throws Exception {
        // Seeds the list with another app so the check proves register adds to it rather than
        // replacing it.
        Diamond.publishSingle("mqtrace.app.lists", "MQ_TRACE", "other-app");
        RegisterMQTraceApp.register();
        Set<String> expected = new HashSet<String>(Arrays.asList("other-app", "local-app"));
        // Polls up to 50 times 100 ms, about 5 seconds, since the update may land later; the final
        // assert then reports the state if it never does.
        for (int i = 0; i < 50 && !expected.equals(apps()); i++) {
            Thread.sleep(100);
        }
        assertEquals(expected, apps());
    }

    private static Set<String> apps() throws Exception {
        // Stored as one app per line with \r\n line ends; the set ignores order and duplicates.
        return new HashSet<String>(Arrays.asList(Diamond.getConfig("mqtrace.app.lists", "MQ_TRACE", 3000).split("\r\n")));
    }
}
