/*
 * Product types; METAQ is the type name on publish trace lines.
 */
package com.taobao.mqtrace.common;

/**
 * 统一的产品类型;
 *
 */
public enum MQType {
    METAQ, NOTIFY
}
