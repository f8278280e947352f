package my.brametec.util.spring;

/**
 * @Description 业务逻辑层父类
 */
public abstract class AbstractSystemService extends AbstractSystem {
}
