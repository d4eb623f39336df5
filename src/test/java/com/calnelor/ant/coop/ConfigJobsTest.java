/*
 * Drives the coop rule-config HTTP API from end to end through MockMvc, against the running Spring
 * context and database. Each test posts JSON built by the helpers at the bottom, checks the
 * reply's code and message, and where it matters reads the ant_config and ant_config_item tables
 * directly with JdbcTemplate. splitRule builds a save request holding one config. bean and items
 * reach into that request so a test can change one field or item before sending. Every call goes
 * through postJson, which prefixes the path with /ms/api/v1/coop.
 */
package com.calnelor.ant.coop;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * 规则配置：保存、查询配置项、保存配置项、最优匹配、删除
 */
@SpringBootTest
@AutoConfigureMockMvc
class ConfigJobsTest {

    /** companies.json 中登记的销方，租户 1001，电票限额 10000 */
    static final String SELLER = "91310000MA1FL0001A";
    /**
     * A second tax number with no seller-specific rule saved for it, so matching on it has to fall
     * back to the rule whose seller tax number is empty.
     */
    static final String OTHER_SELLER = "91110000MA3BL0003C";
    /**
     * Sent as tenantId when saving and as both the seller and purchaser tenant when matching; the
     * saved row must carry it as seller_tenant_id.
     */
    static final long TENANT = 1001L;

    @Autowired
    MockMvc mockMvc;
    @Autowired
    JdbcTemplate jdbcTemplate;

    /**
     * Both tables are emptied before every test, so queryForMap and queryForObject, which expect
     * exactly one row, and the count checks see only the rows the current test wrote.
     */
    @BeforeEach
    void cleanTables() {
        jdbcTemplate.execute("delete from ant_config");
        jdbcTemplate.execute("delete from ant_config_item");
    }

    @Test
    void saveConfigThenQueryItems() throws Exception {
        save(splitRule("普票规则", SELLER, "c", "5000")).andExpect(jsonPath("$.code").value(1)).andExpect(jsonPath("$.message").value("添加成功."));

        // Seller name, number and tenant are not in the request, so these entries show the service
        // fills them in on save; status 1 marks a live rule.
        Map<String, Object> config = jdbcTemplate.queryForMap("select * from ant_config");
        assertThat(config).containsEntry("seller_name", "上海蚂蚁协同销售有限公司").containsEntry("seller_no", "20001")
                .containsEntry("seller_tenant_id", TENANT).containsEntry("status", 1);
        // The reply is kept as raw JSON so the edit below can resend the same items with their
        // stored ids.
        String items = mockMvc.perform(get("/ms/api/v1/coop/configItems").param("configId", config.get("id").toString()))
                .andExpect(jsonPath("$.code").value(1))
                .andExpect(jsonPath("$.result", hasSize(3)))
                .andExpect(jsonPath("$.result[?(@.configItemName == 'invoiceLimit')].configItemValue[0]", contains("5000")))
                .andReturn().getResponse().getContentAsString();

        // 修改规则，提交的规则项带原 id
        JSONObject edit = splitRule("普票规则", SELLER, "c", null);
        // Setting the existing id makes this save update the same row; without it, the same seller
        // and invoice type would be refused as an existing rule, as saveConfigRuleChecks shows.
        bean(edit).put("id", config.get("id"));
        // Using the item list read back gives each item its stored id, so the items are updated
        // rather than added, and the count stays at 3 instead of 6.
        bean(edit).put("itemList", JSON.parseObject(items).getJSONArray("result"));
        ((JSONObject) items(edit).get(2)).put("configItemValue", List.of("4000"));
        save(edit).andExpect(jsonPath("$.message").value("添加成功."));
        mockMvc.perform(get("/ms/api/v1/coop/configItems").param("configId", config.get("id").toString()))
                .andExpect(jsonPath("$.result", hasSize(3)))
                .andExpect(jsonPath("$.result[?(@.configItemName == 'invoiceLimit')].configItemValue[0]", contains("4000")));
    }

    @Test
    void saveConfigItemsAddsAndUpdates() throws Exception {
        save(splitRule("普票规则", SELLER, "c", "5000"));
        Long configId = jdbcTemplate.queryForObject("select id from ant_config", Long.class);
        Long limitId = jdbcTemplate.queryForObject("select id from ant_config_item where config_item_name = 'invoiceLimit'", Long.class);

        JSONObject request = new JSONObject();
        request.put("configId", configId);
        request.put("userId", 1);
        // The first entry has no id, so it is added and 3 items become 4; the second carries only
        // an id and a value, so it changes the existing limit from 5000 to 3000.
        request.put("configItemBeanList", List.of(item("taxDeviceType", "1"), Map.of("id", limitId, "configItemValue", List.of("3000"))));
        postJson("/saveConfigItems", request).andExpect(jsonPath("$.code").value(1));

        mockMvc.perform(get("/ms/api/v1/coop/configItems").param("configId", configId.toString()))
                .andExpect(jsonPath("$.result", hasSize(4)))
                .andExpect(jsonPath("$.result[?(@.configItemName == 'taxDeviceType')].configItemValue[0]", contains("1")))
                .andExpect(jsonPath("$.result[?(@.configItemName == 'invoiceLimit')].configItemValue[0]", contains("3000")));

        // The same body is resent without userId and must be refused with the missing-user
        // message.
        request.remove("userId");
        postJson("/saveConfigItems", request).andExpect(jsonPath("$.message").value("规则保存用户不能为空"));
    }

    @Test
    void optimalMatchPrefersExactTaxNo() throws Exception {
        // Both rules share type 1, AR and invoice type c, and only the generic one has an empty
        // seller tax number, so the tax number alone separates them.
        save(splitRule("通用规则", "", "c", null)).andExpect(jsonPath("$.code").value(1));
        save(splitRule("指定销方规则", SELLER, "c", null)).andExpect(jsonPath("$.code").value(1));

        // The exact seller picks the specific rule even though the generic one also fits; itemList
        // has 2 entries because no limit was given.
        match(1, SELLER, "AR").andExpect(jsonPath("$.code").value(1))
                .andExpect(jsonPath("$.result.configName").value("指定销方规则"))
                .andExpect(jsonPath("$.result.itemList", hasSize(2)));
        match(1, OTHER_SELLER, "AR").andExpect(jsonPath("$.result.configName").value("通用规则"));
        // This request leaves out invoiceType and purchaserTenantId and must still reach the
        // seller-specific rule.
        JSONObject anyInvoiceType = new JSONObject(Map.of("configType", 1, "businessBillType", "AR", "sellerTenantId", TENANT, "sellerTaxNo", SELLER));
        postJson("/optimalMatchConfig", anyInvoiceType).andExpect(jsonPath("$.result.configName").value("指定销方规则"));

        match(9, SELLER, "AR").andExpect(jsonPath("$.code").value(0)).andExpect(jsonPath("$.message").value("协同规则配置类型有误"));
        // Both saved rules are AR, so bill type AP matches neither and the no-match message comes
        // back.
        match(1, SELLER, "AP").andExpect(jsonPath("$.code").value(0)).andExpect(jsonPath("$.message").value("未匹配到规则配置"));
    }

    @Test
    void deleteConfigMarksDeleted() throws Exception {
        save(splitRule("普票规则", SELLER, "c", null));
        Long configId = jdbcTemplate.queryForObject("select id from ant_config", Long.class);
        JSONObject request = new JSONObject();
        request.put("userId", 1);
        request.put("configIdList", List.of(configId));

        postJson("/deleteConfig", request).andExpect(jsonPath("$.code").value(1)).andExpect(jsonPath("$.message").value("成功"));
        // The delete is soft: the row keeps its id, name and seller, and only status goes from 1
        // to 0.
        assertThat(jdbcTemplate.queryForMap("select * from ant_config")).containsEntry("id", configId).containsEntry("status", 0)
                .containsEntry("config_name", "普票规则").containsEntry("seller_tax_no", SELLER);
        // The only rule for SELLER now has status 0 and must no longer be matched.
        match(1, SELLER, "AR").andExpect(jsonPath("$.message").value("未匹配到规则配置"));

        // Deleting the same id a second time is expected to fail with code 0.
        postJson("/deleteConfig", request).andExpect(jsonPath("$.code").value(0)).andExpect(jsonPath("$.message").value("删除规则失败."));
        request.remove("userId");
        postJson("/deleteConfig", request).andExpect(jsonPath("$.message").value("规则删除用户不能为空"));
    }

    @Test
    void saveConfigRejectsMissingOrOutOfRangeFields() throws Exception {
        JSONObject request = splitRule("规则", SELLER, "c", null);
        request.remove("userId");
        save(request).andExpect(jsonPath("$.code").value(0)).andExpect(jsonPath("$.message").value("规则保存用户不能为空"));

        request = splitRule("规则", SELLER, "c", null);
        // An empty bean list must be refused even though tenant and user are present.
        request.put("configBeanList", List.of());
        save(request).andExpect(jsonPath("$.message").value("规则配置项不能为空."));

        Map<String, String> expected = Map.of("businessBillType", "结算单归属只能设置为AR或AP",
                "createRole", "创建方角色只能设置为AR或AP", "configKind", "配置标识必须指定为通用或协同");
        // Each pass rebuilds the request so only one field is wrong at a time; Map.of gives no
        // fixed order, which is harmless because the cases do not depend on each other.
        for (Map.Entry<String, String> field : expected.entrySet()) {
            request = splitRule("规则", SELLER, "c", null);
            // configKind is sent as an integer (splitRule uses 2), so it gets 3; the two role
            // fields get XX in place of AR or AP.
            bean(request).put(field.getKey(), "configKind".equals(field.getKey()) ? 3 : "XX");
            save(request).andExpect(jsonPath("$.code").value(0)).andExpect(jsonPath("$.message").value(field.getValue()));
        }
        // None of the refused saves may leave a row behind.
        assertThat(jdbcTemplate.queryForObject("select count(*) from ant_config", Integer.class)).isZero();
    }

    @Test
    void saveConfigRuleChecks() throws Exception {
        save(splitRule("普票规则", SELLER, "c", null)).andExpect(jsonPath("$.code").value(1));
        // A new name is not enough: the same seller with invoice type c is refused as an existing
        // rule.
        save(splitRule("另一个名字", SELLER, "c", null)).andExpect(jsonPath("$.message").value("规则已存在."));
        // Changing only the invoice type to s still collides on the name.
        save(splitRule("普票规则", SELLER, "s", null)).andExpect(jsonPath("$.message").value("规则名称已存在."));

        JSONObject electronic = splitRule("电票规则", SELLER, "ce", null);
        // Item 0 becomes max rows 6 under invoice type ce, which must be refused because only 5 or
        // 8 are allowed there.
        items(electronic).set(0, item("invoiceItemMaxRow", "6"));
        save(electronic).andExpect(jsonPath("$.message").value("电子发票，票面最大行数只允许填写5或者8"));

        JSONObject printList = splitRule("专票规则", SELLER, "s", null);
        items(printList).set(1, item("saleListOption", "1"));
        items(printList).add(item("taxDeviceType", "2"));
        items(printList).add(item("salesListMaxRow", "5000"));
        // Sale list option 1 with device type 2 and a list maximum of 5000 must trip the 0 to 3000
        // range check.
        save(printList).andExpect(jsonPath("$.message").value("普票/专票拆票规则，百旺税控设备中，销货清单最大行数只能是 0 至3000"));

        // 20000 is over the 10000 held for SELLER; startsWith checks only the opening of the
        // message, which names the cap.
        save(splitRule("电票限额", SELLER, "ce", "20000"))
                .andExpect(jsonPath("$.message", startsWith("开票限额不能超过当前销方公司的开票限额，限额为【10000】")));
        save(splitRule("未知公司", "91000000UNKNOWN00X", "c", null))
                .andExpect(jsonPath("$.message").value("税号【91000000UNKNOWN00X】未查询到公司信息"));

        // 发票配置规则，不带单据类型、购方税号
        JSONObject invoiceConfig = splitRule("发票配置", SELLER, null, null);
        bean(invoiceConfig).put("configType", 2);
        // configType 2 with a null invoice type is accepted.
        save(invoiceConfig).andExpect(jsonPath("$.message").value("添加成功."));

        // Only the saves at the top of this test and the type 2 config succeeded, giving 2 rows.
        assertThat(jdbcTemplate.queryForObject("select count(*) from ant_config", Integer.class)).isEqualTo(2);
    }

    /** 销方创建、AR 归属的协同拆票规则，不打印清单、票面 8 行；invoiceLimit 不为 null 时带限额项 */
    private JSONObject splitRule(String name, String sellerTaxNo, String invoiceType, String invoiceLimit) {
        JSONObject config = new JSONObject();
        config.put("configName", name);
        config.put("configType", 1);
        config.put("configKind", 2);
        config.put("createRole", "AR");
        config.put("businessBillType", "AR");
        config.put("invoiceType", invoiceType);
        config.put("sellerTaxNo", sellerTaxNo);
        // The list is mutable so callers can set or add items after building; a bare List.of would
        // throw on change.
        List<Object> items = new ArrayList<>(List.of(item("invoiceItemMaxRow", "8"), item("saleListOption", "0")));
        // With no limit the rule has 2 items and with one it has 3, which the hasSize checks
        // depend on.
        if (invoiceLimit != null) {
            items.add(item("invoiceLimit", invoiceLimit));
        }
        config.put("itemList", items);
        JSONObject request = new JSONObject();
        request.put("tenantId", TENANT);
        request.put("userId", 1);
        request.put("configBeanList", List.of(config));
        return request;
    }

    private Map<String, Object> item(String name, String value) {
        // Each value is a one-element list, matching the configItemValue[0] paths the tests read.
        return Map.of("configItemName", name, "configItemValue", List.of(value));
    }

    private JSONObject bean(JSONObject request) {
        // Returns only the first bean, since every request built here holds one.
        return (JSONObject) request.getJSONArray("configBeanList").get(0);
    }

    @SuppressWarnings("unchecked")
    private List<Object> items(JSONObject request) {
        // Returns the live list inside the bean, so set and add change the request that is sent
        // later.
        return (List<Object>) bean(request).get("itemList");
    }

    private ResultActions match(int configType, String sellerTaxNo, String businessBillType) throws Exception {
        JSONObject request = new JSONObject();
        request.put("configType", configType);
        // Invoice type goes in as a one-element list here, while saving uses a plain string.
        request.put("invoiceType", List.of("c"));
        request.put("businessBillType", businessBillType);
        request.put("sellerTenantId", TENANT);
        request.put("purchaserTenantId", TENANT);
        request.put("sellerTaxNo", sellerTaxNo);
        return postJson("/optimalMatchConfig", request);
    }

    private ResultActions save(JSONObject request) throws Exception {
        return postJson("/saveConfig", request);
    }

    private ResultActions postJson(String path, Object request) throws Exception {
        // The request is serialized with fastjson, and the ResultActions are returned so callers
        // chain their own checks.
        return mockMvc.perform(post("/ms/api/v1/coop" + path).contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(request)));
    }
}
