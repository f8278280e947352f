/*
 * Read-only contract that callers use to inspect an operation's outcome, its text and its payload.
 */
package my.brametec.model.common.interfaces.response;

/**
 * @Description 统一返回信息
 */
public interface IMessage<T> {

    boolean isSuccess();

    String getMessage();

    T getData();
}
