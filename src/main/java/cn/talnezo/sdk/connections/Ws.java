package cn.talnezo.sdk.connections;

import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.channels.Pipe;
import java.util.Arrays;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description ws监听
 */
public class Ws extends WebSocketClient {

    private static Logger logger = LoggerFactory.getLogger(Ws.class);

    private String url;

    /**
     * Every received text message is appended to this pipe so another thread can read it from the
     * source side. Messages are joined with no separator, so a reader cannot tell where one
     * message ends.
     */
    private Pipe pipe;

    public Pipe getPipe() {
        return pipe;
    }

    public Ws(String url) throws Exception {
        super(new URI(url));
        pipe = Pipe.open();
    }

    @Override
    public void onOpen(ServerHandshake serverHandshake) {
        logger.info("握手成功");
    }

    @Override
    public void onMessage(String message) {
        logger.info("收到消息: {}",message);
        if (message.equals("over")){
            close();
        }
        Pipe.SinkChannel sinkChannel = pipe.sink();

        // The text is encoded with the platform default charset, so the byte count can differ from
        // the character count.
        ByteBuffer buf = ByteBuffer.allocate(message.getBytes().length);
        buf.clear();
        buf.put(message.getBytes());
        buf.flip();

        // One write may take only part of the buffer, so this repeats until every byte is in the
        // pipe. The sink blocks by default, so this callback waits while the pipe is full and
        // unread. A sink that can't be written, such as a closed one, drops the message.
        while(buf.hasRemaining()) {
            try {
                sinkChannel.write(buf);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        logger.info("链接已关闭");
        // The reader of the source side sees end-of-stream once the sink is closed.
        try {
            pipe.sink().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Exception e) {
        e.printStackTrace();
        logger.info("发生错误已关闭");
    }

    public static void main(String[] args) {
        try {
            Ws client = new Ws(args.length > 0 ? args[0] : "ws://203.0.113.10:8800");
            client.connect();
            while (!client.isOpen()) {
                System.out.println("还没有打开");
            }
            System.out.println("建立websocket连接");

            client.send("asd");
            Pipe.SourceChannel sourceChannel = client.getPipe().source();
            // A message longer than 1024 bytes comes back over several reads. The whole array is
            // printed, including bytes past bytesRead.
            ByteBuffer buf = ByteBuffer.allocate(1024);
            while(true){
                int bytesRead = sourceChannel.read(buf);
                if (bytesRead < 0) {
                    break;
                }
                System.out.println("读回" + bytesRead+ "个字节");
                System.out.println(Arrays.toString(buf.array()));

                System.out.println(1);
                buf.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
