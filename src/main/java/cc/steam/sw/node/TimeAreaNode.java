/*
 * Holds one time window as start and end strings. Nothing here parses them or checks that the
 * start comes before the end.
 */
package cc.steam.sw.node;

/**
 * Window in which the shop sells nothing
 */
public class TimeAreaNode {
    private String startdate = "";
    private String enddate = "";

    public String getStartdate() { return startdate; }
    public void setStartdate(String startdate) { this.startdate = startdate; }
    public String getEnddate() { return enddate; }
    public void setEnddate(String enddate) { this.enddate = enddate; }
}
