/*
 * Unchecked base exception that cannot be created directly; each subclass must supply a message.
 */
package my.brametec.model.common.exceptions;

/**
 * @Description 系统自定义异常父类,切面不记录其日志
 */
public abstract class AbstractSystemException extends RuntimeException {

    protected AbstractSystemException(String message) {
        super(message);
    }
}
