package cn.talnezo.sdk;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 日志消息: the JSON text of one log line sent by App.LogMQ*.
 */
public class Log {
    private static final Gson GSON = new Gson();

    public static String get(String uid, Object msg) {
        Map<String, Object> log = new HashMap<>();
        log.put("uid", uid);
        log.put("msg", msg);
        log.put("time", System.currentTimeMillis());
        return GSON.toJson(log);
    }
}
