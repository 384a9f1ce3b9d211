package app.callback;

/**
 * Reports an operation result as a status code with a description.
 */
public interface OneKeyLoginListener {

    /**
     * 结果回调
     *
     * @param resultCode 结果状态码
     * @param resultStr  结果描述
     */
    void onResult(int resultCode, String resultStr);

}
