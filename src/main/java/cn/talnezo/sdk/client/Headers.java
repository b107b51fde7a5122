/*
 * A multi-valued header map with lookups for the token and project headers, and static builders
 * that create maps holding one value per header.
 */
package cn.talnezo.sdk.client;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.StringUtils;

public class Headers extends HashMap<String, List<String>> {
    public static final String TOKEN_HEADER = "Authorization";
    public static final String PROJECT_HEADER = "x-request-project";

    public Headers() {
    }

    public Headers(Map<String, List<String>> headers) {
        super(headers);
    }

    /**
     * Returns a non-blank value of the Authorization header, trimmed, or null when the header is
     * absent, empty or holds only blank values; for example [" ", " abc "] gives "abc".
     */
    public String getToken() {
        List<String> tokens = get(TOKEN_HEADER);
        if (tokens == null || tokens.isEmpty()) {
            return null;
        }

        return tokens
                .stream()
                .filter(StringUtils::hasText)
                .map(String::trim)
                .findAny()
                .orElse(null);
    }

    public String getProject() {
        List<String> projects = get(PROJECT_HEADER);
        if (projects == null || projects.isEmpty()) {
            return null;
        }

        return projects
                .stream()
                .filter(StringUtils::hasText)
                .map(String::trim)
                .findAny()
                .orElse(null);
    }

    /**
     * Each builder uses an anonymous subclass with an instance initialiser, and each header maps
     * to a one-element list, which holds null if null is passed in.
     */
    public static Headers withToken(String token) {
        return new Headers() {{
            put(TOKEN_HEADER, Collections.singletonList(token));
        }};
    }

    public static Headers withProject(String project) {
        return new Headers() {{
            put(PROJECT_HEADER, Collections.singletonList(project));
        }};
    }

    /**
     * Both headers are set together; either value may be null, in which case getToken or
     * getProject later returns null for it.
     */
    public static Headers of(String token, String project) {
        return new Headers() {{
            put(TOKEN_HEADER, Collections.singletonList(token));
            put(PROJECT_HEADER, Collections.singletonList(project));
        }};
    }
}
