package net.gallatia.ozlotto;

/**
 * One ball's hot/cool statistics from hotcool_100.xml. Every field is kept as the unparsed element
 * text; the flags are "Yes" or "No".
 */
public class StatData {
    private String ballno;
    private String open;
    private String unopen;
    private String hotOpen;
    private String hotUnopen;
    private String current;

    /**
     * Package-private, so only classes in this package, such as StatHandler, create rows.
     */
    StatData() {
    }

    String getBallno() {
        return ballno;
    }

    String getCurrent() {
        return current;
    }

    String getHotOpen() {
        return hotOpen;
    }

    String getHotUnopen() {
        return hotUnopen;
    }

    String getOpen() {
        return open;
    }

    String getUnopen() {
        return unopen;
    }

    void setBallno(String ballno) {
        this.ballno = ballno;
    }

    void setCurrent(String current) {
        this.current = current;
    }

    void setHotOpen(String hotOpen) {
        this.hotOpen = hotOpen;
    }

    void setHotUnopen(String hotUnopen) {
        this.hotUnopen = hotUnopen;
    }

    void setOpen(String open) {
        this.open = open;
    }

    void setUnopen(String unopen) {
        this.unopen = unopen;
    }
}
