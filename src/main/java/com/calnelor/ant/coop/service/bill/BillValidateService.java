/*
 * Checks interface-table bills. Header checks return a builder of messages; item checks append
 * theirs to a builder the caller passes in and return pass or fail. Each message is wrapped in
 * double dashes, so several can be joined in one remark.
 */
package com.calnelor.ant.coop.service.bill;

import com.calnelor.ant.coop.common.enums.ValidateType;
import com.calnelor.ant.coop.common.utils.CommonTools;
import com.calnelor.ant.coop.repository.model.AntSalesbillInterfaceEntity;
import com.calnelor.ant.coop.repository.model.AntSalesbillInterfaceItemEntity;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 单据校验
 */
@Service
public class BillValidateService {

    /**
     * 单据主信息校验
     *
     * @return 校验不通过的说明，通过时为空
     */
    public StringBuilder allMainChecks(AntSalesbillInterfaceEntity main, Map headers, ValidateType validateType) {
        StringBuilder remark = new StringBuilder();
        // CommonTools.isEmpty rejects blank text and the literal "null" as well as null.
        if (CommonTools.isEmpty(main.getSalesbillNo())) {
            remark.append("--单据号不能为空--");
        }
        if (CommonTools.isEmpty(main.getSellerTaxNo())) {
            remark.append("--销方税号不能为空--");
        }
        if (CommonTools.isEmpty(main.getPurchaserTaxNo())) {
            remark.append("--购方税号不能为空--");
        }
        return remark;
    }

    /**
     * 单据明细校验，不通过的说明追加到 mainRemark
     */
    public boolean checkItems(AntSalesbillInterfaceEntity main, List<AntSalesbillInterfaceItemEntity> items,
                              StringBuilder mainRemark, Map headers, Integer validateType) {
        // A null or empty item list fails at once with a single message.
        if (CommonTools.isEmpty(items)) {
            mainRemark.append("--单据明细不能为空--");
            return false;
        }
        // Every line is checked without stopping early, so two bad lines produce two row messages.
        boolean pass = true;
        for (int i = 0; i < items.size(); i++) {
            AntSalesbillInterfaceItemEntity item = items.get(i);
            if (CommonTools.isEmpty(item.getItemName())) {
                // Row numbers are one-based: index 0 is reported as row 1.
                mainRemark.append("--第").append(i + 1).append("行明细商品名称不能为空--");
                pass = false;
            }
            if (item.getAmountWithTax() == null) {
                mainRemark.append("--第").append(i + 1).append("行明细含税金额不能为空--");
                pass = false;
            }
        }
        return pass;
    }
}
