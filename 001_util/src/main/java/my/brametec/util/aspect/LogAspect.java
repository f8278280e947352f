/*
 * Wraps controller methods that carry both ApiLog and a RequestMapping or PostMapping annotation,
 * logging their arguments as JSON, then their result and the time taken in milliseconds. Before
 * the call, each advice stamps LogDetail with the request URI as tag and a fresh UUID as request
 * id. After the call, whether it returns or throws, resetLogDetail blanks both. The two advice
 * methods have the same body and differ only in which mapping annotation they bind. Exceptions are
 * always rethrown, and are logged first unless they are AbstractSystemException.
 */
package my.brametec.util.aspect;

import cn.hutool.core.lang.caller.CallerUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import com.google.common.base.Throwables;

import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import my.brametec.model.common.exceptions.AbstractSystemException;
import my.brametec.model.common.interfaces.define.SpringUtil;
import my.brametec.util.json.Jackson;
import my.brametec.util.log.LogDetail;
import my.brametec.util.log.PlusLogFactoryHutool;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * @Description 日志切面配置
 */
@Aspect
@Component
@SpringUtil
public class LogAspect {

    /**
     * Installs PlusLogFactoryHutool as Hutool's current log factory, which is a global setting,
     * then takes a logger named after the class that CallerUtil reports.
     */
    private static final Log log = LogFactory.setCurrentLogFactory(new PlusLogFactoryHutool()).getLog(CallerUtil.getCaller().getName());

    /**
     * @return void
     * @description 切点
     * @params []
     */
    @Pointcut("execution(* *..*.*.*(..)) ")
    public void anyMethod() {
    }

    /**
     * @return java.lang.Object
     * @description 环绕方法
     * @params [pjp, requestMapping, apiLog]
     */
    @Around(value = "anyMethod() && @annotation(requestMapping) && @annotation(apiLog) ", argNames = "pjp,requestMapping,apiLog")
    public Object aroundMethod(ProceedingJoinPoint pjp, RequestMapping requestMapping, ApiLog apiLog) {

        LogDetail logDetail = LogDetail.get();

        // 设置日志编号
        ServletRequestAttributes requestAttributes = (ServletRequestAttributes) Objects.requireNonNull(RequestContextHolder.getRequestAttributes());
        // requireNonNull throws NullPointerException when no request attributes are bound to the
        // current thread, so this advice works only while a servlet request is being handled.
        HttpServletRequest request = requestAttributes.getRequest();

        logDetail.setTag(request.getRequestURI());

        // A new dash-free UUID string is made on every call, so each request gets its own id even
        // when requests share a URI tag.
        logDetail.setRequsetId(IdUtil.fastSimpleUUID());

        // 请求参数
        Object[] args = pjp.getArgs();

        // All arguments are serialized together as one JSON array and logged before the target
        // method runs.
        log.info("请求参数=" + Jackson.toJsonString(args));

        // 请求开始以纳秒统计
        long start = System.nanoTime();

        try {
            // 执行请求
            Object res = pjp.proceed();

            long end = System.nanoTime();
            // Integer division truncates to whole milliseconds, so 2,750,000 ns gives 2 ms.
            long cost = (end - start) / 1000000;
            log.info("返回结果={},响应时间={}ms", String.valueOf(res), cost);
            return res;
        } catch (Throwable throwable) {
            // 系统自定义异常不记录在日志中
            if (!(throwable instanceof AbstractSystemException)) {
                // Only the declaring class name is logged, not the method name, and the throwable
                // follows it.
                log.error("方法{}出现异常,{}", pjp.getSignature().getDeclaringTypeName(), throwable);
            }
            // Throwables.propagate rethrows RuntimeException and Error unchanged and wraps checked
            // exceptions in RuntimeException, so a checked exception reaches callers only as the
            // cause.
            throw Throwables.propagate(throwable);
        } finally {
            // 重置日志编号
            resetLogDetail();
        }
    }

    /**
     * @return java.lang.Object
     * @description 环绕方法
     * @params [pjp, postMapping, apiLog]
     */
    @Around(value = "anyMethod() && @annotation(postMapping) && @annotation(apiLog) ", argNames = "pjp,postMapping,apiLog")
    public Object aroundMethod(ProceedingJoinPoint pjp, PostMapping postMapping, ApiLog apiLog) {

        // Same steps as the RequestMapping advice above, so a change to either body should be made
        // to both.
        LogDetail logDetail = LogDetail.get();

        // 设置日志编号
        ServletRequestAttributes requestAttributes = (ServletRequestAttributes) Objects.requireNonNull(RequestContextHolder.getRequestAttributes());
        HttpServletRequest request = requestAttributes.getRequest();

        logDetail.setTag(request.getRequestURI());

        logDetail.setRequsetId(IdUtil.fastSimpleUUID());

        // 请求参数
        Object[] args = pjp.getArgs();

        log.info("请求参数=" + Jackson.toJsonString(args));

        // 请求开始以纳秒统计
        long start = System.nanoTime();

        try {
            // 执行请求
            Object res = pjp.proceed();

            long end = System.nanoTime();
            long cost = (end - start) / 1000000;
            log.info("返回结果={},响应时间={}ms", String.valueOf(res), cost);
            return res;
        } catch (Throwable throwable) {
            // 系统自定义异常不记录在日志中
            if (!(throwable instanceof AbstractSystemException)) {
                log.error("方法{}出现异常,{}", pjp.getSignature().getDeclaringTypeName(), throwable);
            }
            // As in the other advice, checked exceptions reach the caller wrapped in
            // RuntimeException.
            throw Throwables.propagate(throwable);
        } finally {
            // 重置日志编号
            resetLogDetail();
        }
    }

    /**
     * @return void
     * @description 重置当前线程日志
     * @params []
     */
    private void resetLogDetail() {
        LogDetail logDetail = LogDetail.get();

        // Blanks the values rather than discarding the LogDetail, so logging done later on this
        // thread sees an empty tag and request id.
        logDetail.setTag("");

        logDetail.setRequsetId("");
    }

}
