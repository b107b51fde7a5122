/*
 * Sends HTTP requests to one platform base URL and returns the response body as a string when the
 * status is 200, throwing ClientRequestException otherwise. For every request, execute builds a
 * fresh client from the shared builder, setHeaders fills in the project and Authorization headers,
 * and then the request is sent. Tokens are held per project as TokenSupplier entries in a
 * concurrent map, filled by the putToken overloads. setHeaders consults them only when the Headers
 * passed in carry no token. The EMPTY headers instance, checked by identity, instead uses the
 * default project and the AuthenticationClient.
 */
package cn.talnezo.sdk.client.impl;

import cn.talnezo.sdk.client.AuthenticationClient;
import cn.talnezo.sdk.client.ClientRequestException;
import cn.talnezo.sdk.client.Headers;
import cn.talnezo.sdk.client.PlatformCommonClient;
import cn.talnezo.sdk.client.dto.TokenDTO;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.apache.hc.client5.http.classic.methods.HttpDelete;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPatch;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.classic.methods.HttpPut;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.core5.http.ClassicHttpRequest;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.springframework.util.StringUtils;

public class PlatformCommonHttpClientImpl implements PlatformCommonClient {
    private final String baseUrl;
    private final HttpClientBuilder builder;

    private final String defaultProjectId;
    private final AuthenticationClient authenticationClient;
    /**
     * Keyed by project id. A later putToken for the same project replaces the earlier supplier.
     */
    private final Map<String, TokenSupplier> tokens = new ConcurrentHashMap<>();

    @Override
    public void putToken(String projectId, String token) {
        // A fixed token that is never checked for expiry and never refreshed.
        this.tokens.put(projectId, () -> token);
    }

    @Override
    public void putToken(String projectId, TokenDTO token) {
        // The given TokenDTO is never renewed. Once it expires, every request for this project
        // fails with 401 until another putToken replaces it.
        this.tokens.put(projectId, () -> {
            if (token.isExpired()) {
                throw new ClientRequestException(401, "token has expired");
            }
            return token.getToken();
        });
    }

    @Override
    public void putToken(String projectId) {
        // Nothing is fetched here. The AuthenticationClient is asked for a token on the first
        // request for this project and again after each expiry.
        this.tokens.put(projectId, new TokenSupplierImpl(() -> authenticationClient.getToken(projectId)));
    }

    @Override
    public void putToken(String appKey, String appSecret, String projectId) {
        this.tokens.put(projectId, new TokenSupplierImpl(() -> authenticationClient.getToken(appKey, appSecret, projectId)));
    }

    /**
     * Caches the token from its supplier and fetches a new one only when none is held or the held
     * one has expired. getToken is synchronized per instance, so concurrent requests for one
     * project trigger a single fetch.
     */
    static class TokenSupplierImpl implements TokenSupplier {
        private final Supplier<TokenDTO> supplier;
        private TokenDTO token;

        public TokenSupplierImpl(Supplier<TokenDTO> supplier) {
            this.supplier = supplier;
        }

        @Override
        public synchronized String getToken() throws ClientRequestException {
            if (this.token == null || this.token.isExpired()) {
                this.token = supplier.get();
            }
            // Covers a supplier that returns null, as EmptyAuthenticationClientImpl does. The
            // field stays null, so the next call tries the supplier again.
            if (this.token == null) {
                throw new ClientRequestException(401, "申请访问令牌失败");
            }
            return this.token.getToken();
        }
    }

    @FunctionalInterface
    interface TokenSupplier {
        String getToken() throws ClientRequestException;
    }

    public PlatformCommonHttpClientImpl(String protocol, String host, int port,
                                        String defaultProjectId, AuthenticationClient authenticationClient) {
        // Default builder: automatic retries off, 30-second connect timeout and 60-second response
        // timeout.
        this(protocol, host, port, defaultProjectId, authenticationClient,
                HttpClientBuilder.create()
                        .disableAutomaticRetries()
                        .setDefaultRequestConfig(RequestConfig.custom()
                                .setConnectTimeout(30_000, TimeUnit.MILLISECONDS)
                                .setResponseTimeout(60_000, TimeUnit.MILLISECONDS)
                                .build()));
    }

    public PlatformCommonHttpClientImpl(String protocol, String host, int port,
                                        String defaultProjectId, AuthenticationClient authenticationClient, HttpClientBuilder builder) {
        this.baseUrl = String.format("%s://%s:%d", protocol, host, port);
        this.builder = builder;
        this.defaultProjectId = defaultProjectId;
        this.authenticationClient = authenticationClient;
    }

    private void setHeaders(ClassicHttpRequest request, Headers headers) throws ClientRequestException {
        // Identity comparison, so only the EMPTY instance itself takes this path. A different
        // Headers object with the same contents does not.
        if (EMPTY == headers) {
            String token = this.authenticationClient.getToken();
            request.addHeader("x-request-project", defaultProjectId);
            request.addHeader("Authorization", token);
            return;
        }

        // Any other Headers must be non-null and non-empty, or an IllegalArgumentException is
        // thrown.
        if (headers == null || headers.isEmpty()) {
            throw new IllegalArgumentException("invalid headers, headers cannot be null and empty");
        }

        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            String key = entry.getKey();
            // Existing headers of the same name are removed first, so each entry replaces them.
            // Every value in the entry's list is then added as its own header.
            request.removeHeaders(key);
            for (String value : entry.getValue()) {
                request.addHeader(key, value);
            }
        }

        // The project is checked after the headers are copied. It is needed as the key for the
        // token lookup below.
        final String project = headers.getProject();
        if (!StringUtils.hasText(project)) {
            throw new IllegalArgumentException("cannot find x-request-project in headers");
        }

        // When the Headers supply a token, nothing more is added here. Only a missing token falls
        // back to the supplier registered for the project, and if there is none, an
        // IllegalArgumentException is thrown.
        String token = headers.getToken();
        if (!StringUtils.hasText(token)) {
            if (!tokens.containsKey(project)) {
                throw new IllegalArgumentException("cannot find Authorization in headers");
            }
            // The supplier may fetch a token over the network here, and it may throw a 401
            // ClientRequestException.
            token = this.tokens.get(project).getToken();
            request.addHeader("Authorization", token);
        }
    }

    private String execute(ClassicHttpRequest request, Headers headers) throws ClientRequestException {
        String resp;
        ClassicHttpResponse response;
        // Each request builds a new client, which try-with-resources closes. setHeaders runs
        // inside the try, so a token fetch happens before the send, and its
        // IllegalArgumentException is not caught by the handler below.
        try (CloseableHttpClient httpClient = builder.build()) {
            setHeaders(request, headers);
            response = httpClient.execute(request);
            // The body is read while the client is still open. After close, only the status code
            // is read from the response.
            resp = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
        } catch (IOException | ParseException e) {
            // I/O and parse failures are reported as code 500, with the cause attached.
            throw new ClientRequestException(500, e);
        }

        // Only 200 counts as success. Any other code, 201 or 204 included, throws with the body
        // text as the message.
        if (response.getCode() != 200) {
            throw new ClientRequestException(response.getCode(), resp);
        }

        return resp;
    }

    @Override
    public String get(String url, Headers headers) throws ClientRequestException {
        HttpGet request = new HttpGet(this.baseUrl + url);
        return execute(request, headers);
    }

    @Override
    public String post(String url, String body, Headers headers) throws ClientRequestException {
        HttpPost request = new HttpPost(this.baseUrl + url);
        // A null or blank body sends no entity at all.
        if (StringUtils.hasText(body)) {
            request.setEntity(new StringEntity(body, StandardCharsets.UTF_8));
        }
        return execute(request, headers);
    }

    @Override
    public String put(String url, String body, Headers headers) throws ClientRequestException {
        HttpPut request = new HttpPut(this.baseUrl + url);
        if (StringUtils.hasText(body)) {
            request.setEntity(new StringEntity(body, StandardCharsets.UTF_8));
        }
        return execute(request, headers);
    }

    @Override
    public String patch(String url, String body, Headers headers) throws ClientRequestException {
        HttpPatch request = new HttpPatch(this.baseUrl + url);
        if (StringUtils.hasText(body)) {
            request.setEntity(new StringEntity(body, StandardCharsets.UTF_8));
        }
        return execute(request, headers);
    }

    @Override
    public String delete(String url, Headers headers) throws ClientRequestException {
        // Delegates with a null body, so no entity is attached.
        return delete(url, null, headers);
    }

    @Override
    public String delete(String url, String body, Headers headers) throws ClientRequestException {
        HttpDelete request = new HttpDelete(this.baseUrl + url);
        if (StringUtils.hasText(body)) {
            request.setEntity(new StringEntity(body, StandardCharsets.UTF_8));
        }
        return execute(request, headers);
    }
}
