/*
 * Looks up nodes, models, departments, users and system variables through a Feign HttpInf client,
 * attaching a per-project authorization token to each request. getToken checks the cached entry
 * with hasValidToken. When the entry is missing or expired, generateToken fetches a new one from
 * /core/auth/projectToken with a plain Apache HTTP GET carrying the x-request-project header.
 * Callers see failures of that fetch as IllegalArgumentException.
 */
package cn.talnezo.sdk.flow;

import cn.talnezo.sdk.properties.TraefikProperties;
import cn.talnezo.sdk.services.HttpErrorDecoder;
import cn.talnezo.sdk.services.HttpInf;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import feign.Feign;
import feign.httpclient.ApacheHttpClient;
import feign.jackson.JacksonDecoder;
import feign.jackson.JacksonEncoder;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
/**
 * 
 * @Description 调用traefik 的接口,传递token
 */
public class ApiClient {
	private static Logger log = LoggerFactory.getLogger(ApiClient.class);

	private TraefikProperties traefikProperties;

	private HttpInf httpInf;

	private Gson gson = new Gson();

	/**
	 * Keyed by project id, each value is the parsed token response with an added "token" string;
	 * generateToken fills it, and getToken and hasValidToken read it.
	 */
	private Map<String,JsonObject> tokensMap;

	/**
	 * 发送请求头中项目标识的key
	 */
	private static final String XRequestProject = "x-request-project";

	/**
	 * 默认项目
	 */
	private static final String XRequestProjectDefault = "default";


	@Autowired
	public ApiClient(TraefikProperties traefikProperties) {
		this.traefikProperties = traefikProperties;
		this.tokensMap = new ConcurrentHashMap<String,JsonObject>();


		// Feign proxy for HttpInf aimed at the same host and port as the token URL; non-success
		// responses go through HttpErrorDecoder, and bodies are converted with Jackson.
		httpInf = Feign.builder()
				.errorDecoder(new HttpErrorDecoder())
				.client(new ApacheHttpClient())
			    .encoder(new JacksonEncoder())
			    .decoder(new JacksonDecoder())
			    .target(HttpInf.class, "http://" + traefikProperties.getHost() +":"+traefikProperties.getPort());
	}

	/**
	 * The four find methods share one pattern: a null or empty project id becomes "default", and
	 * that resolved id is used both for the token and for the request.
	 */
	public Object findNodeById(String projectId,String id) throws Exception {

		if(projectId == null || projectId.isEmpty())
			projectId = XRequestProjectDefault;
		log.debug("find node: project={}, id={}",projectId, id);

		String token = getToken(projectId);
		return httpInf.getNodeById(projectId, id, token);
	}


	public Object findModelById(String projectId,String id) throws Exception {

		if(projectId == null || projectId.isEmpty())
			projectId = XRequestProjectDefault;
		log.debug("find model: project={}, id={}",projectId, id);

		String token = getToken(projectId);
		return httpInf.getModelById(projectId, id, token);
	}

	public Object findDeparmentById(String projectId,String id) throws Exception {

		if(projectId == null || projectId.isEmpty())
			projectId = XRequestProjectDefault;
		log.debug("find department: project={}, id={}",projectId, id);

		String token = getToken(projectId);
		return httpInf.getDepartmentById(projectId, id, token);
	}

	public Object findUserById(String projectId,String id) throws Exception {

		if(projectId == null || projectId.isEmpty())
			projectId = XRequestProjectDefault;
		log.debug("find user: project={}, id={}",projectId, id);

		String token = getToken(projectId);
		return httpInf.getUserById(projectId, id, token);
	}

	/**
	 * Sent as the "project" entry of every system-variable query; it is filled once in the static
	 * block and only read afterwards.
	 */
	private static Map<String, Object> sysVariableProject = new HashMap<String, Object>();

	static {
		sysVariableProject.put("uid", 1);
		sysVariableProject.put("type", 1);
		sysVariableProject.put("value", 1);
	}

	/**
	 * 查找系统变量
	 * @param projectId
	 * @param uid
	 * @return
	 * @throws Exception 
	 */
	public Object findSysVariables(String projectId,String uid) throws Exception {
		if(projectId == null || projectId.isEmpty())
			projectId = XRequestProjectDefault;
		String token = getToken(projectId);
		// For uid "u1" the query serializes to
		// {"filter":{"uid":"u1"},"project":{"uid":1,"type":1,"value":1}}, though HashMap key order
		// may vary; it goes to HttpInf as a JSON string.
		Map<String, Object> filter = Collections.singletonMap("uid", uid);
		Map<String, Object> query = new HashMap<String, Object>();
		query.put("filter", filter);
		query.put("project", sysVariableProject);

		return httpInf.getSysVariableByQuery(projectId, gson.toJson(query), token);
	}

	private String getToken(String projectId) throws IllegalArgumentException, IOException {
		if(!hasValidToken(projectId)) {
			generateToken(projectId);
			log.debug("get token for project:{}",projectId);
		}
		return tokensMap.get(projectId).get("token").getAsString();
	}

	private void generateToken(String projectId) throws IllegalArgumentException, IOException {
		String url = "http://"+traefikProperties.getHost()+":"+traefikProperties.getPort()+"/core/auth/projectToken";

		// A fresh client is built for each token request and released in the finally block on
		// every path; both timeouts are 60000 ms, that is 60 s.
		CloseableHttpClient httpClient = HttpClientBuilder.create().build();
		HttpGet httpGet = new HttpGet(url);
		RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(60000).setConnectTimeout(60000)
				.build();
		httpGet.setConfig(requestConfig);
		httpGet.setHeader("Accept", "application/json");
		httpGet.setHeader("Content-Type", "application/json");
		httpGet.setHeader(XRequestProject, projectId);

		//响应模型
		try{
			HttpResponse response = httpClient.execute(httpGet);
			//响应状态
			int statusCode = response.getStatusLine().getStatusCode();
			// The body is read before the status check so that a failure response can be logged.
			String responseString = EntityUtils.toString(response.getEntity());// 获得响应正文
			if(200 != statusCode) { //判断返回状态是否正常
				log.warn("调用接口异常,相应信息:{}",responseString);
				throw new IllegalArgumentException("请求token失败");
			}
			//保存token到内存
			JsonObject result = gson.fromJson(responseString,JsonObject.class);
			// With tokenType "Bearer" and accessToken "abc" the stored token is "Bearer abc". If
			// either field is absent, the resulting NullPointerException surfaces as a
			// message-less IllegalArgumentException from the catch below.
			result.addProperty("token", result.get("tokenType").getAsString()+" "+result.get("accessToken").getAsString());
			tokensMap.put(projectId, result);

		}catch(IllegalArgumentException ie) {
			throw ie;
		}catch(Exception e) {
			log.warn("请求token报错,project={},msg={}",projectId,e.getMessage());
			throw new IllegalArgumentException();
		}finally {
			httpGet.abort();
			httpClient.close();
		}
	}

	/**
	 * An entry without expiresAt counts as invalid, so such a token is fetched again on every
	 * call; expiresAt is read as an int.
	 */
	private boolean hasValidToken(String projectId) {
		if(!tokensMap.containsKey(projectId))
			return false;
		JsonElement expiresAt = tokensMap.get(projectId).get("expiresAt");
		if(expiresAt == null)
			return false;
		// expiresAt is in epoch seconds, and the token counts as expired from 30 s before it.
		// With expiresAt 1000, now 969 stays valid and now 970 is expired.
		if(expiresAt.getAsInt() - 30 <= System.currentTimeMillis()/1000) {
			log.info("project={} token expired",projectId);
			return false;
		}
		return true;
	}


}
