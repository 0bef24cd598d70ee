package com.jalnetia.health.recognition.posture;

/**
 * 静态评估结果响应
 */
public interface AssessmentCallback {

    /**
     * 静态评估完成
     *
     * @param status       状态
     * @param correctwrong 动作正误
     */
    void staticAssessmentComplete(String status, String correctwrong);
}
