package cn.talnezo.sdk.client.feign;

import java.util.Map;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Same base URL properties as the other platform clients. getModelByQuery returns Object because
 * the body may be a model list or an error map. The single-model calls decode to a map.
 */
@FeignClient(name = "model", url = "${talnezo.platform.protocol:http}://${talnezo.platform.host:traefik}:${talnezo.platform.port:80}")
public interface ModelFeignClient {

    /**
     * 新增模型信息
     * @param model 模型配置体
     * @return 标准回执结果
     */
    @PostMapping("/core/model")
    Map<String, Object> addModel(@RequestBody Object model);

    /**
     * 删除模型信息
     * @param modelId 模型ID
     * @return 标准回执结果
     */
    @DeleteMapping("/core/model/{modelId}")
    Map<String, Object> deleteModel(@PathVariable("modelId") String modelId);


    /**
     * 更新模型信息
     * @param modelId 模型ID
     * @param model 更新体
     * @return 标准回执结果
     */
    @PatchMapping("/core/model/{modelId}")
    Map<String, Object> updateModel(@PathVariable("modelId") String modelId, @RequestBody Object model);

    /**
     * 获取模型信息
     * @param modelId 模型ID
     * @return 模型详情
     */
    @GetMapping("/core/model/{modelId}")
    Map<String, Object> getModelById(@PathVariable("modelId") String modelId);

    /**
     * 查询模型信息，通过query参数传递查询条件
     * @param query 查询条件
     * @return 模型列表数据
     */
    @GetMapping("/core/model")
    Object getModelByQuery(@RequestParam("query") String query);
}
