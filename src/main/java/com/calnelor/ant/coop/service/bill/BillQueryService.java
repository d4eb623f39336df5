/*
 * Reads sales bills together with their line items and returns them as JSON strings inside
 * MsResponse objects. Both public bill queries leave out bills in DELETED status. They build each
 * bill through generateBillMain, which copies the bill's fields into an InvoiceBillMain and
 * attaches the items that queryBillItemByBillId finds. The items pass between these methods as a
 * JSON string, which is serialized and then parsed back. A bill with no non-deleted items makes
 * generateBillMain return null and is dropped, so it never appears in a result.
 */
package com.calnelor.ant.coop.service.bill;

import com.google.common.collect.Lists;
import com.calnelor.ant.coop.client.model.MsBillQueryModel;
import com.calnelor.ant.coop.client.model.MsResponse;
import com.calnelor.ant.coop.common.enums.BillItemStatus;
import com.calnelor.ant.coop.common.enums.SalesBillStatus;
import com.calnelor.ant.coop.common.utils.BeanUtils;
import com.calnelor.ant.coop.common.utils.CommonTools;
import com.calnelor.ant.coop.common.utils.JsonUtils;
import com.calnelor.ant.coop.repository.dao.AntSalesbillDao;
import com.calnelor.ant.coop.repository.dao.AntSalesbillItemDao;
import com.calnelor.ant.coop.repository.model.AntSalesbillEntity;
import com.calnelor.ant.coop.repository.model.AntSalesbillExample;
import com.calnelor.ant.coop.repository.model.AntSalesbillItemEntity;
import com.calnelor.ant.coop.repository.model.AntSalesbillItemExample;
import com.calnelor.ant.coop.repository.modelext.InvoiceBillItem;
import com.calnelor.ant.coop.repository.modelext.InvoiceBillMain;
import com.calnelor.xplatframework.model.Response;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 *
 * 单据查询相关服务
 */
@Service
public class BillQueryService {

    private Logger logger = LoggerFactory.getLogger(BillQueryService.class);

    @Autowired
    AntSalesbillItemDao antSalesbillItemDao;

    @Autowired
    AntSalesbillDao antSalesbillDao;


    /**
     * Builds one AND condition. DELETED status is always excluded. Each of bill number, business
     * bill type, seller tax number and purchaser tax number adds an equality test only when
     * CommonTools.isEmpty says it is not empty. So a request with all four empty lists every
     * non-deleted bill that has items. Each bill found then runs its own item query.
     */
    public MsResponse getBillList(MsBillQueryModel billQueryModel){
        MsResponse msResponse = new MsResponse();

        AntSalesbillExample antSalesbillExample = new AntSalesbillExample();
        AntSalesbillExample.Criteria criteria = antSalesbillExample.createCriteria().andStatusNotIn(Lists.newArrayList(SalesBillStatus.DELETED.value()));
        if (!CommonTools.isEmpty(billQueryModel.getSalesbillNo())) {
            criteria.andSalesbillNoEqualTo(billQueryModel.getSalesbillNo());
        }
        if (!CommonTools.isEmpty(billQueryModel.getBusinessBillType())) {
            criteria.andBusinessBillTypeEqualTo(billQueryModel.getBusinessBillType());
        }
        if (!CommonTools.isEmpty(billQueryModel.getSellerTaxNo())) {
            criteria.andSellerTaxNoEqualTo(billQueryModel.getSellerTaxNo());
        }
        if (!CommonTools.isEmpty(billQueryModel.getPurchaserTaxNo())) {
            criteria.andPurchaserTaxNoEqualTo(billQueryModel.getPurchaserTaxNo());
        }
        List<InvoiceBillMain> billMainList = Lists.newArrayList();
        antSalesbillDao.selectByExample(antSalesbillExample).forEach(entity -> {
            // Batch 0 means no batch filter in queryBillItemByBillId, so all of the bill's
            // non-deleted items are attached.
            InvoiceBillMain billMain = generateBillMain(entity, 0L);
            if (billMain != null) {
                billMainList.add(billMain);
            }
        });

        // Failure covers both no matching bills and matches that all lacked items; the two cases
        // give the same message.
        if (billMainList.isEmpty()) {
            msResponse.setCode(Response.Fail);
            msResponse.setMessage("未查询到对应的单据信息");
        } else {
            msResponse.setResult(JsonUtils.writeObjectToFastJson(billMainList));
            msResponse.setCode(Response.OK);
            msResponse.setMessage("查询成功");
        }
        return msResponse;
    }


    public MsResponse queryBillById(Long billId) {
        logger.info("单据id:{}",billId);
        MsResponse msResponse = new MsResponse();
        // Both null and 0 are rejected before any query runs.
        if (billId == null || billId == 0) {
            msResponse.setCode(Response.Fail);
            msResponse.setMessage("未指定单据id，查询失败");
            return msResponse;
        }

        AntSalesbillExample antSalesbillExample = new AntSalesbillExample();
        // The id match is combined with the DELETED exclusion, so a deleted bill is reported as
        // not found, just like a missing id.
        antSalesbillExample.createCriteria().andIdEqualTo(billId).andStatusNotIn(Lists.newArrayList(SalesBillStatus.DELETED.value()));
        List<AntSalesbillEntity> mainEntityList = antSalesbillDao.selectByExample(antSalesbillExample);
        if (CommonTools.isEmpty(mainEntityList)){
            msResponse.setCode(Response.Fail);
            msResponse.setMessage("未查询到对应的单据信息");
            return msResponse;
        }

        // Only the first row returned is used.
        InvoiceBillMain billMain = generateBillMain(mainEntityList.get(0), 0L);

        // A null billMain here means the bill exists but has no non-deleted items. It gets the
        // same not-found message as a missing bill.
        if (billMain!=null){
            msResponse.setResult(JsonUtils.writeObjectToFastJson(billMain));
            msResponse.setCode(Response.OK);
            msResponse.setMessage("查询成功");
        }else{
            msResponse.setCode(Response.Fail);
            msResponse.setMessage("未查询到对应的单据信息");
        }

        return msResponse;
    }


    /**
     * Copies matching properties from the entity, then queries the bill's items with batchNo
     * passed through unchanged. It returns null when the item query reports Fail, which happens
     * exactly when no non-deleted items match.
     */
    private InvoiceBillMain generateBillMain(AntSalesbillEntity entity,Long batchNo){

        InvoiceBillMain billMain = new InvoiceBillMain();
        BeanUtils.copyProperties(entity,billMain);
        MsResponse billQueryItemResponse = queryBillItemByBillId(entity.getId(),batchNo);
        if (Response.OK.equals(billQueryItemResponse.getCode())){
            // The items arrive as a JSON string and are parsed back into InvoiceBillItem objects.
            billMain.setBillItems(JsonUtils.writeFastJsonToListObject(billQueryItemResponse.getResult(),InvoiceBillItem.class));
            return billMain;
        }

        return null;
    }



    /**
     * 通过单据id查询单据明细信息
     *
     * @return 单据明细数据
     */
    public MsResponse queryBillItemByBillId(Long billId,Long batchNo) {

        logger.info("单据id{}", billId);

        AntSalesbillItemExample antSalesbillItemExample = new AntSalesbillItemExample();
        AntSalesbillItemExample.Criteria criteria = antSalesbillItemExample.createCriteria().andSalesbillIdEqualTo(billId).andStatusNotIn(Lists.newArrayList(BillItemStatus.DELETED.value()));
        // A null or non-positive batchNo, such as the 0 passed by generateBillMain, adds no batch
        // filter. A positive value limits the items to that batch.
        if (batchNo!=null && batchNo>0){
            criteria.andBatchNoEqualTo(batchNo);
        }
        List<AntSalesbillItemEntity> itemList = antSalesbillItemDao.selectByExample(antSalesbillItemExample);
        List<InvoiceBillItem> billItemList = Lists.newArrayList();
        // A null list from the DAO is handled the same as an empty one.
        if (itemList!=null && itemList.size() > 0) {
            itemList.forEach(item -> {
                InvoiceBillItem billItem = new InvoiceBillItem();
                BeanUtils.copyProperties(item,billItem);
                billItemList.add(billItem);
            });
        }
        MsResponse itemResponse = new MsResponse();

        // An empty item list is reported as Fail, not as an empty success. generateBillMain
        // depends on this code to drop bills that have no items.
        if (billItemList.size() > 0) {
            itemResponse.setResult(JsonUtils.writeObjectToFastJson(billItemList));
            itemResponse.setCode(Response.OK);
            itemResponse.setMessage("查询成功");
        } else {
            itemResponse.setCode(Response.Fail);
            itemResponse.setMessage("未查询到单据对应的明细信息");
        }

        return itemResponse;
    }


}
