/*
 * Plain holder for the player row. WQuizDatabaseHandler.getStat fills the name and all seven level
 * scores from the row, and saveGame writes the seven scores back but never the name. A freshly
 * created player reads 0 in every level, from the table default.
 */
package com.hb.wquiz.models;

/**
 * The player's name and score in each of the seven levels.
 */
public class Player {

    /**
     * Set only through newPlayer and read back by getStat; saveGame leaves it unchanged.
     */
    private String name;
    private int lvl1;
    private int lvl2;
    private int lvl3;
    private int lvl4;
    private int lvl5;
    private int lvl6;
    private int lvl7;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLvl1() {
        return lvl1;
    }

    public void setLvl1(int lvl1) {
        this.lvl1 = lvl1;
    }

    public int getLvl2() {
        return lvl2;
    }

    public void setLvl2(int lvl2) {
        this.lvl2 = lvl2;
    }

    public int getLvl3() {
        return lvl3;
    }

    public void setLvl3(int lvl3) {
        this.lvl3 = lvl3;
    }

    public int getLvl4() {
        return lvl4;
    }

    public void setLvl4(int lvl4) {
        this.lvl4 = lvl4;
    }

    public int getLvl5() {
        return lvl5;
    }

    public void setLvl5(int lvl5) {
        this.lvl5 = lvl5;
    }

    public int getLvl6() {
        return lvl6;
    }

    public void setLvl6(int lvl6) {
        this.lvl6 = lvl6;
    }

    public int getLvl7() {
        return lvl7;
    }

    public void setLvl7(int lvl7) {
        this.lvl7 = lvl7;
    }
}
