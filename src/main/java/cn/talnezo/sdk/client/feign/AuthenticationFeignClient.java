/*
 * Fetches a project token. The project id goes in the x-request-project header, the key and secret
 * go as appkey and appsecret query parameters, and the body decodes into TokenDTO.
 */
package cn.talnezo.sdk.client.feign;

import cn.talnezo.sdk.client.dto.TokenDTO;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Host and port fall back to traefik and 80 when the properties are unset.
 */
@FeignClient(name = "authentication", url = "${talnezo.platform.protocol:http}://${talnezo.platform.host:traefik}:${talnezo.platform.port:80}")
public interface AuthenticationFeignClient {

    /**
     * 获取项目的Token
     *
     * @param projectId 项目ID
     * @param appKey key
     * @param secret 密钥
     * @return Token信息
     */
    @GetMapping("/core/auth/token")
    TokenDTO getToken(@RequestHeader("x-request-project") String projectId,
                      @RequestParam("appkey") String appKey,
                      @RequestParam("appsecret") String secret);
}
