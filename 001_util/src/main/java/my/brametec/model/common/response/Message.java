/*
 * Immutable result that can only be built through the two factories, so each instance is either a
 * failure carrying text or a success carrying data.
 */
package my.brametec.model.common.response;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

import my.brametec.model.common.interfaces.response.IMessage;

/**
 * @Description 统一返回信息的实现
 */
@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class Message<T> implements IMessage<T> {

    private final boolean success;

    private final String message;

    private final T data;

    /**
     * Failure result: data stays null, and the type parameter is inferred from the call site.
     */
    public static <T> Message<T> error(String message) {
        return new Message<>(false, message, null);
    }

    /**
     * Success result: message stays null, and data may itself be null.
     */
    public static <T> Message<T> successWithData(T data) {
        return new Message<>(true, null, data);
    }
}
