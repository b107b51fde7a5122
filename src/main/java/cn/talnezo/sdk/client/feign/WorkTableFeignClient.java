/*
 * Work-table structure calls under /core/table: create, delete, update, fetch by id and query,
 * with the table id as the last path segment.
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

/**
 * Registered under the name "workTable"; host and port fall back to traefik and 80 when unset.
 */
@FeignClient(name = "workTable", url = "${talnezo.platform.protocol:http}://${talnezo.platform.host:traefik}:${talnezo.platform.port:80}")
public interface WorkTableFeignClient {

    @PostMapping("/core/table")
    Map<String, Object> addTable(@RequestBody Object table);

    @DeleteMapping("/core/table/{tableId}")
    Map<String, Object> deleteTable(@PathVariable("tableId") String tableId);

    @PatchMapping("/core/table/{tableId}")
    Map<String, Object> updateTable(@PathVariable("tableId") String tableId, @RequestBody Object table);

    @GetMapping("/core/table/{tableId}")
    Map<String, Object> getTableById(@PathVariable("tableId") String tableId);

    /**
     * The query string travels as the "query" parameter; the result is left untyped because it may
     * decode to a list or an error map.
     */
    @GetMapping("/core/table")
    Object getTableByQuery(@RequestParam("query") String query);
}
