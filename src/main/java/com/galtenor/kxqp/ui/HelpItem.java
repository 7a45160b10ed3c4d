package com.galtenor.kxqp.ui;

/**
 * One help entry: a question and its answer (HelpData names them title and content), and whether
 * the answer is shown. The answer starts empty, never null.
 */
public class HelpItem {
    private String question = "";
    private CharSequence answer = "";
    private boolean expanded;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public CharSequence getAnswer() {
        return answer;
    }

    public void setAnswer(CharSequence answer) {
        this.answer = answer;
    }

    public void setTitle(String title) {
        setQuestion(title);
    }

    public CharSequence getContent() {
        return getAnswer();
    }

    public void setContent(CharSequence content) {
        setAnswer(content);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
