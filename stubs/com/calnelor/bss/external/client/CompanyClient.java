// 替身（stub）：BSS 公司服务的客户端。不连远程服务，按税号查 classpath 下 companies.json 中登记的公司。
package com.calnelor.bss.external.client;

import com.alibaba.fastjson.JSON;
import com.calnelor.bss.external.client.model.CompanyModel;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Component;

@Component
public class CompanyClient {

    private final List<CompanyModel> companies;

    public CompanyClient() throws IOException {
        try (InputStream in = new ClassPathResource("companies.json").getInputStream()) {
            companies = JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8), CompanyModel.class);
        }
    }

    /**
     * @return 该税号登记的公司，没有则为 null
     */
    public CompanyModel getCompanyByTaxNo(String taxNo) {
        return companies.stream().filter(c -> c.getTaxNo().equals(taxNo)).findFirst().orElse(null);
    }
}
