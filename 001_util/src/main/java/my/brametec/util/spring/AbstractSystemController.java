package my.brametec.util.spring;

/**
 * @Description 控制器层父类
 */
public abstract class AbstractSystemController extends AbstractSystem {
}
