// 替身（stub）：com.calnelor.phoenix 的 ID 生成器。以当前毫秒数 x1000 为下限递增，进程内唯一递增，重启后仍大于之前发出的 ID。
package com.calnelor.phoenix.generator;

import java.util.concurrent.atomic.AtomicLong;

import org.springframework.stereotype.Component;

@Component
public class IDGenerator {

    private final AtomicLong last = new AtomicLong();

    public long nextId() {
        return last.updateAndGet(prev -> Math.max(prev + 1, System.currentTimeMillis() * 1000));
    }
}
