/*
 * Holds the aubo.* settings in static fields so any code can read them through static getters
 * without injection. Spring creates the bean and binds each property through the instance setters,
 * which write the shared static fields. Values read before that binding are null, or false for
 * encryptEnable. The nested publish settings have no setter, so they are bound into the existing
 * Publish object returned by getPublish.
 */
package com.jalvadex.common.config;

import com.jalvadex.common.config.inner.Publish;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 读取项目相关配置（application.yml 中 aubo.*），以静态方法提供
 */
@Component
@ConfigurationProperties(prefix = "aubo")
public class AuboConfig {
    /** 文件根路径 */
    private static String profile;
    /** 任务执行方式 seer_separate / seer_combine */
    private static String doTaskType;
    /** SLAM 登录用户名 */
    private static String slamName;
    /** SLAM 登录密码 */
    private static String slamPasswd;
    /** SLAM IP */
    private static String slamIp;
    /** 加密因子 */
    private static String cryptoFactor;
    /** 是否加密 */
    private static boolean encryptEnable;
    /** 模拟机器人服务所在的本机地址（空则取本机第一个非回环 IPv4） */
    private static String fakeHost;
    /** 任务发布配置 */
    private static Publish publish = new Publish();

    public static String getProfile() {
        return profile;
    }

    /**
     * An instance setter, so property binding can call it; it overwrites the static value every
     * caller sees.
     */
    public void setProfile(String profile) {
        AuboConfig.profile = profile;
    }

    /** 上传路径 */
    public static String getUploadPath() {
        // Built on each call from profile, e.g. profile "/data" gives "/data/upload"; while
        // profile is unbound the result is "null/upload".
        return profile + "/upload";
    }

    public static String getDoTaskType() {
        return doTaskType;
    }

    public void setDoTaskType(String doTaskType) {
        AuboConfig.doTaskType = doTaskType;
    }

    public static String getSlamName() {
        return slamName;
    }

    public void setSlamName(String slamName) {
        AuboConfig.slamName = slamName;
    }

    public static String getSlamPasswd() {
        return slamPasswd;
    }

    public void setSlamPasswd(String slamPasswd) {
        AuboConfig.slamPasswd = slamPasswd;
    }

    public static String getSlamIp() {
        return slamIp;
    }

    public void setSlamIp(String slamIp) {
        AuboConfig.slamIp = slamIp;
    }

    public static String getCryptoFactor() {
        return cryptoFactor;
    }

    public void setCryptoFactor(String cryptoFactor) {
        AuboConfig.cryptoFactor = cryptoFactor;
    }

    public static boolean getEncryptEnable() {
        return encryptEnable;
    }

    public void setEncryptEnable(boolean encryptEnable) {
        AuboConfig.encryptEnable = encryptEnable;
    }

    public static String getFakeHost() {
        return fakeHost;
    }

    public void setFakeHost(String fakeHost) {
        AuboConfig.fakeHost = fakeHost;
    }

    /**
     * Returns the same object getPublish exposes for binding, so it reflects aubo.publish.* once
     * bound and keeps the maxSize default otherwise.
     */
    public static Publish taskPublishConfig() {
        return publish;
    }

    public Publish getPublish() {
        return publish;
    }
}
