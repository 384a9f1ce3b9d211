package app.callback;

/**
 * 结果回调
 */
public interface AuthenticationListener {

    /**
     * 结果回调
     *
     * @param code   结果状态码
     * @param result 结果描述
     */
    void onResult(int code, String result);
}
