/*
 * MyBatis mapper with a single method that batch-inserts interface-table bill detail entities from
 * one list.
 */
package com.calnelor.ant.coop.repository.daoext;

import com.calnelor.ant.coop.repository.model.AntSalesbillInterfaceItemEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AntSalesbillInterfaceItemExtDao {
    int billInterfaceItemBatchInsert(List<AntSalesbillInterfaceItemEntity> interfaceItemList);
}
