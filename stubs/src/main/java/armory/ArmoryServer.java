package armory;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 替身(stand-in): Armory CMDB服务器。在127.0.0.1上应答设备查询，节点从JSON数据文件读取。
 * 用法: ArmoryServer 端口 数据文件；客户端以 -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=端口 访问
 *
 */
public class ArmoryServer {

    public static void main(String[] args) throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(args[1]), "UTF-8");
        final Map<?, ?>[] nodes = new Gson().fromJson(reader, Map[].class);
        reader.close();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/page/api/free/opsfreeInterface/search.htm", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // q= 之后为 key==value 条件，以&连接，key不区分大小写
                String query = exchange.getRequestURI().getRawQuery();
                List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
                for (Map<?, ?> node : nodes) {
                    boolean match = true;
                    for (String condition : query.substring(query.indexOf("q=") + 2).split("&")) {
                        String[] kv = condition.split("==", 2);
                        match &= kv[1].equals(node.get(kv[0].toLowerCase()));
                    }
                    if (match) {
                        Map<String, Object> found = new LinkedHashMap<String, Object>();
                        for (String key : new String[] { "dns_ip", "nodename", "nodegroup", "product_name" }) {
                            found.put(key, node.get(key));
                        }
                        result.add(found);
                    }
                }
                Map<String, Object> answer = new HashMap<String, Object>();
                answer.put("num", result.size());
                answer.put("result", result);
                byte[] body = new Gson().toJson(answer).getBytes("GBK");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=GBK");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }
}
