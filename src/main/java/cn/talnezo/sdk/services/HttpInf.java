/*
 * Declares a Feign HTTP client for a project-scoped REST service. One call trades an app key and
 * secret for a response map. The rest create, change, delete and read models, nodes, tables,
 * warnings and named ext collections, and read data, users, departments and system variables.
 * Feign builds the implementation from these annotations, filling each {name} placeholder in the
 * request line, headers and body from the @Param argument of the same name. Every call sends the
 * project id as the x-request-project header, and every call except tokenGenerta also sends the
 * token argument as the Authorization header, so callers need a token string before any other
 * call.
 */
package cn.talnezo.sdk.services;

import feign.Body;
import feign.Headers;
import feign.Param;
import feign.RequestLine;

import java.util.Map;

/**
 * The interface holds no state, because project id and token are passed on each call. One client
 * instance can therefore serve several projects, and callers can switch tokens between calls
 * without rebuilding it.
 */
public interface HttpInf {

    /**
     * 生成token
     */
    @Headers({  "x-request-project:{projectId}"
    })
    @RequestLine("GET /core/auth/token?appkey={appkey}&appsecret={appsecret}")
    Map<String,Object> tokenGenerta(@Param("projectId") String projectId,
                                    @Param("appkey") String  appkey,
                                    @Param("appsecret") String appsecret
    );



    //模型定义


    @RequestLine("POST /core/model")
    @Headers({"accept:application/json",
            "Authorization:{token}",
            "Content-Type:application/json",
            "x-request-project:{projectId}",})
    @Body("{object}")
    Object addModel(
            @Param("projectId") String projectId,
            @Param("object") Object object,
            @Param("token") String token
    )throws Exception;

    /**
     * A DELETE sends no body, so this call declares no Content-Type. The id is expanded into the
     * last path segment, so the model id "m1" targets /core/model/m1.
     */
    @RequestLine("DELETE /core/model/{id}")
    @Headers({"accept:application/json",
            "Authorization:{token}",
            "x-request-project:{projectId}",})
    Object delModel(
            @Param("projectId") String projectId,
            @Param("id")String id,
            @Param("token") String token
    )throws Exception;

    /**
     * The object argument goes into the body through the "{object}" template rather than through a
     * separate body parameter. So its string form must already be the JSON text that the
     * Content-Type header announces, for example the string {"name":"m1"}.
     */
    @RequestLine("PATCH /core/model/{id}")
    @Headers({"accept:application/json",
            "Authorization:{token}",
            "Content-Type:application/json",
            "x-request-project:{projectId}",})
    @Body("{object}")
    Object upModel(
            @Param("projectId") String projectId,
            @Param("id") String id,
            @Param("object") Object object,
            @Param("token") String token
    )throws Exception;


    /**
     * The Authorization header carries the token exactly as passed, with no scheme prefix added
     * here. Any prefix the server expects must already be part of the string.
     */
    @RequestLine("GET /core/model/{id}")
    @Headers({"accept:application/json",
            "Authorization:{token}",
            "x-request-project:{projectId}",
    })
    Object getModelById(
            @Param("projectId") String projectId,
            @Param("id") String id,
            @Param("token") String token
    )throws Exception;

    /**
     * The query is declared as Object, and Feign fills the query value from its string form. A
     * JSON object passed here must therefore render as JSON text through its toString. Feign
     * encodes the value as a query parameter, so callers pass it unencoded.
     */
    @RequestLine("GET /core/model?query={query}")
    @Headers({"accept:application/json",
            "Authorization:{token}",
            "x-request-project:{projectId}",
    })
    Object getModelByQuery(
            @Param("projectId") String projectId,
            @Param("query") Object query,
            @Param("token") String token
    )throws Exception;


    //节点定义
    @RequestLine("POST /core/node")
    @Headers({"accept:application/json",
            "Authorization:{token}",
            "Content-Type:application/json",
            "x-request-project:{projectId}",})
    @Body("{object}")
    Object addNode(@Param("projectId") String projectId,
                   @Param("object") Object object,
                   @Param("token") String token
    )  ;

    /**
     * This call has the same shape as delModel: no body and no Content-Type, and the id is a path
     * segment under /core/node.
     */
    @RequestLine("DELETE /core/node/{id}")
    @Headers({"accept:application/json",
            "Authorization:{token}",
            "x-request-project:{projectId}",})
    Object delNode(@Param("projectId") String projectId,
                   @Param("id")String id,
                   @Param("token") String token
    )throws Exception;

    /**
     * PATCH keeps the same path as the node delete and read. The request differs from them only by
     * the verb and the JSON body built from the object's string form.
     */
    @RequestLine("PATCH /core/node/{id}")
    @Headers({"accept:application/json",
            "Authorization:{token}",
            "Content-Type:application/json",
            "x-request-project:{projectId}",})
    @Body("{object}")
    Object upNode(@Param("projectId") String projectId,
                  @Param("id") String id,
                  @Param("object") Object object,
                  @Param("token") String token
    )throws Exception;

    /**
     * Unlike the model and table reads, the node path has a literal _id segment before the id. So
     * the id "n1" requests /core/node/_id/n1, and that segment must stay for lookups by id.
     */
    @RequestLine("GET /core/node/_id/{id}")
    @Headers({"accept:application/json",
            "Authorization:{token}",
            "x-request-project:{projectId}",
    })
    Object getNodeById(@Param("projectId") String projectId,
                       @Param("id") String id,
                       @Param("token") String token
    )throws Exception;

    /**
     * This call builds its query the same way as getModelByQuery: any Object is turned into the
     * query value through its string form.
     */
    @RequestLine("GET /core/node?query={query}")
    @Headers({"accept:application/json",
            "Authorization:{token}",
            "x-request-project:{projectId}",
    })
    Object getNodeByQuery(@Param("projectId") String projectId,
                          @Param("query") Object query,
                          @Param("token") String token
    )throws Exception;


    /**
     * The query is typed as String here, so the caller must serialise it before the call. This
     * endpoint reads /core/data/latest.
     */
    @RequestLine("GET /core/data/latest?query={query}")
    @Headers({"accept:application/json",
            "Authorization:{token}",
            "x-request-project:{projectId}",

    })
    Object getDataByQuery(@Param("projectId") String projectId,
                          @Param("query") String query,
                          @Param("token") String token
    )throws Exception;


    /**
     * This call matches getDataByQuery in parameters and headers. Only the path differs
     * (/core/data/query instead of /core/data/latest), so swapping the two calls changes which
     * server endpoint answers.
     */
    @RequestLine("GET /core/data/query?query={query}")
    @Headers({"accept:application/json",
            "Authorization:{token}",
            "x-request-project:{projectId}",

    })
    Object getDataByFilter(@Param("projectId") String projectId,
                           @Param("query") String query,
                           @Param("token") String token
    )throws Exception;

    /**
     * Creating a table posts the object's string form as the JSON body, just as addModel and
     * addNode do.
     */
    @RequestLine("POST /core/table")
    @Headers({"accept:application/json",
            "Authorization:{token}",
            "Content-Type:application/json",
            "x-request-project:{projectId}",})
    @Body("{object}")
    Object addTable(@Param("projectId") String projectId,
                    @Param("object") Object object,
                    @Param("token") String token
    )throws Exception;

    /**
     * The id is expanded into the path. No body or Content-Type header is sent.
     */
    @RequestLine("DELETE /core/table/{id}")
    @Headers({"accept:application/json",
            "Authorization:{token}",
            "x-request-project:{projectId}",})
    Object delTable(@Param("projectId") String projectId,
                    @Param("id")String id,
                    @Param("token") String token
    )throws Exception;

    /**
     * The id selects the table in the path, and the object's string form becomes the PATCH body.
     */
    @RequestLine("PATCH /core/table/{id}")
    @Headers({"accept:application/json",
            "Authorization:{token}",
            "Content-Type:application/json",
            "x-request-project:{projectId}",})
    @Body("{object}")
    Object upTable(@Param("projectId") String projectId,
                   @Param("id") String id,
                   @Param("object") Object object,
                   @Param("token") String token
    )throws Exception;

    /**
     * This is a plain GET by id directly under /core/table, without the _id segment the node read
     * uses.
     */
    @RequestLine("GET /core/table/{id}")
    @Headers({"accept:application/json",
            "Authorization:{token}",
            "x-request-project:{projectId}",
    })
    Object getTableById(@Param("projectId") String projectId,
                        @Param("id") String id,
                        @Param("token") String token
    )throws Exception;

    /**
     * The Object query is filled in through its string form, the same way as for the model and
     * node queries.
     */
    @RequestLine("GET /core/table?query={query}")
    @Headers({"accept:application/json",
            "Authorization:{token}",
            "x-request-project:{projectId}",
    })
    Object getTableByQuery(@Param("projectId") String projectId,
                           @Param("query") Object query,
                           @Param("token") String token
    )throws Exception;

    /**
     * Warnings live under the /warning prefix instead of /core. A client whose base URL ends in
     * /core would therefore build wrong paths for this group.
     */
    @RequestLine("POST /warning/warning")
    @Headers({"accept:application/json",
            "Authorization:{token}",
            "Content-Type:application/json",
            "x-request-project:{projectId}",})
    @Body("{object}")
    Object addWarning(@Param("projectId") String projectId,
                      @Param("object") Object object,
                      @Param("token") String token
    )throws Exception;

    /**
     * The DELETE carries the warning id in the path and sends no body.
     */
    @RequestLine("DELETE /warning/warning/{id}")
    @Headers({"accept:application/json",
            "Authorization:{token}",
            "x-request-project:{projectId}",})
    Object delWarning(@Param("projectId") String projectId,
                      @Param("id")String id,
                      @Param("token") String token
    )throws Exception;

    /**
     * The PATCH sends the object's string form as the JSON body to the warning named by the id.
     */
    @RequestLine("PATCH /warning/warning/{id}")
    @Headers({"accept:application/json",
            "Authorization:{token}",
            "Content-Type:application/json",
            "x-request-project:{projectId}",})
    @Body("{object}")
    Object upWarning(@Param("projectId") String projectId,
                     @Param("id") String id,
                     @Param("object") Object object,
                     @Param("token") String token
    )throws Exception;

    /**
     * This GET by id fills the id directly after /warning/warning.
     */
    @RequestLine("GET /warning/warning/{id}")
    @Headers({"accept:application/json",
            "Authorization:{token}",
            "x-request-project:{projectId}",
    })
    Object getWarningById(@Param("projectId") String projectId,
                          @Param("id") String id,
                          @Param("token") String token
    )throws Exception;

    /**
     * The query value comes from the Object's string form, as in the other query calls.
     */
    @RequestLine("GET /warning/warning?query={query}")
    @Headers({"accept:application/json",
            "Authorization:{token}",
            "x-request-project:{projectId}",
    })
    Object getWarningByQuery(@Param("projectId") String projectId,
                             @Param("query") Object query,
                             @Param("token") String token
    )throws Exception;


    /**
     * The collection name is a path variable chosen per call. For example, the collection "orders"
     * posts to /core/ext/orders, so one method serves any ext collection.
     */
    @RequestLine("POST /core/ext/{collection}")
    @Headers({"accept:application/json",
            "Authorization:{token}",
            "Content-Type:application/json",
            "x-request-project:{projectId}",})
    @Body("{object}")
    Object addExt(@Param("projectId") String projectId,
                  @Param("collection")String collection,
                  @Param("object") Object object,
                  @Param("token") String token
    )throws Exception;

    /**
     * Two path variables are filled in order, collection then id. The collection "orders" with the
     * id "7" deletes /core/ext/orders/7.
     */
    @RequestLine("DELETE /core/ext/{collection}/{id}")
    @Headers({"accept:application/json",
            "Authorization:{token}",
            "Content-Type:application/json",
            "x-request-project:{projectId}",})
    Object delExtById(@Param("projectId") String projectId,
                      @Param("collection")String collection,
                      @Param("id")String id,
                      @Param("token") String token

    )throws Exception;

    /**
     * PATCH on /core/ext/{collection}/{id} sends the object's string form as the body.
     */
    @RequestLine("PATCH /core/ext/{collection}/{id}")
    @Headers({"accept:application/json",
            "Authorization:{token}",
            "Content-Type:application/json",
            "x-request-project:{projectId}",})
    @Body("{object}")
    Object updateExtById(@Param("projectId") String projectId,
                         @Param("collection")String collection,
                         @Param("id") String id,
                         @Param("object") Object object,
                         @Param("token") String token
    )throws Exception;

    /**
     * This call targets the same path and body as updateExtById, and only the PUT verb differs on
     * the wire. Which one is chosen decides whether the server receives a partial change or a full
     * replacement under HTTP semantics.
     */
    @RequestLine("PUT /core/ext/{collection}/{id}")
    @Headers({"accept:application/json",
            "Authorization:{token}",
            "Content-Type:application/json",
            "x-request-project:{projectId}",})
    @Body("{object}")
    Object replaceExtById(@Param("projectId") String projectId,
                          @Param("collection")String collection,
                          @Param("id") String id,
                          @Param("object") Object object,
                          @Param("token") String token
    )throws Exception;

    /**
     * The user group declares only this read by id. No create, update or delete call exists for
     * users here.
     */
    @RequestLine("GET /core/user/{id}")
    @Headers({"accept:application/json",
            "Authorization:{token}",
            "x-request-project:{projectId}",
    })
    Object getUserById(@Param("projectId") String projectId,
                       @Param("id") String id,
                       @Param("token") String token
    )throws Exception;

    /**
     * The department group likewise declares only this GET by id.
     */
    @RequestLine("GET /core/department/{id}")
    @Headers({"accept:application/json",
            "Authorization:{token}",
            "x-request-project:{projectId}",
    })
    Object getDepartmentById(@Param("projectId") String projectId,
                             @Param("id") String id,
                             @Param("token") String token
    )throws Exception;

    /**
     * Same query rules as getModelByQuery; ApiClient passes the query as JSON text.
     */
    @RequestLine("GET /core/systemVariable?query={query}")
    @Headers({"accept:application/json",
            "Authorization:{token}",
            "x-request-project:{projectId}",
    })
    Object getSysVariableByQuery(@Param("projectId") String projectId,
                                 @Param("query") String query,
                                 @Param("token") String token
    )throws Exception;

    /**
     * The collection and id are placed in the path the same way as for the other ext calls, so
     * each record is addressed as /core/ext/{collection}/{id}.
     */
    @RequestLine("GET /core/ext/{collection}/{id}")
    @Headers({"accept:application/json",
            "Authorization:{token}",
            "Content-Type:application/json",
            "x-request-project:{projectId}",
    })
    Object getExtById(@Param("projectId") String projectId,
                      @Param("collection")String collection,
                      @Param("id") String id,
                      @Param("token") String token
    )throws Exception;





}
