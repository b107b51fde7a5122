package cn.talnezo.sdk.services;

import feign.Feign;
import feign.httpclient.ApacheHttpClient;
import feign.jackson.JacksonDecoder;
import feign.jackson.JacksonEncoder;

import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.configurationprocessor.json.JSONObject;

/**
 * @description Http的实现
 */
public class HttpClient {
    /**
     * Typed calls go through the Feign proxy built in the constructor, while post, get, delete and
     * patch build a new Apache client on each call. Every public call refreshes the token first,
     * because requests read the token field rather than a returned value.
     */
    private static final Logger LOG = LoggerFactory.getLogger(HttpClient.class);

    //ip
    private String host;
    //端口
    private int port;
    //ProjectId 项目id
    private String projectId;
    //Key
    private String key;
    //密钥
    private String secret;
    //token
    private String token;

    //local http客户端
    private HttpInf httpInf;

    //token过期时间
    private long expireTime;


    public HttpClient(String host, int port, String projectId, String key, String secret) {
        this.projectId = projectId;
        this.host = host;
        this.port = port;
        this.key = key;
        this.secret = secret;
        //使用feign作为调用工具, 使用apache的httpClient作为底层
        // The base address is fixed here. A later setHost or setPort changes only post, get,
        // delete and patch, which rebuild the address on each call.
        httpInf = Feign.builder()
                .errorDecoder(new HttpErrorDecoder())
                .client(new ApacheHttpClient())
                .encoder(new JacksonEncoder()) //使用jackson处理json
                .decoder(new JacksonDecoder())
                .target(HttpInf.class, "http://" + host + ":" + port);
        // This holds seconds since the epoch and starts at the current time, so the first
        // tokenGenerte call always fetches: built at second 1000 and called at 1000 or later, 1000
        // >= 1000 holds.
        this.expireTime = System.currentTimeMillis() / 1000;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    @Override
    public String toString() {
        return "Token{" +
                "host='" + host + '\'' +
                ", port=" + port +
                ", key='" + key + '\'' +
                ", secret='" + secret + '\'' +
                '}';
    }

    /**
     * @description 生成token
     * @return java.lang.String
     */
    public String tokenGenerte() throws Exception {
        // The cached token is reused until the current second reaches expireTime. The fetched
        // expiry is compared against Unix seconds, so the server must send it in seconds too. A
        // reply missing token or expiresAt throws before either field changes.
        long now = System.currentTimeMillis() / 1000;
        if (now >= expireTime) {
            Map<String, Object> tokenInfo = httpInf.tokenGenerta(projectId, key, secret);
            if (!tokenInfo.containsKey("token")) {
                throw new Exception("token初始化失败");
            } else if (!tokenInfo.containsKey("expiresAt")) {
                throw new Exception("获取token过期时间失败");
            } else {
                this.token = tokenInfo.get("token").toString();
                this.expireTime = Long.parseLong(tokenInfo.get("expiresAt").toString());
                System.out.println("初始化token成功,过期时间 > " + expireTime);
            }
        }
        return this.token;
    }

    /**
     * @description 标签：创建
     * @param model 标签的json
     * @return java.lang.Object
     */
    public Object addModel(Object model) throws Exception {
        tokenGenerte();
        // The payload is converted with JSONObject.wrap before the Jackson encoder serializes it.
        // The same step repeats in each write and query method below.
        Object json = JSONObject.wrap(model);
        return httpInf.addModel(projectId, json, token);
    }

    /**
     * @description 标签：删除
     * @param id 标签的Id
     * @return java.lang.Object
     */
    public Object delModel(String id) throws Exception {
        tokenGenerte();
        return httpInf.delModel(projectId, id, token);
    }

    /**
     * @description 标签：更新
     * @param id 标签的Id
     * @param model 更新标签的json
     * @return java.lang.Object
     */
    public Object upModel(String id, Object model) throws Exception {
        tokenGenerte();
        Object json = JSONObject.wrap(model);
        return httpInf.upModel(projectId, id, json, token);
    }

    /**
     * @description 标签：通过Id获取
     * @param id 标签的Id
     * @return java.lang.Object 标签
     */
    public Object getModelById(String id) throws Exception {
        tokenGenerte();
        return httpInf.getModelById(projectId, id, token);
    }

    /**
     * @description 标签：通过其他字段获取
     * @param query 查询条件 json
     * @return java.lang.Object 标签
     */
    public Object getModelByQuery(Object query) throws Exception {
        tokenGenerte();
        Object json = JSONObject.wrap(query);
        return httpInf.getModelByQuery(projectId, json, token);
    }


    /**
     * @description 数据：插入
     * @param node 节点的json
     * @return java.lang.Object
     */
    public Object addNode(Object node) throws Exception {
        tokenGenerte();
        Object json = JSONObject.wrap(node);
        return httpInf.addNode(projectId, json, token);
    }

    /**
     * @description 数据：删除
     * @param id 节点的Id
     * @return java.lang.Object
     */
    public Object delNode(String id) throws Exception {
        tokenGenerte();
        return httpInf.delNode(projectId, id, token);
    }

    /**
     * @description 数据：更新
     * @param id 节点的Id
     * @param node 节点的json
     * @return java.lang.Object
     */
    public Object upNode(String id, Object node) throws Exception {
        tokenGenerte();
        Object json = JSONObject.wrap(node);
        return httpInf.upNode(projectId, id, json, token);
    }

    /**
     * @description 数据：通过Id获取
     * @param id 节点的Id
     * @return java.lang.Object 节点
     */
    public Object getNodeById(String id) throws Exception {
        tokenGenerte();
        return httpInf.getNodeById(projectId, id, token);
    }

    /**
     * @description 数据：通过其他字段获取
     * @param query 查询条件json
     * @return java.lang.Object 节点
     */
    public Object getNodeByQuery(Object query) throws Exception {
        tokenGenerte();
        Object json = JSONObject.wrap(query);
        return httpInf.getNodeByQuery(projectId, json, token);
    }

    public Object getDataByQuery(String query) throws Exception {
        tokenGenerte();
        // Unlike the other query methods, this passes the query string to the endpoint unchanged,
        // without JSONObject.wrap.
        return httpInf.getDataByQuery(projectId, query, token);
    }
    /**
     * @description 数据：通过其他字段获取
     * @param query 查询条件json
     * @return java.lang.Object 节点
     */
    public Object getDataByFilter(Object query) throws Exception {
        tokenGenerte();
        Object json = JSONObject.wrap(query);
        return httpInf.getDataByFilter(projectId, String.valueOf(json), token);
    }

    /**
     * @description 表格：创建
     * @param table 表格json
     * @return java.lang.Object
     */
    public Object addTable(Object table) throws Exception {
        tokenGenerte();
        Object json = JSONObject.wrap(table);
        return httpInf.addTable(projectId, json, token);
    }

    /**
     * @description 表格：删除
     * @param id 表格的Id
     * @return java.lang.Object
     */
    public Object delTable(String id) throws Exception {
        tokenGenerte();
        return httpInf.delTable(projectId, id, token);
    }

    /**
     * @description 表格：更新
     * @param id 表格的Id
     * @param table 表格的json
     * @return java.lang.Object
     */
    public Object upTable(String id, Object table) throws Exception {
        tokenGenerte();
        Object json = JSONObject.wrap(table);
        return httpInf.upTable(projectId, id, json, token);
    }

    /**
     * @description 表格：通过Id获取
     * @param id 表格的Id
     * @return java.lang.Object 表格
     */
    public Object getTableById(String id) throws Exception {
        tokenGenerte();
        return httpInf.getTableById(projectId, id, token);
    }

    /**
     * @description 表格：通过其他字段获取
     * @param query 查询条件json
     * @return java.lang.Object 表格
     */
    public Object getTableByQuery(Object query) throws Exception {
        tokenGenerte();
        Object json = JSONObject.wrap(query);
        return httpInf.getTableByQuery(projectId, json, token);
    }

    /**
     * @description 告警：创建
     * @param warning 告警json
     * @return java.lang.Object
     */
    public Object addWarning(Object warning) throws Exception {
        tokenGenerte();
        Object json = JSONObject.wrap(warning);
        return httpInf.addWarning(projectId, json, token);
    }

    /**
     * @description 告警：删除
     * @param id 告警的Id
     * @return java.lang.Object
     */
    public Object delWarning(String id) throws Exception {
        tokenGenerte();
        return httpInf.delWarning(projectId, id, token);
    }

    /**
     * @description 告警：更新
     * @param id 告警的Id
     * @param warning 告警的json
     * @return java.lang.Object
     */
    public Object upWarning(String id, Object warning) throws Exception {
        tokenGenerte();
        Object json = JSONObject.wrap(warning);
        return httpInf.upWarning(projectId, id, json, token);
    }

    /**
     * @description 告警：通过Id获取
     * @param id 告警的Id
     * @return java.lang.Object 告警
     */
    public Object getWarningById(String id) throws Exception {
        tokenGenerte();
        return httpInf.getWarningById(projectId, id, token);
    }

    /**
     * @description 告警：通过其他字段获取
     * @param query 查询条件json
     * @return java.lang.Object 告警
     */
    public Object getWarningByQuery(Object query) throws Exception {
        tokenGenerte();
        Object json = JSONObject.wrap(query);
        return httpInf.getWarningByQuery(projectId, json, token);
    }

    /**
     * @param collection 集合名
     * @param ext        插入json
     * @return java.lang.Object
     */
    public Object addExt(String collection, Object ext) throws Exception {
        tokenGenerte();
        Object json = JSONObject.wrap(ext);
        return httpInf.addExt(projectId, collection, json, token);
    }

    /**
     * @description 扩展配置：删除
     * @param collection 集合名
     * @param id 扩展配置Id
     * @return java.lang.Object
     */
    public Object delExtById(String collection, String id) throws Exception {
        tokenGenerte();
        return httpInf.delExtById(projectId, collection, id, token);
    }

    /**
     * @description 扩展配置：更新
     * @param collection 集合名
     * @param id 扩展配置的Id
     * @param ext 扩展配置的json
     * @return java.lang.Object
     */
    public Object updateExtById(String collection, String id, Object ext) throws Exception {
        tokenGenerte();
        Object json = JSONObject.wrap(ext);
        return httpInf.updateExtById(projectId, collection, id, json, token);
    }

    /**
     * @description 扩展配置：替换
     * @param collection 集合名
     * @param id 扩展配置Id
     * @param ext 扩展配置json
     * @return java.lang.Object
     */
    public Object replaceExtById(String collection, String id, Object ext) throws Exception {
        tokenGenerte();
        Object json = JSONObject.wrap(ext);
        return httpInf.replaceExtById(projectId, collection, id, json, token);
    }

    /**
     * @description 扩展配置：通过Id获取
     * @param collection 集合名
     * @param id 扩展配置的Id
     * @return java.lang.Object 扩展配置的信息
     */
    public Object getExtById(String collection, String id) throws Exception {
        tokenGenerte();
        return httpInf.getExtById(projectId, collection, id, token);
    }

    public String post(String url, String data) throws Exception {
        tokenGenerte();
        url = ("http://" + host + ":" + port) + url;
        CloseableHttpClient httpClient= HttpClientBuilder.create().build();
        HttpPost httpPost = new HttpPost(url);
        // Both the connect timeout and the wait for response data are 60000 ms, that is 60
        // seconds.
        RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(60000)
                .setConnectTimeout(60000).build();
        httpPost.setConfig(requestConfig);

        httpPost.setHeader("Accept", "application/json");
        httpPost.setHeader("Content-Type", "application/json");
        // The token is the whole header value, with no scheme prefix. The project is chosen by the
        // x-request-project header, not by the path.
        httpPost.setHeader("Authorization",this.token);
        httpPost.setHeader("x-request-project",this.projectId);

        // The body is sent as UTF-8 whatever the platform charset is.
        httpPost.setEntity(new StringEntity(data,"UTF-8"));
        // The client built for this call is closed whatever the answer, and when execute throws.
        try {
            HttpResponse response = httpClient.execute(httpPost);
            String result = null;
            int statusCode = response.getStatusLine().getStatusCode();
            // Only status 200 counts as success. Any other code, including other 2xx codes, is
            // logged with its response body and returns null, so callers must check for null.
            if (200 == statusCode) {
                // Reading the entity into a string consumes it. Abort comes after, once the body is
                // in hand.
                result =EntityUtils.toString(response.getEntity());
                httpPost.abort();
                return result;
            }else {
                LOG.error("调用接口异常,相应信息:{}",EntityUtils.toString(response.getEntity()));
                return null;
            }
        } finally {
            httpClient.close();
        }
    }

    public String get(String url) throws Exception {
        tokenGenerte();
        // This follows the same rules as post: the path is appended to the base address, timeouts
        // are 60 seconds, the token and project headers are set, and only status 200 returns a
        // body.
        url = ("http://" + host + ":" + port) + url;

        CloseableHttpClient httpClient = HttpClientBuilder.create().build();
        HttpGet httpGet = new HttpGet(url);
        RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(60000)
                .setConnectTimeout(60000).build();
        httpGet.setConfig(requestConfig);

        httpGet.setHeader("Accept", "application/json");
        httpGet.setHeader("Content-Type", "application/json");
        httpGet.setHeader("Authorization",this.token);
        httpGet.setHeader("x-request-project",this.projectId);


        try {
            HttpResponse response = httpClient.execute(httpGet);
            String result = null;
            int statusCode = response.getStatusLine().getStatusCode();
            if (200 == statusCode) {
                result =EntityUtils.toString(response.getEntity());
                httpGet.abort();
                return result;
            }else {
                LOG.error("调用接口异常,相应信息:{}",EntityUtils.toString(response.getEntity()));
                return null;
            }
        } finally {
            httpClient.close();
        }
    }

    public String delete(String url) throws Exception {
        tokenGenerte();
        // This follows the same rules as get. The request has no body, and any status other than
        // 200 logs and returns null.
        url = ("http://" + host + ":" + port) + url;

        CloseableHttpClient httpClient = HttpClientBuilder.create().build();
        HttpDelete httpDelete = new HttpDelete(url);
        RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(60000)
                .setConnectTimeout(60000).build();
        httpDelete.setConfig(requestConfig);

        httpDelete.setHeader("Accept", "application/json");
        httpDelete.setHeader("Content-Type", "application/json");
        httpDelete.setHeader("Authorization",this.token);
        httpDelete.setHeader("x-request-project",this.projectId);


        try {
            HttpResponse response = httpClient.execute(httpDelete);
            String result = null;
            int statusCode = response.getStatusLine().getStatusCode();
            if (200 == statusCode) {
                result =EntityUtils.toString(response.getEntity());
                httpDelete.abort();
                return result;
            }else {
                LOG.error("调用接口异常,相应信息:{}",EntityUtils.toString(response.getEntity()));
                return null;
            }
        } finally {
            httpClient.close();
        }
    }

    public String patch(String url,String data) throws Exception {
        tokenGenerte();
        // This follows the same rules as post. The body is sent as UTF-8, and any status other
        // than 200 logs the response and returns null.
        url = ("http://" + host + ":" + port) + url;
        CloseableHttpClient httpClient= HttpClientBuilder.create().build();
        HttpPatch httpPatch = new HttpPatch(url);
        RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(60000)
                .setConnectTimeout(60000).build();
        httpPatch.setConfig(requestConfig);

        httpPatch.setHeader("Accept", "application/json");
        httpPatch.setHeader("Content-Type", "application/json");
        httpPatch.setHeader("Authorization",this.token);
        httpPatch.setHeader("x-request-project",this.projectId);

        httpPatch.setEntity(new StringEntity(data,"UTF-8"));
        try {
            HttpResponse response = httpClient.execute(httpPatch);
            String result = null;
            int statusCode = response.getStatusLine().getStatusCode();
            if (200 == statusCode) {
                result =EntityUtils.toString(response.getEntity());
                httpPatch.abort();
                return result;
            }else {
                LOG.error("调用接口异常,相应信息:{}",EntityUtils.toString(response.getEntity()));
                return null;
            }
        } finally {
            httpClient.close();
        }
    }
}
