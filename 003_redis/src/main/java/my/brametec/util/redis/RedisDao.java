package my.brametec.util.redis;

import cn.hutool.core.lang.caller.CallerUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import javax.persistence.Id;

import my.brametec.util.json.Jackson;
import my.brametec.util.log.PlusLogFactoryHutool;

import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.util.ObjectUtils;

public class RedisDao<T, K> {

    private static final Log log = LogFactory.setCurrentLogFactory(new PlusLogFactoryHutool()).getLog(CallerUtil.getCaller().getName());
    private final StringRedisTemplate redisCleint;

    public RedisDao(StringRedisTemplate redisCleint) {
        this.redisCleint = redisCleint;
    }


    /**
     * 将mysql数据源通过主键缓存到redis中
     *
     * @param mysql 数据源,通过反射得到主键,主键一定要包含有 @Id的注解
     * @param time  时间,单位: 分钟
     * @return 是否保存成功
     */
    public boolean saveById(T mysql, long time) {
        String key = getKey(mysql);
        if (key == null)
            throw new IllegalArgumentException("key生成失败,检查实体类的Id注解字段");
        // A non-positive time falls back to 180 minutes; the value is then read back to confirm
        // the write landed.
        save(key, Jackson.toJsonString(mysql), (time > 0 ? time : 180));

        // 并且测试是否能正常从redis中取出值
        return StrUtil.isNotBlank(redisCleint.opsForValue().get(key));
    }


    /**
     * 通过 注解 @Id 删除数据
     *
     * @param clazz class类,推断key
     * @param id    主键id
     * @return 是否操作成功
     */
    public Boolean delete(Class<T> clazz, K id) {
        String key = getKey(clazz, id);
        return redisCleint.delete(key);
    }


    /**
     * 通过key, id查找mysql数据库存入的对象
     *
     * @param clazz class类,推断key
     * @param id    主键id
     * @return class 参数当前获得到的实体类
     */
    public T findByKey(Class<T> clazz, K id) {
        String key = getKey(clazz, id);
        String json = redisCleint.opsForValue().get(key);
        return Jackson.parseJson(json, clazz);
    }


    /**
     * 使用StringRedisTemplate存入string类型数据
     *
     * @param key   自定义的key
     * @param value 需要保存的值
     * @param time  时间,单位:分钟,存入缓存的时间
     */
    private void save(String key, String value, long time) {
        redisCleint.opsForValue().set(key, value, time, TimeUnit.MINUTES);
    }


    /**
     * 通过实体类获得该类保存数据源id
     *
     * @param mysql 通过任意继承Jpa的Repository的接口参数
     * @return 返回加工后的key
     */
    private String getKey(T mysql) {
        String keyPrefix = getKeyPrefix(mysql.getClass());
        Field idField = getIdField(mysql.getClass());
        try {
            Object id = idField.get(mysql);

            // A null id value throws NullPointerException here. Returning null only happens on
            // IllegalAccessException, which saveById turns into IllegalArgumentException.
            return keyPrefix + ":" + id.toString();
        } catch (IllegalAccessException e) {
            log.error(e);
        }
        return null;
    }


    /**
     * 通过 泛型 T 的clazz.id得到redis的key
     *
     * @param clazz 实体类的类信息
     * @param id    实体类的 @Id字段的值
     * @return 如: Person:1
     */
    private String getKey(Class<T> clazz, K id) {
        // Must build the same "SimpleName:id" form as getKey(T), for example Person:1, or delete
        // and findByKey miss entries written by saveById.
        String keyPrefix = getKeyPrefix(clazz);
        return keyPrefix + ":" + id.toString();
    }


    /**
     * 获得key的规则 XXX:1
     *
     * @param clazz 通过Repository继承的接口获得类信息
     * @return 保存在redis中的key的prefix
     */
    private String getKeyPrefix(Class<?> clazz) {
        // The simple name drops the package, so same-named classes in different packages share one
        // key space.
        return clazz.getSimpleName();
    }


    /**
     * 通过mysql实体类泛型,得到其中包含有@Id的字段,通过反射可以得到其值(主键id)
     *
     * @see javax.persistence.Id
     * JPA装配注解
     */
    private Field getIdField(Class<?> clazz) {
        // getDeclaredFields covers only this class, so an @Id inherited from a superclass is not
        // found; the first annotated field wins.
        Field[] fields = clazz.getDeclaredFields();
        Field idField = null;
        for (Field field : fields) {
            Id annotation = field.getAnnotation(Id.class);
            if (annotation != null) {
                idField = field;
                break;
            }
        }
        if (ObjectUtils.isEmpty(idField)) {
            throw new IllegalArgumentException("没有含有Id注解的字段");
        }
        // Needed so private id fields can be read by reflection.
        idField.setAccessible(true);
        return idField;
    }

}
