/*
 * Pluggable strategy for turning a string into encoded form and back.
 */
package com.dalvomex.hap.plugin.android.cacheManager.strategy;

/**
 * Describe: 加密算法策略接口
 */
public interface IEncryptStrategy {
    public String encrypt(String src);
    public String decode(String src);
}
