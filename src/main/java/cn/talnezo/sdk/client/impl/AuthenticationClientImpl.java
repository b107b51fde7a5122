/*
 * Holds one access token for the configured project and app credentials, and serves it until it
 * expires. getToken reads the volatile field without locking and falls into the synchronized
 * requestToken only when no token is held or it has expired. requestToken re-checks under the
 * lock, so threads that queue behind the first refresh reuse its result. The overloads that take a
 * project or credentials send a request every time and never touch the cached token. logout clears
 * the cache, so the next getToken fetches a new one.
 */
package cn.talnezo.sdk.client.impl;

import cn.talnezo.sdk.client.AuthenticationClient;
import cn.talnezo.sdk.client.dto.TokenDTO;
import cn.talnezo.sdk.client.feign.AuthenticationFeignClient;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class AuthenticationClientImpl implements AuthenticationClient {
    private final Logger log = LoggerFactory.getLogger(AuthenticationClientImpl.class);
    private final String projectId;
    private final String appKey;
    private final String appSecret;
    private final AuthenticationFeignClient feignClient;
    /**
     * Volatile so that a token assigned inside the synchronized requestToken is visible to the
     * unlocked read in getToken.
     */
    private volatile TokenDTO token;

    public AuthenticationClientImpl(AuthenticationFeignClient feignClient, String projectId, String appKey, String appSecret) {
        this.feignClient = feignClient;
        this.projectId = projectId;
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    @Override
    public String getToken() {
        // This check runs without the lock, so several threads may reach requestToken at once. The
        // re-check there makes only the first send a request. The token is read once, so a logout
        // meanwhile can't leave it null here.
        TokenDTO current = token;
        if (current == null || isExpired()) {
            log.info("获取访问令牌: 令牌已过期, 刷新令牌");
            return requestToken();
        }
        log.debug("获取访问令牌: 令牌未过期");
        return current.getToken();
    }

    @Override
    public TokenDTO getToken(String projectId) {
        return getToken(appKey, appSecret, projectId);
    }

    /**
     * Each call sends a request. The result is validated but not stored in the cached field.
     */
    @Override
    public TokenDTO getToken(String appKey, String appSecret, String projectId) {
        log.info("请求访问令牌: projectId: {}, appKey: {}", projectId, appKey);

        TokenDTO token = feignClient.getToken(projectId, appKey, appSecret);
        log.debug("请求访问令牌: 响应结果: 有效期: {}", token.getExpiresAt());

        // Rejects a reply with a blank token or a missing or non-positive expiry. Because
        // requestToken assigns the field only after this returns, an invalid reply never replaces
        // the cached token.
        if (!StringUtils.hasText(token.getToken()) || token.getExpiresAt() == null || token.getExpiresAt() <= 0) {
            throw new IllegalStateException("请求访问令牌失败, 请求响应数据不正确");
        }
        return token;
    }

    @Override
    public synchronized void logout() {
        // Synchronized with requestToken, so a logout cannot land between the re-check and the
        // assignment there.
        token = null;
    }

    public boolean isExpired() {
        // Reads the field itself, not a snapshot, so no token at all also counts as expired.
        return token == null || token.isExpired();
    }

    public synchronized String requestToken() {
        // This is the re-check under the lock. A thread that waited while another thread refreshed
        // finds a valid token here and returns it without a second request.
        if (!isExpired()) {
            log.info("请求访问令牌: 访问令牌已刷新, 无需请求");
            return token.getToken();
        }
        log.info("请求访问令牌: projectId: {}, appKey: {}", projectId, appKey);
        token = getToken(appKey, appSecret, projectId);

        // expiresAt is read as epoch seconds and logged as local time in the system default zone.
        log.info("请求访问令牌: 有效期: {}",
                LocalDateTime.ofInstant(Instant.ofEpochSecond(token.getExpiresAt())
                        , ZoneOffset.systemDefault()));
        return token.getToken();
    }
}
