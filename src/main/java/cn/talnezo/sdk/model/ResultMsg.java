package cn.talnezo.sdk.model;

/**
 * Message-only result; DriverTest reads it as msg for an unknown action.
 */
public class ResultMsg {
    private final String msg;

    public ResultMsg(String msg) {
        this.msg = msg;
    }
}
