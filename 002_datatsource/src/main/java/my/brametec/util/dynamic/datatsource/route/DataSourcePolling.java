/*
 * Picks a data source name round-robin from a shared static list, skipping index 0, using a static
 * counter reset to 1 once it passes MAX.
 */
package my.brametec.util.dynamic.datatsource.route;

import java.util.ArrayList;
import java.util.List;

/**
 * description: <p> 动态数据源轮询负载均衡 </p>
 */
public class DataSourcePolling {

    public static final List<String> DATASOURCES = new ArrayList<>(2);
    /**
     * 轮询计数
     */
    private static int incr = 0;
    /**
     * 计数上限，超过后重置
     */
    private static final int MAX = 2147483;

    /**
     * 轮询选取数据源：跳过下标0，在其余数据源之间依次轮转。
     * @return 数据源名
     */
    public static String autoPolling() {
        reset();
        incr ++;
        // With three names, incr 1, 2, 3 gives indexes 2, 1, 2; a list of one name divides by
        // zero.
        int i = incr % (DATASOURCES.size() - 1) + 1;
        return DATASOURCES.get(i);
    }

    private static void reset() {
        if(incr > MAX)
            incr = 1;
    }
}
