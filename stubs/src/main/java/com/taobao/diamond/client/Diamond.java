package com.taobao.diamond.client;

import com.taobao.diamond.manager.ManagerListenerAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 替身(stand-in): Diamond配置服务器的客户端，配置按dataId和group存在本进程内
 *
 */
public class Diamond {
    private static final Map<String, String> configs = new HashMap<String, String>();
    private static final Map<String, List<ManagerListenerAdapter>> listeners = new HashMap<String, List<ManagerListenerAdapter>>();

    public static synchronized String getConfig(String dataId, String group, long timeoutMs)
        throws IOException {
        return configs.get(dataId + "@" + group);
    }

    public static synchronized void addListener(String dataId, String group,
                                                ManagerListenerAdapter listener) {
        String key = dataId + "@" + group;
        if (!listeners.containsKey(key)) {
            listeners.put(key, new ArrayList<ManagerListenerAdapter>());
        }
        listeners.get(key).add(listener);
    }

    public static synchronized void publishSingle(String dataId, String group, String content) {
        String key = dataId + "@" + group;
        configs.put(key, content);
        if (listeners.containsKey(key)) {
            for (ManagerListenerAdapter listener : listeners.get(key)) {
                listener.receiveConfigInfo(content);
            }
        }
    }
}
