/*
 * Converts objects to and from JSON with one shared ObjectMapper. A Jackson failure becomes an
 * error log entry and a null result instead of an exception, so callers must treat null as a
 * possible failure.
 */
package my.brametec.util.json;

import cn.hutool.core.lang.caller.CallerUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import my.brametec.util.log.PlusLogFactoryHutool;

/**
 * @Description json工具类,失败时记录日志并返回null
 */
public final class Jackson {

    /**
     * Loading this class also installs the prefixing factory as hutool's global log factory, then
     * names the logger after the class that CallerUtil reports.
     */
    private static final Log log = LogFactory.setCurrentLogFactory(new PlusLogFactoryHutool()).getLog(CallerUtil.getCaller().getName());

    /**
     * Both methods share this mapper, and it is never reconfigured after creation.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private Jackson() {
    }

    public static String toJsonString(Object object) {
        try {
            return MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            log.error(e, "转换json失败");
            return null;
        }
    }

    public static <T> T parseJson(String json, Class<T> clazz) {
        // Null or blank input returns null without logging, so an empty body is not reported as a
        // parse error.
        if (StrUtil.isBlank(json)) {
            return null;
        }
        try {
            return MAPPER.readValue(json, clazz);
        } catch (JsonProcessingException e) {
            log.error(e, "解析json失败");
            return null;
        }
    }
}
