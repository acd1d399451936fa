/*
 * Holds one oddeven record, filled by OddEvenHandler from the comb, stat_prop, stat_draws,
 * actual_draws and lastoccur elements and the id attribute. All values except id stay as trimmed
 * text.
 */
package net.gallatia.ozlotto;

public class OddEvenData {
    /**
     * Written by setId and read only by toString; no getter exposes it.
     */
    private Integer id;
    private String comb;
    private String statProp;
    private String statDraws;
    private String actualDraws;
    private String lastOccur;

    /**
     * Package-private, so only classes in this package can create it.
     */
    OddEvenData() {
    }

    String getActualDraws() {
        return actualDraws;
    }

    String getComb() {
        return this.comb;
    }

    String getLastOccur() {
        return this.lastOccur;
    }

    String getStatDraws() {
        return statDraws;
    }

    String getStatProp() {
        return statProp;
    }

    void setActualDraws(String actualDraws) {
        this.actualDraws = actualDraws;
    }

    void setComb(String comb) {
        this.comb = comb;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    void setLastOccur(String lastOccur) {
        this.lastOccur = lastOccur;
    }

    void setStatDraws(String statDraws) {
        this.statDraws = statDraws;
    }

    void setStatProp(String statProp) {
        this.statProp = statProp;
    }

    @Override
    public String toString() {
        // Prints id unquoted and the other fields in single quotes, with the XML tag names as
        // keys. For example, id 3 prints as id=3 and a null comb as comb='null'.
        return "OddEvenData{" +
                "id=" +
                id +
                ", comb='" +
                comb + '\'' +
                ", stat_prop='" +
                statProp + '\'' +
                ", stat_draws='" +
                statDraws + '\'' +
                ", actual_draws='" +
                actualDraws + '\'' +
                ", lastoccur='" +
                lastOccur + '\'' +
                '}';
    }
}
