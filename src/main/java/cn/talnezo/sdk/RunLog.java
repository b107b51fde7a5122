package cn.talnezo.sdk;

/**
 * 运行日志 of one command, written with {@link App#RunLog(RunLog)} and sent whole as JSON.
 */
public class RunLog {
    /**
     * 命令流水号
     */
    private final String serialNo;

    /**
     * epoch ms
     */
    private final long time;

    private final Object log;

    public RunLog(String serialNo, long time, Object log) {
        this.serialNo = serialNo;
        this.time = time;
        this.log = log;
    }

    public String getSerialNo() {
        return serialNo;
    }

    @Override
    public String toString() {
        return "RunLog{serialNo='" + serialNo + "', time=" + time + ", log=" + log + '}';
    }
}
