/*
 * Builds the application's connection pools from DynamicDataSourceProperties and wires JDBC,
 * MyBatis and JPA on top of them. master() and getSlaves() create pools: a configured Druid pool
 * when the type is DruidDataSource, otherwise one from Spring's DataSourceBuilder. dataSource()
 * puts them in a DynamicDataSource under the keys "master", "slave0", "slave1" and so on, and
 * records those keys in DataSourcePolling.DATASOURCES. The transaction managers and the MyBatis
 * factory take the injected DataSource, which resolves to the @Primary DynamicDataSource.
 * entityManagerFactory() and transactionManager() call other @Bean methods directly, so they rely
 * on @Configuration interception to get the existing beans.
 */
package my.brametec.util.dynamic.datatsource;

import cn.hutool.core.lang.caller.CallerUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import com.alibaba.druid.pool.DruidDataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import lombok.Data;

import my.brametec.util.dynamic.datatsource.properties.Datasource;
import my.brametec.util.dynamic.datatsource.properties.DynamicDataSourceProperties;
import my.brametec.util.dynamic.datatsource.route.DataSourcePolling;
import my.brametec.util.dynamic.datatsource.route.DynamicDataSource;
import my.brametec.util.log.PlusLogFactoryHutool;

import org.apache.ibatis.session.SqlSessionFactory;
import org.hibernate.jpa.HibernatePersistenceProvider;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.JpaVendorAdapter;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.Database;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.transaction.PlatformTransactionManager;

@Configuration
@Data
public class DynamicDataSourceConfig {

    /**
     * Setting PlusLogFactoryHutool as Hutool's current log factory happens when the class loads,
     * and it affects all later Hutool loggers, not just this one.
     */
    private static final Log log = LogFactory.setCurrentLogFactory(new PlusLogFactoryHutool()).getLog(CallerUtil.getCaller().getName());


    private DynamicDataSourceProperties dynamicDataSourceProperties;

    /**
     * Holds the built pools in build order: master at index 0, then each slave in the order it was
     * configured.
     */
    private List<DataSource> dataSourceList = new ArrayList<>();

    public DynamicDataSourceConfig(@Autowired DynamicDataSourceProperties dynamicDataSourceProperties) {
        this.dynamicDataSourceProperties = dynamicDataSourceProperties;
    }

    /**
     * 获取主数据源配置，初始化
     * 这里可以判断一下数据源master的链接driver连接的类
     *
     * @return master 数据源配置
     */
    @Bean
    public DataSource master() throws ClassNotFoundException {

        Datasource master = dynamicDataSourceProperties.getMaster();


        // A null master stops startup with an exception, because no routing target can be built
        // without it.
        if (ObjectUtil.isEmpty(master)) {
            throw new IllegalArgumentException("master没有配置");
        }
        DataSource result = null;
        // 获取数据源构建类
        DataSourceBuilder<?> dataSourceBuilder = DataSourceBuilder.create();
        // The type must be the fully qualified name of a DataSource class. An unknown name makes
        // Class.forName throw ClassNotFoundException, which this method does not catch, so the
        // error propagates.
        String type = dynamicDataSourceProperties.getType();

        // 这里由于泛型擦除，不能用.class
        Class<DataSource> typeClass = (Class<DataSource>) Class.forName(type);
        dataSourceBuilder.type(typeClass);


        // Gives back a ready Druid pool for the Druid type and null for any other type, so the
        // generic builder below runs only in the second case.
        result = druidAdapter(master, result, typeClass);

        if (ObjectUtil.isEmpty(result)) {
            dataSourceBuilder.driverClassName(master.getDriverClass());
            dataSourceBuilder.url(master.getUrl());
            dataSourceBuilder.username(master.getUsername());
            dataSourceBuilder.password(master.getPassword());
            result = dataSourceBuilder.build();
        }

        // 主数据源的列表放在第一个位置
        dataSourceList.add(0, result);
        return result;
    }



    @Bean
    @Primary
    public DynamicDataSource dataSource() throws ClassNotFoundException {

        // Maps each routing key to its pool and is handed to DynamicDataSource as its target set.
        Map<Object, Object> targetDataSources = new HashMap<>();
        DataSource master = master();
        //第一个为默认数据源
        targetDataSources.put("master", master);
        // getSlaves appends "slave0", "slave1"… to DATASOURCES first, and "master" is then
        // inserted at index 0. With two slaves the list ends as master, slave0, slave1.
        getSlaves(targetDataSources);
        // 默认加入
        DataSourcePolling.DATASOURCES.add(0, "master");

        // The master is passed separately as the default target as well as being stored under
        // "master".
        return new DynamicDataSource(master, targetDataSources);
    }


    @Bean(name = "dataSourceTransactionManager")
    @ConditionalOnClass(DataSourceTransactionManager.class)
    public DataSourceTransactionManager dataSourceTransactionManager(DataSource dataSource) {
        // The DataSource parameter matches both master and the DynamicDataSource, and @Primary
        // picks the dynamic one, so JDBC transactions follow the current routing.
        return new DataSourceTransactionManager(dataSource);
    }

    @Bean(name = "sqlSessionFactory")
    @ConditionalOnClass({SqlSessionFactory.class, SqlSessionFactoryBean.class})
    public SqlSessionFactory sqlSessionFactory(DataSource dataSource) throws Exception {
        SqlSessionFactoryBean bean = new SqlSessionFactoryBean();
        bean.setDataSource(dataSource);
        // 未配置时默认在my.suveng下查找mapper
        String mapperLocation = dynamicDataSourceProperties.getMapperLocation();
        // A blank mapperLocation falls back to scanning XML mappers under my/brametec on the
        // classpath.
        if (StrUtil.isBlank(mapperLocation)) {
            mapperLocation = "my/brametec/**/*.xml";
        }
        bean.setMapperLocations(new PathMatchingResourcePatternResolver().getResources("classpath:" + mapperLocation));
        // The MyBatis config file is optional and is set only when the property is non-blank.
        if (StrUtil.isNotBlank(dynamicDataSourceProperties.getMapperConfigLoaction()))
            // 设置自定义配置文件
            bean.setConfigLocation(new PathMatchingResourcePatternResolver().getResource("classpath:" + dynamicDataSourceProperties.getMapperConfigLoaction()));
        // getObject builds the SqlSessionFactory from the data source, mappers and optional config
        // set above.
        return bean.getObject();
    }

    /**
     * 配置事务管理器,使用Spring JpaTransactionManager
     */
    @Primary
    @Bean("transactionManager")
    public PlatformTransactionManager transactionManager(DataSource dataSource) throws ClassNotFoundException {

        JpaTransactionManager jpaTransactionManager = new JpaTransactionManager();
        // dataSource由spring注入
        jpaTransactionManager.setDataSource(dataSource);
        // Reuses the entity manager factory built on the dynamic data source, so JPA and plain
        // JDBC work on that data source share one transaction.
        jpaTransactionManager.setEntityManagerFactory(this.entityManagerFactory().getObject());
        return jpaTransactionManager;
    }

    /**
     * 主要为了配置显示sql,不配置没有实体类的实时sql语句
     */
    @Bean
    @ConditionalOnClass({JpaVendorAdapter.class, HibernateJpaVendorAdapter.class})
    public JpaVendorAdapter jpaVendorAdapter() {
        HibernateJpaVendorAdapter adapter = new HibernateJpaVendorAdapter();
        // Sets MySQL as the database, logs each SQL statement, and turns DDL generation on, which
        // lets Hibernate update the schema from the entities at startup.
        adapter.setShowSql(true);
        adapter.setDatabase(Database.MYSQL);
        adapter.setGenerateDdl(true);
        return adapter;
    }

    @Bean(name = "entityManagerFactory")
    @ConditionalOnClass(LocalContainerEntityManagerFactoryBean.class)
    public LocalContainerEntityManagerFactoryBean entityManagerFactory() throws ClassNotFoundException {
        LocalContainerEntityManagerFactoryBean entityManager = new LocalContainerEntityManagerFactoryBean();

        // 设置数据源
        entityManager.setDataSource(this.dataSource());
        entityManager.setJpaVendorAdapter(jpaVendorAdapter());
        // 需要扫描的实体类包路径
        String jpaPackagesToScan = dynamicDataSourceProperties.getJpaPackagesToScan();
        // With no package configured, entities are scanned under my.brametec.
        if (StrUtil.isBlank(jpaPackagesToScan)) {
            jpaPackagesToScan = "my.brametec";
        }
        entityManager.setPackagesToScan(jpaPackagesToScan);
        // hibernate方式
        entityManager.setPersistenceProviderClass(HibernatePersistenceProvider.class);
        return entityManager;


    }


    /**
     * 针对druid连接池的adapter，类型不是druid时原样返回result
     */
    private DataSource druidAdapter(Datasource master, DataSource result, Class<DataSource> typeClass) {

        // The class must equal DruidDataSource exactly, so a subclass of it goes through the
        // generic builder instead.
        if (typeClass.equals(DruidDataSource.class)) {
            DruidDataSource druidDataSource = new DruidDataSource();
            druidDataSource.setUrl(master.getUrl());
            druidDataSource.setUsername(master.getUsername());
            druidDataSource.setPassword(master.getPassword());
            druidDataSource.setDriverClassName(master.getDriverClass());
            // Each idle connection is checked with "select 1" before reuse.
            druidDataSource.setTestWhileIdle(true);
            druidDataSource.setValidationQuery("select 1");
            result = druidDataSource;
        }

        // For any other type the caller's result comes back unchanged, and both callers pass null.
        return result;
    }

    /**
     * 获取从数据源配置，如果没配置就不获取
     *
     * @param targetDataSources 目标数据源val
     */
    private void getSlaves(Map<Object, Object> targetDataSources) {
        Datasource[] slaves = dynamicDataSourceProperties.getSlaves();
        // Without slaves, routing has only "master" as its target.
        if (ArrayUtil.isEmpty(slaves)) {
            return;
        }

        // 获取数据源构建类
        DataSourceBuilder<?> dataSourceBuilder = DataSourceBuilder.create();
        for (int i = 0; i < slaves.length; i++) {
            String type = dynamicDataSourceProperties.getType();
            DataSource result = null;
            try {
                // 这里由于泛型擦除，不能用.class
                Class<DataSource> typeClass = (Class<DataSource>) Class.forName(type);
                result = druidAdapter(slaves[i], result, typeClass);
                if (ObjectUtil.isEmpty(result)) {
                    dataSourceBuilder.type(typeClass);
                    dataSourceBuilder.url(slaves[i].getUrl());
                    dataSourceBuilder.username(slaves[i].getUsername());
                    dataSourceBuilder.password(slaves[i].getPassword());
                    result = dataSourceBuilder.build();
                }

            } catch (ClassNotFoundException e) {
                log.error("构建数据源配置失败,检查配置的type");
                return;
            }
            // The key comes from the array index: the third slave (i = 2) becomes "slave2". The
            // same key goes into the routing map and into DATASOURCES, so the two stay in step.
            String key = "slave" + i;
            targetDataSources.put(key, result);
            DataSourcePolling.DATASOURCES.add(key);
            dataSourceList.add(result);
        }
    }

}
