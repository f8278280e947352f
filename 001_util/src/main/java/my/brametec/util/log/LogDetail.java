/*
 * Holds a request id and a tag for each thread, each defaulting to an empty string, for use in log
 * prefixes.
 */
package my.brametec.util.log;

import lombok.Data;

/**
 * @Description 当前线程的日志信息:请求编号与标签
 */
@Data
public class LogDetail {

    private static final ThreadLocal<LogDetail> CURRENT = ThreadLocal.withInitial(LogDetail::new);

    private String tag = "";

    private String requsetId = "";

    public static LogDetail get() {
        return CURRENT.get();
    }
}
