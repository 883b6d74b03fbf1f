package com.taobao.common.fulllinkstresstesting;

import com.taobao.eagleeye.EagleEye;

import java.util.Arrays;

/**
 * 替身(stand-in): 全链路压测工具，EagleEye用户数据(name=value以&连接)中含t=1即为压测流量
 *
 */
public class StressTestingUtil {

    public static boolean isTestFlowAll() {
        String userData = EagleEye.exportUserData();
        return userData != null && Arrays.asList(userData.split("&")).contains("t=1");
    }
}
