/*
 * Holds one message record as Gson maps it from JSON, joining the message's own id, type and read
 * status with the question it concerns and the answer given to it. Each field is bound to an
 * F_-prefixed key through SerializedName and marked with Expose, so a Gson instance set to skip
 * fields without Expose still fills them. The getters and setters only pass values through. isRead
 * is the one derived view, turning the numeric status into a flag, and MessageListBean carries
 * lists of these records.
 */
package com.dralatro.oneononetutor.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessageDetailBean extends BaseMessageDetailBean {
    /**
     * 消息ID;
     */
    @Expose
    @SerializedName("F_message_id")
    private String messageId;
    /**
     * 消息类型
     */
    @Expose
    @SerializedName("F_message_type")
    private int messageType;
    /**
     * 消息状态
     * 1 已读
     */
    @Expose
    @SerializedName("F_status")
    private int status;

    /**
     * Question block: identifies the question this message is about and carries its text, image
     * link and creation time as the server sends them; the time stays a raw string and is never
     * parsed here.
     */
    @Expose
    @SerializedName("F_question_id")
    private String questionId;
    /**
     * Numeric ids stay 0 when their key is absent from the JSON, because Gson leaves primitive
     * fields at their defaults.
     */
    @Expose
    @SerializedName("F_question_subject_id")
    private int questionSubjectId;
    @Expose
    @SerializedName("F_question_grade_id")
    private int questionGradeId;
    @Expose
    @SerializedName("F_question_content_text")
    private String questionContentText;
    @Expose
    @SerializedName("F_question_content_image_url")
    private String questionContentImageUrl;
    @Expose
    @SerializedName("F_question_create_datetime")
    private String questionCreateDateTime;

    /**
     * Answer block, mirroring the question fields: answer id, text, image link and creation time,
     * all kept as strings.
     */
    @Expose
    @SerializedName("F_answer_id")
    private String answerId;
    @Expose
    @SerializedName("F_answer_content_text")
    private String answerContentText;
    @Expose
    @SerializedName("F_answer_content_image_url")
    private String answerContentImageUrl;

    @Expose
    @SerializedName("F_answer_create_datetime")
    private String answerCreateDateTime;

    /**
     * Gson calls this no-argument constructor when it builds an instance, so every field starts at
     * null or 0 until a matching key is read.
     */
    public MessageDetailBean(){
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public int getQuestionSubjectId() {
        return questionSubjectId;
    }

    public void setQuestionSubjectId(int questionSubjectId) {
        this.questionSubjectId = questionSubjectId;
    }

    public int getQuestionGradeId() {
        return questionGradeId;
    }

    public void setQuestionGradeId(int questionGradeId) {
        this.questionGradeId = questionGradeId;
    }

    public String getQuestionContentText() {
        return questionContentText;
    }

    public void setQuestionContentText(String questionContentText) {
        this.questionContentText = questionContentText;
    }

    public String getQuestionContentImageUrl() {
        return questionContentImageUrl;
    }

    public void setQuestionContentImageUrl(String questionContentImageUrl) {
        this.questionContentImageUrl = questionContentImageUrl;
    }

    public String getQuestionCreateDateTime() {
        return questionCreateDateTime;
    }

    public void setQuestionCreateDateTime(String questionCreateDateTime) {
        this.questionCreateDateTime = questionCreateDateTime;
    }

    public String getAnswerId() {
        return answerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public String getAnswerContentText() {
        return answerContentText;
    }

    public void setAnswerContentText(String answerContentText) {
        this.answerContentText = answerContentText;
    }

    public String getAnswerContentImageUrl() {
        return answerContentImageUrl;
    }

    public void setAnswerContentImageUrl(String answerContentImageUrl) {
        this.answerContentImageUrl = answerContentImageUrl;
    }

    public String getAnswerCreateDateTime() {
        return answerCreateDateTime;
    }

    public void setAnswerCreateDateTime(String answerCreateDateTime) {
        this.answerCreateDateTime = answerCreateDateTime;
    }

    /**
     * Prints only the fields declared in this class; values inherited from BaseMessageDetailBean
     * do not appear.
     */
    @Override
    public String toString() {
        return "MessageDetailBean{" +
                "messageId='" + messageId + '\'' +
                ", messageType=" + messageType +
                ", status=" + status +
                ", questionId=" + questionId +
                ", questionSubjectId=" + questionSubjectId +
                ", questionGradeId=" + questionGradeId +
                ", questionContentText='" + questionContentText + '\'' +
                ", questionContentImageUrl='" + questionContentImageUrl + '\'' +
                ", questionCreateDateTime='" + questionCreateDateTime + '\'' +
                ", answerId='" + answerId + '\'' +
                ", answerContentText='" + answerContentText + '\'' +
                ", answerContentImageUrl='" + answerContentImageUrl + '\'' +
                ", answerCreateDateTime='" + answerCreateDateTime + '\'' +
                '}';
    }

    /**
     * Status 1 counts as read; any other value, including the 0 left when F_status is missing,
     * counts as unread.
     */
    public boolean isRead() {
        return status == 1;
    }
}
