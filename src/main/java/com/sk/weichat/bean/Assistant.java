/*
 * A help entry that is either a single question with its answer or, through list, a group of such
 * entries under one label, so entries can nest.
 */
package com.sk.weichat.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A help question (type 1–7) and its answer; list holds the questions grouped under one label.
 */
public class Assistant {
    private int type;
    private String question;
    private String answer;
    /**
     * Starts as an empty list, so getList returns null only after setList was given null.
     */
    private List<Assistant> list = new ArrayList<>();

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public List<Assistant> getList() {
        return list;
    }

    public void setList(List<Assistant> list) {
        this.list = list;
    }
}
