/*
 * Holds one draw as text: its number and date, seven no fields, two spec fields, and seven winner
 * and seven prize fields. Values are stored as given, with no parsing or checking, so a field that
 * was never set reads as null. LatestDrawHandler fills it through the setters while parsing; the
 * getters and toString only read.
 */
package net.gallatia.ozlotto;

public class LatestDraw {
    /**
     * Set from the draw_no element by LatestDrawHandler.
     */
    private String drawNo;
    /**
     * Set from draw_date; its setter sits at the end of the class, apart from the other setters.
     */
    private String drawDate;
    /**
     * no1 to no7 come from the no1 to no7 elements, trimmed, and are kept as strings, so "07" and
     * "7" stay distinct.
     */
    private String no1;
    private String no2;
    private String no3;
    private String no4;
    private String no5;
    private String no6;
    private String no7;
    /**
     * spec1 and spec2 come from the spec1 and spec2 elements.
     */
    private String spec1;
    private String spec2;
    /**
     * winnerN and prizeN take the index N of their tags winnerN and prizeN, so winner3 and prize3
     * come from the same draw's winner3 and prize3 elements.
     */
    private String winner1;
    private String winner2;
    private String winner3;
    private String winner4;
    private String winner5;
    private String winner6;
    private String winner7;
    /**
     * Kept as text exactly as trimmed from the prizeN element; nothing here turns it into a
     * number.
     */
    private String prize1;
    private String prize2;
    private String prize3;
    private String prize4;
    private String prize5;
    private String prize6;
    private String prize7;

    /**
     * Plain setters: each replaces one field and stores null or empty text as it is.
     */
    public void setDrawNo(String drawNo) {
        this.drawNo = drawNo;
    }

    public void setNo1(String no1) {
        this.no1 = no1;
    }

    public void setNo2(String no2) {
        this.no2 = no2;
    }

    public void setNo3(String no3) {
        this.no3 = no3;
    }

    public void setNo4(String no4) {
        this.no4 = no4;
    }

    public void setNo5(String no5) {
        this.no5 = no5;
    }

    public void setNo6(String no6) {
        this.no6 = no6;
    }

    public void setNo7(String no7) {
        this.no7 = no7;
    }

    public void setPrize1(String prize1) {
        this.prize1 = prize1;
    }

    public void setPrize2(String prize2) {
        this.prize2 = prize2;
    }

    public void setPrize3(String prize3) {
        this.prize3 = prize3;
    }

    public void setPrize4(String prize4) {
        this.prize4 = prize4;
    }

    public void setPrize5(String prize5) {this.prize5 = prize5;}

    public void setPrize6(String prize6) {
        this.prize6 = prize6;
    }

    public void setPrize7(String prize7) {
        this.prize7 = prize7;
    }

    public void setSpec1(String spec1) {
        this.spec1 = spec1;
    }

    public void setSpec2(String spec2) {
        this.spec2 = spec2;
    }

    public void setWinner1(String winner1) {
        this.winner1 = winner1;
    }

    public void setWinner2(String winner2) {
        this.winner2 = winner2;
    }

    public void setWinner3(String winner3) {
        this.winner3 = winner3;
    }

    public void setWinner4(String winner4) {
        this.winner4 = winner4;
    }

    public void setWinner5(String winner5) {
        this.winner5 = winner5;
    }

    public void setWinner6(String winner6) {
        this.winner6 = winner6;
    }

    public void setWinner7(String winner7) {
        this.winner7 = winner7;
    }

    /**
     * Plain getters return the stored reference, or null when the matching element never appeared.
     */
    public String getDrawDate() {
        return this.drawDate;
    }

    public String getDrawNo() {
        return this.drawNo;
    }

    public String getNo1() {
        return this.no1;
    }

    public String getNo2() {
        return this.no2;
    }

    public String getNo3() {
        return this.no3;
    }

    public String getNo4() {
        return this.no4;
    }

    public String getNo5() {
        return this.no5;
    }

    public String getNo6() {
        return this.no6;
    }

    public String getNo7() {
        return this.no7;
    }

    public String getPrize1() {
        return this.prize1;
    }

    public String getPrize2() {
        return this.prize2;
    }

    public String getPrize3() {
        return this.prize3;
    }

    public String getPrize4() {
        return this.prize4;
    }

    public String getPrize5() {
        return this.prize5;
    }

    public String getPrize6() {
        return this.prize6;
    }

    public String getPrize7() {
        return this.prize7;
    }

    public String getSpec1() {
        return this.spec1;
    }

    public String getSpec2() {
        return this.spec2;
    }

    @Override
    public String toString() {
        // Lists every field in single quotes, and a null field prints as 'null'. For example, with
        // only drawNo "4100" set, the output starts LatestData{drawno='4100', drawdate='null',
        // no1='null'. The label LatestData and the keys drawno and drawdate differ from the class
        // and field names, so search logs for those spellings.
        return "LatestData{" +
                "drawno='" +
                drawNo + '\'' +
                ", drawdate='" +
                drawDate + '\'' +
                ", no1='" +
                no1 + '\'' +
                ", no2='" +
                no2 + '\'' +
                ", no3='" +
                no3 + '\'' +
                ", no4='" +
                no4 + '\'' +
                ", no5='" +
                no5 + '\'' +
                ", no6='" +
                no6 + '\'' +
                ", no7='" +
                no7 + '\'' +
                ", spec1='" +
                spec1 + '\'' +
                ", spec2='" +
                spec2 + '\'' +
                ", winner1='" +
                winner1 + '\'' +
                ", winner2='" +
                winner2 + '\'' +
                ", winner3='" +
                winner3 + '\'' +
                ", winner4='" +
                winner4 + '\'' +
                ", winner5='" +
                winner5 + '\'' +
                ", winner6='" +
                winner6 + '\'' +
                ", winner7='" +
                winner7 + '\'' +
                ", prize1='" +
                prize1 + '\'' +
                ", prize2='" +
                prize2 + '\'' +
                ", prize3='" +
                prize3 + '\'' +
                ", prize4='" +
                prize4 + '\'' +
                ", prize5='" +
                prize5 + '\'' +
                ", prize6='" +
                prize6 + '\'' +
                ", prize7='" +
                prize7 + '\'' +
                '}';
    }

    /**
     * The winner getters follow toString rather than sitting with the other getters.
     */
    public String getWinner1() {
        return winner1;
    }

    public String getWinner2() {
        return winner2;
    }

    public String getWinner3() {
        return winner3;
    }

    public String getWinner4() {
        return winner4;
    }

    public String getWinner5() {
        return winner5;
    }

    public String getWinner6() {
        return winner6;
    }

    public String getWinner7() {
        return winner7;
    }

    public void setDrawDate(String drawDate) {
        this.drawDate = drawDate;
    }
}
