/*
 * Holds one draw record as plain strings: its draw number, draw date, seven main numbers and two
 * special numbers, plus an integer id. The setters fill it field by field and the getters read it
 * back. No value is parsed or checked, so a number stays exactly as it was given, and any field
 * that is never set stays null.
 */
package net.gallatia.ozlotto;

public class HistoryData {

    /**
     * Written by setId and read only by toString; no getter returns it.
     */
    private Integer id;
    private String drawNo;
    private String drawDate;
    /**
     * The seven main numbers share one pattern: setNoN stores the given string in noN and getNoN
     * returns it unchanged.
     */
    private String no1;
    private String no2;
    private String no3;
    private String no4;
    private String no5;
    private String no6;
    private String no7;
    /**
     * The two special numbers are stored apart from the seven main ones so callers can show them
     * differently.
     */
    private String spec1;
    private String spec2;

    public String getDrawDate() {
        return drawDate;
    }

    public String getDrawNo() {
        return drawNo;
    }

    public String getNo1() {
        return no1;
    }

    public String getNo2() {
        return no2;
    }

    public String getNo3() {
        return no3;
    }

    public String getNo4() {
        return no4;
    }

    public String getNo5() {
        return no5;
    }

    public String getNo6() {
        return no6;
    }

    public String getNo7() {
        return no7;
    }

    public String getSpec1() {
        return spec1;
    }

    public String getSpec2() {
        return spec2;
    }

    public void setDrawDate(String date) {
        drawDate=date;
    }

    public void setDrawNo(String no) {
        drawNo=no;
    }

    public void setId(Integer id) {
        this.id=id;
    }

    public void setNo1(String no) {
        no1 = no;
    }

    public void setNo2(String no) {
        no2 = no;
    }

    public void setNo3(String no) {
        no3 = no;
    }

    public void setNo4(String no) {
        no4 = no;
    }

    public void setNo5(String no) {
        no5 = no;
    }

    public void setNo6(String no) {
        no6 = no;
    }

    public void setNo7(String no) {
        no7 = no;
    }

    public void setSpec1(String spec1) {
        this.spec1 = spec1;
    }

    public void setSpec2(String spec2) {
        this.spec2 = spec2;
    }

    @Override
    public String toString() {
        // Every string field is wrapped in single quotes and id is not, so a record with only id 5
        // and drawNo "100" set prints as HistoryData{id=5, drawno='100', drawdate='null', ...},
        // where each unset string appears as 'null'.
        return "HistoryData{" + "id=" + id + ", drawno='" + drawNo + '\'' +
                ", drawdate='" + drawDate + '\'' + ", no1='" + no1 + '\'' +
                ", no2='" + no2 + '\'' + ", no3='" + no3 + '\'' + ", no4='" +
                no4 + '\'' + ", no5='" + no5 + '\'' + ", no6='" + no6 + '\'' +
                ", no7='" + no7 + '\'' + ", spec1='" + spec1 + '\'' +
                ", spec2='" + spec2 + '\'' + '}';
    }

}
