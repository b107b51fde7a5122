/*
 * Records of a named collection under /core/ext: add, delete, update, replace and fetch. The
 * collection is the first path segment and the record id the second, and each call decodes the
 * body to a map for ResponseConversion.
 */
package cn.talnezo.sdk.client.feign;

import java.util.Map;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * Uses the same base URL properties and the same fallbacks (traefik, 80) as the sibling platform
 * clients.
 */
@FeignClient(name = "workTableRecord", url = "${talnezo.platform.protocol:http}://${talnezo.platform.host:traefik}:${talnezo.platform.port:80}")
public interface WorkTableRecordFeignClient {

    @PostMapping("/core/ext/{collection}")
    Map<String, Object> addRecord(@PathVariable("collection") String collection, @RequestBody Object record);

    @DeleteMapping("/core/ext/{collection}/{recordId}")
    Map<String, Object> deleteRecordById(@PathVariable("collection") String collection, @PathVariable("recordId") String recordId);

    /**
     * Same path and arguments as replaceRecordById below; the only difference is PATCH here
     * against PUT there.
     */
    @PatchMapping("/core/ext/{collection}/{recordId}")
    Map<String, Object> updateRecordById(@PathVariable("collection") String collection, @PathVariable("recordId") String recordId, @RequestBody Object record);

    @PutMapping("/core/ext/{collection}/{recordId}")
    Map<String, Object> replaceRecordById(@PathVariable("collection") String collection, @PathVariable("recordId") String recordId, @RequestBody Object record);

    @GetMapping("/core/ext/{collection}/{recordId}")
    Map<String, Object> getRecordById(@PathVariable("collection") String collection, @PathVariable("recordId") String recordId);
}
