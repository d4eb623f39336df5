/*
 * MyBatis mapper for sales bills. It reads bills by a list of ids or a list of bill numbers, and
 * inserts a whole list of bills in one call.
 */
package com.calnelor.ant.coop.repository.daoext;

import com.calnelor.ant.coop.repository.model.AntSalesbillEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AntSalesbillExtDao {
    List<AntSalesbillEntity> getSalesbillByIds(List<Long> ids);
    int billBatchInsert(List<AntSalesbillEntity> billList);
    List<AntSalesbillEntity> getSalesbillByBillNos(List<String> billNos);
}
