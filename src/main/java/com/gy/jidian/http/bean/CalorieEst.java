/*
 * Carries one user's calorie values in 24 numbered slots, oneOc through twentyFourOc, together
 * with a record id and the user id, as a Serializable bean. Each slot's getter and setter store
 * and return the value unchanged, with no range or null check. toEnergyArray reads the slots in
 * name order into a fresh int array of length 24, so every slot must be non-null before it is
 * called.
 */
package com.gy.jidian.http.bean;

import java.io.Serializable;

public class CalorieEst implements Serializable {
    /**
     * Record identifier; it is boxed, so it stays null until set.
     */
    private Integer id;

    /**
     * Owner of these values, stored as text with no format check.
     */
    private String userId;

    /**
     * First slot; toEnergyArray places it at index 0.
     */
    private Integer oneOc;

    private Integer twoOc;

    private Integer threeOc;

    private Integer fourOc;

    private Integer fiveOc;

    private Integer sixOc;

    private Integer sevenOc;

    private Integer eightOc;

    private Integer nineOc;

    private Integer tenOc;

    private Integer elevenOc;

    /**
     * Twelfth slot, index 11 in toEnergyArray; a slot named n always lands at index n-1.
     */
    private Integer twelveOc;

    private Integer thirteenOc;

    private Integer fourteenOc;

    private Integer fifteenOc;

    private Integer sixteenOc;

    private Integer seventeenOc;

    private Integer eighteenOc;

    private Integer nineteenOc;

    private Integer twentyOc;

    private Integer twentyOneOc;

    private Integer twentyTwoOc;

    private Integer twentyThreeOc;

    /**
     * Last slot, index 23; no slot comes after it, so the array is exactly 24 long.
     */
    private Integer twentyFourOc;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Integer getOneOc() {
        return oneOc;
    }

    /**
     * Setter parameters have short names such as one, but each setter writes the matching ...Oc
     * field; null is accepted here and only fails later in toEnergyArray.
     */
    public void setOneOc(Integer one) {
        this.oneOc = one;
    }

    public Integer getTwoOc() {
        return twoOc;
    }

    public void setTwoOc(Integer two) {
        this.twoOc = two;
    }

    public Integer getThreeOc() {
        return threeOc;
    }

    public void setThreeOc(Integer three) {
        this.threeOc = three;
    }

    public Integer getFourOc() {
        return fourOc;
    }

    public void setFourOc(Integer four) {
        this.fourOc = four;
    }

    public Integer getFiveOc() {
        return fiveOc;
    }

    public void setFiveOc(Integer five) {
        this.fiveOc = five;
    }

    public Integer getSixOc() {
        return sixOc;
    }

    public void setSixOc(Integer six) {
        this.sixOc = six;
    }

    public Integer getSevenOc() {
        return sevenOc;
    }

    public void setSevenOc(Integer seven) {
        this.sevenOc = seven;
    }

    public Integer getEightOc() {
        return eightOc;
    }

    public void setEightOc(Integer eight) {
        this.eightOc = eight;
    }

    public Integer getNineOc() {
        return nineOc;
    }

    public void setNineOc(Integer nine) {
        this.nineOc = nine;
    }

    public Integer getTenOc() {
        return tenOc;
    }

    public void setTenOc(Integer ten) {
        this.tenOc = ten;
    }

    public Integer getElevenOc() {
        return elevenOc;
    }

    public void setElevenOc(Integer eleven) {
        this.elevenOc = eleven;
    }

    public Integer getTwelveOc() {
        return twelveOc;
    }

    public void setTwelveOc(Integer twelve) {
        this.twelveOc = twelve;
    }

    public Integer getThirteenOc() {
        return thirteenOc;
    }

    public void setThirteenOc(Integer thirteen) {
        this.thirteenOc = thirteen;
    }

    public Integer getFourteenOc() {
        return fourteenOc;
    }

    public void setFourteenOc(Integer fourteen) {
        this.fourteenOc = fourteen;
    }

    public Integer getFifteenOc() {
        return fifteenOc;
    }

    public void setFifteenOc(Integer fifteen) {
        this.fifteenOc = fifteen;
    }

    public Integer getSixteenOc() {
        return sixteenOc;
    }

    public void setSixteenOc(Integer sixteen) {
        this.sixteenOc = sixteen;
    }

    public Integer getSeventeenOc() {
        return seventeenOc;
    }

    public void setSeventeenOc(Integer seventeen) {
        this.seventeenOc = seventeen;
    }

    public Integer getEighteenOc() {
        return eighteenOc;
    }

    public void setEighteenOc(Integer eighteen) {
        this.eighteenOc = eighteen;
    }

    public Integer getNineteenOc() {
        return nineteenOc;
    }

    public void setNineteenOc(Integer nineteen) {
        this.nineteenOc = nineteen;
    }

    public Integer getTwentyOc() {
        return twentyOc;
    }

    public void setTwentyOc(Integer twenty) {
        this.twentyOc = twenty;
    }

    public Integer getTwentyOneOc() {
        return twentyOneOc;
    }

    public void setTwentyOneOc(Integer twentyOne) {
        this.twentyOneOc = twentyOne;
    }

    public Integer getTwentyTwoOc() {
        return twentyTwoOc;
    }

    public void setTwentyTwoOc(Integer twentyTwo) {
        this.twentyTwoOc = twentyTwo;
    }

    public Integer getTwentyThreeOc() {
        return twentyThreeOc;
    }

    public void setTwentyThreeOc(Integer twentyThree) {
        this.twentyThreeOc = twentyThree;
    }

    public Integer getTwentyFourOc() {
        return twentyFourOc;
    }

    public void setTwentyFourOc(Integer twentyFour) {
        this.twentyFourOc = twentyFour;
    }

    /**
     * Flattens the 24 slots into an int array in slot order. For example, with oneOc = 0, twelveOc
     * = 35 and twentyFourOc = 8, the result has [0] = 0, [11] = 35 and [23] = 8.
     */
    public int[] toEnergyArray() {
        // Each Integer is auto-unboxed into the int array literal; if any slot is null, this line
        // throws NullPointerException and no array is returned.
        int[] calories = {oneOc,twoOc,threeOc,fourOc,fiveOc,
                sixOc,sevenOc,eightOc,nineOc,tenOc,
                elevenOc,twelveOc,thirteenOc,fourteenOc,fifteenOc,
                sixteenOc,seventeenOc,eighteenOc,nineteenOc,twentyOc,
                twentyOneOc,twentyTwoOc,twentyThreeOc,twentyFourOc};
        // A new array is built on every call and its ints are copies, so writing into it never
        // changes the bean's fields.
        return calories;
    }
}
