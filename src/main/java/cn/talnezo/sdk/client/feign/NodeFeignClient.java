/*
 * Node create, delete, update, fetch and query. All calls except the query decode to a map, while
 * the query result stays untyped for ResponseConversion to sort out.
 */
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

@FeignClient(name = "node", url = "${talnezo.platform.protocol:http}://${talnezo.platform.host:traefik}:${talnezo.platform.port:80}")
public interface NodeFeignClient {

    @PostMapping("/core/node")
    Map<String, Object> addNode(@RequestBody Object node);

    @DeleteMapping("/core/node/{nodeId}")
    Map<String, Object> deleteNode(@PathVariable("nodeId") String nodeId);

    @PatchMapping("/core/node/{nodeId}")
    Map<String, Object> updateNode(@PathVariable("nodeId") String nodeId, @RequestBody Object node);

    /**
     * The single fetch adds an _id segment, whereas delete and update put the id directly after
     * /core/node.
     */
    @GetMapping("/core/node/_id/{nodeId}")
    Map<String, Object> getNodeById(@PathVariable("nodeId") String nodeId);

    /**
     * The body may be a list or an error map, which parseMultiResponse separates, so it is not
     * bound to a map type.
     */
    @GetMapping("/core/node")
    Object getNodeByQuery(@RequestParam("query") String query);
}
