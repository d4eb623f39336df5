/*
 * Bill entity extended with its detail lines; the single-bill query in the tests returns them as
 * billItems.
 */
package com.calnelor.ant.coop.repository.modelext;

import com.calnelor.ant.coop.repository.model.AntSalesbillEntity;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 单据主信息及其明细
 */
@Getter
@Setter
public class InvoiceBillMain extends AntSalesbillEntity {
    private List<InvoiceBillItem> billItems;
}
