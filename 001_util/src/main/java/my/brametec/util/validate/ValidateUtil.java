/*
 * Spring bean that runs bean validation on an object and reports the outcome as an IMessage
 * instead of throwing. On failure it logs and returns an error carrying the first violation's
 * text. On success it returns the checked object as data.
 */
package my.brametec.util.validate;

import cn.hutool.core.lang.caller.CallerUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import java.util.Iterator;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validator;

import my.brametec.model.common.interfaces.define.SpringUtil;
import my.brametec.model.common.interfaces.response.IMessage;
import my.brametec.model.common.response.Message;
import my.brametec.util.log.PlusLogFactoryHutool;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 校验工具类
 */
@Component
@SpringUtil
public class ValidateUtil {

    @Autowired
    Validator validator;

    private static final Log log = LogFactory.setCurrentLogFactory(new PlusLogFactoryHutool())
            .getLog(CallerUtil.getCaller().getName());

    /**
     * @description 校验请求参数是否合法
     * @params [object]
     * @return my.brametec.model.common.interfaces.response.IMessage<T>
     */
    public <T> IMessage<T> validate(T object) {
        Set<ConstraintViolation<T>> validate = validator.validate(object);

        // An empty violation set skips straight to the success result.
        if (validate.size() > 0) {
            Iterator<ConstraintViolation<T>> iterator = validate.iterator();

            //获取满足不合法的参数异常信息的第一条返回日志
            if (iterator.hasNext()) {
                ConstraintViolation<T> e = iterator.next();

                // Same format as AbstractSystem: path name with message 不能为空 gives
                // 参数校验不通过:name不能为空.
                String msg = "参数校验不通过:" + e.getPropertyPath() + e.getMessage();

                log.error(msg);

                // Returns rather than throws, so callers must inspect the result to stop on
                // invalid input.
                return Message.error(msg);
            }
        }
        // The input object itself is handed to Message.successWithData as the payload.
        return Message.successWithData(object);
    }

}
