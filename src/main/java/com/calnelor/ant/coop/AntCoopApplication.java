/*
 * Starts the Spring Boot application, scanning components under com.calnelor and registering
 * MyBatis mappers from the repository package.
 */
package com.calnelor.ant.coop;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication(scanBasePackages = "com.calnelor")
@MapperScan("com.calnelor.ant.coop.repository")
public class AntCoopApplication {

    public static void main(String[] args) {
        SpringApplication.run(AntCoopApplication.class, args);
    }
}
