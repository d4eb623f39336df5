/*
 * Looks up company data by tax number through CompanyClient and logs each lookup. The lookup
 * either returns a company or throws an unchecked exception.
 */
package com.calnelor.ant.coop.service;

import com.calnelor.bss.external.client.CompanyClient;
import com.calnelor.bss.external.client.model.CompanyModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 外部服务调用
 */
@Service
public class ExternalApiService {

    private Logger logger = LoggerFactory.getLogger(ExternalApiService.class);

    @Autowired
    CompanyClient companyClient;

    /**
     * 根据税号查询公司信息
     */
    public CompanyModel getCompanyInfoByTaxNo(String taxNo) {
        logger.info("根据税号查询公司信息, taxNo:{}", taxNo);
        CompanyModel companyModel = companyClient.getCompanyByTaxNo(taxNo);
        // A null result is turned into a RuntimeException whose message names the tax number, so
        // callers never receive null.
        if (companyModel == null) {
            throw new RuntimeException("税号【" + taxNo + "】未查询到公司信息");
        }
        return companyModel;
    }
}
