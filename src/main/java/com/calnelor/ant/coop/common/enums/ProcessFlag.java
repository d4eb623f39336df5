/*
 * Processing state of an interface-table record: 0 waiting, 1 succeeded, 2 failed; the tests check
 * process_flag values 1 and 2.
 */
package com.calnelor.ant.coop.common.enums;

/**
 * 接口表处理标识
 */
public enum ProcessFlag {
    WAITING(0, "待处理"),
    SUCCESS(1, "处理成功"),
    FAIL(2, "处理失败");

    private final Integer value;
    private final String desc;

    ProcessFlag(Integer value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public Integer value() {
        return value;
    }

    public String desc() {
        return desc;
    }
}
