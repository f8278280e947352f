/*
 * Routing data source that chooses a target key each time a connection is requested, with the
 * master as the default target.
 */
package my.brametec.util.dynamic.datatsource.route;

import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * description: <p> 动态数据源：配置了从数据源时轮询从数据源，否则使用主数据源 </p>
 */
public class DynamicDataSource extends AbstractRoutingDataSource {

    public DynamicDataSource(DataSource master, Map<Object, Object> targetDataSources) {
        setDefaultTargetDataSource(master);
        setTargetDataSources(targetDataSources);
    }

    @Override
    protected Object determineCurrentLookupKey() {
        // With one or no polling entry the key is "master". With two or more,
        // DataSourcePolling.autoPolling supplies the key.
        return DataSourcePolling.DATASOURCES.size() > 1 ? DataSourcePolling.autoPolling() : "master";
    }
}
