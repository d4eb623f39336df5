/*
 * Saves, validates and soft-deletes rule configurations and their item rows through two DAOs
 * inside Spring transactions. saveConfig is the entry path. It checks the first bean's bill
 * ownership, creator role and kind, then stamps the caller's tenant on the seller or purchaser
 * side. Next it fills both sides from an external company lookup by tax number, rejects duplicates
 * of new rules and validates split-rule row limits. Finally it inserts or updates the config row
 * and replaces its items, with new ids for both tables taken from the shared IDGenerator.
 * deleteConfig marks rules deleted by status instead of removing rows.
 */
package com.calnelor.ant.coop.service.config;

import com.alibaba.fastjson.JSON;
import com.calnelor.ant.coop.client.enums.ConfigTypeEnum;
import com.calnelor.ant.coop.client.enums.InvoiceType;
import com.calnelor.ant.coop.client.enums.SalesListPrintEnum;
import com.calnelor.ant.coop.client.model.MsConfigBean;
import com.calnelor.ant.coop.client.model.MsConfigDeleteRequest;
import com.calnelor.ant.coop.client.model.MsConfigItemBean;
import com.calnelor.ant.coop.client.model.MsConfigItemsSaveRequest;
import com.calnelor.ant.coop.client.model.MsConfigSaveRequest;
import com.calnelor.ant.coop.client.model.MsResponse;
import com.calnelor.ant.coop.client.parse.bean.InvoiceSplitrRuleDTO;
import com.calnelor.ant.coop.client.parse.impl.InvoiceSplitParser;
import com.calnelor.ant.coop.common.enums.ConfigBusiBillTypeEnum;
import com.calnelor.ant.coop.common.enums.ConfigCreateRoleEnum;
import com.calnelor.ant.coop.common.enums.ConfigKindEnum;
import com.calnelor.ant.coop.common.enums.ConfigStatusEnum;
import com.calnelor.ant.coop.common.exception.ConfigCreateException;
import com.calnelor.ant.coop.common.exception.ConfigExsitException;
import com.calnelor.ant.coop.common.exception.ConfigNameRepeatException;
import com.calnelor.ant.coop.common.exception.InvoiceFaceConfigRepeatException;
import com.calnelor.ant.coop.common.exception.InvoiceSplitConfigException;
import com.calnelor.ant.coop.common.utils.BeanUtils;
import com.calnelor.ant.coop.common.utils.CommonTools;
import com.calnelor.ant.coop.common.utils.JsonUtils;
import com.calnelor.ant.coop.repository.dao.AntConfigDao;
import com.calnelor.ant.coop.repository.dao.AntConfigItemDao;
import com.calnelor.ant.coop.repository.model.AntConfigEntity;
import com.calnelor.ant.coop.repository.model.AntConfigExample;
import com.calnelor.ant.coop.repository.model.AntConfigItemEntity;
import com.calnelor.ant.coop.repository.model.AntConfigItemExample;
import com.calnelor.ant.coop.service.ExternalApiService;
import com.calnelor.bss.external.client.model.CompanyModel;
import com.calnelor.phoenix.generator.IDGenerator;
import com.calnelor.xplatframework.model.Response;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * 规则配置相关操作.
 *
 * @Classname ConfigOperateService
 */
@Service
public class ConfigOperateService {


    private final static Logger logger = LoggerFactory.getLogger(ConfigOperateService.class);

    /**
     * Primary keys for new config and item rows come from here, not from the database.
     */
    @Autowired
    IDGenerator idGenerator;
    @Autowired
    AntConfigDao antConfigDao;
    @Autowired
    AntConfigItemDao antConfigItemDao;

    /**
     * Company lookups by tax number feed both the seller/purchaser fields and the invoice quotas
     * read in checkLimitAmt.
     */
    @Autowired
    ExternalApiService externalApiService;


    /**
     * 保存规则配置及规则项.
     *
     * @param configSaveRequest
     * @return MsResponse
     */
    @Transactional(rollbackFor = Exception.class)
    public MsResponse saveConfig(MsConfigSaveRequest configSaveRequest) {
        logger.info("addCfgConfigAndItem configSaveRequest===>{}", JsonUtils.writeObjectToFastJson(configSaveRequest));
        MsResponse response = new MsResponse();
        // The response starts as Fail, so every early return below reports failure; only the last
        // step switches it to OK. Problems found from checkBusinessConfig onward are thrown
        // instead, and the transaction rolls back.
        response.setCode(Response.Fail);
        List<MsConfigBean> msConfigBeanList = configSaveRequest.getConfigBeanList();
        if (CollectionUtils.isEmpty(msConfigBeanList)) {
            response.setMessage("规则配置项不能为空.");
            return response;
        }

        // Only the first bean in the list is validated and saved; any further entries are ignored.
        MsConfigBean msConfigBean = msConfigBeanList.get(0);
        // 结算单归属 判断
        String busniessBillType = msConfigBean.getBusinessBillType();
        // A value is rejected only when it matches neither code; a null matches neither, so it is
        // rejected too.
        if (!ConfigBusiBillTypeEnum.AR.getBusiBillType().equals(busniessBillType) &&
                !ConfigBusiBillTypeEnum.AP.getBusiBillType().equals(busniessBillType)) {
            response.setMessage("结算单归属只能设置为AR或AP");
            return response;
        }

        // 创建方角色 判断
        String createRole = msConfigBean.getCreateRole();
        if (!ConfigCreateRoleEnum.AR.getCreateRole().equals(createRole) &&
                !ConfigCreateRoleEnum.AP.getCreateRole().equals(createRole)) {
            response.setMessage("创建方角色只能设置为AR或AP");
            return response;
        }

        // 配置标识 判断
        Integer configKind = msConfigBean.getConfigKind();
        // The Integer kind is compared with equals, so a null kind fails both checks and is
        // rejected.
        if (!ConfigKindEnum.COMMON.code().equals(configKind) &&
                !ConfigKindEnum.COOP.code().equals(configKind)) {
            response.setMessage("配置标识必须指定为通用或协同");
            return response;
        }

        // 根据创建方角色设置 销方租户 or 购方租户
        if (ConfigCreateRoleEnum.AR.getCreateRole().equals(createRole)) {
            // The caller's tenant goes to the side the creator plays: an AR creator is the seller,
            // otherwise (only AP gets this far) the purchaser. fillCompanyInfo, called next, can
            // overwrite this value.
            msConfigBean.setSellerTenantId(configSaveRequest.getTenantId());
        } else {
            msConfigBean.setPurchaserTenantId(configSaveRequest.getTenantId());
        }

        // 根据税号填充公司信息
        fillCompanyInfo(msConfigBean);
        logger.info("addCfgConfigAndItem msConfigBean==========>{}", JsonUtils.writeObjectToFastJson(msConfigBean));
        logger.info("msConfigBean.getId()==========>{}", msConfigBean.getId());

        // The duplicate check runs only for new rules (id null or 0), so editing a rule never
        // collides with its own row. It runs after fillCompanyInfo, so tenant ids from the lookup
        // take part in the match.
        if (null == msConfigBean.getId() || msConfigBean.getId() == 0) {
            // 验证规则是否存在
            boolean ruleExists = queryInvoiceConfigRuleExists(msConfigBean);
            if (ruleExists) {
                response.setMessage("规则已存在.");
                return response;
            }
        }

        // 根据业务类型判断相关业务参数是否有效
        checkBusinessConfig(msConfigBean);

        // 保存更新规则配置项.
        Long configId = addOrUpdateConfig(msConfigBean, configSaveRequest);

        // addOrUpdateConfig hands back the incoming id on update and a fresh generated id on
        // insert, so equality means an update. For example, an incoming id of 0 yields a new id
        // that differs from 0, and the delete below is skipped.
        if (configId.equals(msConfigBean.getId())) {
            // 先把所有的配置项删掉.
            AntConfigItemExample configItemExampleD = new AntConfigItemExample();
            configItemExampleD.or().andConfigIdEqualTo(configId);
            // On update, items are replaced wholesale: every stored item of the config is deleted
            // first and the submitted list is written again.
            antConfigItemDao.deleteByExample(configItemExampleD);
            // 配置项已删，提交的配置项按新增保存
            if (msConfigBean.getItemList() != null) {
                // Ids are cleared so addConfigItem takes its insert branch with fresh ids instead
                // of updating rows that were just deleted.
                msConfigBean.getItemList().forEach(item -> item.setId(null));
            }
        }
        // With an empty item list the config ends with no items; on update the old ones are
        // already gone at this point.
        if (!CollectionUtils.isEmpty(msConfigBean.getItemList())) {
            // 保存规则项.
            MsConfigItemsSaveRequest itemsSaveRequest = new MsConfigItemsSaveRequest();
            itemsSaveRequest.setConfigId(configId);
            itemsSaveRequest.setTenantId(configSaveRequest.getTenantId());
            itemsSaveRequest.setUserId(configSaveRequest.getUserId());
            itemsSaveRequest.setConfigItemBeanList(msConfigBean.getItemList());
            // The bean is passed along so that any invoiceLimit item is checked against the
            // seller's quota.
            addConfigItem(itemsSaveRequest, msConfigBean);
        }

        response.setCode(Response.OK);
        response.setMessage("添加成功.");
        return response;
    }

    /**
     * 新增或更新规则项.
     *
     * @param configItemsSaveRequest
     * @param temp
     * @return int
     */
    @Transactional(rollbackFor = Exception.class)
    public int addConfigItem(MsConfigItemsSaveRequest configItemsSaveRequest, MsConfigBean temp) {
        // The list must not be null because it is iterated directly; saveConfig only calls this
        // method with a non-empty list. Called from saveConfig, this method joins saveConfig's
        // transaction, because a self-call does not pass through the Spring proxy.
        List<MsConfigItemBean> msConfigItemBeans = configItemsSaveRequest.getConfigItemBeanList();
        Long configId = configItemsSaveRequest.getConfigId();
        for (MsConfigItemBean configItemBean : msConfigItemBeans) {
            Long id = configItemBean.getId();
            // A missing config id returns 0 at the first item before anything is written; an empty
            // list writes nothing and returns 1.
            if (configId == null || configId.longValue() == 0L) {
                return 0;
            }

            //限额
            if ("invoiceLimit".equals(configItemBean.getConfigItemName()) && temp != null) {
                // Only the first value of an invoiceLimit item is checked, and only when a config
                // bean is supplied.
                List<String> list = configItemBean.getConfigItemValue();
                if (!CollectionUtils.isEmpty(list)) {
                    String value = list.get(0);
                    if (!CommonTools.isEmpty(value)) {
                        checkLimitAmt(temp, value);
                    }
                }

            }


            AntConfigItemEntity antConfigItemEntity = new AntConfigItemEntity();
            // The bean's id and config id are copied here; the insert branch overwrites both.
            antConfigItemEntity.setId(configItemBean.getId());
            antConfigItemEntity.setConfigId(configItemBean.getConfigId());
            antConfigItemEntity.setConfigItemName(configItemBean.getConfigItemName());
            antConfigItemEntity.setConfigItemDisplayName(configItemBean.getConfigItemDisplayName());
            // The value list is stored as a JSON array string, e.g. a list holding 5000 becomes
            // ["5000"].
            antConfigItemEntity.setConfigItemValue(
                    configItemBean.getConfigItemValue() == null ?
                            null : JSON.toJSONString(configItemBean.getConfigItemValue()));
            antConfigItemEntity.setUpdateUser(configItemsSaveRequest.getUserId());
            antConfigItemEntity.setUpdateTime(new Date());
            int result;
            // A null or 0 id means a new item: it gets a generated id, the request's config id
            // (whatever the bean carried), and create stamps equal to the update stamps.
            if (id == null || id.longValue() == 0L) {
                id = idGenerator.nextId();
                antConfigItemEntity.setId(id);
                antConfigItemEntity.setConfigId(configId);
                antConfigItemEntity.setCreateTime(antConfigItemEntity.getUpdateTime());
                antConfigItemEntity.setCreateUser(antConfigItemEntity.getUpdateUser());
                result = antConfigItemDao.insertSelective(antConfigItemEntity);
            } else {
                // The selective update leaves null fields unchanged, so an item whose bean carries
                // no config id keeps its stored one.
                result = antConfigItemDao.updateByPrimaryKeySelective(antConfigItemEntity);
            }
            // Zero affected rows throws, and the rollback also discards the items already written
            // by earlier iterations.
            if (result < 1) {
                throw new ConfigCreateException();
            }
        }
        return 1;
    }

    /**
     * 新增或更新规则配置项.
     *
     * @param msConfigBean
     * @param configSaveRequest
     * @return java.lang.Long
     */
    private Long addOrUpdateConfig(MsConfigBean msConfigBean, MsConfigSaveRequest configSaveRequest) {
        Long configId = msConfigBean.getId();
        AntConfigEntity entity = new AntConfigEntity();
        // Matching properties are copied from the bean; the id is then set explicitly so the
        // entity carries exactly the incoming value.
        BeanUtils.copyProperties(msConfigBean, entity);
        entity.setId(configId);
        entity.setUpdateTime(new Date());
        // Update path: no name check is run, and a unique-key clash from the database is reported
        // as ConfigExsitException. The id returned is the one passed in.
        if (configId != null && configId != 0L) {
            try {
                antConfigDao.updateByPrimaryKeySelective(entity);
            } catch (DuplicateKeyException excption) {
                throw new ConfigExsitException();
            }
            return entity.getId();
        }

        // 判断配置名是否存在.
        checkConfigName(msConfigBean, configSaveRequest.getTenantId());

        // 新增时生成ID
        configId = idGenerator.nextId();
        entity.setId(configId);
        // New rules start in NORMAL status, the status that the duplicate, name and delete queries
        // all match on.
        entity.setStatus(ConfigStatusEnum.NORMAL.getStatus());
        entity.setCreateTime(entity.getUpdateTime());
        entity.setCreateUser(configSaveRequest.getUserId());
        int result;
        try {
            result = antConfigDao.insertSelective(entity);
        } catch (DuplicateKeyException excption) {
            throw new ConfigExsitException();
        }
        // Fewer than one inserted row throws, rolling back the whole save.
        if (result < 1) {
            throw new ConfigCreateException();
        }
        return configId;
    }

    /**
     * 根据税号填充公司等数据
     * 用于 通过税号创建单规则 基本信息
     *
     * @param msConfigBean
     * @return com.calnelor.ant.coop.client.model.MsConfigBean
     */
    private MsConfigBean fillCompanyInfo(MsConfigBean msConfigBean) {
        // For each side that has a tax number, the number, name and tenant id are replaced with
        // the lookup result, and a missing group id becomes 0. For example, an AR creator with
        // request tenant 7 and seller group id 9 ends with sellerTenantId 9. The bean is changed
        // in place; the caller ignores the return value.
        String sellerTaxNo = msConfigBean.getSellerTaxNo();
        if (!StringUtils.isEmpty(sellerTaxNo)) {
            // 获取销方公司id 名称
            CompanyModel sellerCompany = externalApiService.getCompanyInfoByTaxNo(sellerTaxNo);
            msConfigBean.setSellerNo(String.valueOf(sellerCompany.getCompanyId()));
            msConfigBean.setSellerName(sellerCompany.getCompanyName());
            msConfigBean.setSellerTenantId(sellerCompany.getGroupId() == null ? 0L : sellerCompany.getGroupId());
        }

        String purchaserTaxNo = msConfigBean.getPurchaserTaxNo();
        if (!StringUtils.isEmpty(purchaserTaxNo)) {
            // 获取购方公司id 名称
            CompanyModel purchaserCompany = externalApiService.getCompanyInfoByTaxNo(purchaserTaxNo);
            msConfigBean.setPurchaserNo(String.valueOf(purchaserCompany.getCompanyId()));
            msConfigBean.setPurchaserName(purchaserCompany.getCompanyName());
            msConfigBean.setPurchaserTenantId(purchaserCompany.getGroupId() == null ? 0L : purchaserCompany.getGroupId());
        }

        return msConfigBean;
    }

    /**
     * 查询面单规则是否存在
     * 条件：
     * 创建方角色 createRole
     * 配置标识 configKind
     * 规则 configType
     * (拆票规则)发票类型 invoiceType
     * 单据类型 salesbillType
     * 结算单归属 businessBillType
     * 销方/购方租户id及税号
     *
     * @param msConfigBean
     * @return boolean
     */
    private boolean queryInvoiceConfigRuleExists(MsConfigBean msConfigBean) {
        AntConfigExample antConfigExample = new AntConfigExample();
        // All conditions below are ANDed into one criteria, so a rule counts as existing only if
        // every field matches.
        AntConfigExample.Criteria criteria = antConfigExample.createCriteria();

        // 创建方角色
        criteria.andCreateRoleEqualTo(msConfigBean.getCreateRole());
        // 配置标识
        criteria.andConfigKindEqualTo(msConfigBean.getConfigKind());
        // 规则
        criteria.andConfigTypeEqualTo(msConfigBean.getConfigType());
        // Invoice type takes part in the match only for split rules.
        if (ConfigTypeEnum.SPLIT_CONFIG_TYPE.getConfigType().equals(msConfigBean.getConfigType())) {
            // 拆票规则
            String invoiceType = msConfigBean.getInvoiceType();
            criteria.andInvoiceTypeEqualTo(invoiceType);
        }

        // Only NORMAL rules are counted, so deleted rules don't block creating the same rule
        // again.
        criteria.andStatusEqualTo(ConfigStatusEnum.NORMAL.getStatus());

        // A null or empty salesbill type is matched as the empty string, not as a database null.
        String salesbillType = StringUtils.isEmpty(msConfigBean.getSalesbillType()) ? "" : msConfigBean.getSalesbillType();
        criteria.andSalesbillTypeEqualTo(salesbillType);
        criteria.andBusinessBillTypeEqualTo(msConfigBean.getBusinessBillType());


        // The owning side's tenant id and tax number always take part. The other side's tenant id
        // defaults to 0, and its tax number is added only when that tenant id is above 0. E.g. AR
        // with no purchaser tenant matches purchaserTenantId = 0 and ignores the purchaser tax
        // number.
        if (ConfigBusiBillTypeEnum.AR.getBusiBillType().equals(msConfigBean.getBusinessBillType())) {
            Long sellerTenantId = msConfigBean.getSellerTenantId();
            criteria.andSellerTenantIdEqualTo(sellerTenantId);
            String sellerTaxNo = msConfigBean.getSellerTaxNo();
            criteria.andSellerTaxNoEqualTo(sellerTaxNo == null ? "" : sellerTaxNo);
            Long purchaserTenantId = msConfigBean.getPurchaserTenantId();
            criteria.andPurchaserTenantIdEqualTo(purchaserTenantId == null ? 0L : purchaserTenantId);
            // 如果有购方租户id 把购方税号加入判断条件
            if (null != purchaserTenantId && purchaserTenantId > 0) {
                String purchaserTaxNo = msConfigBean.getPurchaserTaxNo();
                criteria.andPurchaserTaxNoEqualTo(purchaserTaxNo == null ? "" : purchaserTaxNo);
            }

        } else {
            // AP
            Long purchaserTenantId = msConfigBean.getPurchaserTenantId();
            criteria.andPurchaserTenantIdEqualTo(purchaserTenantId);
            String purchaserTaxNo = msConfigBean.getPurchaserTaxNo();
            criteria.andPurchaserTaxNoEqualTo(purchaserTaxNo == null ? "" : purchaserTaxNo);
            Long sellerTenantId = msConfigBean.getSellerTenantId();
            criteria.andSellerTenantIdEqualTo(sellerTenantId == null ? 0L : sellerTenantId);
            // 如果有销方租户id 把销方税号加入 判断条件
            if (null != sellerTenantId && sellerTenantId > 0) {
                String sellerTaxNo = msConfigBean.getSellerTaxNo();
                criteria.andSellerTaxNoEqualTo(sellerTaxNo == null ? "" : sellerTaxNo);
            }
        }
        // Any matching row, not just exactly one, counts as existing.
        return antConfigDao.countByExample(antConfigExample) > 0;
    }

    /**
     * 根据业务类型判断配置项是否合法.
     *
     * @param msConfigBean
     * @return boolean
     */
    private boolean checkBusinessConfig(MsConfigBean msConfigBean) {
        // Only split rules are validated; any other type returns false. saveConfig ignores the
        // return value, so this check matters only through the exceptions it throws.
        ConfigTypeEnum configTypeEnum = ConfigTypeEnum.of(msConfigBean.getConfigType());
        switch (configTypeEnum) {
            // 拆票规则
            case SPLIT_CONFIG_TYPE: {
                return checkInvoiceSplitConfig(msConfigBean);
            }
            default:
                return false;
        }
    }

    /**
     * 拆票配置.
     *
     * @param msConfigBean
     * @return boolean
     */
    private boolean checkInvoiceSplitConfig(MsConfigBean msConfigBean) {
        Integer configType = msConfigBean.getConfigType();
        String invoiceTypeStr = msConfigBean.getInvoiceType();
        ConfigTypeEnum configTypeEnum = ConfigTypeEnum.getConfigTypeByValue(configType);
        List<MsConfigItemBean> msConfigItemBeans = msConfigBean.getItemList();
        // The type is checked again here, so any other type passes with true.
        if (configTypeEnum == ConfigTypeEnum.SPLIT_CONFIG_TYPE) {
            return checkConfigItem(msConfigItemBeans, invoiceTypeStr);
        }
        return true;
    }

    /**
     * 验证拆票规则配置项.
     *
     * @param msConfigItemBeans
     * @return boolean
     */
    private boolean checkConfigItem(List<MsConfigItemBean> msConfigItemBeans, String invoiceTypeStr) {
        InvoiceSplitParser parser = new InvoiceSplitParser();
        // The parser turns the item list into typed row limits, the sales-list option and the tax
        // device type; the range checks below read those fields.
        InvoiceSplitrRuleDTO invoiceSplitrRuleDTO = parser.parse(msConfigItemBeans);
        Integer invoiceMaxRow = invoiceSplitrRuleDTO.getInvoiceItemMaxRow();
        Integer salesListMaxRow = invoiceSplitrRuleDTO.getSalesListMaxRow();
        String saleListOpt = invoiceSplitrRuleDTO.getSaleListOption();
        String taxDeviceType = invoiceSplitrRuleDTO.getTaxDeviceType();
        logger.info("invoiceTypeStr================{}", invoiceTypeStr);
        // The invoice type chooses the branch below; types other than electronic, normal and
        // special get no row checks.
        final InvoiceType invoiceType = InvoiceType.fromValue(invoiceTypeStr);
        logger.info("checkConfigItem invoiceType:{}, saleListOpt:{}, invoiceMaxRow:{}, salesListMaxRow:{}",
                invoiceType.value(), saleListOpt, invoiceMaxRow, salesListMaxRow);

        // 1.电子发票
        if (invoiceType == InvoiceType.ELECTRONIC) {
            if (SalesListPrintEnum.NOT_PRINT_SALES_LIST.getSalesListOpt().equals(saleListOpt)) {
                // 不打印
                if (invoiceMaxRow != 5 && invoiceMaxRow != 8) {
                    throw new InvoiceSplitConfigException("电子发票，票面最大行数只允许填写5或者8");
                }
            } else {
                // 打印
                if (invoiceMaxRow != 0 && invoiceMaxRow != 5 && invoiceMaxRow != 8) {
                    throw new InvoiceSplitConfigException("电票拆票规则，打印销货清单选项，票面最大行数只能是 0、5或8 ");
                }
                // 清单 最大行数：1-99
                if (salesListMaxRow <= 0 || salesListMaxRow >= 100) {
                    throw new InvoiceSplitConfigException("电票拆票规则，打印销货清单选项，销货清单最大行数只能是 1至99行");
                }
            }
            // 2.普票/专票
        } else if (invoiceType == InvoiceType.NORMAL || invoiceType == InvoiceType.SPECIAL) {
            if (SalesListPrintEnum.NOT_PRINT_SALES_LIST.getSalesListOpt().equals(saleListOpt)) {
                // 不打印，票面最大行数：1-8
                if (invoiceMaxRow < 1 || invoiceMaxRow > 8) {
                    throw new InvoiceSplitConfigException("普票/专票拆票规则，不打印销货清单选项，票面最大行数只能是 1 至8");
                }
            } else {
                // 打印，票面最大行数：0-8
                if (invoiceMaxRow < 0 || invoiceMaxRow > 8) {
                    throw new InvoiceSplitConfigException("普票/专票拆票规则，打印销货清单选项，票面最大行数只能是 0至8");
                }
                // Device types "1" and "3" allow up to 10000 list rows and "2" and "4" up to 3000.
                // Any other device type puts no limit on list rows.
                if (StringUtils.equals(taxDeviceType, "1") || StringUtils.equals(taxDeviceType, "3")) {
                    // 航信,串口税控设备, 清单最大行数：0-10000

                    if (salesListMaxRow < 0 || salesListMaxRow > 10000) {
                        throw new InvoiceSplitConfigException("普票/专票拆票规则，航信税控设备中，销货清单最大行数只能是 0 至10000");
                    }
                } else if ((StringUtils.equals(taxDeviceType, "2")) ||
                        StringUtils.equals(taxDeviceType, "4")) {
                    //金税,百旺 清单最大行数：0-3000
                    if (salesListMaxRow < 0 || salesListMaxRow > 3000) {
                        throw new InvoiceSplitConfigException("普票/专票拆票规则，百旺税控设备中，销货清单最大行数只能是 0 至3000");
                    }
                }
            }
        }

        return true;
    }

    /**
     * 验证规则配置名称是否存在.
     *
     * @param msConfigBean
     * @param tenantId
     * @return boolean
     */
    private boolean checkConfigName(MsConfigBean msConfigBean, Long tenantId) {
        String configName = msConfigBean.getConfigName();
        AntConfigExample antConfigExample = new AntConfigExample();
        // Two ORed branches match a NORMAL rule with the same name and type where this tenant is
        // the purchaser of an AP rule or the seller of an AR rule. A name therefore has to be
        // unique per tenant and type on the tenant's own side.
        antConfigExample.or()
                .andConfigNameEqualTo(configName)
                .andConfigTypeEqualTo(msConfigBean.getConfigType())
                .andStatusEqualTo(ConfigStatusEnum.NORMAL.getStatus())
                .andBusinessBillTypeEqualTo(ConfigBusiBillTypeEnum.AP.getBusiBillType())
                .andPurchaserTenantIdEqualTo(tenantId);

        AntConfigExample.Criteria criteriaAR = antConfigExample.or();
        criteriaAR.andConfigNameEqualTo(configName);
        criteriaAR.andConfigTypeEqualTo(msConfigBean.getConfigType());
        criteriaAR.andStatusEqualTo(ConfigStatusEnum.NORMAL.getStatus());
        criteriaAR.andBusinessBillTypeEqualTo(ConfigBusiBillTypeEnum.AR.getBusiBillType());
        criteriaAR.andSellerTenantIdEqualTo(tenantId);
        long count = antConfigDao.countByExample(antConfigExample);
        if (count > 0) {
            throw new ConfigNameRepeatException();
        }

        // 发票配置类规则：根据单据类型、销方税号、购方税号、结算单归属判重
        if (ConfigTypeEnum.INVOICE_USER_CONFIG_TYPE.getConfigType().intValue() == msConfigBean.getConfigType().intValue() ||
                ConfigTypeEnum.INVOICE_CONFIG_TYPE.getConfigType().intValue() == msConfigBean.getConfigType().intValue()) {
            AntConfigExample example = new AntConfigExample();
            example.createCriteria().andSalesbillTypeEqualTo(StringUtils.defaultString(msConfigBean.getSalesbillType()))
                    .andStatusEqualTo(ConfigStatusEnum.NORMAL.getStatus())
                    .andConfigTypeEqualTo(msConfigBean.getConfigType())
                    .andSellerTaxNoEqualTo(StringUtils.defaultString(msConfigBean.getSellerTaxNo()))
                    .andBusinessBillTypeEqualTo(msConfigBean.getBusinessBillType())
                    .andPurchaserTaxNoEqualTo(StringUtils.defaultString(msConfigBean.getPurchaserTaxNo()));
            long countConfig = antConfigDao.countByExample(example);
            if (countConfig > 0) {
                throw new InvoiceFaceConfigRepeatException();
            }
        }

        return true;
    }

    private void checkLimitAmt(MsConfigBean tmp, String value) {
        // Quotas are checked only for split rules that carry a seller tax number; other rules skip
        // the whole method.
        if (ConfigTypeEnum.SPLIT_CONFIG_TYPE.getConfigType().intValue() == tmp.getConfigType().intValue()
                && !CommonTools.isEmpty(tmp.getSellerTaxNo())) {
            CompanyModel companyModel = externalApiService.getCompanyInfoByTaxNo(tmp.getSellerTaxNo());

            BigDecimal limit = BigDecimal.ZERO;
            if (InvoiceType.NORMAL.value().equals(tmp.getInvoiceType())) {
                if (CommonTools.isEmpty(companyModel.getCquota())) {
                    throw new RuntimeException("当前销方公司，普票没有配置限额");
                }
                // The company's quota string for the chosen invoice type is parsed as a
                // BigDecimal. The vehicle type and unknown types leave the limit at zero and skip
                // the comparison below.
                limit = new BigDecimal(companyModel.getCquota());
            } else if (InvoiceType.SPECIAL.value().equals(tmp.getInvoiceType())) {
                if (CommonTools.isEmpty(companyModel.getSquota())) {
                    throw new RuntimeException("当前销方公司，专票没有配置限额");
                }
                limit = new BigDecimal(companyModel.getSquota());
            } else if (InvoiceType.ELECTRONIC.value().equals(tmp.getInvoiceType())) {
                if (CommonTools.isEmpty(companyModel.getCeQuota())) {
                    throw new RuntimeException("当前销方公司，电票没有配置限额");
                }
                limit = new BigDecimal(companyModel.getCeQuota());
            } else if (InvoiceType.ROLL.value().equals(tmp.getInvoiceType())) {
                if (CommonTools.isEmpty(companyModel.getJuQuota())) {
                    throw new RuntimeException("当前销方公司，卷票没有配置限额");
                }
                limit = new BigDecimal(companyModel.getJuQuota());
            } else if (InvoiceType.VEHICLE.value().equals(tmp.getInvoiceType())) {
                logger.info("一期没有");
            }

            if (InvoiceType.NORMAL.value().equals(tmp.getInvoiceType()) ||
                    InvoiceType.SPECIAL.value().equals(tmp.getInvoiceType()) ||
                    InvoiceType.ELECTRONIC.value().equals(tmp.getInvoiceType()) ||
                    InvoiceType.ROLL.value().equals(tmp.getInvoiceType())) {
                // The submitted value must parse as a decimal. It may equal the limit but not
                // exceed it: with a quota of 10000, a value of 10000.00 passes while 10000.01
                // throws, rolling back the save.
                BigDecimal decimalValue = new BigDecimal(value);
                if (decimalValue.compareTo(limit) == 1) {
                    throw new RuntimeException("开票限额不能超过当前销方公司的开票限额，限额为【"
                            + limit.toPlainString() + "】实际传入值【" + decimalValue.toPlainString() + "】");
                }
            }


        }

    }


    /**
     * 删除规则.
     * @param configDeleteRequest
     * @return
     */
    @Transactional(rollbackFor = Exception.class)
    public int deleteConfig(MsConfigDeleteRequest configDeleteRequest) {
        List<Long> configIdList = configDeleteRequest.getConfigIdList();
        // A null or empty id list counts as success and touches nothing.
        if (CollectionUtils.isEmpty(configIdList)) {
            return 1;
        }

        // Nulls and duplicates are removed so the expected row count matches distinct ids, e.g.
        // [5, 5, null] becomes [5] and expects one updated row.
        configIdList = configIdList.stream().filter(Objects::nonNull).distinct().collect(Collectors.toList());

        AntConfigExample configExample = new AntConfigExample();
        // Only NORMAL rules are matched, so an already deleted or unknown id makes the count fall
        // short.
        configExample.or()
                .andIdIn(configIdList)
                .andStatusEqualTo(ConfigStatusEnum.NORMAL.getStatus());
        AntConfigEntity configEntity = new AntConfigEntity();
        configEntity.setStatus(ConfigStatusEnum.DELETE.getStatus());
        configEntity.setUpdateUser(configDeleteRequest.getUserId());
        configEntity.setUpdateTime(new Date());
        // The selective update writes only the status, update user and update time.
        int affected =  antConfigDao.updateByExampleSelective(configEntity, configExample);
        // If any id is missed, the exception rolls back every status change in the batch, so a
        // delete applies to all ids or to none.
        if (affected != configIdList.size()) {
            throw new RuntimeException("删除规则失败.");
        }

        return 1;
    }
}
