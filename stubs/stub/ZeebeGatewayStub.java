package stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.grpc.Server;
import io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;
import io.zeebe.gateway.protocol.GatewayGrpc;
import io.zeebe.gateway.protocol.GatewayOuterClass.ActivateJobsRequest;
import io.zeebe.gateway.protocol.GatewayOuterClass.ActivateJobsResponse;
import io.zeebe.gateway.protocol.GatewayOuterClass.ActivatedJob;
import io.zeebe.gateway.protocol.GatewayOuterClass.CompleteJobRequest;
import io.zeebe.gateway.protocol.GatewayOuterClass.CompleteJobResponse;
import io.zeebe.gateway.protocol.GatewayOuterClass.FailJobRequest;
import io.zeebe.gateway.protocol.GatewayOuterClass.FailJobResponse;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * STAND-IN for a Zeebe gateway, which is an engine that commands its workers and is not rebuilt
 * here. It speaks the gateway's gRPC protocol (the one the zeebe client jar holds) on loopback for
 * the three calls a job worker makes: ActivateJobs hands out the jobs it was given, CompleteJob and
 * FailJob record how each ended (a failed job with retries left is handed out again).
 * Start it with {@code mvn -q exec:java -Dexec.mainClass=stub.ZeebeGatewayStub -Dexec.args=26500}
 * and give it jobs on standard input, one JSON a line:
 * {@code {"type": "..", "elementId": "..", "customHeaders": {..}, "variables": {..}, "retries": 3}}.
 */
public class ZeebeGatewayStub extends GatewayGrpc.GatewayImplBase {
    private static final Gson GSON = new Gson();

    private final AtomicLong keys = new AtomicLong(1);
    private final Map<Long, ActivatedJob> jobs = new ConcurrentHashMap<>();
    /** jobs waiting to be activated, by key */
    private final Map<Long, ActivatedJob> open = new ConcurrentHashMap<>();
    private final Map<Long, BlockingQueue<String>> outcomes = new ConcurrentHashMap<>();
    private Server server;

    public static void main(String[] args) throws Exception {
        ZeebeGatewayStub stub = new ZeebeGatewayStub();
        stub.start(args.length > 0 ? Integer.parseInt(args[0]) : 26500);
        System.out.println("Zeebe gateway stand-in listening on 127.0.0.1:" + stub.getPort());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            JsonObject job = GSON.fromJson(line, JsonObject.class);
            long key = stub.addJob(job.get("type").getAsString(),
                    job.has("elementId") ? job.get("elementId").getAsString() : "task",
                    GSON.toJson(job.get("customHeaders")), GSON.toJson(job.get("variables")),
                    job.has("retries") ? job.get("retries").getAsInt() : 3);
            System.out.println("job " + key + " created");
            new Thread(() -> {
                try {
                    for (String outcome; (outcome = stub.outcome(key, 3600)) != null; ) {
                        System.out.println("job " + key + " " + outcome);
                    }
                } catch (InterruptedException ignored) {
                    // stand-in stopping
                }
            }).start();
        }
        stub.server.awaitTermination();
    }

    public void start(int port) throws Exception {
        server = NettyServerBuilder.forAddress(new InetSocketAddress("127.0.0.1", port)).addService(this).build().start();
    }

    public int getPort() {
        return server.getPort();
    }

    public void stop() {
        server.shutdownNow();
    }

    /**
     * @param customHeaders JSON object text, variables JSON object text
     * @return the job's key
     */
    public long addJob(String type, String elementId, String customHeaders, String variables, int retries) {
        long key = keys.getAndIncrement();
        outcomes.put(key, new LinkedBlockingQueue<>());
        jobs.put(key, ActivatedJob.newBuilder().setKey(key).setType(type).setBpmnProcessId("process")
                .setElementId(elementId).setCustomHeaders(customHeaders == null || customHeaders.equals("null") ? "{}" : customHeaders)
                .setVariables(variables == null || variables.equals("null") ? "{}" : variables).setRetries(retries).build());
        open.put(key, jobs.get(key));
        return key;
    }

    /**
     * The next way the job ended: "completed {variables}" or "failed retries=N message", or null
     * when none came in time.
     */
    public String outcome(long key, long seconds) throws InterruptedException {
        return outcomes.get(key).poll(seconds, TimeUnit.SECONDS);
    }

    @Override
    public void activateJobs(ActivateJobsRequest request, StreamObserver<ActivateJobsResponse> response) {
        ActivateJobsResponse.Builder batch = ActivateJobsResponse.newBuilder();
        for (ActivatedJob job : open.values()) {
            if (batch.getJobsCount() >= request.getMaxJobsToActivate()) break;
            if (job.getType().equals(request.getType()) && open.remove(job.getKey(), job)) {
                batch.addJobs(job.toBuilder().setWorker(request.getWorker())
                        .setDeadline(System.currentTimeMillis() + request.getTimeout()));
            }
        }
        if (batch.getJobsCount() > 0) {
            response.onNext(batch.build());
        }
        response.onCompleted();
    }

    @Override
    public void completeJob(CompleteJobRequest request, StreamObserver<CompleteJobResponse> response) {
        outcomes.get(request.getJobKey()).add("completed " + request.getVariables());
        response.onNext(CompleteJobResponse.getDefaultInstance());
        response.onCompleted();
    }

    @Override
    public void failJob(FailJobRequest request, StreamObserver<FailJobResponse> response) {
        outcomes.get(request.getJobKey()).add("failed retries=" + request.getRetries() + " " + request.getErrorMessage());
        if (request.getRetries() > 0) {
            open.put(request.getJobKey(), jobs.get(request.getJobKey()).toBuilder().setRetries(request.getRetries()).build());
        }
        response.onNext(FailJobResponse.getDefaultInstance());
        response.onCompleted();
    }
}
