package app.net.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * These are called on the thread running RequestTask.run. onProgress reports bytes while a
 * multipart body is written, and onError fires only before a retry.
 */
interface RequestCallback {
    /**
     * 任务开始前
     */
    void onStart();

    /**
     * 任务完成
     */
    void onComplete();

    /**
     * 任务取消
     */
    void onCancel();

    /**
     * 请求成功
     *
     * @param headers 请求结果头
     * @param data    最终解析的对象
     */
    void onSuccess(Header[] headers, Object data);

    /**
     * 请求失败
     *
     * @param failureType 失败类型
     */
    void onFailure(int failureType);

    /**
     * 请求出错
     */
    void onError(int retryType, Exception exception);

    /**
     * 解析数据
     *
     * @param entity 响应实体
     * @return 解析结果
     */
    Object parseEntity(HttpEntity entity);

    /**
     * 请求进度
     *
     * @param totalLoaded 已发送量
     * @param totalLength 总长度
     */
    void onProgress(int totalLoaded, int totalLength);
}
