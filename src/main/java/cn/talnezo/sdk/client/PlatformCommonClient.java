/*
 * Generic HTTP verbs against the platform, plus putToken overloads that register a fixed token or
 * a token-fetching setup per project. Each verb has an abstract form taking Headers and a default
 * form that passes the shared empty Headers, so implementations only supply the Headers forms.
 * Failures are declared as ClientRequestException.
 */
package cn.talnezo.sdk.client;

import cn.talnezo.sdk.client.dto.TokenDTO;

import java.util.Collections;

/**
 * 平台通用请求，不针对特定资源
 */
public interface PlatformCommonClient {
    /**
     * Interface fields are implicitly public static final; this one instance is what every
     * no-header default below passes on.
     */
    Headers EMPTY = new Headers(Collections.emptyMap());
    /**
     * 给特定的项目添加固定Token
     * @param project 项目
     * @param token Token
     */
    void putToken(String project, String token);

    /**
     * 给特定项目配置Token获取策略
     * @param project 项目
     * @param token 策略
     */
    void putToken(String project, TokenDTO token);

    /**
     * 根据默认配置的{@code talnezo.platform.project-id,talnezo.platform.app-key,talnezo.platform.app-secret}信息，配置Token获取策略
     * @param project 项目
     */
    void putToken(String project);

    /**
     * 给项目配置自动更新Token的策略
     * @param appKey Key
     * @param appSecret Secret
     * @param project 项目
     */
    void putToken(String appKey, String appSecret, String project);

    String get(String uri, Headers headers) throws ClientRequestException;

    default String get(String uri) throws ClientRequestException {
        return get(uri, EMPTY);
    }

    String post(String uri, String body, Headers headers) throws ClientRequestException;

    default String post(String uri, String body) throws ClientRequestException {
        return post(uri, body, EMPTY);
    }

    String put(String uri, String body, Headers headers) throws ClientRequestException;

    default String put(String uri, String body) throws ClientRequestException {
        return put(uri, body, EMPTY);
    }

    String patch(String uri, String body, Headers headers) throws ClientRequestException;

    default String patch(String uri, String body) throws ClientRequestException {
        return patch(uri, body, EMPTY);
    }

    /**
     * Delete has two abstract forms, without and with a body, and each gets its own no-header
     * default below.
     */
    String delete(String uri, Headers headers) throws ClientRequestException;

    String delete(String uri, String body, Headers headers) throws ClientRequestException;

    default String delete(String uri) throws ClientRequestException {
        return delete(uri, EMPTY);
    }

    default String delete(String uri, String body) throws ClientRequestException {
        return delete(uri, body, EMPTY);
    }
}
