package com.taobao.eagleeye;

import java.util.HashMap;
import java.util.Map;

/**
 * 替身(stand-in): EagleEye的trace日志构建器，每个名称一个日志，不按大小滚动
 *
 */
public class TraceLoggerBuilder {
    private static final Map<String, TraceLogger> loggers = new HashMap<String, TraceLogger>();

    private final String name;
    private char entryDelimiter = '|';
    private String baseLogFilePath;

    TraceLoggerBuilder(String name) {
        this.name = name;
    }

    public TraceLoggerBuilder entryDelimiter(char entryDelimiter) {
        this.entryDelimiter = entryDelimiter;
        return this;
    }

    public TraceLoggerBuilder baseLogFilePath(String baseLogFilePath) {
        this.baseLogFilePath = baseLogFilePath;
        return this;
    }

    /**
     * Ignores its argument, unlike EagleEye, where this sets the file size at which the log rolls
     * over.
     */
    public TraceLoggerBuilder maxFileSizeMB(long maxFileSizeMB) {
        return this;
    }

    public TraceLoggerBuilder maxBackupIndex(int maxBackupIndex) {
        return this;
    }

    public TraceLogger buildSingleton() {
        synchronized (loggers) {
            if (!loggers.containsKey(name)) {
                loggers.put(name, new TraceLogger(baseLogFilePath, entryDelimiter));
            }
            return loggers.get(name);
        }
    }
}
