/*
 * Records this host's application in a shared, newline-separated list held in Diamond
 * configuration. register creates a single instance, and its constructor starts a thread that
 * calls register2Diamond until that call finishes without throwing. After each failure the thread
 * waits RETRY_INTERVAL seconds before trying again. register2Diamond reads the list and adds the
 * local product name, or the local IP when the inventory lookup finds no node. It publishes the
 * list again only if it changed.
 */
package com.taobao.mqtrace.utils;

import com.taobao.diamond.client.Diamond;
import com.taobao.mqtrace.common.MQTraceConstants;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;

public class RegisterMQTraceApp implements MQTraceConstants {

    private static RegisterMQTraceApp instance = null;

    /**
     * Written by the worker thread and read in its loop condition; volatile makes each write
     * visible to that loop.
     */
    private volatile boolean isSuccess = false;

    private static final int RETRY_INTERVAL = 30;

    private RegisterMQTraceApp() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                while (!isSuccess) {
                    try {
                        register2Diamond();
                        isSuccess = true;
                    } catch (Throwable t) {
                        try {
                            TimeUnit.SECONDS.sleep(RETRY_INTERVAL);
                        } catch (InterruptedException e) {
                            // An interrupted sleep retries at once rather than ending the loop.
                            continue;
                        }
                    }
                }
            }
        };
        Thread t = new Thread(runnable);
        t.start();
    }

    /**
     * Synchronized with the null check, so concurrent callers start at most one registration
     * thread.
     */
    public static synchronized void register() {
        if (instance == null) {
            instance = new RegisterMQTraceApp();
        }
    }

    private void register2Diamond() throws IOException {
        String configInfo = Diamond.getConfig(DIAMOND_MQTRACE_APP_LIST_DATAID, DIAMOND_GROUP,
            DIAMOND_TIMEOUT);
        Set<String> appSet = null;
        if (StringUtils.isNotBlank(configInfo)) {
            // A HashSet drops duplicate lines, so the list is published without repeats and in set
            // iteration order rather than its original order.
            appSet = new HashSet<String>(Arrays.asList(configInfo.split(NEW_LINE)));
        } else {
            appSet = new HashSet<String>();
        }
        boolean isChange = false;
        String localIp = MixUtils.getLocalAddress();
        ArmoryUtils.Node node = ArmoryUtils.queryByIp(localIp);
        if (node == null) {
            //如果查询不出来就用ip做来源
            if (!appSet.contains(localIp)) {
                appSet.add(localIp);
                isChange = true;
            }
        } else if (!appSet.contains(node.product_name)) {
            appSet.add(node.product_name);
            isChange = true;
        }
        if (isChange) {
            StringBuilder sb = new StringBuilder();
            String splitor = "";
            // Entries are joined with NEW_LINE, the same separator used when the list is read.
            for (String app : appSet) {
                sb.append(splitor);
                sb.append(app);
                splitor = NEW_LINE;
            }
            if (sb != null && sb.length() > 0) {
                Diamond.publishSingle(DIAMOND_MQTRACE_APP_LIST_DATAID, DIAMOND_GROUP, sb.toString());
            }
        }
    }
}
