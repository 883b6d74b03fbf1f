package com.taobao.eagleeye;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 替身(stand-in): EagleEye的trace日志，相对路径在${user.home}/logs/下，每行立即写入
 *
 */
public class TraceLogger {
    private final File file;
    private final char entryDelimiter;

    TraceLogger(String baseLogFilePath, char entryDelimiter) {
        this.file = new File(System.getProperty("user.home"), "logs/" + baseLogFilePath);
        this.entryDelimiter = entryDelimiter;
        file.getParentFile().mkdirs();
    }

    public Entry traceWithContext(String traceId, String rpcId, int logType, String appName,
                                  String eventName) {
        char d = entryDelimiter;
        return new Entry(traceId + d + System.currentTimeMillis() + d + rpcId + d + logType + d
                         + appName + d + eventName + d);
    }

    public class Entry {
        private final String head;

        Entry(String head) {
            this.head = head;
        }

        public void logLine(String content) {
            synchronized (TraceLogger.this) {
                try {
                    OutputStream out = new FileOutputStream(file, true);
                    try {
                        out.write((head + content + "\n").getBytes("UTF-8"));
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
