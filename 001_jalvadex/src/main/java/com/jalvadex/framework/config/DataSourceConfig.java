/*
 * Creates the application's one Hikari connection pool from the spring.datasource settings, and
 * scans com.jalvadex.system.mapper for MyBatis mapper interfaces that run on that pool.
 */
package com.jalvadex.framework.config;

import com.zaxxer.hikari.HikariDataSource;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 数据源配置（代替被排除的 DataSourceAutoConfiguration）
 * 所有表都在 spring.datasource 指向的同一个库中，@DataSource(SLAVE) 不切换数据源
 */
@Configuration
@EnableConfigurationProperties(DataSourceProperties.class)
@MapperScan("com.jalvadex.system.mapper")
public class DataSourceConfig
{
    @Bean
    @ConfigurationProperties("spring.datasource.hikari")
    public HikariDataSource dataSource(DataSourceProperties properties)
    {
        return properties.initializeDataSourceBuilder().type(HikariDataSource.class).build();
    }
}
