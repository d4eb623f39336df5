/*
 * Reads rule configurations with MyBatis example criteria. getOptimalMatchConfig filters the
 * candidates, picks the one with the most specific match fields, and returns it in an MsResponse
 * with its items. It loads those items through queryConfigItemList, which turns item rows into
 * beans with their JSON array values parsed. Empty strings in a rule's match fields act as
 * wildcards.
 */
package com.calnelor.ant.coop.service.config;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.calnelor.ant.coop.client.model.MsConfigBean;
import com.calnelor.ant.coop.client.model.MsConfigItemBean;
import com.calnelor.ant.coop.client.model.MsConfigQueryRequest;
import com.calnelor.ant.coop.client.model.MsResponse;
import com.calnelor.ant.coop.common.enums.ConfigBusiBillTypeEnum;
import com.calnelor.ant.coop.common.utils.BeanUtils;
import com.calnelor.ant.coop.common.utils.CommonTools;
import com.calnelor.ant.coop.repository.dao.AntConfigDao;
import com.calnelor.ant.coop.repository.dao.AntConfigItemDao;
import com.calnelor.ant.coop.repository.model.AntConfigEntity;
import com.calnelor.ant.coop.repository.model.AntConfigExample;
import com.calnelor.ant.coop.repository.model.AntConfigItemExample;
import com.calnelor.xplatframework.model.Response;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 规则配置查询.
 */
@Service
public class ConfigQueryService {

    private final static Logger logger = LoggerFactory.getLogger(ConfigQueryService.class);

    @Autowired
    AntConfigDao antConfigDao;
    @Autowired
    AntConfigItemDao antConfigItemDao;

    /**
     * 查询规则的配置项.
     */
    public List<MsConfigItemBean> queryConfigItemList(Long configId) {
        AntConfigItemExample example = new AntConfigItemExample();
        example.createCriteria().andConfigIdEqualTo(configId);
        return antConfigItemDao.selectByExample(example).stream().map(entity -> {
            MsConfigItemBean itemBean = new MsConfigItemBean();
            BeanUtils.copyProperties(entity, itemBean);
            // The entity holds the value as JSON array text rather than a list, so it is parsed
            // after the copy; ["8","100"] becomes a two-element list.
            itemBean.setConfigItemValue(JSON.parseArray(entity.getConfigItemValue(), String.class));
            return itemBean;
        }).collect(Collectors.toList());
    }

    /**
     * 最优匹配规则：销方税号、购方税号、单据类型 各自与请求相同或为空（任意），取指定项最多的一条.
     */
    public MsResponse getOptimalMatchConfig(MsConfigQueryRequest request) {
        AntConfigExample example = new AntConfigExample();
        // Type, status and ownership must equal the request. Seller tax number, purchaser tax
        // number and bill type may each equal the request value or be the empty-string wildcard.
        AntConfigExample.Criteria criteria = example.createCriteria()
                .andConfigTypeEqualTo(request.getConfigType())
                .andStatusEqualTo(request.getStatus())
                .andBusinessBillTypeEqualTo(request.getBusinessBillType())
                .andSellerTaxNoIn(sameOrAny(request.getSellerTaxNo()))
                .andPurchaserTaxNoIn(sameOrAny(request.getPurchaserTaxNo()))
                .andSalesbillTypeIn(sameOrAny(request.getSalesbillType()));
        // An empty invoice type list adds no filter, so every invoice type qualifies.
        if (!CommonTools.isEmpty(request.getInvoiceType())) {
            criteria.andInvoiceTypeIn(request.getInvoiceType());
        }
        // AR requests filter on the seller tenant and all other requests on the purchaser tenant;
        // a null tenant id is compared as 0.
        if (ConfigBusiBillTypeEnum.AR.getBusiBillType().equals(request.getBusinessBillType())) {
            criteria.andSellerTenantIdEqualTo(request.getSellerTenantId() == null ? 0L : request.getSellerTenantId());
        } else {
            criteria.andPurchaserTenantIdEqualTo(request.getPurchaserTenantId() == null ? 0L : request.getPurchaserTenantId());
        }

        // Each candidate is scored by how many of its three match fields are non-empty, and the
        // highest wins; on ties, max keeps the first row returned. Example: rule A sets only the
        // seller (score 1) and rule B sets the seller and bill type (score 2), so B wins.
        AntConfigEntity best = antConfigDao.selectByExample(example).stream()
                .max(Comparator.comparingLong(c -> Stream.of(c.getSellerTaxNo(), c.getPurchaserTaxNo(), c.getSalesbillType())
                        .filter(value -> !value.isEmpty()).count()))
                .orElse(null);
        logger.info("最优匹配规则:{}", best == null ? null : best.getId());

        MsResponse response = new MsResponse();
        // When no rule matches, a failure response with no result is returned.
        if (best == null) {
            response.setCode(Response.Fail);
            response.setMessage("未匹配到规则配置");
            return response;
        }
        MsConfigBean configBean = new MsConfigBean();
        BeanUtils.copyProperties(best, configBean);
        configBean.setItemList(queryConfigItemList(best.getId()));
        response.setCode(Response.OK);
        response.setResult(configBean);
        return response;
    }

    private List<String> sameOrAny(String value) {
        // A blank request value matches only wildcard rules; "S1" matches rules holding "S1" or
        // the empty string.
        return CommonTools.isEmpty(value) ? Lists.newArrayList("") : Lists.newArrayList("", value);
    }
}
