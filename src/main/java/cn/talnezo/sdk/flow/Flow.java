/*
 * Zeebe job-worker helper that reads a JSON "config" custom header from an activated job and fills
 * each ${...} placeholder in its string values. A placeholder is resolved from the job variables
 * through JsonPath, or else from the current time, a project system variable or a record fetched
 * through ApiClient. The resolved JSON and the "#project" id go to the handler, and any non-empty
 * result is stored under the job's element id before the job is completed. Any exception turns
 * into a fail command with one retry fewer. The logger, Gson, regex and date formatters are static
 * and shared by all calls.
 */
package cn.talnezo.sdk.flow;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jayway.jsonpath.JsonPath;

import io.zeebe.client.api.response.ActivatedJob;
import io.zeebe.client.api.worker.JobClient;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Flow {

    private static Logger log = LoggerFactory.getLogger(Flow.class);


    /**
     * Public entry point; it never throws, because any exception from resolving, handling or
     * completing is caught and reported to the broker through jobFailed.
     */
    public static void flow(JobClient client, ActivatedJob job, ApiClient apiClient, FlowHandlerInf handler) {
        try {
            flowHandler(client, job, apiClient, handler);
            log.debug("执行任务 [{}] 成功", job.getBpmnProcessId() );
        }catch (Exception e) {
            log.error("流程 [{}] 报错, msg={}", job.getBpmnProcessId(), e.getMessage());
            jobFailed(client, job, e);
        }
    }

    private static Gson gson = new Gson();

    /**
     * Needs a "config" header and a "#project" variable, otherwise it throws before the handler
     * runs. The variables map from the job is sent back whole in the complete command, with the
     * handler result added, and join blocks until the broker answers.
     */
    private static void flowHandler(JobClient client, ActivatedJob job, ApiClient apiClient, FlowHandlerInf handler) throws Exception {
        var headers = job.getCustomHeaders();
        if (headers.size() == 0 || headers.get("config") == null) {
            throw new IllegalStateException("未找到配置字段");
        }
        if (!headers.containsKey("config")) {
            throw new IllegalStateException("头数据中没有config信息");
        }
        String conf = headers.get("config");
        log.info("流程 [{}] 头数据: {}", job.getBpmnProcessId(), headers);
        var variables= job.getVariablesAsMap();
        log.info("流程 [{}] 变量数据: {}", job.getBpmnProcessId(), variables);
        if (variables.get("#project") == null) {
            throw new IllegalStateException("未找到项目ID");
        }
        String projectId = variables.get("#project").toString();
        // The config text is parsed, resolved in place and serialized again, so the handler
        // receives plain JSON with placeholders already replaced.
        String data = gson.toJson(convertVariable(apiClient, variables, gson.fromJson(conf, JsonObject.class)));
        var result = handler.handleFlow(projectId, data);
        log.debug("处理后的数据:{}", result);
        // A null or empty result leaves the variables unchanged; otherwise, for an element id such
        // as "Task_1", the result is stored under the key "Task_1".
        if (result != null && result.size() > 0) variables.put(job.getElementId(), result);
        log.debug("发送完成指令, 数据={}", variables);
        client.newCompleteCommand(job.getKey())
                .variables(variables)
                .send().join();
    }

    /**
     * Walks conf recursively and replaces each value in place before returning the same object.
     * Strings are resolved as templates, objects recurse, each array element must be an object
     * (Gson's getAsJsonObject throws otherwise), and numbers, booleans and nulls are kept.
     */
    public static JsonObject convertVariable(ApiClient apiClient, Map<String, Object> variables, JsonObject conf) throws Exception {
        for (var entry: conf.entrySet()) {
            var key = entry.getKey();
            var value = entry.getValue();
            Object tmp;
            if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
                log.debug("{} is string", value);
                tmp = parseTemlpateVariable(apiClient, variables, value.getAsString());
            } else if (value.isJsonObject()){
                log.debug("{} is JSONObject", value);
                tmp = convertVariable(apiClient, variables, value.getAsJsonObject());
            } else if (value.isJsonArray()) {
                log.debug("{} is JSONArray", value);
                JsonArray array = value.getAsJsonArray();
                for (int i = 0; i < array.size(); i++) {
                    JsonObject tmpObj = convertVariable(apiClient, variables, array.get(i).getAsJsonObject());
                    array.set(i, tmpObj);
                }
                tmp = value;
            } else {
                log.debug("{} not processed", value);
                tmp = value;
            }
            // Resolved values can be any type, such as a number read from the variables, so they
            // are converted back to a JSON tree under the same key.
            conf.add(key, gson.toJsonTree(tmp));
        }
        return conf;
    }


    /**
     * The lazy group takes the shortest match, so "${a}-${b}" yields two placeholders rather than
     * one spanning both.
     */
    public static final Pattern reg = Pattern.compile("\\$\\{(.+?)\\}");

    /**
     * Text without a placeholder is returned unchanged. Each placeholder is looked up in the
     * variables first and falls back to findExtra.
     */
    public static Object parseTemlpateVariable(ApiClient apiClient, Map<String, Object> variables, String key) throws Exception {
        Matcher matcher = reg.matcher(key);
        if (!matcher.find()) {
            return key;
        } else {
            String original = matcher.group(0); // ${#project.AAA.aaa}
            // Strips the markers, e.g. "${#project.AAA.aaa}" becomes "#project.AAA.aaa", which is
            // read as the path "$.#project.AAA.aaa".
            String matched = original.replaceAll("(\\$\\{|\\})", "");
            log.debug("original:{}, mateched:{}", original, matched);

            Object value;
            try {
                value = JsonPath.read(gson.toJson(variables), "$." + matched);
            } catch (Exception e) {
                log.debug("direct parse failed, msg={}", e.getMessage());
                value = findExtra(apiClient, variables, matched);
            }

            boolean nextFlag = matcher.find();
            if (!nextFlag) {
                // With a single placeholder, the raw value is returned, keeping its type, when key
                // is the same String as the match; otherwise its text replaces the placeholder
                // inside the surrounding string.
                return key == original ? value : key.replaceFirst(reg.pattern(), Matcher.quoteReplacement(value.toString()));
            } else {
                // The matcher keeps scanning the original key while each replaceFirst rewrites the
                // leftmost remaining placeholder, so values fill in order: with a=1 and b=2,
                // "${a}-${b}" becomes "1-${b}" and then "1-2".
                key = key.replaceFirst(reg.pattern(), Matcher.quoteReplacement(value.toString()));
                while (nextFlag) {
                    original = matcher.group(0);
                    matched = original.replaceAll("(\\$\\{|\\})", "");
                    try {
                        value = JsonPath.read(gson.toJson(variables), "$." + matched);
                    } catch (Exception e) {
                        log.debug("direct parse failed, msg={}", e.getMessage());
                        value = findExtra(apiClient, variables, matched);
                    }
                    key = reg.matcher(key).replaceFirst(Matcher.quoteReplacement(value.toString()));
                    nextFlag = matcher.find();
                }
                return key;
            }
        }
    }

    /**
     * Output formats for the "$#time" keyword.
     */
    public static final DateTimeFormatter fmtDateTime = DateTimeFormatter.ofPattern( "uuuu-MM-dd HH:mm:ss");
    public static final DateTimeFormatter fmtDate = DateTimeFormatter.ofPattern( "uuuu-MM-dd");
    // 已存在的变量中未找到该值, 则需要查询接口等
    public static Object findExtra(ApiClient apiClient, Map<String, Object> variables, String key) throws Exception {
        // "$#time" gives the current local date and time, and "$#time,date" gives only the date.
        if (key.startsWith("$#time")) {
            String[] paramTimes = key.split(",");
            if (paramTimes.length > 1 && paramTimes[1].equals("date")) {
                return LocalDateTime.now().format(fmtDate);
            }
            return LocalDateTime.now().format(fmtDateTime);
        }
        // The limit of -1 keeps empty trailing segments, so the segment count matches the dots in
        // the key.
        String[] paramArr = key.split("\\.", -1);
        // 识别自定义特殊标识
        int idx = 0;
        for (idx=0; idx < paramArr.length; idx++) {
            if(paramArr[idx].contains("#$")) break;
        }
        // 未找到自定义映射字段
        if (idx == paramArr.length) throw new Exception("配置格式不正确");
        // 对 #$ 主动识别， 但实际上只关心 "node,model,user,department"
        String projectId = variables.get("#project").toString();
        log.debug("projectId={}, field={}", projectId, paramArr[idx]);
        // Drops the first two characters of the marked segment, so "#$owner" yields the field
        // "owner".
        String field = paramArr[idx].substring(2);
        if (field.equals("systemVariable"))  {
            // The segment after the marker names the system variable; the "value" of the first
            // entry returned is used, and an empty list is an error.
            Object obj = apiClient.findSysVariables(projectId, paramArr[idx+1]);
            JsonArray array = gson.toJsonTree(obj).getAsJsonArray();
            if (array.size() == 0) throw new Exception("项目 [" + projectId + "] 系统变量 [" + paramArr[idx + 1] + "] 未找到");
            return JsonPath.read(gson.toJson(array.get(0)), "$.value");
        } else {
            // Works on a JSON copy of the variables, walking to the object that holds the marked
            // segment and copying its value under the stripped name so that plain JsonPath can
            // reach it.
            var variablesInJson = gson.toJsonTree(variables);
            var b4Field = variablesInJson.getAsJsonObject();
            for (int i=0; i < idx; i++){
                b4Field = b4Field.getAsJsonObject(paramArr[i]);
            }
            log.debug("original varaible:{}",variables);
            b4Field.add(field, b4Field.get(paramArr[idx]));
            log.debug("updated varaible:{}", variablesInJson);

            // For "task.#$owner.name", idx is 1, field is "owner" and b4Path is "task.owner", so
            // "task.owner.id" and "task.owner._tableName" are read next.
            String b4Path = idx > 0 ? String.join(".", Arrays.copyOfRange(paramArr, 0, idx)) + "." + field : field;
            String id;
            String tableName;
            var ctx = JsonPath.parse(gson.toJson(variablesInJson));
            log.debug("ctx json = {}", ctx.jsonString());
            try {
                id = ctx.read("$." + b4Path + ".id", String.class);

            } catch (Exception e) {
                log.info("解析表名id错误, msg={}", e.getMessage());
                throw new Exception("ID变量为空");
            }

            try {
                tableName = ctx.read("$." + b4Path + "._tableName", String.class);

            } catch (Exception e) {
                log.info("解析表名tableName错误, msg={}", e.getMessage());
                throw new Exception("表名变量为空");
            }
            log.debug("表名变量:id={}, tableName={}", id, tableName);

            Object val;
            // The _tableName value selects the ApiClient lookup. For "node" followed by "uid", the
            // id is returned with no call, and lookup errors are rethrown with their cause.
            switch (tableName) {
                case "node":
                    if (paramArr[idx + 1].equals("uid")) return id;
                    try {
                        val = apiClient.findNodeById(projectId, id);
                    } catch (Exception e) {
                        throw new Exception("查询资产错误:" + e.getMessage(), e);
                    }
                    break;
                case "model":
                    try {
                        val = apiClient.findModelById(projectId, id);
                    } catch (Exception e) {
                        throw new Exception("查询模型错误:" + e.getMessage(), e);
                    }
                    break;
                case "user":
                    try {
                        val = apiClient.findUserById(projectId, id);
                    } catch (Exception e) {
                        throw new Exception("查询用户错误:" + e.getMessage(), e);
                    }
                    break;
                case "department":
                    try {
                        val = apiClient.findDeparmentById(projectId, id);
                    } catch (Exception e) {
                        throw new Exception("查询部门错误:" + e.getMessage(), e);
                    }
                    break;
                default:
                    throw new Exception("此类型不能处理");
            }
            // The segments after the marker, e.g. "name", form the path read from the fetched
            // record.
            String afterPath = String.join(".", Arrays.copyOfRange(paramArr, idx + 1, paramArr.length));
            log.debug("afterPath={}", afterPath);

            try {
                return JsonPath.read(gson.toJson(val), "$." + afterPath);
            } catch (Exception e) {
                log.info("查询解析后变量错误:{}", e.getMessage());
                throw new Exception("变量不存在");
            }
        }
    }

    /**
     * Reports the failure with retries one lower than the job had. The error message falls back to
     * toString when the exception has none, and a failure of the fail command itself is only
     * logged.
     */
    private static void jobFailed(JobClient client, ActivatedJob job, Exception e) {
        try {
            client.newFailCommand(job.getKey())
                    .retries(job.getRetries() - 1)
                    .errorMessage(e.getMessage() != null ? e.getMessage() : e.toString())
                    .send().join();
        } catch (RuntimeException re) {
            log.error("流程 [{}] 失败请求出现RuntimeException, msg={}", job.getBpmnProcessId(), re.getMessage());
            re.printStackTrace();
        } catch (Exception ge) {
            log.error("流程 [{}] 失败请求错误, msg={}", job.getBpmnProcessId(), ge.getMessage());
        }
    }

}
