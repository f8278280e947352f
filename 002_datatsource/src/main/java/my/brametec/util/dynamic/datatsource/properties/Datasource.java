/*
 * Plain holder of one data source's JDBC connection settings.
 */
package my.brametec.util.dynamic.datatsource.properties;

import lombok.Data;

/**
 * 单个数据源的连接配置
 */
@Data
public class Datasource {

    private String url;

    private String username;

    private String password;

    private String driverClass;

}
