/*
 * Declares the rule configuration endpoints. A GET reads the items of one configuration. POST
 * endpoints find the best-matching configuration for a query, save configurations, save the items
 * of one configuration, and delete configurations by id list. Every method except configItems
 * returns MsResponse; configItems returns its subclass MsConfigItemQueryResponse.
 */
package com.calnelor.ant.coop.client.api;

import com.calnelor.ant.coop.client.model.MsConfigDeleteRequest;
import com.calnelor.ant.coop.client.model.MsConfigItemQueryResponse;
import com.calnelor.ant.coop.client.model.MsConfigItemsSaveRequest;
import com.calnelor.ant.coop.client.model.MsConfigQueryRequest;
import com.calnelor.ant.coop.client.model.MsConfigSaveRequest;
import com.calnelor.ant.coop.client.model.MsResponse;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;

/**
 * 规则配置接口
 */
public interface ConfigApi {

    @GetMapping("/configItems")
    MsConfigItemQueryResponse configItems(Long configId);

    @PostMapping("/optimalMatchConfig")
    MsResponse optimalMatchConfig(MsConfigQueryRequest configQueryRequest);

    @PostMapping("/saveConfig")
    MsResponse saveConfig(MsConfigSaveRequest configSaveRequest);

    @PostMapping("/saveConfigItems")
    MsResponse saveConfigItems(MsConfigItemsSaveRequest configItemsSaveRequest);

    @PostMapping("/deleteConfig")
    MsResponse deleteConfig(MsConfigDeleteRequest configDeleteRequest);
}
