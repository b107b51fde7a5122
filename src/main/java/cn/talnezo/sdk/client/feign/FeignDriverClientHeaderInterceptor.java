/*
 * Adds the configured project id and a token from AuthenticationClient to every request of the
 * client configured with it.
 */
package cn.talnezo.sdk.client.feign;

import cn.talnezo.sdk.client.AuthenticationClient;
import cn.talnezo.sdk.client.Headers;
import cn.talnezo.sdk.configuration.properties.PlatformAuthorizationProperties;

import feign.RequestInterceptor;
import feign.RequestTemplate;

public class FeignDriverClientHeaderInterceptor implements RequestInterceptor {
    private final String projectId;
    private final AuthenticationClient authenticationClient;

    public FeignDriverClientHeaderInterceptor(PlatformAuthorizationProperties properties, AuthenticationClient authenticationClient) {
        // Project id is read once, when the interceptor is built.
        this.projectId = properties.getProjectId();
        this.authenticationClient = authenticationClient;
    }

    @Override
    public void apply(RequestTemplate requestTemplate) {
        requestTemplate.header(Headers.PROJECT_HEADER, projectId);
        // getToken() is called on every request and uses the default configuration each time.
        requestTemplate.header(Headers.TOKEN_HEADER, authenticationClient.getToken());
    }
}
