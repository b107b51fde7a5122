/*
 * Implements AuthenticationClient without contacting any server, for use when authentication is
 * disabled, as its log message says. Token lookups return an empty string or null, and logout does
 * nothing.
 */
package cn.talnezo.sdk.client.impl;

import cn.talnezo.sdk.client.AuthenticationClient;
import cn.talnezo.sdk.client.dto.TokenDTO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmptyAuthenticationClientImpl implements AuthenticationClient {
    private final Logger log = LoggerFactory.getLogger(EmptyAuthenticationClientImpl.class);

    @Override
    public String getToken() {
        log.debug("获取访问令牌: 未启用身份认证, 返回空的 token");
        // PlatformCommonHttpClientImpl puts this value into the Authorization header when it is
        // given the EMPTY headers.
        return "";
    }

    @Override
    public TokenDTO getToken(String projectId) {
        // A supplier in PlatformCommonHttpClientImpl that gets this null throws a 401
        // ClientRequestException.
        return null;
    }

    @Override
    public TokenDTO getToken(String appKey, String appSecret, String projectId) {
        return null;
    }

    @Override
    public void logout() {
    }
}
