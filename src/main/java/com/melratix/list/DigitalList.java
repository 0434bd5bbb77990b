/*
 * Holds up to thirteen strings by position; the adapters decide what each slot means. The
 * constructors chain, each larger one calling the next smaller and then setting its extra slots,
 * so the six-value form fills str1 to str6 and leaves str7 to str13 null. There is no five-value
 * form, and str9 is stored but has no getter.
 */
package com.melratix.list;

public class DigitalList {

    /**
     * Smallest form: str3 onward stay null, so any adapter reading str3 gets null from such a row.
     */
    public DigitalList(String str1, String str2) {
        this.str1 = str1;
        this.str2 = str2;
    }

    public DigitalList(String str1, String str2, String str3) {
        this(str1, str2);
        this.str3 = str3;
    }

    public DigitalList(String str1, String str2, String str3, String str4) {
        this(str1, str2, str3);
        this.str4 = str4;
    }

    public DigitalList(String str1, String str2, String str3, String str4, String str5, String str6) {
        this(str1, str2, str3, str4);
        this.str5 = str5;
        this.str6 = str6;
    }

    public DigitalList(String str1, String str2, String str3, String str4, String str5, String str6, String str7) {
        this(str1, str2, str3, str4, str5, str6);
        this.str7 = str7;
    }

    public DigitalList(String str1, String str2, String str3, String str4, String str5, String str6, String str7, String str8) {
        this(str1, str2, str3, str4, str5, str6, str7);
        this.str8 = str8;
    }

    /**
     * Only this form sets str9 to str13, which BusAvailableAdapter reads.
     */
    public DigitalList(String str1, String str2, String str3, String str4, String str5, String str6, String str7, String str8,
                       String str9, String str10, String str11, String str12, String str13) {
        this(str1, str2, str3, str4, str5, str6, str7, str8);
        this.str9 = str9;
        this.str10 = str10;
        this.str11 = str11;
        this.str12 = str12;
        this.str13 = str13;
    }

    /**
     * Slots a constructor does not set stay null. Example: a row built with six values gives null
     * from getStr7, and BookingAdapter's upper-casing of it would then throw.
     */
    private String str1, str2, str3, str4, str5, str6, str7, str8, str9, str10, str11, str12, str13;

    public String getStr1() {
        return str1;
    }

    public String getStr2() {
        return str2;
    }

    public String getStr3() {
        return str3;
    }

    public String getStr4() {
        return str4;
    }

    public String getStr5() {
        return str5;
    }

    public String getStr6() {
        return str6;
    }

    public String getStr7() {
        return str7;
    }

    public String getStr8() {
        return str8;
    }

    public String getStr10() {
        return str10;
    }

    public String getStr11() {
        return str11;
    }

    public String getStr12() {
        return str12;
    }

    public String getStr13() {
        return str13;
    }
}
