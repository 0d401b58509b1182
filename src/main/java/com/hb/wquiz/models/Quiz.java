package com.hb.wquiz.models;

/**
 * One question of a level. Type 1 is a choice, 2 an order, 3 a flag picture with a choice, 4 a
 * sound with a choice and 5 a flag picture with an order.
 */
public class Quiz {

    private long id;
    private int type;
    private String quiz;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getQuiz() {
        return quiz;
    }

    public void setQuiz(String quiz) {
        this.quiz = quiz;
    }
}
