/*
 * Serves rule-configuration endpoints: reading a config's items, finding the best-matching config,
 * saving a config, saving config items and deleting a config. Reads go to ConfigQueryService. Each
 * write first rejects a request whose userId is null or not positive. It then calls
 * ConfigOperateService inside a try block, which turns any exception from the service into a
 * failure response carrying the exception message. So for those calls the caller gets an
 * MsResponse rather than a propagated error.
 */
package com.calnelor.ant.coop.controller.config;

import com.calnelor.ant.coop.client.annotation.MSApiV1Coop;
import com.calnelor.ant.coop.client.api.ConfigApi;
import com.calnelor.ant.coop.client.enums.ConfigTypeEnum;
import com.calnelor.ant.coop.client.model.MsConfigDeleteRequest;
import com.calnelor.ant.coop.client.model.MsConfigItemBean;
import com.calnelor.ant.coop.client.model.MsConfigItemQueryResponse;
import com.calnelor.ant.coop.client.model.MsConfigItemsSaveRequest;
import com.calnelor.ant.coop.client.model.MsConfigQueryRequest;
import com.calnelor.ant.coop.client.model.MsConfigSaveRequest;
import com.calnelor.ant.coop.client.model.MsResponse;
import com.calnelor.ant.coop.common.enums.ConfigStatusEnum;
import com.calnelor.ant.coop.common.utils.JsonUtils;
import com.calnelor.ant.coop.service.config.ConfigOperateService;
import com.calnelor.ant.coop.service.config.ConfigQueryService;
import com.calnelor.xplatframework.controller.BaseController;
import com.calnelor.xplatframework.model.Response;

import io.swagger.annotations.ApiParam;

import java.util.List;

import javax.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

@MSApiV1Coop
public class ConfigController extends BaseController implements ConfigApi {

    private final static Logger logger = LoggerFactory.getLogger(ConfigController.class);
    @Autowired
    private ConfigQueryService configQueryService;
    @Autowired
    private ConfigOperateService configOperateService;


    /**
     * Reports OK whatever the service returns, including an empty list. The whole item list is
     * serialized into the log line, so a config with many items gives a long log entry.
     */
    @Override
    public MsConfigItemQueryResponse configItems(@NotNull @ApiParam(value = "规则配置ID", required = true) @RequestParam(value = "configId", required = true) Long configId) {

        List<MsConfigItemBean> result = configQueryService.queryConfigItemList(configId);

        logger.info("ConfigController-------configId:{}-List<MsConfigItemBean>:{}", configId, JsonUtils.writeObjectToFastJson(result));
        MsConfigItemQueryResponse msConfigItemResponse = new MsConfigItemQueryResponse();
        msConfigItemResponse.setCode(Response.OK);
        msConfigItemResponse.setResult(result);
        return msConfigItemResponse;
    }

    /**
     * Goes ahead only when configType maps to a known ConfigTypeEnum whose type number is not 0.
     * Otherwise it returns a failure saying the config type is wrong, without querying anything.
     */
    @Override
    public MsResponse optimalMatchConfig(@ApiParam(value = "configQueryRequest", required = true) @RequestBody MsConfigQueryRequest configQueryRequest) {

        MsResponse msResponse = new MsResponse();

        logger.info("coop getOptimalMatchConfig invoiceTypeList====>{}", configQueryRequest.getInvoiceType());
        ConfigTypeEnum configTypeEnum = ConfigTypeEnum.getConfigTypeByValue(configQueryRequest.getConfigType());

        // A type number of 0 is handled the same as an unknown type. For example, a configType
        // that maps to an enum with getConfigType() of 0 takes the else branch.
        if (null != configTypeEnum && configTypeEnum.getConfigType() != 0) {
            // Overwrites any status the caller sent, so the lookup runs with the NORMAL status.
            configQueryRequest.setStatus(ConfigStatusEnum.NORMAL.getStatus());
            msResponse = configQueryService.getOptimalMatchConfig(configQueryRequest);
            logger.info("coop SplitConfigController--getOptimalMatchConfig--response:{}", JsonUtils.writeObjectToFastJson(msResponse));
            return msResponse;
        } else {
            msResponse.setCode(Response.Fail);
            msResponse.setMessage("协同规则配置类型有误");
            return msResponse;
        }
    }


    @Override
    public MsResponse saveConfig(@ApiParam(value = "configSaveRequest", required = true) @RequestBody MsConfigSaveRequest configSaveRequest) {

        MsResponse msResponse = new MsResponse();
        // A null or non-positive user id, such as 0 or -1, is rejected before the service is
        // called.
        if (configSaveRequest.getUserId() == null || configSaveRequest.getUserId() <= 0) {
            msResponse.setCode(Response.Fail);
            msResponse.setMessage("规则保存用户不能为空");
            return msResponse;
        }

        // When the service throws, msResponse is still the new object created above. Only the Fail
        // code and the exception message are set on it; nothing from a partial service result is
        // returned.
        try {
            msResponse = configOperateService.saveConfig(configSaveRequest);
            logger.info("saveConfigRule response====>{}", JsonUtils.writeObjectToFastJson(msResponse));
        } catch (Exception e) {
            msResponse.setCode(Response.Fail);
            msResponse.setMessage(e.getMessage());
            logger.error("saveConfigRule  error!", e);
        }

        return msResponse;
    }

    /**
     * The same user-id check as saveConfig applies. After that, the save is passed to
     * addConfigItem with null as the second argument.
     */
    @Override
    public MsResponse saveConfigItems(@ApiParam(value = "configItemsSaveRequest", required = true) @RequestBody MsConfigItemsSaveRequest configItemsSaveRequest) {

        MsResponse msResponse = new MsResponse();
        if (configItemsSaveRequest.getUserId() == null || configItemsSaveRequest.getUserId() <= 0) {
            msResponse.setCode(Response.Fail);
            msResponse.setMessage("规则保存用户不能为空");
            return msResponse;
        }

        try {
            configOperateService.addConfigItem(configItemsSaveRequest, null);
            // OK is set only because the call returned without throwing. Nothing returned by
            // addConfigItem is used, and no message is set on success.
            msResponse.setCode(Response.OK);

        } catch (Exception e) {
            msResponse.setCode(Response.Fail);
            msResponse.setMessage(e.getMessage());
            logger.info("saveConfigItems  error", e);
        }

        return msResponse;
    }

    /**
     * Applies the same user-id check as the save endpoints. It returns OK with the message 成功 when
     * deleteConfig completes, and Fail with the exception message when it throws.
     */
    @Override
    public MsResponse deleteConfig(@ApiParam(value = "configDeleteRequest", required = true) @RequestBody MsConfigDeleteRequest configDeleteRequest) {
        MsResponse msResponse = new MsResponse();
        if (configDeleteRequest.getUserId() == null || configDeleteRequest.getUserId() <= 0) {
            msResponse.setCode(Response.Fail);
            msResponse.setMessage("规则删除用户不能为空");
            return msResponse;
        }

        try {
            configOperateService.deleteConfig(configDeleteRequest);
            msResponse.setCode(Response.OK);
            msResponse.setMessage("成功");

        } catch (Exception e) {
            msResponse.setCode(Response.Fail);
            msResponse.setMessage(e.getMessage());
            e.printStackTrace();
        }

        return msResponse;
    }
}
