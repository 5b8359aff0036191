/*
 * Makes Spring Boot's Jackson ObjectMapper read and write dates in the JVM default time zone,
 * which is taken once when the mapper is built.
 */
package com.jalvadex.framework.config;

import java.util.TimeZone;

import org.springframework.boot.autoconfigure.jackson.Jackson2ObjectMapperBuilderCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * JSON 日期按本机时区读写，与路径参数的日期解析和数据库一致
 */
@Configuration
public class JacksonConfig
{
    @Bean
    public Jackson2ObjectMapperBuilderCustomizer localTimeZone()
    {
        return builder -> builder.timeZone(TimeZone.getDefault());
    }
}
