/*
 * Binds settings under the dynamic prefix into one bean: a master data source, an array of slave
 * data sources, and JPA scan and mapper location strings, with accessors from Lombok.
 */
package my.brametec.util.dynamic.datatsource.properties;

import java.util.Arrays;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.NestedConfigurationProperty;
import org.springframework.context.annotation.Configuration;

/**
 * 动态数据源的配置属性
 */
@Configuration
@ConfigurationProperties(prefix = "dynamic")
@Data
public class DynamicDataSourceProperties {

    private String type;

    private String jpaPackagesToScan;

    private String mapperLocation;

    private String mapperConfigLoaction;

    @NestedConfigurationProperty
    private Datasource master;

    /**
     * Stays null when no slave entries are configured.
     */
    @NestedConfigurationProperty
    private Datasource[] slaves;

}
