/*
 * Empty Spring Boot entry point that lets the Redis tests obtain a StringRedisTemplate.
 */
package my.brametec;

import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class RedisTestApplication {
}
