package com.hb.wquiz.models;

/**
 * One of a quiz's four answers. a_p is 1 for the right answer of a choice; a_o is the right place,
 * 1 to 4, in an order quiz.
 */
public class Answer {

    private long quiz_id;
    private String answer;
    private int a_p;
    private int a_o;

    public long getQuiz_id() {
        return quiz_id;
    }

    public void setQuiz_id(long quiz_id) {
        this.quiz_id = quiz_id;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getA_p() {
        return a_p;
    }

    public void setA_p(int a_p) {
        this.a_p = a_p;
    }

    public int getA_o() {
        return a_o;
    }

    public void setA_o(int a_o) {
        this.a_o = a_o;
    }
}
