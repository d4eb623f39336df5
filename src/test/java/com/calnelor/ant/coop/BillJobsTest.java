/*
 * Integration tests that import, delete and void bills through both the message queue and a direct
 * service call, then check the database and the query endpoints. Each test starts from empty bill
 * and interface tables and builds bills with a helper that prices every item at 113.00 with tax.
 * Queue work runs asynchronously, so those tests poll the database until a row appears. Direct
 * uploads run as user 1 in group 1001, and the tests expect that group to appear on saved bills.
 */
package com.calnelor.ant.coop;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.calnelor.ant.coop.client.model.MsMessage;
import com.calnelor.ant.coop.client.model.MsResponse;
import com.calnelor.ant.coop.client.model.MsUploadBillItem;
import com.calnelor.ant.coop.client.model.MsUploadBillMain;
import com.calnelor.ant.coop.client.model.MsUploadMessage;
import com.calnelor.ant.coop.service.bill.BillUploadService;
import com.calnelor.xplatframework.apimodel.UserInfo;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.MessageBuilder;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * 单据导入（队列与调用）、删除/作废、单条查询、列表查询
 */
@SpringBootTest
@AutoConfigureMockMvc
class BillJobsTest {

    static final String SELLER = "91310000MA1FL0001A";
    static final String PURCHASER = "91330100MA2CL0002B";

    @Autowired
    MockMvc mockMvc;
    @Autowired
    RabbitTemplate rabbitTemplate;
    @Autowired
    JdbcTemplate jdbcTemplate;
    @Autowired
    BillUploadService billUploadService;
    /**
     * Queue name comes from the coop.bill.upload.queue property; publish sends every queued test
     * message there.
     */
    @Value("${coop.bill.upload.queue}")
    String queue;

    @BeforeEach
    void cleanTables() {
        // Clears bills, items and both interface tables before each test, so exact counts such as
        // "two bills" see only that test's rows.
        for (String table : new String[]{"ant_salesbill", "ant_salesbill_item", "ant_salesbill_interface", "ant_salesbill_interface_item"}) {
            jdbcTemplate.execute("delete from " + table);
        }
    }

    @Test
    void importOverQueue() throws Exception {
        // Status "1" on the queue imports the bill; awaitRows waits because sending returns before
        // the message is processed.
        publish("1", bill("Q-001", SELLER, 2));

        awaitRows("select count(*) from ant_salesbill where salesbill_no = 'Q-001'");
        Map<String, Object> saved = jdbcTemplate.queryForMap("select * from ant_salesbill where salesbill_no = 'Q-001'");
        // seller_group_id 1001 matches the groupId header set in headers().
        assertThat(saved).containsEntry("status", 1).containsEntry("seller_group_id", 1001L).containsEntry("seller_tax_no", SELLER);
        assertThat(count("select count(*) from ant_salesbill_item where salesbill_id = ?", saved.get("id"))).isEqualTo(2);
        // The interface row records the outcome: process_flag 1 means success.
        assertThat(interfaceRecord("Q-001")).containsEntry("process_flag", 1);
    }

    @Test
    void importByCallThenQueryOneBill() throws Exception {
        // Direct upload with status "1" and AR; response code 1 means success.
        MsResponse response = upload("1", "AR", bill("C-001", SELLER, 2));
        assertThat(response.getCode()).isEqualTo(1);

        Long id = jdbcTemplate.queryForObject("select id from ant_salesbill where salesbill_no = 'C-001'", Long.class);
        String result = mockMvc.perform(get("/ms/api/v1/coop/bill").param("billId", id.toString()))
                .andExpect(jsonPath("$.code").value(1))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        // The result field is nested JSON, so it is taken out as text and parsed again into a map.
        Map<String, Object> bill = JSON.parseObject(JSON.parseObject(result).getString("result"));
        assertThat(bill).containsEntry("salesbillNo", "C-001").containsEntry("purchaserTaxNo", PURCHASER);
        assertThat((JSONArray) bill.get("billItems")).hasSize(2);
    }

    @Test
    void queryOneBillFailsWithoutIdOrForUnknownId() throws Exception {
        // A missing billId and an id with no row both return code 0, each with its own message; 42
        // has no row because the tables were cleared.
        mockMvc.perform(get("/ms/api/v1/coop/bill"))
                .andExpect(jsonPath("$.code").value(0)).andExpect(jsonPath("$.message").value("未指定单据id，查询失败"));
        mockMvc.perform(get("/ms/api/v1/coop/bill").param("billId", "42"))
                .andExpect(jsonPath("$.code").value(0)).andExpect(jsonPath("$.message").value("未查询到对应的单据信息"));
    }

    @Test
    void listBills() throws Exception {
        // Three bills, the third under another seller tax number, so the seller filter below
        // returns two.
        upload("1", "AR", bill("L-001", SELLER, 1), bill("L-002", SELLER, 1), bill("L-003", "91110000MA3BL0003C", 1));

        List<Map<String, Object>> bills = list("{\"sellerTaxNo\":\"" + SELLER + "\",\"businessBillType\":\"AR\"}");
        assertThat(bills).extracting(b -> b.get("salesbillNo")).containsExactlyInAnyOrder("L-001", "L-002");
        // A bill number alone matches regardless of seller.
        assertThat(list("{\"salesbillNo\":\"L-003\"}")).hasSize(1);

        // A query matching nothing fails with code 0 instead of returning an empty list.
        listRequest("{\"salesbillNo\":\"NOPE\"}")
                .andExpect(jsonPath("$.code").value(0)).andExpect(jsonPath("$.message").value("未查询到对应的单据信息"));
    }

    @Test
    void deleteOverQueueAndVoidByCall() throws Exception {
        upload("1", "AR", bill("D-001", SELLER, 1), bill("D-002", SELLER, 1));
        Long deletedId = jdbcTemplate.queryForObject("select id from ant_salesbill where salesbill_no = 'D-001'", Long.class);

        // Status "0" on the queue deletes the existing D-001 by number; its row stays, with status
        // 0.
        publish("0", bill("D-001", SELLER, 1));
        awaitRows("select count(*) from ant_salesbill where salesbill_no = 'D-001' and status = 0");
        // A deleted bill is hidden from both the single lookup and the list, leaving only D-002.
        mockMvc.perform(get("/ms/api/v1/coop/bill").param("billId", deletedId.toString()))
                .andExpect(jsonPath("$.message").value("未查询到对应的单据信息"));
        assertThat(list("{\"sellerTaxNo\":\"" + SELLER + "\"}")).extracting(b -> b.get("salesbillNo")).containsExactly("D-002");

        // Status "9" voids D-002 in place, setting its status to 9.
        upload("9", "AR", bill("D-002", SELLER, 1));
        assertThat(count("select count(*) from ant_salesbill where salesbill_no = 'D-002' and status = 9")).isEqualTo(1);
        // 删除/作废不生成新单据
        assertThat(count("select count(*) from ant_salesbill")).isEqualTo(2);

        // Deleting an unknown number fails, and the interface row records flag 2 with the reason.
        upload("0", "AR", bill("D-404", SELLER, 1));
        assertThat(interfaceRecord("D-404")).containsEntry("process_flag", 2).containsEntry("process_remark", "单据号【D-404】不存在");
    }

    @Test
    void importRecordsFailures() {
        // Re-importing the same number is rejected: only one bill exists, and one failed interface
        // row records the duplicate.
        upload("1", "AR", bill("E-001", SELLER, 1));
        assertThat(upload("1", "AR", bill("E-001", SELLER, 1)).getMessage()).isEqualTo("单据导入失败");
        assertThat(count("select count(*) from ant_salesbill where salesbill_no = 'E-001'")).isEqualTo(1);
        assertThat(count("select count(*) from ant_salesbill_interface where process_flag = 2 and process_remark = '单据号【E-001】已存在'")).isEqualTo(1);

        // Ownership "XX" and status "5" are each rejected with a remark listing the allowed
        // values.
        upload("1", "XX", bill("E-002", SELLER, 1));
        assertThat(interfaceRecord("E-002").get("process_remark").toString()).contains("单据类型只能是AR or AP");
        upload("5", "AR", bill("E-003", SELLER, 1));
        assertThat(interfaceRecord("E-003").get("process_remark").toString()).contains("单据状态只能为 1 ，0，9");

        MsMessage noNumber = bill(null, SELLER, 1);
        // Mixed batch: one bill with no number, one with no items, one valid; code 0 and the
        // counts in the message report the partial success.
        MsResponse mixed = upload("1", "AR", noNumber, bill("E-004", SELLER, 0), bill("E-005", SELLER, 1));
        assertThat(mixed.getCode()).isZero();
        assertThat(mixed.getMessage()).isEqualTo("1条单据导入成功，2条单据导入失败");
        // The bill without a number is found through its null salesbill_no.
        assertThat(jdbcTemplate.queryForObject("select process_remark from ant_salesbill_interface where salesbill_no is null", String.class))
                .contains("单据号不能为空");
        assertThat(interfaceRecord("E-004")).containsEntry("process_flag", 2);
        assertThat(interfaceRecord("E-004").get("process_remark").toString()).contains("单据明细不能为空");
        // None of the rejected bills reached the bill table.
        assertThat(count("select count(*) from ant_salesbill where salesbill_no in ('E-002', 'E-003', 'E-004')")).isZero();

        // 明细写入失败时整批不入库
        MsMessage longName = bill("E-006", SELLER, 1);
        // A 201-character item name makes the detail write fail; afterwards not even an interface
        // row for E-006 remains.
        longName.getSalesBillDetails().get(0).setItemName("长".repeat(201));
        assertThat(upload("1", "AR", longName).getMessage()).isEqualTo("单据导入失败");
        assertThat(count("select count(*) from ant_salesbill_interface where salesbill_no = 'E-006'")).isZero();

        // uploadBillFlow takes headers and a raw body; text that is not JSON yields a format error
        // message.
        MsResponse notJson = billUploadService.uploadBillFlow(headers("1", "AR"), "not json");
        assertThat(notJson.getMessage()).isEqualTo("参数转换失败，格式有误");
    }

    /**
     * Each item carries 113.00 with tax at rate 0.13, and the header total is 113.00 times
     * itemCount, e.g. 226.00 for two; a null number or zero items produces an invalid bill for the
     * failure tests.
     */
    private MsMessage bill(String salesbillNo, String sellerTaxNo, int itemCount) {
        MsUploadBillMain main = new MsUploadBillMain();
        main.setSalesbillNo(salesbillNo);
        main.setSellerTaxNo(sellerTaxNo);
        main.setPurchaserTaxNo(PURCHASER);
        main.setPriceMethod(1);
        main.setAmountWithTax(new BigDecimal("113.00").multiply(BigDecimal.valueOf(itemCount)));
        MsMessage message = new MsMessage();
        message.setSalesBillMain(main);
        message.setSalesBillDetails(new ArrayList<>());
        for (int i = 0; i < itemCount; i++) {
            MsUploadBillItem item = new MsUploadBillItem();
            item.setItemName("商品" + i);
            item.setAmountWithTax(new BigDecimal("113.00"));
            item.setTaxRate(new BigDecimal("0.13"));
            message.getSalesBillDetails().add(item);
        }
        return message;
    }

    /**
     * Wraps the bills in one envelope sharing status and ownership, and calls the service directly
     * as user 1 in group 1001, without the queue.
     */
    private MsResponse upload(String status, String businessBillType, MsMessage... bills) {
        MsUploadMessage uploadMessage = new MsUploadMessage();
        uploadMessage.setStatus(status);
        uploadMessage.setBusinessBillType(businessBillType);
        uploadMessage.setSystemOrig("test");
        uploadMessage.setMessage(List.of(bills));
        UserInfo userInfo = new UserInfo();
        userInfo.setGroupId(1001L);
        userInfo.setUserId(1L);
        return billUploadService.uploadBill(uploadMessage, userInfo);
    }

    private Map<String, Object> headers(String status, String businessBillType) {
        // Message headers carrying the same batch fields that upload puts in its envelope.
        Map<String, Object> headers = new HashMap<>();
        headers.put("status", status);
        headers.put("businessBillType", businessBillType);
        headers.put("systemOrig", "test");
        headers.put("groupId", 1001L);
        headers.put("userId", 1L);
        return headers;
    }

    private void publish(String status, MsMessage... bills) {
        // The body is the bills' JSON array as UTF-8 bytes; status and AR travel in the headers.
        rabbitTemplate.send(queue, MessageBuilder.withBody(JSON.toJSONString(bills).getBytes(StandardCharsets.UTF_8))
                .copyHeaders(headers(status, "AR")).build());
    }

    private List<Map<String, Object>> list(String query) throws Exception {
        String body = listRequest(query).andExpect(jsonPath("$.code").value(1))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        // Reads the result array as a list of maps keyed by field name.
        return JSON.parseObject(JSON.parseObject(body).getString("result"), List.class);
    }

    private ResultActions listRequest(String query) throws Exception {
        return mockMvc.perform(post("/ms/api/v1/coop/billList").contentType(MediaType.APPLICATION_JSON).content(query));
    }

    private Map<String, Object> interfaceRecord(String salesbillNo) {
        return jdbcTemplate.queryForMap("select * from ant_salesbill_interface where salesbill_no = ?", salesbillNo);
    }

    private int count(String sql, Object... args) {
        // Varargs bind to ? placeholders, and the query must return a single integer.
        return jdbcTemplate.queryForObject(sql, Integer.class, args);
    }

    private void awaitRows(String sql) throws InterruptedException {
        // Polls every 100 ms up to 100 times, about ten seconds, and stops once a row appears; the
        // assertion then fails with the SQL as its description if none did.
        for (int i = 0; i < 100 && count(sql) == 0; i++) {
            Thread.sleep(100);
        }
        assertThat(count(sql)).as(sql).isPositive();
    }
}
