/*
 * Supplies hutool loggers that write through slf4j and prefix each message with the current
 * thread's request id and tag. These values are read from LogDetail at the moment of each call.
 * Both createLog overloads wrap an slf4j Logger in PlusLog. Its five level methods rewrite only
 * the format string before delegating to Slf4jLog, so placeholders, arguments and the throwable
 * pass through unchanged.
 */
package my.brametec.util.log;

import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;
import cn.hutool.log.dialect.slf4j.Slf4jLog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description hutool日志工厂,通过slf4j输出,每条日志前加上当前线程的请求编号和标签
 */
public class PlusLogFactoryHutool extends LogFactory {

    public PlusLogFactoryHutool() {
        // Name by which hutool identifies this factory.
        super("PlusSlf4j");
    }

    @Override
    public Log createLog(String name) {
        return new PlusLog(LoggerFactory.getLogger(name));
    }

    @Override
    public Log createLog(Class<?> clazz) {
        return new PlusLog(LoggerFactory.getLogger(clazz));
    }

    private static class PlusLog extends Slf4jLog {

        PlusLog(Logger logger) {
            super(logger);
        }

        /**
         * With id "id42" and tag "/tag", format "value={}" becomes "[id42][/tag] value={}". Empty
         * fields still keep their brackets, giving "[][] value={}".
         */
        private static String plus(String format) {
            LogDetail logDetail = LogDetail.get();
            return "[" + logDetail.getRequsetId() + "][" + logDetail.getTag() + "] " + format;
        }

        @Override
        public void trace(String fqcn, Throwable t, String format, Object... arguments) {
            super.trace(fqcn, t, plus(format), arguments);
        }

        @Override
        public void debug(String fqcn, Throwable t, String format, Object... arguments) {
            super.debug(fqcn, t, plus(format), arguments);
        }

        @Override
        public void info(String fqcn, Throwable t, String format, Object... arguments) {
            super.info(fqcn, t, plus(format), arguments);
        }

        @Override
        public void warn(String fqcn, Throwable t, String format, Object... arguments) {
            super.warn(fqcn, t, plus(format), arguments);
        }

        @Override
        public void error(String fqcn, Throwable t, String format, Object... arguments) {
            super.error(fqcn, t, plus(format), arguments);
        }
    }
}
