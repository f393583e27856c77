/*
 * Holds one app release as stored on the server: its version code, date, release text and file
 * reference.
 */
package cc.steam.sw.node;

/**
 * App version on the server
 */
public class VersionNode {
    private int id = 0;
    /**
     * The version code is a String, so parse it before comparing versions. Compared as text, "10"
     * sorts before "9".
     */
    private String vcode = "";
    private String cdate = "";
    private String verimprint = "";
    private String vfile = "";

    public void setId(int id) { this.id = id; }
    public String getVcode() { return vcode; }
    public void setVcode(String vcode) { this.vcode = vcode; }
    public void setCdate(String cdate) { this.cdate = cdate; }
    public String getVerimprint() { return verimprint; }
    public void setVerimprint(String verimprint) { this.verimprint = verimprint; }
    public String getVfile() { return vfile; }
    public void setVfile(String vfile) { this.vfile = vfile; }
}
