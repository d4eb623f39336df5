/*
 * Imports sales bills in two stages: each incoming bill with its detail lines first becomes
 * interface-table rows carrying a process flag and remark, then the rows flagged as successful are
 * copied into the bill and bill item tables. Bills arrive either through uploadBill, which builds
 * a header map from the upload message and the user, or from a RabbitMQ queue whose message
 * headers play the same role; both paths end in uploadBillFlow. That method checks the headers,
 * then validates, deletes or abandons each bill. It writes all interface rows in one transaction
 * and hands them to makeSalesBillFlow, which runs asynchronously. The transactional and async
 * steps are called through the self-injected proxy so Spring's annotations apply, and the flags
 * these steps set on the shared interface entities drive the final success count.
 */
package com.calnelor.ant.coop.service.bill;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.calnelor.ant.coop.client.model.MsMessage;
import com.calnelor.ant.coop.client.model.MsResponse;
import com.calnelor.ant.coop.client.model.MsUploadBillItem;
import com.calnelor.ant.coop.client.model.MsUploadBillMain;
import com.calnelor.ant.coop.client.model.MsUploadMessage;
import com.calnelor.ant.coop.common.enums.BillItemPriceMethod;
import com.calnelor.ant.coop.common.enums.BillItemStatus;
import com.calnelor.ant.coop.common.enums.BusinessBillType;
import com.calnelor.ant.coop.common.enums.ProcessFlag;
import com.calnelor.ant.coop.common.enums.SalesBillStatus;
import com.calnelor.ant.coop.common.enums.ValidateType;
import com.calnelor.ant.coop.common.utils.BeanUtils;
import com.calnelor.ant.coop.common.utils.CommonTools;
import com.calnelor.ant.coop.common.utils.ExceptionUtils;
import com.calnelor.ant.coop.common.utils.JsonUtils;
import com.calnelor.ant.coop.repository.dao.AntSalesbillDao;
import com.calnelor.ant.coop.repository.dao.AntSalesbillInterfaceDao;
import com.calnelor.ant.coop.repository.dao.AntSalesbillItemDao;
import com.calnelor.ant.coop.repository.daoext.AntSalesbillExtDao;
import com.calnelor.ant.coop.repository.daoext.AntSalesbillInterfaceExtDao;
import com.calnelor.ant.coop.repository.daoext.AntSalesbillInterfaceItemExtDao;
import com.calnelor.ant.coop.repository.daoext.AntSalesbillItemExtDao;
import com.calnelor.ant.coop.repository.model.AntSalesbillEntity;
import com.calnelor.ant.coop.repository.model.AntSalesbillInterfaceEntity;
import com.calnelor.ant.coop.repository.model.AntSalesbillInterfaceExample;
import com.calnelor.ant.coop.repository.model.AntSalesbillInterfaceItemEntity;
import com.calnelor.ant.coop.repository.model.AntSalesbillItemEntity;
import com.calnelor.phoenix.generator.IDGenerator;
import com.calnelor.xplatframework.apimodel.UserInfo;
import com.calnelor.xplatframework.model.Response;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.annotation.Queue;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
public class BillUploadService {

    Logger logger = LoggerFactory.getLogger(BillUploadService.class);

    @Autowired
    AntSalesbillDao antSalesbillDao;

    @Autowired
    AntSalesbillItemDao antSalesbillItemDao;

    @Autowired
    AntSalesbillExtDao antSalesbillExtDao;

    @Autowired
    AntSalesbillItemExtDao antSalesbillItemExtDao;


    /**
     * Supplies every interface, bill and item id assigned in this class, and the import batch
     * number when the headers carry none.
     */
    @Autowired
    private IDGenerator idGenerator;

    @Autowired
    private BillValidateService billValidateService;

    @Autowired
    private AntSalesbillInterfaceExtDao antSalesbillInterfaceExtDao;

    @Autowired
    private AntSalesbillInterfaceItemExtDao antSalesbillInterfaceItemExtDao;

    @Autowired
    private AntSalesbillInterfaceDao antSalesbillInterfaceDao;

    // 经代理调用本类的事务方法
    @Lazy
    @Autowired
    private BillUploadService billUploadService;


    /**
     * Copies the message's version, origin, status, customer number and bill type, plus the user's
     * group, org and identity, into the header map that uploadBillFlow reads. It then serializes
     * the bill list to JSON, so this path and the queue listener share one parser.
     */
    public MsResponse uploadBill(MsUploadMessage uploadMessage, UserInfo userInfo){

        Map<String,Object> headers = Maps.newHashMap();

        headers.put("versionNo",uploadMessage.getVersionNo());
        headers.put("systemOrig",uploadMessage.getSystemOrig());
        headers.put("status",uploadMessage.getStatus());
        headers.put("customNo",uploadMessage.getCustomNo());

        // groupId is stored as UserInfo returns it; initBillInfo later casts it to Long.
        headers.put("groupId",userInfo.getGroupId());
        headers.put("orgId",userInfo.getOrgId());
        headers.put("orgCode",userInfo.getOrgCode());
        headers.put("userId",userInfo.getUserId());
        headers.put("userName",userInfo.getUserName());
        headers.put("mobile",userInfo.getMobile());
        headers.put("businessBillType",uploadMessage.getBusinessBillType());

        String json = JsonUtils.writeObjectToFastJson(uploadMessage.getMessage());

        return uploadBillFlow(headers, json);
    }


    /**
     * Queue entry point: the AMQP message headers serve as the header map and the body as the
     * JSON. A null body becomes the text "null", and the MsResponse is discarded because a
     * listener has no caller to answer.
     */
    @RabbitListener(queuesToDeclare = @Queue("${coop.bill.upload.queue}"))
    public void uploadBillFlow(Message message) {
        byte[] body = message.getBody();
        // the body holds the JSON text of the bills
        uploadBillFlow(message.getMessageProperties().getHeaders(),
                body == null ? "null" : new String(body, StandardCharsets.UTF_8));
    }

    /**
     * Returns Fail without writing anything when the JSON cannot be parsed. Otherwise each parsed
     * bill adds one interface row, failed or not, so mains.size() is the number of bills in this
     * upload.
     */
    public MsResponse uploadBillFlow(Map<String, Object> headers, String data) {
        logger.info("=========headers-{}================uploadMessgeBody{}=====================", headers, data);

        MsResponse response = new MsResponse();

        List<AntSalesbillInterfaceEntity> mains = Lists.newArrayList();
        List<AntSalesbillInterfaceItemEntity> items = Lists.newArrayList();
        List<MsMessage> salesBillMainAndDetails = Lists.newArrayList();

        try {
            salesBillMainAndDetails = JsonUtils.writeFastJsonToListObject(data, MsMessage.class);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            response.setCode(Response.Fail);
            response.setMessage("参数转换失败，格式有误");
            return response;
        }

        // A non-empty remark means a header is invalid. In that case no bill is validated, and
        // every bill is stored as failed with that same remark.
        StringBuilder remark = checkHeaders(headers);

        if(!CommonTools.isEmpty(remark.toString())){

            for(MsMessage salesBillMainAndDetail : salesBillMainAndDetails){

                insertBillInterface(salesBillMainAndDetail, remark.toString(), headers, mains, items);
            }
        }
        else{
            for (MsMessage salesBillMainAndDetail : salesBillMainAndDetails) {

                // Any exception while building or checking one bill is caught here so the other
                // bills still go through. The bill is then rebuilt from scratch by
                // insertBillInterface, so fields and ids from the failed attempt are not reused.
                try {
                    AntSalesbillInterfaceEntity main = new AntSalesbillInterfaceEntity();

                    List<AntSalesbillInterfaceItemEntity> itemEntities = Lists.newArrayList();

                    initBillInfo(main, itemEntities, salesBillMainAndDetail, headers);

                    uploadBillSingle(main, itemEntities, headers);

                    mains.add(main);
                    items.addAll(itemEntities);
                } catch (Exception e) {
                    logger.error("出现异常", e);

                    String stackTrace = ExceptionUtils.getStackTrace(e);

                    // Only the cause text extracted from the stack trace becomes the bill's
                    // remark, not the whole trace.
                    String lastCauseBy = ExceptionUtils.getExceptionCauseBy(stackTrace, 2000);

                    insertBillInterface(salesBillMainAndDetail, lastCauseBy, headers, mains, items);

                }
            }
        }

        // Called through the proxy so its transaction applies. A return of 0 means the batch
        // insert failed and was rolled back, and then no bill is generated.
        Integer count = billUploadService.makeSalesBillInterface(mains, items);

        if(count > 0){
            // makeSalesBillFlow is @Async, so through the proxy it runs on another thread; the
            // lists it reads and the flags it sets are the same objects counted on the next line.
            billUploadService.makeSalesBillFlow(mains, items, headers);
            // 接口表写入的含处理失败的单据，只计未失败的
            count = (int) mains.stream().filter(m -> !ProcessFlag.FAIL.value().equals(m.getProcessFlag())).count();
        }

        // With 5 bills of which 2 are flagged FAIL, count is 3 and the message reports 3 succeeded
        // and 2 failed. A delete or abandon that found its bill keeps the WAITING flag from
        // initBillInfo, so it counts as a success.
        if(count == 0){
            response.setCode(Response.Fail);
            response.setMessage("单据导入失败");
        }
        else if( count < mains.size()){
            response.setCode(Response.Fail);
            response.setMessage(count + "条单据导入成功，"+ (mains.size() - count)+"条单据导入失败");
        }else{
            response.setCode(Response.OK);
            response.setMessage("单据导入成功");
        }

        return response;
    }

    /**
     * Only reached after checkHeaders passed, so status is NORMAL, DELETED or INVALID. NORMAL goes
     * through full validation, and the other two only change the existing bill.
     */
    private void uploadBillSingle(AntSalesbillInterfaceEntity main, List<AntSalesbillInterfaceItemEntity> items, Map headers) {

        String status = (String) headers.get("status");

        if (!(SalesBillStatus.INVALID.value().toString().equals(status) || SalesBillStatus.DELETED.value().toString().equals(status))) {

            StringBuilder mainRemark = billValidateService.allMainChecks(main, headers, ValidateType.IMPORT);

            // checkItems is handed mainRemark as well, so the main and item checks feed one
            // remark.
            boolean checkItemFlag = billValidateService.checkItems(main, items, mainRemark, headers, ValidateType.IMPORT.value());

            if (CommonTools.isEmpty(mainRemark.toString()) && checkItemFlag) {

                main.setProcessFlag(ProcessFlag.SUCCESS.value());
                main.setProcessRemark(ProcessFlag.SUCCESS.desc());
            } else {
                main.setProcessFlag(ProcessFlag.FAIL.value());
                // The failure remark is the collected check messages followed by whatever remark
                // the entity already had, which initBillInfo set to an empty string.
                main.setProcessRemark(mainRemark.append(main.getProcessRemark()).toString());
            }
        } else {
            salesBillDeleteOrAbandon(main, items, status);
        }
    }


    /**
     * Looks up the existing bill by the incoming bill number. When one is found, it writes only
     * the header status onto the first match through a selective update; no new bill is created
     * for this interface row.
     */
    public void salesBillDeleteOrAbandon(AntSalesbillInterfaceEntity main, List<AntSalesbillInterfaceItemEntity> items, String status) {

        List<AntSalesbillEntity> bills = antSalesbillExtDao.getSalesbillByBillNos(Lists.newArrayList(main.getSalesbillNo()));
        if (CommonTools.isEmpty(bills)) {
            main.setProcessFlag(ProcessFlag.FAIL.value());
            main.setProcessRemark("单据号【" + main.getSalesbillNo() + "】不存在");
            return;
        }

        AntSalesbillEntity bill = new AntSalesbillEntity();
        bill.setId(bills.get(0).getId());
        // status is a number in text form, already checked by checkHeaders to be the DELETED or
        // INVALID value.
        bill.setStatus(Integer.valueOf(status));
        antSalesbillDao.updateByPrimaryKeySelective(bill);

        // 不置为处理成功，避免 makeSalesBillFlow 再生成单据
        String operation = SalesBillStatus.DELETED.value().toString().equals(status) ? "删除" : "作废";
        main.setProcessRemark("单据号【" + main.getSalesbillNo() + "】已" + operation);
    }

    /**
     * Builds the interface row of a bill that must be recorded as failed, using the given remark
     * instead of validation results. It is used both for rejected headers and for bills whose
     * processing threw.
     */
    private void insertBillInterface(MsMessage salesBillMainAndDetail, String remark, Map headers, List<AntSalesbillInterfaceEntity> mains, List<AntSalesbillInterfaceItemEntity> items) {

        AntSalesbillInterfaceEntity main = new AntSalesbillInterfaceEntity();

        List<AntSalesbillInterfaceItemEntity> itemEntities = Lists.newArrayList();

        initBillInfo(main, itemEntities, salesBillMainAndDetail, headers);

        main.setProcessFlag(ProcessFlag.FAIL.value());
        main.setProcessRemark(remark);

        // Each item is re-linked to the main row and given fresh ids from the generator, replacing
        // those set in initBillInfo.
        for (int i = 0; i < itemEntities.size(); i++) {

            AntSalesbillInterfaceItemEntity itemEntity = itemEntities.get(i);

            itemEntity.setSalesbillIntefaceId(main.getId());
            itemEntity.setSalesbillId(main.getSalesbillId());
            itemEntity.setId(idGenerator.nextId());
            itemEntity.setSalesbillItemId( idGenerator.nextId());
        }

        mains.add(main);
        items.addAll(itemEntities);

    }

    /**
     * Fills a fresh interface main and its item rows from one message. Properties are copied by
     * name and the original JSON is kept; header values then override the identity, status and
     * ownership fields.
     */
    public void initBillInfo(AntSalesbillInterfaceEntity main, List<AntSalesbillInterfaceItemEntity> items, MsMessage salesBillMainAndDetail, Map headers) {
        //初始化入接口表
        MsUploadBillMain salesBillMain = salesBillMainAndDetail.getSalesBillMain();

        BeanUtils.copyProperties(salesBillMain, main);

        main.setOrigData(JsonUtils.writeObjectToFastJson(salesBillMain));

        String systemOrig = String.valueOf(headers.get("systemOrig"));
        String businessBillType = String.valueOf(headers.get("businessBillType"));
        String batchNo = String.valueOf(headers.get("importBatchNo"));
        String status = (String) headers.get("status");
        String customNo = (String) headers.get("customNo");
        Long userId = CommonTools.toLong(headers.get("userId"));
        // groupId is cast, so the header must hold a Long or null; userId goes through
        // CommonTools.toLong instead.
        Long groupId = (Long) headers.get("groupId");


        if (CommonTools.isEmpty(batchNo)) {
            batchNo = String.valueOf(idGenerator.nextId());
        }

        // Two ids are drawn: the interface row's own id, and salesbillId, which makeSalesBillFlow
        // later uses as the id of the bill row.
        main.setId(idGenerator.nextId());
        main.setSalesbillId(idGenerator.nextId());
        main.setSystemOrig(systemOrig);
        main.setImportBatchNo(Long.valueOf(batchNo));
        main.setProcessFlag(ProcessFlag.WAITING.value());
        main.setProcessRemark("");
        main.setStatus(Integer.valueOf(status));
        main.setBusinessBillType(businessBillType);
        // The user's group becomes the seller for AR and the purchaser for AP. Any other type sets
        // neither, but checkHeaders rejects other types before the normal path.
        if(BusinessBillType.AR.value().equals(businessBillType)){
            main.setSellerGroupId(groupId);
        }else if(BusinessBillType.AP.value().equals(businessBillType)){
            main.setPurchaserGroupId(groupId);
        }
        main.setCreateUser(userId);
        main.setCustomerNo(customNo);


        //初始化入接口表
        List<MsUploadBillItem> salesBillDetails = salesBillMainAndDetail.getSalesBillDetails();

        salesBillDetails.stream().forEach(m -> {

            AntSalesbillInterfaceItemEntity itemEntity = new AntSalesbillInterfaceItemEntity();

            BeanUtils.copyProperties(m, itemEntity);

            itemEntity.setOrigData(JsonUtils.writeObjectToFastJson(m));

            // Items link to the interface row by its id and carry the bill number, which
            // makeSalesBill uses to drop items of bills that already exist. salesbillItemId later
            // becomes the bill item's id.
            itemEntity.setSalesbillIntefaceId(main.getId());
            itemEntity.setSalesbillId(main.getSalesbillId());
            itemEntity.setId(idGenerator.nextId());
            itemEntity.setSalesbillItemId(idGenerator.nextId());
            itemEntity.setCustomerNo(main.getCustomerNo());
            itemEntity.setStatus(BillItemStatus.NORMAL.value());
            itemEntity.setCreateUser(userId);
            itemEntity.setSalesbillNo(main.getSalesbillNo());

            items.add(itemEntity);
        });


    }


    /**
     * Writes all interface mains and items in one transaction. On any exception the count is 0 and
     * the transaction is marked rollback-only, so neither table keeps partial rows.
     */
    @Transactional
    public Integer makeSalesBillInterface(List<AntSalesbillInterfaceEntity> mains, List<AntSalesbillInterfaceItemEntity> items) {

        Integer count = 0;

        try {
            count = antSalesbillInterfaceExtDao.billInterfaceBatchInsert(mains);

            if (!CommonTools.isEmpty(items)) {
                antSalesbillInterfaceItemExtDao.billInterfaceItemBatchInsert(items);
            }

        } catch(Exception e){
            logger.error("出现异常", e);
            count = 0;
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
        }

        return count;
    }

    /**
     * Whatever the price method, all eight discount and prepay amounts end at zero, because the
     * unconditional block after the branch zeroes them all again.
     */
    public void splitDiscount(AntSalesbillInterfaceEntity main, List<AntSalesbillInterfaceItemEntity> items) {

        Integer priceMethod = main.getPriceMethod();

        if (BillItemPriceMethod.WITH_TAX.value().equals(priceMethod)) {

            main.setInnerDiscountWithoutTax(BigDecimal.ZERO);
            main.setOutterDiscountWithoutTax(BigDecimal.ZERO);
            main.setOutterPrepayAmountWithoutTax(BigDecimal.ZERO);
            main.setInnerPrepayAmountWithoutTax(BigDecimal.ZERO);

        } else if (BillItemPriceMethod.WITHOUT_TAX.value().equals(priceMethod)) {

            main.setInnerDiscountWithTax(BigDecimal.ZERO);
            main.setOutterDiscountWithTax(BigDecimal.ZERO);
            main.setOutterPrepayAmountWithTax(BigDecimal.ZERO);
            main.setInnerPrepayAmountWithTax(BigDecimal.ZERO);

        }

        main.setInnerDiscountWithoutTax(BigDecimal.ZERO);
        main.setInnerDiscountWithTax(BigDecimal.ZERO);
        main.setInnerPrepayAmountWithoutTax(BigDecimal.ZERO);
        main.setInnerPrepayAmountWithTax(BigDecimal.ZERO);
        main.setOutterDiscountWithoutTax(BigDecimal.ZERO);
        main.setOutterDiscountWithTax(BigDecimal.ZERO);
        main.setOutterPrepayAmountWithoutTax(BigDecimal.ZERO);
        main.setOutterPrepayAmountWithTax(BigDecimal.ZERO);
    }





    /**
     * Returns an empty builder when the headers are valid; each failed check appends its own
     * message, so both messages can appear. A missing businessBillType becomes the text "null" and
     * fails its check, and a missing status fails as well. status must be a String, since it is
     * cast.
     */
    public StringBuilder checkHeaders(Map headers) {

        StringBuilder remark = new StringBuilder();

        String businessBillType = String.valueOf(headers.get("businessBillType"));
        String status = (String) headers.get("status");

        if (!BusinessBillType.AR.value().equals(businessBillType) && !BusinessBillType.AP.value().equals(businessBillType)) {

            remark.append("--单据类型只能是AR or AP,当前填写值为").append(businessBillType).append("--");
        }

        if (!(SalesBillStatus.NORMAL.value().toString().equals(status) || SalesBillStatus.DELETED.value().toString().equals(status)
                || SalesBillStatus.INVALID.value().toString().equals(status))) {

            remark.append("--单据状态只能为 1 ，0，9--");
        }


        return remark;
    }



    /**
     * Only interface rows flagged SUCCESS become bills. Their items are picked by matching
     * salesbillIntefaceId against the interface ids in successIds. Bills and items take the ids
     * reserved earlier (salesbillId and salesbillItemId), so bill rows and interface rows stay
     * linked.
     */
    @Async
    @Transactional
    public void makeSalesBillFlow(List<AntSalesbillInterfaceEntity> interfaceMains, List<AntSalesbillInterfaceItemEntity> interfaceItems, Map headers) {

        logger.info("==========================开始生成单据=====================");
        List<AntSalesbillEntity> mains = Lists.newArrayList();
        List<AntSalesbillItemEntity> items = Lists.newArrayList();
        List<Long> successIds = Lists.newArrayList();
        List<Long> failIds = Lists.newArrayList();
        Map result = Maps.newHashMap();

        interfaceMains.stream().forEach(m -> {

            if (ProcessFlag.SUCCESS.value().equals(m.getProcessFlag())) {

                AntSalesbillEntity entity = new AntSalesbillEntity();
                BeanUtils.copyProperties(m, entity);

                entity.setId(m.getSalesbillId());

                mains.add(entity);
                successIds.add(m.getId());

            } else {
                failIds.add(m.getSalesbillId());
            }
        });

        interfaceItems.stream().forEach(m -> {

            if (successIds.contains(m.getSalesbillIntefaceId())) {

                AntSalesbillItemEntity itemEntity = new AntSalesbillItemEntity();
                BeanUtils.copyProperties(m, itemEntity);
                itemEntity.setId(m.getSalesbillItemId());
                items.add(itemEntity);
            }
        });

        //存入单据表
        if (!CommonTools.isEmpty(mains) && !CommonTools.isEmpty(items)) {
            result = makeSalesBill(mains,items);
        }
        // 单据号已存在的，接口数据同为失败
        List<Long> failSalesBillIds = (List<Long>) result.getOrDefault("failSalesBillIds", Lists.newArrayList());
        interfaceMains.stream().filter(m -> failSalesBillIds.contains(m.getSalesbillId())).forEach(m -> m.setProcessFlag(ProcessFlag.FAIL.value()));
    }

    /**
     * Inserts the bills in one batch. If that throws, it looks up which bill numbers already
     * exist, inserts only the rest, drops the items of existing numbers and marks their interface
     * rows failed. Example: bills A, B and C with B already stored; the retry inserts A and C, B's
     * items are removed, mainIds holds B's planned id and B's interface row gets the
     * already-exists remark.
     */
    public Map<Object,Object> makeSalesBill(List<AntSalesbillEntity> billMains, List<AntSalesbillItemEntity> billItems){

        boolean flag = true;
        List<AntSalesbillEntity> successMains = Lists.newArrayList();

        Map<Object,Object> map = Maps.newHashMap();

        // The stream also fills map with bill number to planned bill id as a side effect; the same
        // map later receives the result keys.
        List<String> mainNos = billMains.stream().map(i ->{
            map.put(i.getSalesbillNo(),i.getId());
            return i.getSalesbillNo();
        }).collect(Collectors.toList());

        List<Long> mainIds = Lists.newArrayList();

        try {
             antSalesbillExtDao.billBatchInsert(billMains);
        }catch (Exception e){
            logger.error("插入单据表出现异常",e);
            flag = false;
            // successMains here are the bills already stored under the incoming numbers, not rows
            // inserted by this call.
            successMains = antSalesbillExtDao.getSalesbillByBillNos(mainNos);
            List<String> salesBillNos = successMains.stream().map(m-> m.getSalesbillNo()).collect(Collectors.toList());
             mainNos.removeAll(salesBillNos);
             billMains = billMains.stream().filter(as->!salesBillNos.contains(as.getSalesbillNo())).collect(Collectors.toList());
            if(!CommonTools.isEmpty(billMains)){
                antSalesbillExtDao.billBatchInsert(billMains);
            }
          List<AntSalesbillItemEntity> tempItems = Lists.newArrayList();
            for(AntSalesbillItemEntity itemEntity : billItems){
                // mainNos now holds only the numbers being inserted, so items whose number is
                // missing from it belong to existing bills. They are removed from billItems, which
                // is the caller's list.
                if(!mainNos.contains(itemEntity.getSalesbillNo())){
                    tempItems.add(itemEntity);
                }
            }
            billItems.removeAll(tempItems);

            // The planned ids of the existing numbers equal the salesbillId of their interface
            // rows, which is how those rows are selected below.
            mainIds = successMains.stream().filter(s->map.containsKey(s.getSalesbillNo())).map(s -> (Long)map.get(s.getSalesbillNo())).collect(Collectors.toList());
            AntSalesbillInterfaceExample example = new AntSalesbillInterfaceExample();
            AntSalesbillInterfaceExample.Criteria criteria = example.createCriteria();

            criteria.andSalesbillIdIn(mainIds);

            List<AntSalesbillInterfaceEntity> interfaceEntities =  antSalesbillInterfaceDao.selectByExample(example);

            System.out.println("select ++++++" + interfaceEntities);
            interfaceEntities.forEach(entity ->{
                entity.setProcessFlag(ProcessFlag.FAIL.value());
                entity.setProcessRemark("单据号【"+entity.getSalesbillNo()+"】已存在");
                // Each row is written back in full with updateByPrimaryKey.
                antSalesbillInterfaceDao.updateByPrimaryKey(entity);
            });

        }
        // Items are inserted after the bills, inside the transaction of the caller
        // makeSalesBillFlow.
        if(!CommonTools.isEmpty(billItems)){
            antSalesbillItemExtDao.billItemBatchInsert(billItems);
        }

        // failSalesBillIds is present only when the retry path ran; makeSalesBillFlow defaults it
        // to an empty list.
        if(!flag){
            map.put("failSalesBillIds",mainIds);
            map.put("successMains",billMains);
        }else{
            map.put("successMains",billMains);
        }
        map.put("successItems",billItems);

        return map;
    }

    /**
     * Looks up each id as a key in the map and returns the values in mainIds order, with null for
     * any id that is not a key.
     */
    private List<Object> getSalesBillNo(Map<Object,Object> map,List<Long> mainIds){
        List<Object> salesBillNos = mainIds.stream().map(m -> map.get(m)).collect(Collectors.toList());
        return salesBillNos;
    }

}
