package cn.talnezo.sdk.client.dto;

import java.time.Instant;

/**
 * The answer of GET /core/auth/token: the token and when it expires, in epoch seconds.
 */
public class TokenDTO {
    private String token;

    private Long expiresAt;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Long getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(Long expiresAt) {
        this.expiresAt = expiresAt;
    }

    /**
     * Expired from the second expiresAt on; a token without an expiry counts as expired.
     */
    public boolean isExpired() {
        return expiresAt == null || Instant.now().getEpochSecond() >= expiresAt;
    }
}
