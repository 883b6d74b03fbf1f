/*
 * Looks up host records in a remote inventory service over HTTP by IP, node name or node group,
 * and returns them as Node objects. Each public query builds a flat list of key/value conditions
 * and hands it to basicQuery. basicQuery joins them onto a fixed search URL, performs a GET, and
 * passes the body to parseArmoryResult, which maps the JSON into ArmoryResult. Failures surface as
 * IOException; no match surfaces as null or an empty list, depending on the method.
 */
package com.taobao.mqtrace.utils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ArmoryUtils {
    private static final String pattern = "http://armory.example/page/api/free/opsfreeInterface/search.htm?_username=query.user&enable_alias=false&start=0&return_total=0&select=dns_ip,nodename,nodegroup,product_name&order_by=sn&from=device&q=";

    public static Node queryByIp(String ip) throws IOException {
        List<Node> nodes = basicQuery(Arrays.asList("dns_ip", ip));
        // Only a node whose dns_ip equals ip exactly is returned; if no row matches, the result is
        // null.
        for (Node node : nodes) {
            if (node.dns_ip.equals(ip)) {
                return node;
            }
        }

        return null;
    }

    public static Node queryByNodeName(String nodeName) throws IOException {
        List<Node> nodes = basicQuery(Arrays.asList("nodeName", nodeName));
        // When several rows match, only the first is returned.
        return nodes.isEmpty() ? null : nodes.get(0);
    }

    public static List<Node> queryByNodeGroup(String nodeGroup, boolean isOnline) throws IOException {
        // isOnline adds a state==working_online condition, so only nodes in that state match.
        if (isOnline) {
            return basicQuery(Arrays.asList("nodegroup", nodeGroup, "state", "working_online"));
        } else {
            return basicQuery(Arrays.asList("nodegroup", nodeGroup));
        }
    }

    private static List<Node> basicQuery(List<String> condition) throws IOException {
        StringBuilder sb = new StringBuilder();

        // condition holds key/value pairs, joined as key==value&key==value
        String split = "";
        Iterator<String> iter = condition.iterator();
        while (iter.hasNext()) {
            // Each step consumes two elements, so the list needs an even length; e.g. [nodegroup,
            // g, state, working_online] yields nodegroup==g&state==working_online, which ends up
            // as the value of the URL's trailing q parameter.
            sb.append(split).append(iter.next()).append("==").append(iter.next());
            split = "&";
        }
        String url = pattern + sb.toString();
        HttpUtils.HttpResult httpResult = HttpUtils.httpGet(url, null, null, "GBK", 3000L);
        // Any status other than 200 becomes an IOException naming the code and full URL; the body
        // is parsed only on 200.
        if (httpResult.code != 200) {
            throw new IOException("[get-nodegroup-error] armoryRespCode=" + httpResult.code + ", url=" + pattern
                + sb.toString());
        }
        return parseArmoryResult(httpResult.content);
    }

    private static List<Node> parseArmoryResult(String content) {
        ArmoryResult armResult = MixUtils.fromJson(content, ArmoryResult.class);
        // A zero count maps to an empty list, whatever result holds.
        if (armResult.num == 0) {
            return Collections.emptyList();
        } else {
            return armResult.result;
        }
    }

    /**
     * JSON shape of the search response: num is the match count and result holds the matched rows.
     */
    static class ArmoryResult {

        private int num;
        private List<Node> result;

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public List<Node> getResult() {
            return result;
        }

        public void setResult(List<Node> result) {
            this.result = result;
        }

    }

    /**
     * One inventory row; its fields mirror the select list in the search URL, and callers read the
     * public fields directly.
     */
    public static class Node {
        public String dns_ip;
        public String nodename;
        public String nodegroup;
        public String product_name;

        public String getDns_ip() {
            return dns_ip;
        }

        public void setDns_ip(String dns_ip) {
            this.dns_ip = dns_ip;
        }

        public String getNodename() {
            return nodename;
        }

        public void setNodename(String nodename) {
            this.nodename = nodename;
        }

        public String getNodegroup() {
            return nodegroup;
        }

        public void setNodegroup(String nodegroup) {
            this.nodegroup = nodegroup;
        }

        public String getProduct_name() {
            return product_name;
        }

        public void setProduct_name(String product_name) {
            this.product_name = product_name;
        }
    }

    /**
     * Runs a single online node-group query and discards the result.
     */
    public static void main(String[] args) throws IOException {
        queryByNodeGroup("metaqcaipiaohost", true);
    }
}
