package com.taobao.diamond.manager;

/**
 * 替身(stand-in): Diamond配置客户端的监听器，配置变更时收到新内容
 *
 */
public abstract class ManagerListenerAdapter {

    public abstract void receiveConfigInfo(String configInfo);
}
