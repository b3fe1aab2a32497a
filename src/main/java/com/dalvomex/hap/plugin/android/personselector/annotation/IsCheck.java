package com.dalvomex.hap.plugin.android.personselector.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 用户的选择状态（半选 未选择 全选）
 */
@Retention(RetentionPolicy.SOURCE)
public @interface IsCheck {
}
