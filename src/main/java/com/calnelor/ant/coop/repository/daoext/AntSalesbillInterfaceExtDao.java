/*
 * MyBatis mapper for sales bill interface records. It inserts a list in one call and updates a
 * process remark from values passed in a key-value map.
 */
package com.calnelor.ant.coop.repository.daoext;

import com.calnelor.ant.coop.repository.model.AntSalesbillInterfaceEntity;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AntSalesbillInterfaceExtDao {
    int billInterfaceBatchInsert(List<AntSalesbillInterfaceEntity> interfaceList);

    int updateSalesbillInterfaceProcessRemark(Map<String, Object> params);
}
