/*
 * Keeps logs whose upload failed in one file, as a JSON array of strings. saveLog appends one
 * entry by reading the whole file, adding to it and rewriting it. makeLogsToJson drains the file
 * together with a new log into one array string. Both methods are synchronized on the single
 * instance, so a save cannot fall between another thread's read and delete and be lost.
 */
package com.bravero.common.hitlog.cache;

import com.bravero.common.hitlog.Constants;

import org.json.JSONArray;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 上传失败的日志缓存在本地文件中，内容是日志的 JSON 数组
 */
public class LogManager {
    /**
     * The instance is built when getInstance first touches Holder, and JVM class initialization
     * makes that thread safe without a lock.
     */
    private static class Holder {
        private static LogManager instance = new LogManager();
    }

    public static LogManager getInstance() {
        return Holder.instance;
    }

    private final File file = new File(Constants.APP_ROOT_PATH, Constants.LOG_FILE_NAME);

    /**
     * A missing file means an empty cache, while unparseable content throws to the caller.
     */
    private JSONArray readLogs() throws Exception {
        if (!file.exists()) {
            return new JSONArray();
        }
        return new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * If the existing file cannot be parsed, the exception is printed, the new log is dropped and
     * the file is left untouched.
     */
    public synchronized void saveLog(String log) {
        try {
            JSONArray logs = readLogs().put(log);
            // Creates the folder on the first save, and does no harm once it exists.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), logs.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取出缓存的日志，与新日志一起组成 JSON 数组，并清空缓存
     */
    public synchronized String makeLogsToJson(String log) {
        JSONArray logs;
        try {
            logs = readLogs();
        } catch (Exception e) {
            e.printStackTrace();
            logs = new JSONArray();
        }
        // The file is deleted even when reading failed, so an unreadable cache is dropped, and the
        // returned string then holds the only copy of those logs. For example, cached ["one"] with
        // "two" gives ["one","two"].
        file.delete();
        return logs.put(log).toString();
    }
}
