/*
 * Starts a non-web context for each test with a chosen profile, then asks the database for its
 * name to see which physical data source the routing bean hands out. The hikari profile configures
 * only a master, which must serve both JPA and MyBatis. The druid profile adds two slaves, which
 * must alternate and never reach the master. Starting with no profile must fail.
 * DataSourcePolling's static list outlives each context.
 */
package my.brametec.util.dynamic.datatsource;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.alibaba.druid.pool.DruidDataSource;
import com.zaxxer.hikari.HikariDataSource;

import java.util.Arrays;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import my.brametec.DataSourceTestApplication;
import my.brametec.demo.Note;
import my.brametec.util.dynamic.datatsource.route.DataSourcePolling;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.jpa.JpaTransactionManager;

class DynamicDataSourceConfigTest {

    @BeforeEach
    void clearPolling() {
        // Without this, slaves registered by an earlier context would stay in the static list and
        // change routing for the next one.
        DataSourcePolling.DATASOURCES.clear();
    }

    private ConfigurableApplicationContext start(String... profiles) {
        // Each call builds a fresh context, which callers close with try-with-resources.
        return new SpringApplicationBuilder(DataSourceTestApplication.class).web(WebApplicationType.NONE).profiles(profiles).run();
    }

    private String database(ConfigurableApplicationContext context) {
        // JdbcTemplate borrows a connection for each query, so each call causes one routing
        // decision.
        return new JdbcTemplate(context.getBean(DataSource.class)).queryForObject("select database()", String.class);
    }

    @Test
    void masterOnlyServesJpaAndMybatis() {
        try (ConfigurableApplicationContext context = start("hikari")) {
            assertThat(context.getBean("master")).isInstanceOf(HikariDataSource.class);
            assertThat(context.getBean("transactionManager")).isInstanceOf(JpaTransactionManager.class);
            assertThat(database(context)).isEqualTo("dynamic_master");

            EntityManager entityManager = context.getBean(EntityManagerFactory.class).createEntityManager();
            Note note = new Note();
            note.setTitle("hello");
            entityManager.getTransaction().begin();
            entityManager.persist(note);
            entityManager.getTransaction().commit();
            // Clearing the persistence context forces find to read the row back from the database
            // instead of returning the cached instance.
            entityManager.clear();
            assertThat(entityManager.find(Note.class, note.getId()).getTitle()).isEqualTo("hello");
            entityManager.close();

            SqlSessionFactory sqlSessionFactory = context.getBean(SqlSessionFactory.class);
            // Column names with underscores must map to camel-case properties.
            assertThat(sqlSessionFactory.getConfiguration().isMapUnderscoreToCamelCase()).isTrue();
            try (SqlSession session = sqlSessionFactory.openSession()) {
                // Reads the row that JPA just committed, showing that both frameworks share the
                // master.
                assertThat(session.<String>selectOne("my.brametec.demo.NoteMapper.findTitle", note.getId())).isEqualTo("hello");
            }
        }
    }

    @Test
    void slavesAreTakenInTurnNeverTheMaster() {
        try (ConfigurableApplicationContext context = start("druid")) {
            assertThat(context.getBean("master")).isInstanceOf(DruidDataSource.class);
            String first = database(context);
            String second = database(context);
            assertThat(Arrays.asList(first, second)).containsExactlyInAnyOrder("dynamic_slave0", "dynamic_slave1");
            // A third call returns to the first slave, confirming strict alternation.
            assertThat(database(context)).isEqualTo(first);
        }
    }

    @Test
    void noMasterFailsTheStart() {
        // With no profile the master is not configured, and startup must abort with this root
        // cause.
        assertThatThrownBy(() -> start()).hasRootCauseMessage("master没有配置");
    }
}
