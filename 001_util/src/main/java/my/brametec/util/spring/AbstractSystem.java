/*
 * Base class for controllers and services, giving them bean validation that throws on the first
 * violation it reports. It implements the SpringUtil annotation as an ordinary interface, so
 * annotationType has to be supplied.
 */
package my.brametec.util.spring;

import cn.hutool.core.lang.caller.CallerUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import java.lang.annotation.Annotation;
import java.util.Iterator;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validator;

import my.brametec.model.common.interfaces.define.SpringUtil;
import my.brametec.util.log.PlusLogFactoryHutool;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * @Description 基础系统工具类
 */
public abstract class AbstractSystem implements SpringUtil {

    private final static Log log = LogFactory.setCurrentLogFactory(new PlusLogFactoryHutool())
            .getLog(CallerUtil.getCaller().getName());

    /**
     * Field injection means validate works only on instances that Spring has wired.
     */
    @Autowired
    private Validator validator;

    /**
     * @param request
     * @return void
     * @description 校验请求参数是否合法
     * @params [request]
     */
    public <T> void validate(T request) {
        Set<ConstraintViolation<T>> validate = validator.validate(request);

        if (validate.size() > 0) {
            Iterator<ConstraintViolation<T>> iterator = validate.iterator();

            // 获取满足不合法的参数异常信息的第一条返回日志
            if (iterator.hasNext()) {
                ConstraintViolation<T> e = iterator.next();

                // Path and message are joined with no separator: path name with message 不能为空 gives
                // 参数校验不通过:name不能为空.
                String msg = "参数校验不通过:" + e.getPropertyPath() + e.getMessage();

                log.error(msg);

                // Unchecked, so callers need no throws clause; any other violations are dropped
                // unreported.
                throw new RuntimeException(msg);
            }
        }
    }

    /**
     * @description SpringUtil是注解类型,作接口实现时需给出注解类型
     */
    @Override
    public Class<? extends Annotation> annotationType() {
        return SpringUtil.class;
    }

}
