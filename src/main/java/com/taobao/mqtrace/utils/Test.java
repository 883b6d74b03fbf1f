/*
 * Prints the product name of the inventory node found for one fixed IP.
 */
package com.taobao.mqtrace.utils;

import java.io.IOException;

public class Test {
    public static void main(String[] args) throws IOException {
        ArmoryUtils.Node node = ArmoryUtils.queryByIp("10.232.26.122");
        System.out.println(node.getProduct_name());
    }
}
