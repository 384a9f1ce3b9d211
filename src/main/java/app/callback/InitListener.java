package app.callback;

/**
 * 结果回调
 */
public interface InitListener {
    /**
     * 结果回调
     *
     * @param resultCode 结果状态码
     * @param resultStr  结果描述
     */
    void onResult(int resultCode, String resultStr);
}
