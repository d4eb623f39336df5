-- 规则配置
CREATE TABLE IF NOT EXISTS ant_config (
    id BIGINT NOT NULL PRIMARY KEY,
    config_name VARCHAR(100),
    config_type INT,
    config_kind INT,
    create_role VARCHAR(10),
    business_bill_type VARCHAR(10),
    invoice_type VARCHAR(10),
    salesbill_type VARCHAR(50) NOT NULL DEFAULT '',
    seller_tenant_id BIGINT NOT NULL DEFAULT 0,
    seller_tax_no VARCHAR(50) NOT NULL DEFAULT '',
    seller_no VARCHAR(50),
    seller_name VARCHAR(200),
    purchaser_tenant_id BIGINT NOT NULL DEFAULT 0,
    purchaser_tax_no VARCHAR(50) NOT NULL DEFAULT '',
    purchaser_no VARCHAR(50),
    purchaser_name VARCHAR(200),
    status INT,
    create_user BIGINT,
    create_time DATETIME,
    update_user BIGINT,
    update_time DATETIME
);

-- 规则配置项，值为 JSON 数组文本
CREATE TABLE IF NOT EXISTS ant_config_item (
    id BIGINT NOT NULL PRIMARY KEY,
    config_id BIGINT,
    config_item_name VARCHAR(100),
    config_item_display_name VARCHAR(100),
    config_item_value VARCHAR(2000),
    create_user BIGINT,
    create_time DATETIME,
    update_user BIGINT,
    update_time DATETIME
);

-- 单据
CREATE TABLE IF NOT EXISTS ant_salesbill (
    id BIGINT NOT NULL PRIMARY KEY,
    salesbill_no VARCHAR(64) UNIQUE,
    salesbill_type VARCHAR(50),
    business_bill_type VARCHAR(10),
    system_orig VARCHAR(50),
    customer_no VARCHAR(64),
    status INT,
    seller_group_id BIGINT,
    seller_tax_no VARCHAR(50),
    seller_name VARCHAR(200),
    purchaser_group_id BIGINT,
    purchaser_tax_no VARCHAR(50),
    purchaser_name VARCHAR(200),
    price_method INT,
    amount_with_tax DECIMAL(18, 2),
    amount_without_tax DECIMAL(18, 2),
    tax_amount DECIMAL(18, 2),
    create_user BIGINT
);

-- 单据明细
CREATE TABLE IF NOT EXISTS ant_salesbill_item (
    id BIGINT NOT NULL PRIMARY KEY,
    salesbill_id BIGINT,
    salesbill_no VARCHAR(64),
    batch_no BIGINT,
    item_name VARCHAR(200),
    quantity DECIMAL(20, 6),
    unit_price DECIMAL(20, 6),
    amount_with_tax DECIMAL(18, 2),
    amount_without_tax DECIMAL(18, 2),
    tax_rate DECIMAL(6, 4),
    tax_amount DECIMAL(18, 2),
    status INT,
    customer_no VARCHAR(64),
    create_user BIGINT
);

-- 单据导入接口表
CREATE TABLE IF NOT EXISTS ant_salesbill_interface (
    id BIGINT NOT NULL PRIMARY KEY,
    salesbill_id BIGINT,
    salesbill_no VARCHAR(64),
    salesbill_type VARCHAR(50),
    business_bill_type VARCHAR(10),
    system_orig VARCHAR(50),
    customer_no VARCHAR(64),
    import_batch_no BIGINT,
    status INT,
    process_flag INT,
    process_remark VARCHAR(2000),
    seller_group_id BIGINT,
    seller_tax_no VARCHAR(50),
    seller_name VARCHAR(200),
    purchaser_group_id BIGINT,
    purchaser_tax_no VARCHAR(50),
    purchaser_name VARCHAR(200),
    price_method INT,
    amount_with_tax DECIMAL(18, 2),
    amount_without_tax DECIMAL(18, 2),
    tax_amount DECIMAL(18, 2),
    inner_discount_with_tax DECIMAL(18, 2),
    inner_discount_without_tax DECIMAL(18, 2),
    inner_prepay_amount_with_tax DECIMAL(18, 2),
    inner_prepay_amount_without_tax DECIMAL(18, 2),
    outter_discount_with_tax DECIMAL(18, 2),
    outter_discount_without_tax DECIMAL(18, 2),
    outter_prepay_amount_with_tax DECIMAL(18, 2),
    outter_prepay_amount_without_tax DECIMAL(18, 2),
    orig_data VARCHAR(4000),
    create_user BIGINT
);

-- 单据明细导入接口表
CREATE TABLE IF NOT EXISTS ant_salesbill_interface_item (
    id BIGINT NOT NULL PRIMARY KEY,
    salesbill_inteface_id BIGINT,
    salesbill_id BIGINT,
    salesbill_item_id BIGINT,
    salesbill_no VARCHAR(64),
    item_name VARCHAR(200),
    quantity DECIMAL(20, 6),
    unit_price DECIMAL(20, 6),
    amount_with_tax DECIMAL(18, 2),
    amount_without_tax DECIMAL(18, 2),
    tax_rate DECIMAL(6, 4),
    tax_amount DECIMAL(18, 2),
    status INT,
    customer_no VARCHAR(64),
    orig_data VARCHAR(4000),
    create_user BIGINT
);
