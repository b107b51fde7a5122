package cn.talnezo.sdk.client;

import cn.talnezo.sdk.client.dto.TokenDTO;

/**
 * authentication服务接口
 */
public interface AuthenticationClient {

    /**
     * 使用默认配置获取Token
     * @return token数据
     */
    String getToken();

    /**
     * 获取Token
     * @return token数据
     */
    TokenDTO getToken(String projectId);

    /**
     * 获取Token
     * @return token数据
     */
    TokenDTO getToken(String appKey, String appSecret, String projectId);

    /**
     * 使用默认token信息登出
     */
    void logout();
}
