/*
 * Lets the application be deployed as a WAR in an external servlet container by registering the
 * main application class as the configuration source.
 */
package com.jalvadex;

import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;

/**
 * web容器中进行部署
 * 
 */
public class AuboServletInitializer extends SpringBootServletInitializer
{
    @Override
    protected SpringApplicationBuilder configure(SpringApplicationBuilder application)
    {
        return application.sources(AuboApplication.class);
    }
}
