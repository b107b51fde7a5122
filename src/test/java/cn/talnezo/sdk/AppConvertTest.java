/*
 * Calls convertValue and convertRange directly, so no broker or platform is needed; tags and
 * ranges come from lenient Gson JSON, and rounded doubles are compared within 1e-9.
 */
package cn.talnezo.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import cn.talnezo.sdk.model.Range;
import cn.talnezo.sdk.model.Tag;

import com.google.gson.Gson;

import org.junit.jupiter.api.Test;

/**
 * The tag rules that WritePoints applies, with tags read from config JSON as a driver gets them.
 */
class AppConvertTest {
    /**
     * Both constructor arguments are null: the conversion methods run without any configuration or
     * connection.
     */
    private final App app = new App(null, null);
    private final Gson gson = new Gson();

    private Tag tag(String json) {
        return gson.fromJson(json, Tag.class);
    }

    @Test
    void scalesTheClampedRawValue() {
        Tag t = tag("{id:'t',tagValue:{minRaw:0,maxRaw:100,minValue:0,maxValue:10}}");
        // 50 of 0..100 maps to 50/100 × 10 = 5.0.
        assertEquals(5.0, app.convertValue(t, 50), 1e-9);
        // 150 is clamped to maxRaw 100 before mapping, giving 10.0; likewise -20 becomes 0 and
        // maps to 0.0.
        assertEquals(10.0, app.convertValue(t, 150), 1e-9);
        assertEquals(0.0, app.convertValue(t, -20), 1e-9);
        // only one bound: clamped, not mapped
        assertEquals(3.0, app.convertValue(tag("{id:'t',tagValue:{minRaw:3}}"), 1), 1e-9);
    }

    @Test
    void roundsHalfUpThenMultiplies() {
        assertEquals(2.3, app.convertValue(tag("{id:'t',fixed:1}"), 2.25), 1e-9);
        // Rounding comes first: 2.25 to one place half-up is 2.3, times 10 gives 23.0, whereas
        // multiplying first would give 22.5.
        assertEquals(23.0, app.convertValue(tag("{id:'t',fixed:1,mod:10}"), 2.25), 1e-9);
    }

    @Test
    void rangeActions() {
        assertEquals(3.0, app.convertRange(range("{minValue:0,maxValue:5,active:'fixed',fixedValue:-1}"), 3));
        // 7 lies outside 0..5, so fixed replaces it with -1; without a fixedValue the value is
        // kept.
        assertEquals(-1.0, app.convertRange(range("{minValue:0,maxValue:5,active:'fixed',fixedValue:-1}"), 7));
        assertEquals(7.0, app.convertRange(range("{minValue:0,maxValue:5,active:'fixed'}"), 7));
        assertEquals(5.0, app.convertRange(range("{minValue:0,maxValue:5,active:'boundary'}"), 7));
        assertEquals(0.0, app.convertRange(range("{minValue:0,maxValue:5,active:'boundary'}"), -2));
        // discard returns null, and DriverTest shows such a field is left out of the published
        // point.
        assertNull(app.convertRange(range("{minValue:0,maxValue:5,active:'discard'}"), 7));
        // An unknown action, a missing bound or a null range leaves the value as it is.
        assertEquals(7.0, app.convertRange(range("{minValue:0,maxValue:5,active:'other'}"), 7));
        assertEquals(7.0, app.convertRange(range("{maxValue:5,active:'discard'}"), 7));
        assertEquals(7.0, app.convertRange(null, 7));
    }

    private Range range(String json) {
        return gson.fromJson(json, Range.class);
    }
}
