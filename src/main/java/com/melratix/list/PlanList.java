/*
 * A plain mutable holder of string fields in two groups: amnt, detail, valitity and talkTime in
 * one, and opName, opImg and opCode in the other. Each constructor fills part of one group and
 * leaves every other field null until a setter assigns it.
 */
package com.melratix.list;

public class PlanList {

    public PlanList() {

    }

    /**
     * Any operator field, opName, opImg or opCode, stays null after this constructor.
     */
    public PlanList(String amnt, String detail, String valitity, String talkTime) {
        this.amnt = amnt;
        this.detail = detail;
        this.valitity = valitity;
        this.talkTime = talkTime;
    }

    /**
     * talkTime is left null here, so callers of getTalkTime must expect null for objects built
     * this way.
     */
    public PlanList(String amnt, String detail, String valitity) {
        this.amnt = amnt;
        this.detail = detail;
        this.valitity = valitity;
    }

    public PlanList(String opName) {
        this.opName = opName;
    }

    public PlanList(String opName, String opImg) {
        this.opName = opName;
        this.opImg = opImg;
    }

    /**
     * Values are kept as given, with no parsing or checks, so an amount like "199" stays text.
     */
    private String amnt, detail, valitity, talkTime, opImg;

    public String getOpImg() {
        return opImg;
    }

    public void setOpImg(String opImg) {
        this.opImg = opImg;
    }

    public String getAmnt() {
        return amnt;
    }

    public void setAmnt(String amnt) {
        this.amnt = amnt;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getValitity() {
        return valitity;
    }

    public void setValitity(String valitity) {
        this.valitity = valitity;
    }

    public String getTalkTime() {
        return talkTime;
    }

    public void setTalkTime(String talkTime) {
        this.talkTime = talkTime;
    }

    private String opName;
    /**
     * No constructor assigns opCode; only setOpCode does.
     */
    private String opCode;

    public String getOpName() {
        return opName;
    }

    public void setOpName(String opName) {
        this.opName = opName;
    }

    public String getOpCode() {
        return opCode;
    }

    public void setOpCode(String opCode) {
        this.opCode = opCode;
    }
}
