/*
 * Connects a driver implementation to the platform through a WebSocket control channel, an HTTP
 * config endpoint, and MQTT or RabbitMQ for outgoing data. start opens the WebSocket first. When
 * the distributed setting is empty, it then polls for the driver config and starts the driver with
 * it. Each WebSocket request is passed by its action to a driver callback, and the answer goes
 * back with the request's id. WritePoints, WriteEvent and RunLog validate their input and
 * serialize it to JSON; WritePoints also runs numeric values through convertValue and then
 * convertRange. The data action setting picks the broker they publish to. The fields ws,
 * reloadFlag, stop and reconnecting are shared between startup, the socket callbacks, reconnects
 * and shutdown.
 */
package cn.talnezo.sdk;

import cn.talnezo.sdk.connections.Amqp;
import cn.talnezo.sdk.connections.Mqtt;
import cn.talnezo.sdk.model.BatchCommand;
import cn.talnezo.sdk.model.Command;
import cn.talnezo.sdk.model.FieldType;
import cn.talnezo.sdk.model.Range;
import cn.talnezo.sdk.model.Result;
import cn.talnezo.sdk.model.ResultMsg;
import cn.talnezo.sdk.model.Tag;
import cn.talnezo.sdk.model.WsRequest;
import cn.talnezo.sdk.model.WsResponse;
import cn.talnezo.sdk.properties.DataProperties;
import cn.talnezo.sdk.properties.DriverProperties;
import cn.talnezo.sdk.properties.TraefikProperties;
import cn.talnezo.sdk.services.HttpClient;
import cn.talnezo.sdk.utils.StringsUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.MessageProperties;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.enums.ReadyState;
import org.java_websocket.handshake.ServerHandshake;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.stereotype.Component;

/**
 * Spring singleton that also listens for context close, so the driver and every open connection
 * are shut down with the application.
 */
@Component
public class App implements ApplicationListener<ContextClosedEvent> {

    /**
     * Sent in the WebSocket connection info and the config request header, and used in every topic
     * and routing key; it is "default" when the property is absent.
     */
    @Value("${project:default}")
    private String projectId = "default";

    @Autowired
    private DriverProperties driverProperties;

    @Autowired
    private TraefikProperties traefikProperties;

    @Autowired
    private DataProperties dataProperties;

    /**
     * New on every run; sent in the WebSocket connection info and also used as a path segment of
     * the config URL.
     */
    private final String serviceId = UUID.randomUUID().toString();

    public Mqtt mqtt;

    public Amqp amqpConn;

    private final Gson gson = new GsonBuilder().create();

    /**
     * Attempts since the last successful open: reconnect increments it, onOpen resets it, and it
     * is only used in the log line.
     */
    private int reconnectCount = 0;

    /**
     * Replaced by webSocketInit and reassigned in onOpen; read by getConfig, reconnect and
     * shutdown.
     */
    private WebSocketClient ws;

    /**
     * Set by the first "reload" request and never cleared here. Once it is true, getConfig neither
     * fetches config nor starts the driver, so from then on the driver gets its config only
     * through reload.
     */
    private boolean reloadFlag = false;

    /**
     * Set once on shutdown; onClose and onError check it so that no reconnect is scheduled after
     * the application starts closing.
     */
    private boolean stop = false;

    /** Set while a reconnect waits to run, so onError and onClose of one drop start only one. */
    private final AtomicBoolean reconnecting = new AtomicBoolean();

    /**
     * Null until start runs, which is why shutdown checks it before calling stop.
     */
    private DriverInf driverInf;

    /**
     * Used by UpdateNode and handed out by getApiClient; getDriverConfig builds its own Apache
     * client for each call instead.
     */
    private final HttpClient httpClient;

    // log
    private static final Logger LOG = LoggerFactory.getLogger(App.class);

    /**
     * amqpConn is left null here, so unless it is assigned later the "rabbit" branch of the write
     * methods throws "mq客户端为空".
     */
    public App(Mqtt mqtt, HttpClient httpClient) {
        this.mqtt = mqtt;
        this.httpClient = httpClient;
    }

    /**
     * Needed when the data action is "rabbit", because the write methods then publish through this
     * AMQP connection.
     */
    public App(Mqtt mqtt, HttpClient httpClient, Amqp amqpConn) {
        this.mqtt = mqtt;
        this.httpClient = httpClient;
        this.amqpConn = amqpConn;
    }

    /**
     * 驱动启动方法
     *
     * @param driverInf 驱动功能对象
     */
    public void start(DriverInf driverInf) throws Exception {
        // Stored before the socket opens, because onMessage dispatches to it as soon as requests
        // arrive.
        this.driverInf = driverInf;

        App that = this;

        //连接tcp推送服务
        try {
            webSocketInit();
        } catch (Exception e) {
            // Any exception thrown while building or opening the client ends the whole process
            // with status 1.
            LOG.error("TCP连接错误: {}", e.getMessage());
            System.exit(1);
        }

        // Only an empty distributed value triggers the config fetch and driver start here.
        if (dataProperties.getDistributed().equalsIgnoreCase("")) {
            //获取配置
            new Thread(that::getConfig).start();
        }

        // 线程保持：防止停止运行
        new Thread(() -> {
            try {
                // A non-daemon thread sleeping for Integer.MAX_VALUE days keeps the JVM alive
                // after start returns.
                TimeUnit.DAYS.sleep(Integer.MAX_VALUE);
            } catch (InterruptedException e1) {
                LOG.error("启动, {}", e1.getMessage());
            }
        }).start();

    }

    public void getConfig() {
        // Stays empty when the first reloadFlag check skips the fetch.
        String c = "";
        // Polls every 10 s until the WebSocket is open. Each retry runs on a new thread, so a long
        // wait adds no stack frames.
        if (ws.isOpen()) {
            // 启动
            //请求配置,已重载时既不获取配置也不运行
            if (!reloadFlag) {
                try {
                    // Fails on a non-200 status, an empty "[]" list or an I/O error; each of these
                    // leads to a retry 10 s later on a new thread.
                    c = this.getDriverConfig();
                } catch (Exception e) {
                    LOG.error("启动,查询配置错误: {}", e.getMessage());
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException e2) {
                        LOG.error("查询配置延时错误: {}", e2.getMessage());
                    }
                    new Thread(this::getConfig).start();
                    return;
                }
            }

            //运行
            if (!reloadFlag) {
                try {
                    // The driver gets this App and the raw config text; if start throws, the error
                    // is only logged and start is not tried again.
                    driverInf.start(this, c);
                } catch (Exception e) {
                    LOG.error("驱动启动错误: {}", e.getMessage());
                }
            }
        } else {
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e3) {
                LOG.error("启动,查询配置延时错误: {}", e3.getMessage());
            }
            new Thread(this::getConfig).start();
        }
    }

    /**
     * 监听关闭事件
     *
     * @param event 关闭内容
     */
    @Override
    public void onApplicationEvent(ContextClosedEvent event) {
        // The child contexts (such as Feign's) close after this one and publish here too: only
        // the first close event stops the driver.
        if (stop) {
            return;
        }
        // Set before anything is closed, so close and error callbacks raised by the shutdown below
        // see it and schedule no reconnect.
        stop = true;

        LOG.info("停止服务: {}", event.toString());

        // 停止
        if (driverInf != null) {
            // Runs before the connections below are closed, so they are still open while the
            // driver stops.
            driverInf.stop(this);
        }

        // 关闭连接
        if (ws != null && ws.getConnection().isOpen()) {
            LOG.info("关闭TCP连接");
            ws.close();
        }

        //关闭MQTT
        if (mqtt != null) {
            LOG.info("关闭MQTT连接");

            try {
                mqtt.destroyMqttClient();
            } catch (Exception e) {
                LOG.error("关闭MQ连接!", e);
            }

        }

        //关闭AMQP
        if (amqpConn != null) {
            LOG.info("关闭MQ连接");
            try {
                amqpConn.destroyRabbitClient();
            } catch (Exception e) {
                LOG.error("关闭AMQP连接!", e);
            }
        }
    }

    private void webSocketInit() throws URISyntaxException, InterruptedException {
        // 连接 ,webSocket
        App that = this;

        // Connection details sent to the server in the query string of the WebSocket URI.
        Map<String, String> connMap = new HashMap<String, String>() {
            {
                put("driverId", driverProperties.getId());
                put("driverName", driverProperties.getName());
                put("serviceId", serviceId);
                put("distributed", dataProperties.getDistributed());
                put("projectId", projectId);
            }
        };

        // HashMap.class is given as the type because Gson writes anonymous classes, such as this
        // double-brace map, as null when it goes by the runtime type.
        String connJsonStr = gson.toJson(connMap, HashMap.class);
        LOG.debug("连接信息: {}", connJsonStr);
        // Hex-encoded, so the query string carries only hex digits; format=hex in the URI tells
        // the server how it is encoded.
        String connInfo = StringsUtil.strToHex(connJsonStr);

        // Uses the RFC 6455 protocol draft with no extra headers and a 10000 ms connect timeout.
        this.ws = new WebSocketClient(new URI(String.format("ws://%s:%d/driver/ws?connInfo=%s&format=hex", traefikProperties.getHost(), traefikProperties.getPort(), connInfo)), new Draft_6455(), null, 10000) {
            @Override
            public void onOpen(ServerHandshake handshakeData) {
                LOG.info("已连接TCP服务器: {}", handshakeData.toString());
                reconnectCount = 0;
                // Points the shared field at the client that actually opened.
                that.ws = this;
            }

            @Override
            public void onMessage(String data) {
                // Each text frame is a WsRequest whose action picks the driver callback. Every
                // branch sets r: 200 with the driver's result, or 400 with the exception message.
                WsRequest req = gson.fromJson(data, WsRequest.class);
                Result r;
                switch (req.getAction()) {
                    case "reload":
                        // Set before the fetch, so the startup path in getConfig stays off even if
                        // this reload fails.
                        reloadFlag = true;
                        try {

                            // Fetches the config again, just as startup does.
                            String models = that.getDriverConfig();

                            that.driverInf.reload(that, models);

                            r = new Result(200, new ResultMsg("驱动重启成功"));
                        } catch (Exception e) {
                            r = new Result(400, e.getMessage());
                        }
                        break;
                    case "run":
                        // req.getData() comes out of Gson as generic JSON; writing it back to JSON
                        // and parsing it again turns it into a typed Command.
                        Command cmd = gson.fromJson(gson.toJson(req.getData()), Command.class);
                        try {
                            Object result = that.driverInf.run(that, cmd);
                            r = new Result(200, result);
                        } catch (Exception e) {

                            r = new Result(400, e.getMessage());
                        }
                        break;
                    case "batchRun":
                        // The same JSON round trip, this time into a BatchCommand.
                        BatchCommand batchCmd = gson.fromJson(gson.toJson(req.getData()), BatchCommand.class);
                        try {
                            Object result = that.driverInf.batchRun(that, batchCmd);
                            r = new Result(200, result);
                        } catch (Exception e) {
                            r = new Result(400, e.getMessage());
                        }
                        break;
                    case "writeTag":
                        Command writeTagCmd = gson.fromJson(gson.toJson(req.getData()), Command.class);
                        try {
                            Object result = that.driverInf.writeTag(that, writeTagCmd);
                            r = new Result(200, result);
                        } catch (Exception e) {
                            r = new Result(400, e.getMessage());
                        }
                        break;
                    case "debug":

                        try {
                            // Debug data goes to the driver as Gson parsed it, with no typed
                            // conversion.
                            Object result = that.driverInf.debug(that, req.getData());
                            r = new Result(200, result);
                        } catch (Exception e) {

                            r = new Result(400, e.getMessage());
                        }
                        break;
                    case "schema":
                        try {
                            Object result = that.driverInf.schema(that);
                            r = new Result(200, result);
                        } catch (Exception e) {

                            r = new Result(400, e.getMessage());
                        }
                        break;
                    default:
                        // An unknown action still gets a 400 reply, so the caller is answered for
                        // every request.
                        r = new Result(400, new ResultMsg("未找到执行动作"));
                        break;
                }

                try {
                    // If the socket closed while the driver was working, the reply is dropped and
                    // the requester gets nothing.
                    if (this.isOpen()) {
                        this.send(gson.toJson(new WsResponse(req.getRequestId(), r)));
                    }
                } catch (Exception e) {
                    LOG.error("TCP客户端发送数据, {}", e.getMessage());
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                LOG.info("TCP服务已经断开,code={},reason={},remote={}", code, reason, remote);
                // Reconnects only on 1006 (abnormal closure) and 1002 (protocol error). Other
                // close codes, such as a normal 1000, leave the socket closed. The reconnect runs
                // on a thread of its own: the library refuses one from the socket's own thread.
                if ((code == 1006 || code == 1002) && !that.stop && that.reconnecting.compareAndSet(false, true)) {
                    new Thread(that::reconnect).start();
                }
            }

            @Override
            public void onError(Exception ex) {
                LOG.error("TCP服务连接错误: {}", ex.getMessage());
                // Unlike onClose, any error starts a reconnect; the flag makes the error and close
                // callbacks of one drop schedule only one.
                if (!that.stop && that.reconnecting.compareAndSet(false, true)) {
                    new Thread(that::reconnect).start();
                }
            }
        };

        // Blocks until the handshake completes or the 10000 ms timeout passes.
        ws.connectBlocking();
    }

    private void reconnect() {
        try {
            reconnectCount++;
            int timeOut = 10000;
            // A fixed 10 s wait before every attempt, with no growing backoff.
            Thread.sleep(timeOut);
            LOG.error("第 {} 次重连", reconnectCount);
            // From here on a new drop or failed attempt may start the next reconnect.
            reconnecting.set(false);

            // A client in the CLOSED state is reused; in any other state a whole new client is
            // built through webSocketInit.
            if (ws != null && ws.getReadyState().equals(ReadyState.CLOSED)) {
                ws.reconnectBlocking();
            } else {
                this.webSocketInit();
            }
        } catch (InterruptedException | URISyntaxException e) {
            LOG.error("重连异常: {}", e.getMessage());
            // After an interrupt or a URI error it calls itself again at once, so the next attempt
            // also waits 10 s first.
            this.reconnect();
        }
    }

    /**
     * 获取配置
     *
     * @return 配置信息
     */
    private String getDriverConfig() throws Exception {

        String url = "http://"
                + traefikProperties.getHost() + ':' + traefikProperties.getPort()
                + "/driver/driver/" + driverProperties.getId() + '/' + this.serviceId + "/config";

        LOG.debug("查询配置URL: {}", url);

        // A new client for each call, closed in finally, so no connections are kept between
        // fetches.
        CloseableHttpClient httpClient = HttpClients.createDefault();

        // 5 s limits for connecting, leasing a pooled connection and waiting on socket reads.
        RequestConfig requestConfig = RequestConfig.custom()
                .setConnectTimeout(5000).setConnectionRequestTimeout(5000)
                .setSocketTimeout(5000).build();

        HttpGet httpGet = new HttpGet(url);
        httpGet.setConfig(requestConfig);

        httpGet.setHeader("x-request-project", this.projectId);

        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            // The body is read before the status check so the warning can log the server's error
            // body.
            String strResult = EntityUtils.toString(httpResponse.getEntity());

            if (httpResponse.getStatusLine().getStatusCode() != 200) {
                LOG.warn("查询配置错误 {} 数据: {}", httpResponse.getStatusLine().getStatusCode(), strResult);
                throw new Exception("获取配置失败");
            }

            LOG.debug("配置信息: {}", strResult);

            // An empty JSON list counts as a failure, so getConfig keeps retrying until a
            // non-empty config arrives.
            if (strResult.equalsIgnoreCase("[]")) {
                throw new Exception("配置信息为空");
            }
            return strResult;
        } catch (IOException e) {
            LOG.warn("查询配置错误,{}", e.getMessage());
            // Rethrown after logging so the caller can retry.
            throw e;
        } finally {
            try {
                httpClient.close();
            } catch (IOException e) {
                LOG.warn("查询配置释放http资源错误,{}", e.getMessage());
            }
        }
    }

    /**
     * 发送数据，效验是否有效
     *
     * @param point 数据
     */
    public void WritePoints(Point point) throws Exception {
        LOG.debug("存数据: {} ", point);

        // A point needs a non-empty id and at least one field.
        if (point.getId().isEmpty() || point.getFields() == null || point.getFields().isEmpty()) {
            LOG.warn("数据格式不正确");

            throw new Exception("数据格式不正确");
        }

        Map<String, String> fieldTypes = point.getFieldTypes();

        Map<String, Object> fields = new HashMap<>();
        point.getFields().forEach(field -> {
            // Fields missing a tag, a value or a tag id are skipped without any error.
            if(field.getTag() == null || field.getValue() == null || field.getTag().getId() == null || field.getTag().getId().isEmpty()) {
                return;
            }
            Tag tag = field.getTag();

            String tagId = tag.getId();

            Object fieldValue = field.getValue();

            // Values that are not numbers, such as strings or booleans, are kept as they are.
            if(!(fieldValue instanceof Number)){
                fields.put(tagId, fieldValue);
                return;
            }

            double value = ((Number)fieldValue).doubleValue();

            // The value is scaled and rounded first, then range-checked, so the limits apply to
            // the converted value. For example, raw 150 clamped and scaled from 0..100 onto 0..10
            // becomes 10, which then passes a range of 0..20.
            Double val = convertRange(tag.getRange(), convertValue(tag, value));

            // Null only comes from the "discard" range action, which drops the field.
            if (val != null) {
                if (fieldTypes != null && fieldTypes.containsKey(tagId)) {
                    if (FieldType.INTEGER.getValue().equals(fieldTypes.get(tagId))) {
                        // The INTEGER field type truncates toward zero through longValue: 3.7
                        // becomes 3 and -3.7 becomes -3.
                        fields.put(tagId, val.longValue());
                    }else {
                        fields.put(tagId, val);
                    }
                }else {
                    fields.put(tagId, val);
                }
            }
        });

        // When every field was skipped or discarded, nothing is published.
        if(fields.isEmpty()) {
            throw new Exception("数据点为空");
        }

        // The original field types are sent along with the converted fields and the point's time.
        byte[] payload = gson.toJson(new PointTmp(fields, point.getTime(), point.getFieldTypes())).getBytes(StandardCharsets.UTF_8);

        // Only "rabbit", in any letter case, selects AMQP; any other value, null included,
        // publishes over MQTT.
        if("rabbit".equalsIgnoreCase(this.dataProperties.getAction())){
            if (this.amqpConn == null || this.amqpConn.getConnection() == null) {
                LOG.error("mq客户端为空");
                throw new Exception("mq客户端为空");
            }
            // Exchange "data", routing key data.<project>.<point id>, with mandatory and immediate
            // both false.
            // One channel a message, closed once it is sent.
            try (Channel channel = this.amqpConn.getConnection().createChannel()) {
                channel.basicPublish("data", String.format("data.%s.%s", this.projectId, point.getId()),false,false, MessageProperties.TEXT_PLAIN, payload);
            }

        } else {
            MqttMessage m = new MqttMessage();
            // QoS 0 means MQTT delivers at most once, with no acknowledgement.
            m.setQos(0);
            m.setPayload(payload);

            if (this.mqtt == null || this.mqtt.getMqttClient() == null) {
                LOG.error("mqtt客户端为空");
                throw new Exception("mqtt客户端为空");
            }
            // The topic has the form data/<project>/<point id>.
            MqttTopic tp = this.mqtt.getMqttClient().getTopic(String.format("data/%s/%s", this.projectId, point.getId()));
            tp.publish(m);
        }
    }

    /**
     * 发送事件数据，效验是否有效
     *
     * @param event 事件
     */
    public void WriteEvent(Event event) throws Exception {

        LOG.debug("存事件: {} ", event);

        // An event needs both a non-empty id and a non-empty eventId.
        if (event.getId().isEmpty() || event.getEventId().isEmpty()) {
            LOG.warn("数据格式不正确");

            throw new Exception("数据格式不正确");
        }

        byte[] payload = gson.toJson(event).getBytes(StandardCharsets.UTF_8);

        if("rabbit".equalsIgnoreCase(this.dataProperties.getAction())){

            if (this.amqpConn == null || this.amqpConn.getConnection() == null) {
                LOG.error("mq客户端为空");
                throw new Exception("mq客户端为空");
            }

            try (Channel channel = this.amqpConn.getConnection().createChannel()) {
                // Exchange "driverEvent" with routing key driverEvent.<project>.<event id>.
                channel.basicPublish("driverEvent", String.format("driverEvent.%s.%s", this.projectId, event.getId()), false, false, MessageProperties.TEXT_PLAIN, payload);
            }

        } else {
            MqttMessage m = new MqttMessage();
            m.setQos(0);
            m.setPayload(payload);

            if (this.mqtt == null || this.mqtt.getMqttClient() == null) {
                LOG.error("mqtt客户端为空");
                throw new Exception("mqtt客户端为空");
            }
            // The topic has the form driverEvent/<project>/<event id>.
            MqttTopic tp = this.mqtt.getMqttClient().getTopic(String.format("driverEvent/%s/%s", this.projectId, event.getId()));
            tp.publish(m);
        }
    }

    /**
     * 运行日志，效验是否有效
     *
     * @param runLog 运行日志
     */
    public void RunLog(RunLog runLog) throws Exception {

        LOG.debug("存日志: {} ", runLog);

        // Only the serial number is checked before publishing.
        if (runLog.getSerialNo().isEmpty()) {
            LOG.warn("数据格式不正确");

            throw new Exception("数据格式不正确");
        }

        byte[] payload = gson.toJson(runLog).getBytes(StandardCharsets.UTF_8);

        if("rabbit".equalsIgnoreCase(this.dataProperties.getAction())){

            if (this.amqpConn == null || this.amqpConn.getConnection() == null) {
                LOG.error("mq客户端为空");
                throw new Exception("mq客户端为空");
            }

            try (Channel channel = this.amqpConn.getConnection().createChannel()) {
                // The routing key carries only the project, with no per-log part.
                channel.basicPublish("driverRunLog", String.format("driverRunLog.%s", this.projectId), false, false, MessageProperties.TEXT_PLAIN, payload);
            }

        } else {
            MqttMessage m = new MqttMessage();
            m.setQos(0);
            m.setPayload(payload);

            if (this.mqtt == null || this.mqtt.getMqttClient() == null) {
                LOG.error("mqtt客户端为空");
                throw new Exception("mqtt客户端为空");
            }
            // The MQTT topic also stops at the project: driverRunLog/<project>.
            MqttTopic tp = this.mqtt.getMqttClient().getTopic(String.format("driverRunLog/%s", this.projectId));
            tp.publish(m);
        }
    }

    /**
     * 更新采集模型扩展信息
     *
     * @param id 采集模型id
     * @param custom 扩展信息
     */
    public void UpdateNode(String id, Map<String, Object> custom) throws Exception {

        Map<String, Object> data = new HashMap<>();
        // Prefixes each key, so {"a": 1} is sent as {"custom.a": 1}.
        for (Map.Entry<String, Object> entry : custom.entrySet()) {
            data.put(String.format("custom.%s", entry.getKey()), entry.getValue());
        }

        this.httpClient.upNode(id, data);
    }

    /**
     * 值转换
     *
     * @param tag 数据点
     * @param raw 原始数据
     * @return 转后数据
     */
    public double convertValue(Tag tag, double raw) {
        // Clamps the reading to the raw bounds, maps it linearly onto the value range, rounds it
        // to fixed decimals, then multiplies by mod; each step is skipped when its settings are
        // null.
        double value = raw;

        if (tag.getTagValue() != null) {
            // Each raw bound clamps on its own, so a single bound still applies even when the
            // linear mapping is skipped.
            if (tag.getTagValue().getMinRaw() != null && value < tag.getTagValue().getMinRaw()) {
                value = tag.getTagValue().getMinRaw();
            }
            if (tag.getTagValue().getMaxRaw() != null && value > tag.getTagValue().getMaxRaw()) {
                value = tag.getTagValue().getMaxRaw();
            }

            if (tag.getTagValue().getMinRaw() != null
                    && tag.getTagValue().getMaxRaw() != null
                    && tag.getTagValue().getMinValue() != null
                    && tag.getTagValue().getMaxValue() != null
                    && !tag.getTagValue().getMaxRaw().equals(tag.getTagValue().getMinRaw())) {
                // Linear mapping of the clamped reading from the raw range onto the value range.
                // Example: raw 0..100 onto 0..10 turns 50 into 5, and 150 into 10.
                value = (value - tag.getTagValue().getMinRaw()) / (tag.getTagValue().getMaxRaw() - tag.getTagValue().getMinRaw()) * (tag.getTagValue().getMaxValue() - tag.getTagValue().getMinValue()) + tag.getTagValue().getMinValue();
            }
        }

        if (tag.getFixed() != null) {

            // HALF_UP with fixed 1 turns 3.14159 into 3.1 and 2.25 into 2.3.
            value = new BigDecimal(value).setScale(tag.getFixed(), RoundingMode.HALF_UP).doubleValue();

        }

        if (tag.getMod() != null) {
            // Applied after rounding, so 3.1 with mod 10 gives 31.0.
            value *= tag.getMod();
        }
        return value;
    }

    /**
     * 越限值处理
     *
     * @param range 数据点
     * @param raw 原始数据
     * @return 转后数据
     */
    public Double convertRange(Range range, double raw) {
        // 数据未进行设置
        if (range == null) {
            return raw;
        }

        // 数据未进行设置
        if (range.getMinValue() == null || range.getMaxValue() == null || range.getActive() == null) {
            // Range checks run only when both limits and the action are set.
            return raw;
        }

        // 数据在允许范围内
        if (raw >= range.getMinValue() && raw <= range.getMaxValue()) {
            return raw;
        }

        // 越限时的处理
        switch (range.getActive()) {
            case "fixed":
                if (range.getFixedValue() == null) {
                    // "fixed" with no fixed value passes the value through unchanged.
                    return raw;
                }
                return range.getFixedValue().doubleValue();
            case "boundary":
                if (raw < range.getMinValue()) {
                    return range.getMinValue().doubleValue();
                }

                if (raw > range.getMaxValue()) {
                    return range.getMaxValue().doubleValue();
                }
                return raw;
            case "discard":
                return null;
            default:
                return raw;
        }
    }

    /**
     * 值类型转换
     *
     * @param tagValue 保存转后的数据
     * @param key tag id
     * @param tagValueMap 参数
     */
    private void convertValueType(Map<String, Double> tagValue, String key, Map<String, Object> tagValueMap) {
        // Stores the value as a Double for Integer, Long, Float, Double or numeric String input;
        // other types leave the key absent, and a non-numeric string throws NumberFormatException.
        if (tagValueMap.containsKey(key)) {
            Object param = tagValueMap.get(key);
            if (param instanceof Integer) {
                tagValue.put(key, ((Integer) param).doubleValue());
            } else if (param instanceof String) {
                tagValue.put(key, Double.parseDouble((String) param));
            } else if (param instanceof Double) {
                tagValue.put(key, (Double) param);
            } else if (param instanceof Float) {
                tagValue.put(key, ((Float) param).doubleValue());
            } else if (param instanceof Long) {
                tagValue.put(key, ((Long) param).doubleValue());
            }
        }
    }

    /**
     * 输出日志MQ
     *
     * @param uid 驱动id
     * @param msg 消息
     */
    public void LogMQDebug(String uid, Object msg) {
        // The four log methods always publish over MQTT, whatever the data action is. The payload
        // uses the platform default charset, and publish errors are logged at debug level and then
        // dropped.
        MqttMessage m = new MqttMessage();
        m.setQos(0);
        m.setPayload(Log.get(uid, msg).getBytes());

        // The topic is logs/<project>/<level>/<uid>; the four methods differ only in the level
        // segment.
        MqttTopic tp = this.mqtt.getMqttClient().getTopic(String.format("logs/%s/debug/%s", this.projectId, uid));
        try {
            tp.publish(m);
        } catch (MqttException e) {
            LOG.debug("发送debug日志消息错误: {}", e.getMessage());
        }
    }
    /**
     * 输出日志MQ
     *
     * @param uid 驱动id
     * @param msg 消息
     */
    public void LogMQInfo(String uid, Object msg) {
        MqttMessage m = new MqttMessage();
        m.setQos(0);
        m.setPayload(Log.get(uid, msg).getBytes());

        MqttTopic tp = this.mqtt.getMqttClient().getTopic(String.format("logs/%s/info/%s", this.projectId, uid));
        try {
            tp.publish(m);
        } catch (MqttException e) {
            LOG.debug("发送info日志消息错误: {}", e.getMessage());
        }
    }
    /**
     * 输出日志MQ
     *
     * @param uid 驱动id
     * @param msg 消息
     */
    public void LogMQWarn(String uid, Object msg) {
        MqttMessage m = new MqttMessage();
        m.setQos(0);
        m.setPayload(Log.get(uid, msg).getBytes());

        MqttTopic tp = this.mqtt.getMqttClient().getTopic(String.format("logs/%s/warn/%s", this.projectId, uid));
        try {
            tp.publish(m);
        } catch (MqttException e) {
            LOG.debug("发送warn日志消息错误: {}", e.getMessage());
        }
    }
    /**
     * 输出日志MQ
     *
     * @param uid 驱动id
     * @param msg 消息
     */
    public void LogMQError(String uid, Object msg) {
        MqttMessage m = new MqttMessage();
        m.setQos(0);
        m.setPayload(Log.get(uid, msg).getBytes());

        MqttTopic tp = this.mqtt.getMqttClient().getTopic(String.format("logs/%s/error/%s", this.projectId, uid));
        try {
            tp.publish(m);
        } catch (MqttException e) {
            LOG.debug("发送error日志消息错误: {}", e.getMessage());
        }
    }

    /**
     * Gives the driver the same injected client that UpdateNode uses.
     */
    public HttpClient getApiClient() {
        return httpClient;
    }

}
