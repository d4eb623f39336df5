/*
 * MyBatis mapper with a single method that batch-inserts bill detail entities from one list.
 */
package com.calnelor.ant.coop.repository.daoext;

import com.calnelor.ant.coop.repository.model.AntSalesbillItemEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AntSalesbillItemExtDao {
    int billItemBatchInsert(List<AntSalesbillItemEntity> itemList);
}
