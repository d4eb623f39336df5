/*
 * Builds a split rule from a configuration's items by matching each item name to a rule field and
 * taking the first value in that item's list; unknown names are ignored.
 */
package com.calnelor.ant.coop.client.parse.impl;

import com.calnelor.ant.coop.client.model.MsConfigItemBean;
import com.calnelor.ant.coop.client.parse.bean.InvoiceSplitrRuleDTO;

import java.util.List;

import org.springframework.util.CollectionUtils;

/**
 * 由拆票规则配置项解析拆票规则：每项取其第一个值
 */
public class InvoiceSplitParser {

    public InvoiceSplitrRuleDTO parse(List<MsConfigItemBean> configItems) {
        InvoiceSplitrRuleDTO rule = new InvoiceSplitrRuleDTO();
        // A null list yields a rule with all four fields null rather than an error.
        if (configItems == null) {
            return rule;
        }
        for (MsConfigItemBean item : configItems) {
            // Items with a null or empty value list are skipped, leaving that field unset.
            if (CollectionUtils.isEmpty(item.getConfigItemValue())) {
                continue;
            }
            String value = item.getConfigItemValue().get(0);
            // String.valueOf turns a null name into "null", which falls through to default instead
            // of making the switch throw.
            switch (String.valueOf(item.getConfigItemName())) {
                case "invoiceItemMaxRow":
                    // Integer.valueOf does not trim, so a value such as " 8" throws
                    // NumberFormatException.
                    rule.setInvoiceItemMaxRow(Integer.valueOf(value));
                    break;
                case "salesListMaxRow":
                    rule.setSalesListMaxRow(Integer.valueOf(value));
                    break;
                case "saleListOption":
                    rule.setSaleListOption(value);
                    break;
                case "taxDeviceType":
                    rule.setTaxDeviceType(value);
                    break;
                default:
                    break;
            }
        }
        return rule;
    }
}
