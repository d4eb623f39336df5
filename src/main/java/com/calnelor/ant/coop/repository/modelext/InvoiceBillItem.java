package com.calnelor.ant.coop.repository.modelext;

import com.calnelor.ant.coop.repository.model.AntSalesbillItemEntity;

/**
 * 单据明细
 */
public class InvoiceBillItem extends AntSalesbillItemEntity {
}
