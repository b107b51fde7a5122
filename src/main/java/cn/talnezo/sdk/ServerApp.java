/*
 * Keeps a ServerInf alive until the JVM shuts down. start runs the service's start on its own
 * thread, registers a shutdown hook that calls the service's stop and then signals STOP, and
 * blocks the calling thread on STOP before exiting with status 0. The HttpClient given to the
 * constructor reaches the service through getApiClient.
 */
package cn.talnezo.sdk;

import cn.talnezo.sdk.services.HttpClient;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerApp {
    /**
     * Static, so this lock and the STOP condition are shared by every ServerApp in the JVM.
     */
    private static final ReentrantLock LOCK = new ReentrantLock();
    private static final Condition STOP = LOCK.newCondition();
    private static final Logger LOG = LoggerFactory.getLogger(ServerApp.class);
    private final HttpClient httpClient;
    public HttpClient getApiClient() {
        return httpClient;
    }

    public ServerApp(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public void start(ServerInf server) throws Exception {

        new Thread(() -> {
            try {
                server.start(this);
            } catch (Exception e) {
                // A failing start ends the process with status 1 instead of leaving it idle.
                e.printStackTrace();
                System.exit(1);
            }
        }).start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            LOG.info("jvm退出, 所有服务停止.");
            this.stop(server);
            try {
                LOCK.lock();
                STOP.signal();
            } finally {
                LOCK.unlock();
            }
        }, "主线程关闭"));

        try {
            LOCK.lock();
            // await releases LOCK while parked, which lets the hook thread acquire it to signal.
            // An interrupt also ends the wait and leads to the same exit.
            STOP.await();
        } catch (InterruptedException e) {
            LOG.error("服务停止, 被其它服务中断! {}", e.getMessage());
        } finally {
            LOCK.unlock();
        }
        LOG.debug("停止");
        System.exit(0);
    }

    private void stop(ServerInf server) {
        LOG.info("停止服务");
        server.stop(this);
    }

}
