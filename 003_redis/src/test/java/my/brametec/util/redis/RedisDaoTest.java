/*
 * Exercises RedisDao against a running Redis through StringRedisTemplate. It checks the stored
 * key, the JSON value, the expiry, lookup by id and deletion. Keys take the form simple class
 * name, colon, @Id value, so Ann is stored under Account:1.
 */
package my.brametec.util.redis;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import javax.persistence.Id;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;

@SpringBootTest
class RedisDaoTest {

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Account {
        @Id
        private Long id;
        private String name;
    }

    public static class Unkeyed {
        public String name = "none";
    }

    @Test
    void savesReadsBackAndDeletesById() {
        RedisDao<Account, Long> redisDao = new RedisDao<>(stringRedisTemplate);
        Account ann = new Account(1L, "Ann");
        Account bob = new Account(2L, "Bob");

        // The test expects 0 to give a 180-minute expiry and 5 to give 5 minutes; the 5-second
        // margin below allows for elapsed time.
        assertThat(redisDao.saveById(ann, 0)).isTrue();
        assertThat(redisDao.saveById(bob, 5)).isTrue();
        assertThat(stringRedisTemplate.opsForValue().get("Account:1")).isEqualTo("{\"id\":1,\"name\":\"Ann\"}");
        assertThat(stringRedisTemplate.getExpire("Account:1")).isBetween(180 * 60 - 5L, 180 * 60L);
        assertThat(stringRedisTemplate.getExpire("Account:2")).isBetween(5 * 60 - 5L, 5 * 60L);
        assertThat(redisDao.findByKey(Account.class, 1L)).isEqualTo(ann);
        assertThat(redisDao.findByKey(Account.class, 2L)).isEqualTo(bob);

        // Deleting one key must leave the other entity readable.
        assertThat(redisDao.delete(Account.class, 1L)).isTrue();
        assertThat(redisDao.findByKey(Account.class, 1L)).isNull();
        assertThat(redisDao.findByKey(Account.class, 2L)).isEqualTo(bob);
    }

    @Test
    void entityWithoutIdIsRefused() {
        RedisDao<Unkeyed, String> redisDao = new RedisDao<>(stringRedisTemplate);
        // Saving an entity without an @Id must fail with IllegalArgumentException.
        assertThatThrownBy(() -> redisDao.saveById(new Unkeyed(), 1)).isInstanceOf(IllegalArgumentException.class);
    }
}
